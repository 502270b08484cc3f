/*
 * Holds a regional page's title, note, picture and its list of Topic entries, all exposed only
 * through getters.
 */
package com.pelrira.toomao.classes;

import java.util.List;

/**
 * A regional page of the older home: title, note, picture and its topics.
 */
public class LocalInfo {
	private List<Topic> topics;
	private String image;
	private String title;
	private String note;

	public List<Topic> getTopics() {
		return topics;
	}

	public String getImage() {
		return image;
	}

	public String getTitle() {
		return title;
	}

	public String getNote() {
		return note;
	}
}
