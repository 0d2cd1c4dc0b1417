/*
 * Holds the style settings for a movie's more-info section: top-area colours and font families and
 * sizes, bottom-area colours and heading fonts, and an active flag. All of them are kept as
 * strings. Gson fills the fields from JSON by their serialized keys. Parcelable support lets an
 * instance be flattened into an Android Parcel and rebuilt from one. That means writeToParcel and
 * the Parcel constructor must keep the same 22-field order. Every getter passes its raw field
 * through MasterActivity.checkStringIsNull, while setters store whatever they are given, including
 * null.
 */
package com.welvetro.access.model.style;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.welvetro.access.activities.MasterActivity;

/**
 * Contains the expose model for the style more info movie section.
 */
public class StyleMovieMoreInfo implements Parcelable
{
    @SerializedName("top_background-color")
    @Expose
    private String topBackgroundColor;
    @SerializedName("top_text-color")
    @Expose
    private String topTextColor;
    @SerializedName("top_featured_on_font-family")
    @Expose
    private String topFeaturedOnFontFamily;
    @SerializedName("top_featured_on_font-size")
    @Expose
    private String topFeaturedOnFontSize;
    @SerializedName("top_title_font-family")
    @Expose
    private String topTitleFontFamily;
    @SerializedName("top_title_font-size")
    @Expose
    private String topTitleFontSize;
    @SerializedName("top_attributes_font-family")
    @Expose
    private String topAttributesFontFamily;
    @SerializedName("top_attributes_font-size")
    @Expose
    private String topAttributesFontSize;
    @SerializedName("top_tagline_font-family")
    @Expose
    private String topTaglineFontFamily;
    @SerializedName("top_tagline_font-size")
    @Expose
    private String topTaglineFontSize;
    @SerializedName("top_summary_font-family")
    @Expose
    private String topSummaryFontFamily;
    @SerializedName("top_summary_font-size")
    @Expose
    private String topSummaryFontSize;
    @SerializedName("top_crew_name_font-family")
    @Expose
    private String topCrewNameFontFamily;
    @SerializedName("top_crew_name_font-size")
    @Expose
    private String topCrewNameFontSize;
    @SerializedName("top_crew_job_font-family")
    @Expose
    private String topCrewJobFontFamily;
    @SerializedName("top_crew_job_font-size")
    @Expose
    private String topCrewJobFontSize;
    /**
     * Fields from here to bottomHeadingsFontSize come from the bottom-prefixed keys;
     * bottomFocusColor sits between background and text colour, and both Parcel methods keep that
     * same position.
     */
    @SerializedName("bottom_background-color")
    @Expose
    private String bottomBackgroundColor;
    @SerializedName("bottom_focus-color")
    @Expose
    private String bottomFocusColor;
    @SerializedName("bottom_text-color")
    @Expose
    private String bottomTextColor;
    @SerializedName("bottom_headings_font-family")
    @Expose
    private String bottomHeadingsFontFamily;
    @SerializedName("bottom_headings_font-size")
    @Expose
    private String bottomHeadingsFontSize;
    /**
     * The active flag is stored and returned as a string, not a boolean, so callers compare its
     * text rather than testing truth.
     */
    @SerializedName("active")
    @Expose
    private String active;

    /**
     * Gson and other callers use this no-argument constructor; every field starts null until JSON
     * or a setter assigns it.
     */
    public StyleMovieMoreInfo()
    {
    }

    /**
     * Rebuilds an instance from a Parcel by reading exactly 22 values in the order writeToParcel
     * wrote them; adding, removing or reordering a field on only one side shifts every later value
     * into the wrong field.
     */
    protected StyleMovieMoreInfo(Parcel in)
    {
        // readValue pairs with writeValue: each value carries a type tag, so a field that was null
        // when written comes back as null here, and the String class loader is enough for plain
        // strings.
        this.topBackgroundColor = (String) in.readValue(String.class.getClassLoader());
        this.topTextColor = (String) in.readValue(String.class.getClassLoader());
        this.topFeaturedOnFontFamily = (String) in.readValue(String.class.getClassLoader());
        this.topFeaturedOnFontSize = (String) in.readValue(String.class.getClassLoader());
        this.topTitleFontFamily = (String) in.readValue(String.class.getClassLoader());
        this.topTitleFontSize = (String) in.readValue(String.class.getClassLoader());
        this.topAttributesFontFamily = (String) in.readValue(String.class.getClassLoader());
        this.topAttributesFontSize = (String) in.readValue(String.class.getClassLoader());
        this.topTaglineFontFamily = (String) in.readValue(String.class.getClassLoader());
        this.topTaglineFontSize = (String) in.readValue(String.class.getClassLoader());
        this.topSummaryFontFamily = (String) in.readValue(String.class.getClassLoader());
        this.topSummaryFontSize = (String) in.readValue(String.class.getClassLoader());
        this.topCrewNameFontFamily = (String) in.readValue(String.class.getClassLoader());
        this.topCrewNameFontSize = (String) in.readValue(String.class.getClassLoader());
        this.topCrewJobFontFamily = (String) in.readValue(String.class.getClassLoader());
        this.topCrewJobFontSize = (String) in.readValue(String.class.getClassLoader());
        this.bottomBackgroundColor = (String) in.readValue(String.class.getClassLoader());
        // Position 18 of 22: bottomFocusColor is read after bottomBackgroundColor and before
        // bottomTextColor, matching the write order rather than the order the getters appear in.
        this.bottomFocusColor = (String) in.readValue(String.class.getClassLoader());
        this.bottomTextColor = (String) in.readValue(String.class.getClassLoader());
        this.bottomHeadingsFontFamily = (String) in.readValue(String.class.getClassLoader());
        this.bottomHeadingsFontSize = (String) in.readValue(String.class.getClassLoader());
        // The last value read must be active, the 22nd value written.
        this.active = (String) in.readValue(String.class.getClassLoader());
    }

