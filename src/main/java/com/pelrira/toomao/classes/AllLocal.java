/*
 * Wraps one page of regional cards; each nested ResultsEntity carries an id plus two separate
 * pictures, image and cardImage, all exposed only through getters.
 */
package com.pelrira.toomao.classes;

import java.util.List;

/**
 * One page of the regional feature list ("results").
 */
public class AllLocal {
	private List<ResultsEntity> results;

	public List<ResultsEntity> getResults() {
		return results;
	}

	/**
	 * A regional feature card; id is the code its detail page is opened with.
	 */
	public static class ResultsEntity {
		private String id;
		private String image;
		private String cardImage;

		public String getId() {
			return id;
		}

		public String getImage() {
			return image;
		}

		public String getCardImage() {
			return cardImage;
		}
	}
}
