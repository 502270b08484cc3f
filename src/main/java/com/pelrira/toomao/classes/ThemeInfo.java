/*
 * Holds one topic as read-only nested parts: a cover, a list of body pages in list order, and the
 * goods item and shop it presents, each kept as its own static class.
 */
package com.pelrira.toomao.classes;

import java.util.List;

/**
 * A topic: its cover, its pages (body), and the goods and shop it presents.
 */
public class ThemeInfo {
	private CoverEntity cover;
	private String url;
	private ProductEntity product;
	/**
	 * product and shop are separate fields, and either can be null independently of the other.
	 */
	private ShopEntity shop;
	private List<ThemeInfoBody> body;

	public CoverEntity getCover() {
		return cover;
	}

	public String getUrl() {
		return url;
	}

	public ProductEntity getProduct() {
		return product;
	}

	public ShopEntity getShop() {
		return shop;
	}

	public List<ThemeInfoBody> getBody() {
		return body;
	}

	/**
	 * The cover page of a topic.
	 */
	public static class CoverEntity {
		private String title;
		private String subtitle;
		private String note;
		private String image;

		public String getTitle() {
			return title;
		}

		public String getSubtitle() {
			return subtitle;
		}

		public String getNote() {
			return note;
		}

		public String getImage() {
			return image;
		}
	}

	/**
	 * The goods item a topic presents.
	 */
	public static class ProductEntity {
		private String id;
		private String name;
		private String image;
		/**
		 * The price is text, like the goods prices elsewhere; Common.parsePrice can turn such text
		 * into a two-decimal string.
		 */
		private String price;

		public String getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		public String getImage() {
			return image;
		}

		public String getPrice() {
			return price;
		}
	}

	/**
	 * The shop a topic presents.
	 */
	public static class ShopEntity {
		private String id;
		private String name;
		private String logo;
		private String image;
		private String description;

		public String getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		public String getLogo() {
			return logo;
		}

		public String getImage() {
			return image;
		}

		public String getDescription() {
			return description;
		}
	}
}
