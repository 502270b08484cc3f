/*
 * Carries a sub-category between screens as a Parcelable: writeToParcel writes code, name and
 * icon, and the Parcel constructor reads them back in that same order.
 */
package com.pelrira.toomao.classes;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A sub-category; handed to FragmentSub as a Parcelable list.
 */
public class CateSub implements Parcelable {
	private String code;
	private String name;
	private String icon;

	public CateSub() {
	}

	/**
	 * Reads in the order writeToParcel wrote; a new field must be added at the same position in
	 * both, or the values shift.
	 */
	protected CateSub(Parcel in) {
		code = in.readString();
		name = in.readString();
		icon = in.readString();
	}

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}

	public String getIcon() {
		return icon;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(code);
		dest.writeString(name);
		dest.writeString(icon);
	}

	/**
	 * The static CREATOR rebuilds CateSub objects and arrays from a Parcel, as the Parcelable
	 * contract requires.
	 */
	public static final Parcelable.Creator<CateSub> CREATOR = new Parcelable.Creator<CateSub>() {
		@Override
		public CateSub createFromParcel(Parcel in) {
			return new CateSub(in);
		}

		@Override
		public CateSub[] newArray(int size) {
			return new CateSub[size];
		}
	};
}