    /**
     * Android uses this static CREATOR to rebuild instances from a Parcel; the field must be
     * public, static and named exactly CREATOR for the framework to find it.
     */
    public static final Creator<StyleMovieMoreInfo> CREATOR = new Creator<StyleMovieMoreInfo>()
    {
        @Override
        public StyleMovieMoreInfo createFromParcel(Parcel in)
        {
            // Delegates to the protected Parcel constructor, which does the ordered field reads.
            return new StyleMovieMoreInfo(in);
        }

        @Override
        public StyleMovieMoreInfo[] newArray(int size)
        {
            // Returns an array of the requested length whose slots are all null; the framework
            // fills them afterwards.
            return new StyleMovieMoreInfo[size];
        }
    };

    public String getTopBackgroundColor()
    {
        // Each getter returns the field only after it passes through
        // MasterActivity.checkStringIsNull, so what callers see can differ from the raw stored
        // value.
        return MasterActivity.checkStringIsNull(topBackgroundColor);
    }

    /**
     * Setters store the argument unchanged, null included; any null handling happens only on the
     * way out through the getters.
     */
    public void setTopBackgroundColor(String topBackgroundColor)
    {
        this.topBackgroundColor = topBackgroundColor;
    }

    public String getTopTextColor()
    {
        return MasterActivity.checkStringIsNull(topTextColor);
    }

    public void setTopTextColor(String topTextColor)
    {
        this.topTextColor = topTextColor;
    }

    public String getTopFeaturedOnFontFamily()
    {
        return MasterActivity.checkStringIsNull(topFeaturedOnFontFamily);
    }

    public void setTopFeaturedOnFontFamily(String topFeaturedOnFontFamily)
    {
        this.topFeaturedOnFontFamily = topFeaturedOnFontFamily;
    }

    public String getTopFeaturedOnFontSize()
    {
        return MasterActivity.checkStringIsNull(topFeaturedOnFontSize);
    }

    public void setTopFeaturedOnFontSize(String topFeaturedOnFontSize)
    {
        this.topFeaturedOnFontSize = topFeaturedOnFontSize;
    }

    public String getTopTitleFontFamily()
    {
        return MasterActivity.checkStringIsNull(topTitleFontFamily);
    }

    public void setTopTitleFontFamily(String topTitleFontFamily)
    {
        this.topTitleFontFamily = topTitleFontFamily;
    }

    public String getTopTitleFontSize()
    {
        return MasterActivity.checkStringIsNull(topTitleFontSize);
    }

    public void setTopTitleFontSize(String topTitleFontSize)
    {
        this.topTitleFontSize = topTitleFontSize;
    }

    public String getTopAttributesFontFamily()
    {
        return MasterActivity.checkStringIsNull(topAttributesFontFamily);
    }

    public void setTopAttributesFontFamily(String topAttributesFontFamily)
    {
        this.topAttributesFontFamily = topAttributesFontFamily;
    }

    public String getTopAttributesFontSize()
    {
        return MasterActivity.checkStringIsNull(topAttributesFontSize);
    }

    public void setTopAttributesFontSize(String topAttributesFontSize)
    {
        this.topAttributesFontSize = topAttributesFontSize;
    }

    public String getTopTaglineFontFamily()
    {
        return MasterActivity.checkStringIsNull(topTaglineFontFamily);
    }

    public void setTopTaglineFontFamily(String topTaglineFontFamily)
    {
        this.topTaglineFontFamily = topTaglineFontFamily;
    }

    public String getTopTaglineFontSize()
    {
        return MasterActivity.checkStringIsNull(topTaglineFontSize);
    }

    public void setTopTaglineFontSize(String topTaglineFontSize)
    {
        this.topTaglineFontSize = topTaglineFontSize;
    }

    public String getTopSummaryFontFamily()
    {
        return MasterActivity.checkStringIsNull(topSummaryFontFamily);
    }

    public void setTopSummaryFontFamily(String topSummaryFontFamily)
    {
        this.topSummaryFontFamily = topSummaryFontFamily;
    }

