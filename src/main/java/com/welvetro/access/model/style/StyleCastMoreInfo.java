/*
 * Holds twelve style strings read from JSON keys by Gson and carried between Android components as
 * a Parcelable: colors, font families and font sizes for a top area and a bottom area, plus an
 * active flag. Gson fills the fields by key name. Each getter hands its raw field to
 * MasterActivity.checkStringIsNull and returns the result. writeToParcel and the Parcel
 * constructor copy the twelve fields in one fixed order that both must keep.
 */
package com.welvetro.access.model.style;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.welvetro.access.activities.MasterActivity;

public class StyleCastMoreInfo implements Parcelable {

    @Expose
    @SerializedName("top_background-color")
    private String topBackgroundColor;
    @Expose
    @SerializedName("top_text-color")
    private String topTextColor;
    @Expose
    @SerializedName("top_title_font-family")
    private String topTitleFontFamily;
    @Expose
    @SerializedName("top_title_font-size")
    private String topTitleFontSize;
    @Expose
    @SerializedName("top_summary_font-family")
    private String topSummaryFontFamily;
    @Expose
    @SerializedName("top_summary_font-size")
    private String topSummaryFontSize;
    @Expose
    @SerializedName("bottom_background-color")
    private String bottomBackgroundColor;
    @Expose
    @SerializedName("bottom_focus-color")
    private String bottomFocusColor;
    @Expose
    @SerializedName("bottom_text-color")
    private String bottomTextColor;
    @Expose
    @SerializedName("bottom_headings_font-family")
    private String bottomHeadingsFontFamily;
    @Expose
    @SerializedName("bottom_headings_font-size")
    private String bottomHeadingsFontSize;
    /**
     * The active flag is kept as the string it arrives as and is not parsed into a boolean, so
     * whatever reads it must compare text.
     */
    @Expose
    @SerializedName("active")
    private String active;

    /**
     * Gson creates the object through this no-argument constructor and then fills the fields it
     * finds by key; fields with no matching key stay null.
     */
    public StyleCastMoreInfo() {

    }

    public String getTopBackgroundColor() {
        // Each getter in this class routes the raw field through MasterActivity.checkStringIsNull,
        // while each setter stores its argument unchanged. The value read back is therefore the
        // helper's result and not necessarily the value that was set.
        return MasterActivity.checkStringIsNull(topBackgroundColor);
    }

    public void setTopBackgroundColor(String topBackgroundColor) {
        this.topBackgroundColor = topBackgroundColor;
    }

    public String getTopTextColor() {
        return MasterActivity.checkStringIsNull(topTextColor);
    }

    public void setTopTextColor(String topTextColor) {
        this.topTextColor = topTextColor;
    }

    public String getTopTitleFontFamily() {
        return MasterActivity.checkStringIsNull(topTitleFontFamily);
    }

    public void setTopTitleFontFamily(String topTitleFontFamily) {
        this.topTitleFontFamily = topTitleFontFamily;
    }

    public String getTopTitleFontSize() {
        return MasterActivity.checkStringIsNull(topTitleFontSize);
    }

    public void setTopTitleFontSize(String topTitleFontSize) {
        this.topTitleFontSize = topTitleFontSize;
    }

    public String getTopSummaryFontFamily() {
        return MasterActivity.checkStringIsNull(topSummaryFontFamily);
    }

    public void setTopSummaryFontFamily(String topSummaryFontFamily) {
        this.topSummaryFontFamily = topSummaryFontFamily;
    }

    public String getTopSummaryFontSize() {
        return MasterActivity.checkStringIsNull(topSummaryFontSize);
    }

    public void setTopSummaryFontSize(String topSummaryFontSize) {
        this.topSummaryFontSize = topSummaryFontSize;
    }

    public String getBottomBackgroundColor() {
        return MasterActivity.checkStringIsNull(bottomBackgroundColor);
    }

