/*
 * Holds four display strings (background colour, text colour, logo image and font family) that
 * Gson parses from hyphenated JSON keys, and carries them across components as a Parcelable.
 * Getters pass each field through MasterActivity.checkStringIsNull, while toString prints the raw
 * fields. Parcel reads and writes use the same four-field order.
 */
package com.welvetro.access.model.style;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.welvetro.access.activities.MasterActivity;

public class StyleSplash implements Parcelable {

    /**
     * The JSON key here is "body_background-color", not the "background-color" key that
     * StyleSubscription uses, so the same JSON block does not fill this field in both classes.
     */
    @Expose
    @SerializedName("body_background-color")
    private String backgroundColor;
    @Expose
    @SerializedName("text-color")
    private String textColor;
    @Expose
    @SerializedName("logo_image")
    private String logoImage;
    @Expose
    @SerializedName("font-family")
    private String fontFamily;

    /**
     * The read order must match writeToParcel: background colour, text colour, logo image, then
     * font family. Any change to one method needs the same change in the other.
     */
    protected StyleSplash(Parcel in) {
        backgroundColor = (String) in.readValue(String.class.getClassLoader());
        textColor = (String) in.readValue(String.class.getClassLoader());
        logoImage = (String) in.readValue(String.class.getClassLoader());
        fontFamily = (String) in.readValue(String.class.getClassLoader());
    }

    public StyleSplash() {

    }

    /**
     * Like the other getters here, it returns the checkStringIsNull result rather than the stored
     * field, so it can differ from what toString shows.
     */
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

    public String getFontFamily() {
        return MasterActivity.checkStringIsNull(fontFamily);
    }

    public void setFontFamily(String fontFamily) {
        this.fontFamily = fontFamily;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(backgroundColor);
        dest.writeValue(textColor);
        dest.writeValue(logoImage);
        dest.writeValue(fontFamily);
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<StyleSplash> CREATOR = new Parcelable.Creator<StyleSplash>() {
        @Override
        public StyleSplash createFromParcel(Parcel in) {
            return new StyleSplash(in);
        }

        @Override
        public StyleSplash[] newArray(int size) {
            return new StyleSplash[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Builds the text from the raw fields rather than the getters, so an unset field prints as the
     * word null. For example, a missing background colour appears as backgroundColor='null'.
     */
    @Override
    public String toString() {
        return "StyleSplash{" +
                "backgroundColor='" + backgroundColor + '\'' +
                ", textColor='" + textColor + '\'' +
                ", logoImage='" + logoImage + '\'' +
                ", fontFamily='" + fontFamily + '\'' +
                '}';
    }
}
