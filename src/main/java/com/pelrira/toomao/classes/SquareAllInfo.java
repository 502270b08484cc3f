/*
 * Only a namespace for two static nested types: SquareAllInfo itself has no fields, and
 * SalesEntity has none either.
 */
package com.pelrira.toomao.classes;

/**
 * Home topic list parts.
 */
public class SquareAllInfo {

	/**
	 * Flash sale part declared by the goods detail; no reader uses its fields.
	 */
	public static class SalesEntity {
	}

	/**
	 * A topic card of the home page.
	 */
	public static class TopicsEntity {
		private String id;
		private String image;

		public String getId() {
			return id;
		}

		public String getImage() {
			return image;
		}
	}
}
