package com.welvetro.access.model.style;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.welvetro.access.activities.MasterActivity;

/**
 * This class is used to parse web service data of specific styles for the reader section.
 */
public class StyleReader implements Parcelable
{
    /**
     * Gson binds each field to its CSS-like key from SerializedName. Keys not present in the JSON
     * leave the field null.
     */
    @SerializedName("margin")
    @Expose
    private String margin;

    @SerializedName("background-color")
    @Expose
    private String backgroundColor;

    @SerializedName("text-color")
    @Expose
    private String textColor;

    @SerializedName("font-family")
    @Expose
    private String fontFamily;

    @SerializedName("font-size")
    @Expose
    private String fontSize;

    /**
     * The active flag is kept as text, exactly as it was received.
     */
    @SerializedName("active")
    @Expose
    private String active;


    /**
     * Return an object which can generate instances of your Parcelable class from a Parcel.
     */
    public static final Creator<StyleReader> CREATOR = new Creator<StyleReader>() {
        @Override
        public StyleReader createFromParcel(Parcel in) {
            return new StyleReader(in);
        }

        @Override
        public StyleReader[] newArray(int size) {
            return new StyleReader[size];
        }
    };

    /**
     * Basic Constructor.
     */
    public StyleReader() {
    }

    /**
     * Constructor
     *
     * @param in the in
     */
    protected StyleReader(Parcel in)
    {
        // The six values are read with readValue in the same order writeToParcel writes them:
        // margin, backgroundColor, textColor, fontFamily, fontSize, active. A null written there
        // comes back as null.
        this.margin = (String) in.readValue(String.class.getClassLoader());
        this.backgroundColor = (String) in.readValue(String.class.getClassLoader());
        this.textColor = (String) in.readValue(String.class.getClassLoader());
        this.fontFamily = (String) in.readValue(String.class.getClassLoader());
        this.fontSize = (String) in.readValue(String.class.getClassLoader());
        this.active = (String) in.readValue(String.class.getClassLoader());
    }

    /**
     * Gets margin.
     *
     * @return the margin
     */
    public String getMargin()
    {
        // The getter applies MasterActivity.checkStringIsNull. The raw field is still what gets
        // parcelled.
        return MasterActivity.checkStringIsNull(margin);
    }

    /**
     * Sets margin.
     *
     * @param margin the margin
     */
    public void setMargin(String margin) {
        this.margin = margin;
    }
    /**
     * Gets background color.
     *
     * @return the background color
     */
    public String getBackgroundColor() {
        return MasterActivity.checkStringIsNull(backgroundColor);
    }

    /**
     * Sets background color.
     *
     * @param backgroundColor the background color
     */
    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    /**
     * Gets text color.
     *
     * @return the text color
     */
    public String getTextColor() {
        return MasterActivity.checkStringIsNull(textColor);
    }

    /**
     * Sets text color.
     *
     * @param textColor the text color
     */
    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }

    /**
     * Gets font family.
     *
     * @return the font family
     */
    public String getFontFamily() {
        return MasterActivity.checkStringIsNull(fontFamily);
    }

    /**
     * Sets font family.
     *
     * @param fontFamily the font family
     */
    public void setFontFamily(String fontFamily) {
        this.fontFamily = fontFamily;
    }

    /**
     * Gets font size.
     *
     * @return the font size
     */
    public String getFontSize() {
        return MasterActivity.checkStringIsNull(fontSize);
    }

    /**
     * Sets font size.
     *
     * @param fontSize the font size
     */
    public void setFontSize(String fontSize) {
        this.fontSize = fontSize;
    }
    /**
     * Gets active.
     *
     * @return the active
     */
    public String getActive() {
        return MasterActivity.checkStringIsNull(active);
    }

    /**
     * Sets active.
     *
     * @param active the active
     */
    public void setActive(String active) {
        this.active = active;
    }

    /**
     * Flatten this object in to a Parcel.
     *
     * @param dest  The Parcel in which the object should be written.
     * @param flags Additional flags about how the object should be written.
     *              May be 0 or {@link #PARCELABLE_WRITE_RETURN_VALUE}.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // writeValue records a type tag before each string so that readValue can restore it,
        // including null. Changing only one side to writeString breaks the read.
        dest.writeValue(margin);
        dest.writeValue(backgroundColor);
        dest.writeValue(textColor);
        dest.writeValue(fontFamily);
        dest.writeValue(fontSize);
        dest.writeValue(active);
    }

    /**
     * Describe the kinds of special objects contained in this Parcelable's
     * marshaled representation.
     *
     * @return a bitmask indicating the set of special object types marshalled
     * by the Parcelable.
     */
    @Override
    public int describeContents() {
        return 0;
    }
}