    public void setBottomBackgroundColor(String bottomBackgroundColor) {
        this.bottomBackgroundColor = bottomBackgroundColor;
    }

    public String getBottomFocusColor() {
        return MasterActivity.checkStringIsNull(bottomFocusColor);
    }

    public void setBottomFocusColor(String bottomFocusColor) {
        this.bottomFocusColor = bottomFocusColor;
    }

    public String getBottomTextColor() {
        return MasterActivity.checkStringIsNull(bottomTextColor);
    }

    public void setBottomTextColor(String bottomTextColor) {
        this.bottomTextColor = bottomTextColor;
    }

    public String getBottomHeadingsFontFamily() {
        return MasterActivity.checkStringIsNull(bottomHeadingsFontFamily);
    }

    public void setBottomHeadingsFontFamily(String bottomHeadingsFontFamily) {
        this.bottomHeadingsFontFamily = bottomHeadingsFontFamily;
    }

    public String getBottomHeadingsFontSize() {
        return MasterActivity.checkStringIsNull(bottomHeadingsFontSize);
    }

    public void setBottomHeadingsFontSize(String bottomHeadingsFontSize) {
        this.bottomHeadingsFontSize = bottomHeadingsFontSize;
    }

    public String getActive() {
        return MasterActivity.checkStringIsNull(active);
    }

    public void setActive(String active) {
        this.active = active;
    }

    /**
     * The reads must follow exactly the order of the writes in writeToParcel. Parcel values carry
     * no field names, so swapping two lines would silently put one value into the other field.
     */
    protected StyleCastMoreInfo(Parcel in) {
        // readValue first reads the type tag that writeValue stored, so a field that was null when
        // written comes back as null instead of failing.
        topBackgroundColor = (String) in.readValue(String.class.getClassLoader());
        topTextColor = (String) in.readValue(String.class.getClassLoader());
        topTitleFontFamily = (String) in.readValue(String.class.getClassLoader());
        topTitleFontSize = (String) in.readValue(String.class.getClassLoader());
        topSummaryFontFamily = (String) in.readValue(String.class.getClassLoader());
        topSummaryFontSize = (String) in.readValue(String.class.getClassLoader());
        bottomBackgroundColor = (String) in.readValue(String.class.getClassLoader());
        bottomFocusColor = (String) in.readValue(String.class.getClassLoader());
        bottomTextColor = (String) in.readValue(String.class.getClassLoader());
        bottomHeadingsFontFamily = (String) in.readValue(String.class.getClassLoader());
        bottomHeadingsFontSize = (String) in.readValue(String.class.getClassLoader());
        active = (String) in.readValue(String.class.getClassLoader());
    }


    @Override
    public int describeContents() {
        // Zero declares that none of the written values is a file descriptor.
        return 0;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue stores a type tag before each string, so null fields survive the trip. Adding
        // a field means adding it here and at the same position in the Parcel constructor.
        dest.writeValue(topBackgroundColor);
        dest.writeValue(topTextColor);
        dest.writeValue(topTitleFontFamily);
        dest.writeValue(topTitleFontSize);
        dest.writeValue(topSummaryFontFamily);
        dest.writeValue(topSummaryFontSize);
        dest.writeValue(bottomBackgroundColor);
        dest.writeValue(bottomFocusColor);
        dest.writeValue(bottomTextColor);
        dest.writeValue(bottomHeadingsFontFamily);
        dest.writeValue(bottomHeadingsFontSize);
        dest.writeValue(active);
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<StyleCastMoreInfo> CREATOR = new Parcelable.Creator<StyleCastMoreInfo>() {
        @Override
        public StyleCastMoreInfo createFromParcel(Parcel in) {
            return new StyleCastMoreInfo(in);
        }

        @Override
        public StyleCastMoreInfo[] newArray(int size) {
            // Returns an array of the requested length with every slot null; Android uses it when
            // unpacking arrays of this type.
            return new StyleCastMoreInfo[size];
        }
    };

}