    public String getTopSummaryFontSize()
    {
        return MasterActivity.checkStringIsNull(topSummaryFontSize);
    }

    public void setTopSummaryFontSize(String topSummaryFontSize)
    {
        this.topSummaryFontSize = topSummaryFontSize;
    }

    public String getTopCrewNameFontFamily()
    {
        return MasterActivity.checkStringIsNull(topCrewNameFontFamily);
    }

    public void setTopCrewNameFontFamily(String topCrewNameFontFamily)
    {
        this.topCrewNameFontFamily = topCrewNameFontFamily;
    }

    public String getTopCrewNameFontSize()
    {
        return MasterActivity.checkStringIsNull(topCrewNameFontSize);
    }

    public void setTopCrewNameFontSize(String topCrewNameFontSize)
    {
        this.topCrewNameFontSize = topCrewNameFontSize;
    }

    public String getTopCrewJobFontFamily()
    {
        return MasterActivity.checkStringIsNull(topCrewJobFontFamily);
    }

    public void setTopCrewJobFontFamily(String topCrewJobFontFamily)
    {
        this.topCrewJobFontFamily = topCrewJobFontFamily;
    }

    public String getTopCrewJobFontSize()
    {
        return MasterActivity.checkStringIsNull(topCrewJobFontSize);
    }

    public void setTopCrewJobFontSize(String topCrewJobFontSize)
    {
        this.topCrewJobFontSize = topCrewJobFontSize;
    }

    public String getBottomBackgroundColor()
    {
        return MasterActivity.checkStringIsNull(bottomBackgroundColor);
    }

    public void setBottomBackgroundColor(String bottomBackgroundColor)
    {
        this.bottomBackgroundColor = bottomBackgroundColor;
    }

    public String getBottomTextColor()
    {
        return MasterActivity.checkStringIsNull(bottomTextColor);
    }

    public void setBottomTextColor(String bottomTextColor)
    {
        this.bottomTextColor = bottomTextColor;
    }

    public String getBottomHeadingsFontFamily()
    {
        return MasterActivity.checkStringIsNull(bottomHeadingsFontFamily);
    }

    public void setBottomHeadingsFontFamily(String bottomHeadingsFontFamily)
    {
        this.bottomHeadingsFontFamily = bottomHeadingsFontFamily;
    }

    public String getBottomHeadingsFontSize()
    {
        return MasterActivity.checkStringIsNull(bottomHeadingsFontSize);
    }

    public void setBottomHeadingsFontSize(String bottomHeadingsFontSize)
    {
        this.bottomHeadingsFontSize = bottomHeadingsFontSize;
    }

    public String getActive()
    {
        return MasterActivity.checkStringIsNull(active);
    }

    public void setActive(String active)
    {
        this.active = active;
    }

    /**
     * Writes the raw fields, not the getter results, so a null field stays null across a Parcel
     * round trip instead of being converted by checkStringIsNull.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // The write order here defines the Parcel layout: 16 top fields, then 5 bottom fields,
        // then active, for 22 values in all.
        dest.writeValue(topBackgroundColor);
        dest.writeValue(topTextColor);
        dest.writeValue(topFeaturedOnFontFamily);
        dest.writeValue(topFeaturedOnFontSize);
        dest.writeValue(topTitleFontFamily);
        dest.writeValue(topTitleFontSize);
        dest.writeValue(topAttributesFontFamily);
        dest.writeValue(topAttributesFontSize);
        dest.writeValue(topTaglineFontFamily);
        dest.writeValue(topTaglineFontSize);
        dest.writeValue(topSummaryFontFamily);
        dest.writeValue(topSummaryFontSize);
        dest.writeValue(topCrewNameFontFamily);
        dest.writeValue(topCrewNameFontSize);
        dest.writeValue(topCrewJobFontFamily);
        dest.writeValue(topCrewJobFontSize);
        dest.writeValue(bottomBackgroundColor);
        // bottomFocusColor is written 18th, between bottomBackgroundColor and bottomTextColor,
        // which the Parcel constructor mirrors.
        dest.writeValue(bottomFocusColor);
        dest.writeValue(bottomTextColor);
        dest.writeValue(bottomHeadingsFontFamily);
        dest.writeValue(bottomHeadingsFontSize);
        // active is the final value, matching the last read in the Parcel constructor.
        dest.writeValue(active);
    }

    @Override
    public int describeContents()
    {
        // Returns 0 because the written values are plain strings and nulls, with no file
        // descriptors that would need the CONTENTS_FILE_DESCRIPTOR flag.
        return 0;
    }

    /**
     * This accessor pair sits after the Parcel methods, but its field is the 18th value in both
     * Parcel read and write order.
     */
    public String getBottomFocusColor()
    {
        return MasterActivity.checkStringIsNull(bottomFocusColor);
    }

    public void setBottomFocusColor(String bottomFocusColor)
    {
        this.bottomFocusColor = bottomFocusColor;
    }
}
