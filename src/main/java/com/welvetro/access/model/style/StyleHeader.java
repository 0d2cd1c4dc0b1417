/*
 * Holds header styling, built by Gson from JSON keys and carried as a Parcelable: nine strings for
 * height, image size and margin, colors, font and focus color, plus three navigation lists. String
 * getters pass the raw field through MasterActivity.checkStringIsNull. List getters return the
 * stored list itself, so a caller that modifies it modifies this header's list. writeToParcel and
 * the Parcel constructor handle the nine strings and then the three lists in one matching order.
 */
package com.welvetro.access.model.style;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.welvetro.access.activities.MasterActivity;
import com.welvetro.access.model.style.navigation.StyleHospitalityNavigation;
import com.welvetro.access.model.style.navigation.StyleNavigation;
import com.welvetro.access.model.style.navigation.StyleSideNavigation;

import java.util.ArrayList;
import java.util.List;

public class StyleHeader implements Parcelable {

    /**
     * Sizes are kept as the strings found in the JSON; nothing in this class converts them to
     * numbers.
     */
    @Expose
    @SerializedName("height")
    private String height;
    @Expose
    @SerializedName("image-height")
    private String imageHeight;
    @Expose
    @SerializedName("image-width")
    private String imageWidth;
    @Expose
    @SerializedName("image-margin")
    private String imageMargin;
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
    @SerializedName("font-size")
    private String fontSize;
    @Expose
    @SerializedName("focus-color")
    private String focusColor;
    /**
     * Starting the list as null explicitly has the same effect as the default. After JSON parsing,
     * a missing key leaves this list null, and only the Parcel constructor always produces a
     * non-null list.
     */
    @Expose
    @SerializedName("navigation")
    private List<StyleNavigation> navigation = null;
    @Expose
    @SerializedName("side_navigation")
    private List<StyleSideNavigation> sideNavigation = null;
    @Expose
    @SerializedName("hospitality_navigation")
    private List<StyleHospitalityNavigation> hospitalityNavigation;

    /**
     * Creates an empty header for Gson to fill; every field starts null.
     */
    public StyleHeader() {

    }

    public String getHeight() {
        return MasterActivity.checkStringIsNull(height);
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getImageHeight() {
        return MasterActivity.checkStringIsNull(imageHeight);
    }

    public void setImageHeight(String imageHeight) {
        this.imageHeight = imageHeight;
    }

    public String getImageWidth() {
        return MasterActivity.checkStringIsNull(imageWidth);
    }

    public void setImageWidth(String imageWidth) {
        this.imageWidth = imageWidth;
    }

    public String getImageMargin() {
        return MasterActivity.checkStringIsNull(imageMargin);
    }

    public void setImageMargin(String imageMargin) {
        this.imageMargin = imageMargin;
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

    public String getFontSize() {
        return MasterActivity.checkStringIsNull(fontSize);
    }

    public void setFontSize(String fontSize) {
        this.fontSize = fontSize;
    }

    public String getFocusColor() {
        return MasterActivity.checkStringIsNull(focusColor);
    }

    public void setFocusColor(String focusColor) {
        this.focusColor = focusColor;
    }

    public List<StyleNavigation> getNavigation() {
        // Returns the stored list, not a copy, and returns null on a header built from JSON
        // without this key. Unlike the string getters, no helper is applied.
        return navigation;
    }

    public void setNavigation(List<StyleNavigation> navigation) {
        this.navigation = navigation;
    }

    public List<StyleSideNavigation> getSideNavigation() {
        return sideNavigation;
    }

    public void setSideNavigation(List<StyleSideNavigation> sideNavigation) {
        this.sideNavigation = sideNavigation;
    }

    public List<StyleHospitalityNavigation> getHospitalityNavigation() {
        return hospitalityNavigation;
    }

    public void setHospitalityNavigation(List<StyleHospitalityNavigation> hospitalityNavigation) {
        this.hospitalityNavigation = hospitalityNavigation;
    }


    protected StyleHeader(Parcel in) {
        height = (String) in.readValue(String.class.getClassLoader());
        imageHeight = (String) in.readValue(String.class.getClassLoader());
        imageWidth = (String) in.readValue(String.class.getClassLoader());
        imageMargin = (String) in.readValue(String.class.getClassLoader());
        backgroundColor = (String) in.readValue(String.class.getClassLoader());
        textColor = (String) in.readValue(String.class.getClassLoader());
        fontFamily = (String) in.readValue(String.class.getClassLoader());
        fontSize = (String) in.readValue(String.class.getClassLoader());
        focusColor = (String) in.readValue(String.class.getClassLoader());
        // readList fills an existing list, so the lists must exist first
        navigation = new ArrayList<>();
        // readList appends as many elements as the count that writeList stored. A list that was
        // null when written has a count of -1, so no element is added and the field ends up an
        // empty list instead of null.
        in.readList(navigation, StyleNavigation.class.getClassLoader());
        sideNavigation = new ArrayList<>();
        in.readList(sideNavigation, StyleSideNavigation.class.getClassLoader());
        hospitalityNavigation = new ArrayList<>();
        in.readList(hospitalityNavigation, StyleHospitalityNavigation.class.getClassLoader());
    }


    @Override
    public int describeContents() {
        return 0;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The nine strings go first through writeValue, then the three lists through writeList,
        // the same order the Parcel constructor reads them. writeList writes each element with
        // writeValue, so each navigation item must be a type Parcel can write.
        dest.writeValue(height);
        dest.writeValue(imageHeight);
        dest.writeValue(imageWidth);
        dest.writeValue(imageMargin);
        dest.writeValue(backgroundColor);
        dest.writeValue(textColor);
        dest.writeValue(fontFamily);
        dest.writeValue(fontSize);
        dest.writeValue(focusColor);
        // For example, a navigation list holding two items writes a count of 2 followed by two
        // tagged values, and the constructor's readList then appends exactly those two items.
        dest.writeList(navigation);
        dest.writeList(sideNavigation);
        dest.writeList(hospitalityNavigation);
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<StyleHeader> CREATOR = new Parcelable.Creator<StyleHeader>() {
        @Override
        public StyleHeader createFromParcel(Parcel in) {
            return new StyleHeader(in);
        }

        @Override
        public StyleHeader[] newArray(int size) {
            return new StyleHeader[size];
        }
    };

}
