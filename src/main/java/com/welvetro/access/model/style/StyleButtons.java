/*
 * Collects button styling read from JSON: normal and focused colours, fonts, border settings,
 * three font sizes and a caption size, all held as strings. Gson maps hyphenated and mixed keys
 * onto fields through @SerializedName. The Parcel constructor and writeToParcel move the thirteen
 * values in one fixed order. Most getters use MasterActivity.checkStringIsNull, but
 * getLargefontSize and getCaptionSize return the stored field directly.
 */
package com.welvetro.access.model.style;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.welvetro.access.activities.MasterActivity;

public class StyleButtons implements Parcelable {

    @SerializedName("background-color")
    @Expose
    private String backgroundColor;
    @SerializedName("text-color")
    @Expose
    private String textColor;
    @SerializedName("font-family")
    @Expose
    private String fontFamily;
    /**
     * The key mixes an underscore and a hyphen, and the annotation string must match it character
     * for character; the field name is free to differ.
     */
    @SerializedName("small_font-size")
    @Expose
    private String smallfontSize;
    @SerializedName("medium_font-size")
    @Expose
    private String mediumfontSize;
    @SerializedName("large_font-size")
    @Expose
    private String largefontSize;
    /**
     * The border width is held as text, so no unit or number parsing happens in this class.
     */
    @SerializedName("border-color")
    @Expose
    private String borderColor;
    @SerializedName("border-width")
    @Expose
    private String borderWidth;
    /**
     * The focus fields are separate values for the focused state, with no fallback here to the
     * matching unfocused value.
     */
    @SerializedName("focus_background-color")
    @Expose
    private String focusBackgroundColor;
    @SerializedName("focus_text-color")
    @Expose
    private String focusTextColor;
    @SerializedName("focus_font-family")
    @Expose
    private String focusFontFamily;
    @SerializedName("focus_border-color")
    @Expose
    private String focusBorderColor;
    @SerializedName("caption_size")
    @Expose
    private String captionSize;

    protected StyleButtons(Parcel in) {
        // Reads the thirteen values in the order writeToParcel writes them. Dropping only the
        // borderColor read would shift each later field by one, so borderColor would get
        // borderWidth's value.
        backgroundColor = (String) in.readValue(String.class.getClassLoader());
        textColor = (String) in.readValue(String.class.getClassLoader());
        fontFamily = (String) in.readValue(String.class.getClassLoader());
        smallfontSize = (String) in.readValue(String.class.getClassLoader());
        mediumfontSize = (String) in.readValue(String.class.getClassLoader());
        largefontSize = (String) in.readValue(String.class.getClassLoader());
        borderColor = (String) in.readValue(String.class.getClassLoader());
        borderWidth = (String) in.readValue(String.class.getClassLoader());
        focusBackgroundColor = (String) in.readValue(String.class.getClassLoader());
        focusTextColor = (String) in.readValue(String.class.getClassLoader());
        focusFontFamily = (String) in.readValue(String.class.getClassLoader());
        focusBorderColor = (String) in.readValue(String.class.getClassLoader());
        captionSize = (String) in.readValue(String.class.getClassLoader());
    }

    /**
     * This empty constructor serves Gson and direct use, and every field starts null until it is
     * set.
     */
    public StyleButtons() {
    }

    public String getBackgroundColor() {
        // Like the other checked getters, returns the value through
        // MasterActivity.checkStringIsNull rather than the field itself.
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

    public String getSmallfontSize() {
        return MasterActivity.checkStringIsNull(smallfontSize);
    }

    public void setSmallfontSize(String smallfontSize) {
        this.smallfontSize = smallfontSize;
    }

    public String getMediumfontSize() {
        return MasterActivity.checkStringIsNull(mediumfontSize);
    }

    public void setMediumfontSize(String mediumfontSize) {
        this.mediumfontSize = mediumfontSize;
    }

    public String getLargefontSize() {
        // Returns the raw field, so it can be null when the JSON lacked "large_font-size", unlike
        // the small and medium getters beside it.
        return largefontSize;
    }

    public void setLargefontSize(String largefontSize) {
        this.largefontSize = largefontSize;
    }

    public String getBorderColor() {
        return MasterActivity.checkStringIsNull(borderColor);
    }

    public void setBorderColor(String borderColor) {
        this.borderColor = borderColor;
    }

    public String getBorderWidth() {
        return MasterActivity.checkStringIsNull(borderWidth);
    }

    public void setBorderWidth(String borderWidth) {
        this.borderWidth = borderWidth;
    }

    public String getFocusBackgroundColor() {
        return MasterActivity.checkStringIsNull(focusBackgroundColor);
    }

    public void setFocusBackgroundColor(String focusBackgroundColor) {
        this.focusBackgroundColor = focusBackgroundColor;
    }

    public String getFocusTextColor() {
        return MasterActivity.checkStringIsNull(focusTextColor);
    }

    public void setFocusTextColor(String focusTextColor) {
        this.focusTextColor = focusTextColor;
    }

    public String getFocusFontFamily() {
        return MasterActivity.checkStringIsNull(focusFontFamily);
    }

    public void setFocusFontFamily(String focusFontFamily) {
        this.focusFontFamily = focusFontFamily;
    }

    public String getFocusBorderColor() {
        return MasterActivity.checkStringIsNull(focusBorderColor);
    }

    public void setFocusBorderColor(String focusBorderColor) {
        this.focusBorderColor = focusBorderColor;
    }

    public String getCaptionSize() {
        // Like getLargefontSize, returns the stored value without the check, so it may be null.
        return captionSize;
    }

    public void setCaptionSize(String captionSize) {
        this.captionSize = captionSize;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the parcel layout; a new field must go in at the same position here and in
        // the Parcel constructor.
        dest.writeValue(backgroundColor);
        dest.writeValue(textColor);
        dest.writeValue(fontFamily);
        dest.writeValue(smallfontSize);
        dest.writeValue(mediumfontSize);
        dest.writeValue(largefontSize);
        dest.writeValue(borderColor);
        dest.writeValue(borderWidth);
        dest.writeValue(focusBackgroundColor);
        dest.writeValue(focusTextColor);
        dest.writeValue(focusFontFamily);
        dest.writeValue(focusBorderColor);
        dest.writeValue(captionSize);
    }

    @Override
    public int describeContents() {
        // Zero, because the parcel holds no file descriptors.
        return 0;
    }

    public static final Parcelable.Creator<StyleButtons> CREATOR = new Parcelable.Creator<StyleButtons>() {
        // Forwards to the protected Parcel constructor; Android locates this creator by the
        // CREATOR name.
        @Override
        public StyleButtons createFromParcel(Parcel in) {
            return new StyleButtons(in);
        }

        @Override
        public StyleButtons[] newArray(int size) {
            return new StyleButtons[size];
        }
    };
}
