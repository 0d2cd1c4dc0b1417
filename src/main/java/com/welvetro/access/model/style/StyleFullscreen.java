/*
 * Holds five style strings for a fullscreen view, read from JSON keys by Gson and carried as a
 * Parcelable: background and text color, font family, banner image and an active flag. Getters
 * pass each raw field through MasterActivity.checkStringIsNull. The Parcel constructor reads the
 * fields back in the exact order writeToParcel writes them.
 */
package com.welvetro.access.model.style;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.welvetro.access.activities.MasterActivity;

public class StyleFullscreen implements Parcelable {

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
    @SerializedName("banner_image")
    private String bannerImage;
    @Expose
    @SerializedName("active")
    private String active;

    /**
     * Gson calls this empty constructor and then sets only the fields whose keys appear in the
     * JSON.
     */
    public StyleFullscreen() {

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

    public String getFontFamily() {
        return MasterActivity.checkStringIsNull(fontFamily);
    }

    public void setFontFamily(String fontFamily) {
        this.fontFamily = fontFamily;
    }

    public String getBannerImage() {
        return MasterActivity.checkStringIsNull(bannerImage);
    }

    public void setBannerImage(String bannerImage) {
        this.bannerImage = bannerImage;
    }

    public String getActive() {
        return MasterActivity.checkStringIsNull(active);
    }

    public void setActive(String active) {
        this.active = active;
    }

    /**
     * Each readValue undoes the writeValue at the same position in writeToParcel, so the two
     * sequences must always change together.
     */
    protected StyleFullscreen(Parcel in) {
        backgroundColor = (String) in.readValue(String.class.getClassLoader());
        textColor = (String) in.readValue(String.class.getClassLoader());
        fontFamily = (String) in.readValue(String.class.getClassLoader());
        bannerImage = (String) in.readValue(String.class.getClassLoader());
        active = (String) in.readValue(String.class.getClassLoader());
    }


    @Override
    public int describeContents() {
        return 0;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue puts a type tag before each value, which lets a null field be written and
        // then read back as null.
        dest.writeValue(backgroundColor);
        dest.writeValue(textColor);
        dest.writeValue(fontFamily);
        dest.writeValue(bannerImage);
        dest.writeValue(active);
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<StyleFullscreen> CREATOR = new Parcelable.Creator<StyleFullscreen>() {
        @Override
        public StyleFullscreen createFromParcel(Parcel in) {
            return new StyleFullscreen(in);
        }

        @Override
        public StyleFullscreen[] newArray(int size) {
            return new StyleFullscreen[size];
        }
    };

}
