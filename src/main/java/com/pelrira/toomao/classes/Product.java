/*
 * Holds a shop-page goods item and implements Parcelable so lists of it can travel inside a
 * ShopInfo parcel. The parcel constructor reads the fields in exactly the order writeToParcel
 * writes them. A new field must be added at the same position in both, or every later field is
 * read wrongly.
 */
package com.pelrira.toomao.classes;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A goods item of the shop home page; stock is a number.
 */
public class Product implements Parcelable {
	private String id;
	private String image;
	private String name;
	private String totalSale;
	private String price;
	private int stock;
	private String seriesId;

	public Product() {
	}

	protected Product(Parcel in) {
		id = in.readString();
		image = in.readString();
		name = in.readString();
		totalSale = in.readString();
		price = in.readString();
		stock = in.readInt();
		seriesId = in.readString();
	}

	public String getId() {
		return id;
	}

	public String getImage() {
		return image;
	}

	public String getName() {
		return name;
	}

	public String getTotalSale() {
		return totalSale;
	}

	public String getPrice() {
		return price;
	}

	public int getStock() {
		return stock;
	}

	public String getSeriesId() {
		return seriesId;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(image);
		dest.writeString(name);
		dest.writeString(totalSale);
		dest.writeString(price);
		dest.writeInt(stock);
		dest.writeString(seriesId);
	}

	/**
	 * ShopInfo reads its products list through this CREATOR, so the field's name and type must
	 * stay as they are.
	 */
	public static final Parcelable.Creator<Product> CREATOR = new Parcelable.Creator<Product>() {
		@Override
		public Product createFromParcel(Parcel in) {
			return new Product(in);
		}

		@Override
		public Product[] newArray(int size) {
			// Parcel calls this to get an array of the right size before filling it; every slot
			// starts as null.
			return new Product[size];
		}
	};
}
