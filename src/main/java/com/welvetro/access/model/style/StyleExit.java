/*
 * Holds the style strings for an exit screen, filled from JSON by Gson and passed between Android
 * components as a Parcelable: colors, font, logo image, and a confirmation message with its own
 * font size, family and color. Getters return MasterActivity.checkStringIsNull applied to each raw
 * field. The eight fields cross a Parcel in one fixed order.
 */
package com.welvetro.access.model.style;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.welvetro.access.activities.MasterActivity;

/**
 * The only declared constructor takes a Parcel, so the class has no no-argument constructor. Gson
 * then allocates instances without running any constructor, and fields with no JSON key stay null.
 */
public class StyleExit implements Parcelable {

    @Expose
    @SerializedName("background-color")
    private String backgroundColor;
    @Expose
    @SerializedName("text-color")
    private String textColor;
    @Expose
    @SerializedName("font-family")
    private String fontFamily;
    @Expose
    @SerializedName("logo_image")
    private String logoImage;
    @Expose
    @SerializedName("confirm_message")
    private String confirmMessage;
    @Expose
    @SerializedName("confirm_font-size")
    private String confirmFontSize;
    @Expose
    @SerializedName("confirm_font-family")
    private String confirmFontFamily;
    @Expose
    @SerializedName("confirm_font-color")
    private String confirmFontColor;

    public String getBackgroundColor() {
        // Like every getter here, this returns the helper's result for the raw field, while the
        // matching setter stores its argument as given.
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

    public String getFontFamily() {
        return MasterActivity.checkStringIsNull(fontFamily);
    }

    public void setFontFamily(String fontFamily) {
        this.fontFamily = fontFamily;
    }

    public String getLogoImage() {
        return MasterActivity.checkStringIsNull(logoImage);
    }

    public void setLogoImage(String logoImage) {
        this.logoImage = logoImage;
    }

    public String getConfirmMessage() {
        return MasterActivity.checkStringIsNull(confirmMessage);
    }

    public void setConfirmMessage(String confirmMessage) {
        this.confirmMessage = confirmMessage;
    }

    public String getConfirmFontSize() {
        return MasterActivity.checkStringIsNull(confirmFontSize);
    }

    public void setConfirmFontSize(String confirmFontSize) {
        this.confirmFontSize = confirmFontSize;
    }

    public String getConfirmFontFamily() {
        return MasterActivity.checkStringIsNull(confirmFontFamily);
    }

    public void setConfirmFontFamily(String confirmFontFamily) {
        this.confirmFontFamily = confirmFontFamily;
    }

    public String getConfirmFontColor() {
        return MasterActivity.checkStringIsNull(confirmFontColor);
    }

    public void setConfirmFontColor(String confirmFontColor) {
        this.confirmFontColor = confirmFontColor;
    }

    /**
     * Uses readString, matching the writeString calls in writeToParcel one for one and in the same
     * order. Switching to readValue here would misread the data, since writeString stores no type
     * tag.
     */
    protected StyleExit(Parcel in) {
        backgroundColor = in.readString();
        textColor = in.readString();
        fontFamily = in.readString();
        logoImage = in.readString();
        confirmMessage = in.readString();
        confirmFontSize = in.readString();
        confirmFontFamily = in.readString();
        confirmFontColor = in.readString();
    }


    @Override
    public int describeContents() {
        return 0;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString accepts null and marks it so that readString returns null, which keeps unset
        // fields unset after the trip.
        dest.writeString(backgroundColor);
        dest.writeString(textColor);
        dest.writeString(fontFamily);
        dest.writeString(logoImage);
        dest.writeString(confirmMessage);
        dest.writeString(confirmFontSize);
        dest.writeString(confirmFontFamily);
        dest.writeString(confirmFontColor);
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<StyleExit> CREATOR = new Parcelable.Creator<StyleExit>() {
        @Override
        public StyleExit createFromParcel(Parcel in) {
            return new StyleExit(in);
        }

        @Override
        public StyleExit[] newArray(int size) {
            return new StyleExit[size];
        }
    };

}
