/*
 * Carries a shop event between screens as a Parcelable: writeToParcel writes id, image, url and
 * title, and the Parcel constructor reads them back in that same order, so the two lists must
 * change together.
 */
package com.pelrira.toomao.classes;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An event of a shop, shown on the shop home page.
 */
public class Event implements Parcelable {
	private String id;
	private String image;
	private String url;
	private String title;

	public Event() {
	}

	/**
	 * Reads in the order writeToParcel wrote; swapping two reads would silently put url in image
	 * and the reverse.
	 */
	protected Event(Parcel in) {
		id = in.readString();
		image = in.readString();
		url = in.readString();
		title = in.readString();
	}

	public String getId() {
		return id;
	}

	public String getImage() {
		return image;
	}

	public String getUrl() {
		return url;
	}

	public String getTitle() {
		return title;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(image);
		dest.writeString(url);
		dest.writeString(title);
	}

	/**
	 * The static CREATOR rebuilds Event objects and arrays from a Parcel, as the Parcelable
	 * contract requires.
	 */
	public static final Parcelable.Creator<Event> CREATOR = new Parcelable.Creator<Event>() {
		@Override
		public Event createFromParcel(Parcel in) {
			return new Event(in);
		}

		@Override
		public Event[] newArray(int size) {
			return new Event[size];
		}
	};
}
