/*
 * Holds the home page data as read-only nested types: a splash advert, banners, category grid
 * cells and content blocks, each block holding its own items. The nested classes are static, so
 * they need no enclosing SquareAll instance to exist.
 */
package com.pelrira.toomao.classes;

import java.util.List;

/**
 * The home page: launch advert, banners, categories and the blocks (views) below them.
 */
public class SquareAll {
	private SplashEntity splash;
	private List<AdvertsEntity> adverts;
	private List<CategoriesEntity> categories;
	private List<ViewsEntity> views;

	public SplashEntity getSplash() {
		return splash;
	}

	public List<AdvertsEntity> getAdverts() {
		return adverts;
	}

	public List<CategoriesEntity> getCategories() {
		return categories;
	}

	public List<ViewsEntity> getViews() {
		return views;
	}

	/**
	 * A banner of the home page.
	 */
	public static class AdvertsEntity {
		private String image;
		private String url;

		public String getImage() {
			return image;
		}

		public String getUrl() {
			return url;
		}
	}

	/**
	 * A category of the home page grid.
	 */
	public static class CategoriesEntity {
		private String name;
		private String icon;
		private String code;

		public String getName() {
			return name;
		}

		public String getIcon() {
			return icon;
		}

		public String getCode() {
			return code;
		}
	}

	/**
	 * One item of a home page block.
	 */
	public static class Items {
		private String image;
		private String url;
		private String title;
		private String subTitle;

		public String getImage() {
			return image;
		}

		public String getUrl() {
			return url;
		}

		public String getTitle() {
			return title;
		}

		public String getSubTitle() {
			return subTitle;
		}
	}

	/**
	 * A block of the home page; width and height are the pixel size of its picture.
	 */
	public static class ViewsEntity {
		private List<Items> items;
		/**
		 * Width and height let a screen keep the picture's aspect ratio. For example, a 750 by 300
		 * picture shown 375 wide gets 375 * 300 / 750 = 150 high. Both values are ints, so
		 * multiply before dividing to keep precision.
		 */
		private int height;
		private int width;
		private String title;
		private String type;
		private String icon;
		private String image;
		private String url;

		public List<Items> getItems() {
			return items;
		}

		public int getHeight() {
			return height;
		}

		public int getWidth() {
			return width;
		}

		public String getTitle() {
			return title;
		}

		public String getType() {
			return type;
		}

		public String getIcon() {
			return icon;
		}

		public String getImage() {
			return image;
		}

		public String getUrl() {
			return url;
		}
	}

	/**
	 * The launch advert: picture, page and validity.
	 */
	public static class SplashEntity {
		private String image;
		private String url;
		/**
		 * validTime is text, not a long like the times in the other classes, so it must be parsed
		 * before any comparison.
		 */
		private String validTime;

		public String getImage() {
			return image;
		}

		public String getUrl() {
			return url;
		}

		public String getValidTime() {
			return validTime;
		}
	}
}
