/*
 * Holds one shop post and implements Parcelable so ShopInfo can carry its activities list. The
 * counters and the like flag are text with setters, so a page can update them in place after a
 * like or a comment. The parcel constructor must read the nine strings in the same order
 * writeToParcel writes them.
 */
package com.pelrira.toomao.classes;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A post of a shop as its home page shows it; isPraised is "1" when the user liked it.
 */
public class ShopInfoActive implements Parcelable {
	private String id;
	/**
	 * praiseCount and cmtCount are strings, so raising one means parsing, adding and writing the
	 * text back: "12" becomes "13".
	 */
	private String praiseCount;
	private String cmtCount;
	private String isPraised;
	private String title;
	private String note;
	private String image;
	private String location;
	private String dateCreated;

	public ShopInfoActive() {
	}

	protected ShopInfoActive(Parcel in) {
		id = in.readString();
		praiseCount = in.readString();
		cmtCount = in.readString();
		isPraised = in.readString();
		title = in.readString();
		note = in.readString();
		image = in.readString();
		location = in.readString();
		dateCreated = in.readString();
	}

	public String getId() {
		return id;
	}

	public String getPraiseCount() {
		return praiseCount;
	}

	public void setPraiseCount(String praiseCount) {
		this.praiseCount = praiseCount;
	}

	public String getCmtCount() {
		return cmtCount;
	}

	public void setCmtCount(String cmtCount) {
		this.cmtCount = cmtCount;
	}

	/**
	 * Changing the flag alone leaves praiseCount as it was; the caller must keep the flag and the
	 * count in step.
	 */
	public void setIsPraised(String isPraised) {
		this.isPraised = isPraised;
	}

	public String getIsPraised() {
		return isPraised;
	}

	public String getTitle() {
		return title;
	}

	public String getNote() {
		return note;
	}

	public String getImage() {
		return image;
	}

	public String getLocation() {
		return location;
	}

	public String getDateCreated() {
		return dateCreated;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(praiseCount);
		dest.writeString(cmtCount);
		dest.writeString(isPraised);
		dest.writeString(title);
		dest.writeString(note);
		dest.writeString(image);
		dest.writeString(location);
		dest.writeString(dateCreated);
	}

	public static final Parcelable.Creator<ShopInfoActive> CREATOR = new Parcelable.Creator<ShopInfoActive>() {
		@Override
		public ShopInfoActive createFromParcel(Parcel in) {
			return new ShopInfoActive(in);
		}

		@Override
		public ShopInfoActive[] newArray(int size) {
			// Parcel fills the returned array slot by slot.
			return new ShopInfoActive[size];
		}
	};
}
