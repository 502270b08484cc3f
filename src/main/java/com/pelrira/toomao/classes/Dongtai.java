/*
 * Holds one post of the own shop with a getter and setter for every field, so it can be filled
 * from a reply or edited in place.
 */
package com.pelrira.toomao.classes;

/**
 * A post of the seller's own shop.
 */
public class Dongtai {
	private String id;
	private String image;
	/**
	 * cmtCount and praiseCount are strings, so a count change must parse, add and set back: "4"
	 * becomes "5".
	 */
	private String cmtCount;
	private String dateCreated;
	private String note;
	private String title;
	private String praiseCount;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public void setCmtCount(String cmtCount) {
		this.cmtCount = cmtCount;
	}

	public String getCmtCount() {
		return cmtCount;
	}

	public void setDateCreated(String dateCreated) {
		this.dateCreated = dateCreated;
	}

	public String getDateCreated() {
		return dateCreated;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getNote() {
		return note;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void setPraiseCount(String praiseCount) {
		this.praiseCount = praiseCount;
	}

	public String getPraiseCount() {
		return praiseCount;
	}
}
