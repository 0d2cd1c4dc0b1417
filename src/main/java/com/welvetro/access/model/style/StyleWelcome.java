/*
 * Holds the welcome screen's styling values, filled by Gson from the JSON keys named in
 * @SerializedName and passed between Android components as a Parcelable. The seven fields are
 * plain Strings with no conversion. The parcel order is body background, featured image, text
 * colour, title size, font, logo, then tag line, which differs from the declaration order. The
 * Parcel constructor and writeToParcel must keep that same sequence.
 */
package com.welvetro.access.model.style;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class StyleWelcome implements Parcelable {

    @SerializedName("logo_image")
    @Expose
    private String logoImage;

    @SerializedName("featured_image")
    @Expose
    private String featuredImage;

    /**
     * Gson matches this mixed underscore-and-hyphen key literally.
     */
    @SerializedName("body_background-color")
    @Expose
    private String bodyBackgroundColor;

    @SerializedName("text-color")
    @Expose
    private String textColor;

    @SerializedName("title_font-size")
    @Expose
    private String titleFontSize;

    @SerializedName("font-family")
    @Expose
    private String fontFamily;

    @SerializedName("tag_line")
    @Expose
    private String tagLine;


    /**
     * Gson can create instances through this constructor, and fields missing from the JSON stay
     * null.
     */
    public StyleWelcome() {
    }

    public String getLogoImage() {
        return logoImage;
    }

    public void setLogoImage(String logoImage) {
        this.logoImage = logoImage;
    }

    public String getFeaturedImage() {
        return featuredImage;
    }

    public void setFeaturedImage(String featuredImage) {
        this.featuredImage = featuredImage;
    }

    public String getBodyBackgroundColor() {
        return bodyBackgroundColor;
    }

    public void setBodyBackgroundColor(String bodyBackgroundColor) {
        this.bodyBackgroundColor = bodyBackgroundColor;
    }

    public String getTextColor() {
        return textColor;
    }

    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }

    public String getTitleFontSize() {
        return titleFontSize;
    }

    public void setTitleFontSize(String titleFontSize) {
        this.titleFontSize = titleFontSize;
    }

    public String getFontFamily() {
        return fontFamily;
    }

    public void setFontFamily(String fontFamily) {
        this.fontFamily = fontFamily;
    }

    public String getTagLine() {
        return tagLine;
    }

    public void setTagLine(String tagLine) {
        this.tagLine = tagLine;
    }

    /**
     * Reads fields in the sequence writeToParcel writes them, not in declaration order. Since all
     * are Strings, a mismatch would silently swap values such as logoImage and featuredImage
     * rather than fail. readValue gives back null for a null written value.
     */
    protected StyleWelcome(Parcel in) {
        bodyBackgroundColor = (String) in.readValue(String.class.getClassLoader());
        featuredImage = (String) in.readValue(String.class.getClassLoader());
        textColor = (String) in.readValue(String.class.getClassLoader());
        titleFontSize = (String) in.readValue(String.class.getClassLoader());
        fontFamily = (String) in.readValue(String.class.getClassLoader());
        logoImage = (String) in.readValue(String.class.getClassLoader());
        tagLine = (String) in.readValue(String.class.getClassLoader());
    }

    /**
     * Writes with writeValue, which tags each entry so that null survives the round trip; flags is
     * unused.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(bodyBackgroundColor);
        dest.writeValue(featuredImage);
        dest.writeValue(textColor);
        dest.writeValue(titleFontSize);
        dest.writeValue(fontFamily);
        dest.writeValue(logoImage);
        dest.writeValue(tagLine);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Framework entry point for rebuilding instances by name; newArray hands back null slots.
     */
    public static final Creator<StyleWelcome> CREATOR = new Creator<StyleWelcome>() {
        @Override
        public StyleWelcome createFromParcel(Parcel in) {
            return new StyleWelcome(in);
        }

        @Override
        public StyleWelcome[] newArray(int size) {
            return new StyleWelcome[size];
        }
    };
}
