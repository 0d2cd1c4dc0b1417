/*
 * Holds login-screen styling (featured text and image, colours, logo and tag line) that Gson reads
 * from JSON, and passes it between Android components as a Parcelable. Setters store values
 * unchanged, and each getter returns its field through MasterActivity.checkStringIsNull. The
 * Parcel constructor and writeToParcel handle the six strings in one shared order.
 */
package com.welvetro.access.model.style;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.welvetro.access.activities.MasterActivity;

public class StyleLogin implements Parcelable {
	@Expose @SerializedName("featured_text") private String featuredText;
	@Expose @SerializedName("featured_image") private String featuredImage;
	/**
	 * The JSON key "body_background-color" fills the Java field backgroundColor, so here the key
	 * and the field name differ.
	 */
	@Expose @SerializedName("body_background-color") private String backgroundColor;
	@Expose @SerializedName("text-color") private String textColor;
	@Expose @SerializedName("logo_image") private String logoImage;
	@Expose @SerializedName("tag_line") private String tagLine;

	// Constructor
	public StyleLogin() {
	}

	// Getters and Setters
	public String getFeaturedText() {
		// Returns the field through MasterActivity.checkStringIsNull rather than the raw value.
		// The other string getters in this class do the same.
		return MasterActivity.checkStringIsNull(featuredText);
	}

	public void setFeaturedText(String featuredText) {
		this.featuredText = featuredText;
	}

	public String getFeaturedImage() {
		return MasterActivity.checkStringIsNull(featuredImage);
	}

	public void setFeaturedImage(String featuredImage) {
		this.featuredImage = featuredImage;
	}

	public String getBackgroundColor() {
		return MasterActivity.checkStringIsNull(backgroundColor);
	}

	public void setBackgroundColor(String backgroundColor) {
		this.backgroundColor = backgroundColor;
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

	/* Parcelable  */
	protected StyleLogin(Parcel in) {
		// The order must match writeToParcel, from featuredText first to tagLine last. A new field
		// has to be added at the same position on both sides.
		featuredText = (String) in.readValue(String.class.getClassLoader());
		featuredImage = (String) in.readValue(String.class.getClassLoader());
		backgroundColor = (String) in.readValue(String.class.getClassLoader());
		textColor = (String) in.readValue(String.class.getClassLoader());
		logoImage = (String) in.readValue(String.class.getClassLoader());
		tagLine = (String) in.readValue(String.class.getClassLoader());
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// writeValue records a type tag before each string, which lets null fields be written and
		// read back as null.
		dest.writeValue(featuredText);
		dest.writeValue(featuredImage);
		dest.writeValue(backgroundColor);
		dest.writeValue(textColor);
		dest.writeValue(logoImage);
		dest.writeValue(tagLine);
	}

	@Override
	public int describeContents() {
		// Zero means the parcel holds no file descriptors.
		return 0;
	}

	/**
	 * Parcel and Intent lookups need this public static field named CREATOR. newArray supports
	 * typed arrays of the class.
	 */
	public static final Parcelable.Creator<StyleLogin> CREATOR = new Parcelable.Creator<StyleLogin>() {
		@Override
		public StyleLogin createFromParcel(Parcel in) {
			return new StyleLogin(in);
		}

		@Override
		public StyleLogin[] newArray(int size) {
			return new StyleLogin[size];
		}
	};

}
