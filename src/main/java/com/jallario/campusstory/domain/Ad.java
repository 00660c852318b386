/*
 * Banner advert data that can be passed in a Parcel: writeToParcel and CREATOR write and read the
 * five string fields in one fixed order. All fields except Id have getters.
 */
package com.jallario.campusstory.domain;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 广告:图片和它打开的项目(ItemId, CategoryCode)
 */
public class Ad implements Parcelable {

	private String Id;

	private String Title;

	/** 图片url */
	private String Image;

	private String ItemId;

	private String CategoryCode;

	public String getTitle() {
		return Title;
	}

	public String getImage() {
		return Image;
	}

	public String getItemId() {
		return ItemId;
	}

	public String getCategoryCode() {
		return CategoryCode;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This order must match the reads in createFromParcel; a new field has to go at the same
		// position in both.
		dest.writeString(Id);
		dest.writeString(Title);
		dest.writeString(Image);
		dest.writeString(ItemId);
		dest.writeString(CategoryCode);
	}

	public static final Creator<Ad> CREATOR = new Creator<Ad>() {
		@Override
		public Ad createFromParcel(Parcel source) {
			// Fields are set directly because Ad has no setters. A field written as null comes
			// back as null.
			Ad ad = new Ad();
			ad.Id = source.readString();
			ad.Title = source.readString();
			ad.Image = source.readString();
			ad.ItemId = source.readString();
			ad.CategoryCode = source.readString();
			return ad;
		}

		@Override
		public Ad[] newArray(int size) {
			return new Ad[size];
		}
	};
}
