/*
 * Holds loading-screen styling that Gson reads from JSON keys such as "body_background-color", and
 * passes it between Android components as a Parcelable. Setters store values unchanged, and each
 * getter returns its field through MasterActivity.checkStringIsNull. The four strings go into a
 * Parcel in a fixed order, and the Parcel constructor reads them back in that same order.
 */
package com.welvetro.access.model.style;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.welvetro.access.activities.MasterActivity;

public class StyleLoading implements Parcelable {
	@Expose @SerializedName("body_background-color") private String bodyBackgroundColor;
	@Expose @SerializedName("text-color") private String textColor;
	@Expose @SerializedName("logo_image") private String logoImage;
	@Expose @SerializedName("tag_line") private String tagLine;

	public StyleLoading() {
	}

	public String getBodyBackgroundColor() {
		return MasterActivity.checkStringIsNull(bodyBackgroundColor);
	}

	public void setBodyBackgroundColor(String bodyBackgroundColor) {
		this.bodyBackgroundColor = bodyBackgroundColor;
	}

	public String getTextColor() {
		return MasterActivity.checkStringIsNull(textColor);
	}

	public void setTextColor(String textColor) {
		this.textColor = textColor;
	}

	public String getLogoImage() {
		return MasterActivity.checkStringIsNull(logoImage);
	}

	public void setLogoImage(String logoImage) {
		this.logoImage = logoImage;
	}

	public String getTagLine() {
		return MasterActivity.checkStringIsNull(tagLine);
	}

	public void setTagLine(String tagLine) {
		this.tagLine = tagLine;
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them. Reordering either side shifts
	 * values into the wrong fields.
	 */
	protected StyleLoading(Parcel in) {
		bodyBackgroundColor = (String)in.readValue(String.class.getClassLoader());
		textColor = (String)in.readValue(String.class.getClassLoader());
		logoImage = (String)in.readValue(String.class.getClassLoader());
		tagLine = (String)in.readValue(String.class.getClassLoader());
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// writeValue stores a type tag before each entry, so a null field is written and read back
		// as null.
		dest.writeValue(bodyBackgroundColor);
		dest.writeValue(textColor);
		dest.writeValue(logoImage);
		dest.writeValue(tagLine);
	}

	@Override
	public int describeContents() {
		return 0;
	}


	/**
	 * Android finds this public static field by the name CREATOR to rebuild instances from a
	 * Parcel.
	 */
	public static final Creator<StyleLoading> CREATOR = new Creator<StyleLoading>() {
		@Override
		public StyleLoading createFromParcel(Parcel source) {
			return new StyleLoading(source);
		}

		@Override
		public StyleLoading[] newArray(int size) {
			return new StyleLoading[size];
		}
	};
}
