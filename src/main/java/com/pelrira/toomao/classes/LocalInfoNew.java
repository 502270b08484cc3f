/*
 * Holds a regional page as two parts: one RegionalEntity with the header and share texts, and a
 * list of ProductEntity pictures. Each picture carries its own pixel size, so a cell can be sized
 * before the picture loads.
 */
package com.pelrira.toomao.classes;

import java.util.List;

/**
 * A regional page: its header (regional) and its pictures of goods (product).
 */
public class LocalInfoNew {
	private List<ProductEntity> product;
	private RegionalEntity regional;

	public List<ProductEntity> getProduct() {
		return product;
	}

	public RegionalEntity getRegional() {
		return regional;
	}

	/**
	 * A goods picture of the regional page, with its size in pixels and the page it opens.
	 */
	public static class ProductEntity {
		private String productImage;
		/**
		 * Width and height give the aspect ratio: a 720 by 480 picture shown 360 wide is 360 * 480
		 * / 720 = 240 high.
		 */
		private int width;
		private int height;
		private String productUrl;

		public String getProductImage() {
			return productImage;
		}

		public int getWidth() {
			return width;
		}

		public int getHeight() {
			return height;
		}

		public String getProductUrl() {
			return productUrl;
		}
	}

	/**
	 * Header and share texts of the regional page.
	 */
	public static class RegionalEntity {
		private String title;
		private String desc;
		private String topImage;
		/**
		 * The four share fields together fill one share action: its title, detail text, icon and
		 * link.
		 */
		private String shareTitle;
		private String shareDetail;
		private String shareIcon;
		private String shareUrl;

		public String getTitle() {
			return title;
		}

		public String getDesc() {
			return desc;
		}

		public String getTopImage() {
			return topImage;
		}

		public String getShareTitle() {
			return shareTitle;
		}

		public String getShareDetail() {
			return shareDetail;
		}

		public String getShareIcon() {
			return shareIcon;
		}

		public String getShareUrl() {
			return shareUrl;
		}
	}
}
