/*
 * Holds the video player's styling values as Gson fills them from JSON, and carries them between
 * Android components as a Parcelable. Each @SerializedName gives the exact JSON key a field is
 * read from. @Expose keeps the field visible to a Gson instance that filters on that annotation.
 * All thirteen values stay raw Strings with no parsing, so colours, sizes, widths and flags are
 * read and interpreted by the code that uses them. The Parcel constructor and writeToParcel must
 * walk the fields in the same order, and CREATOR connects that constructor to the framework.
 */
package com.welvetro.access.model.style;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class StyleVideoPlayer implements Parcelable {

    @SerializedName("display")
    @Expose
    private String display;

    @SerializedName("background-color")
    @Expose
    private String backgroundColor;

    /**
     * Gson matches this key literally, including its doubled final letter, so the field is filled
     * only when the payload uses that exact spelling. Changing the key string changes which JSON
     * property lands here.
     */
    @SerializedName("button-background-colorr")
    @Expose
    private String buttonBackgroundColorr;

    @SerializedName("button-border-color")
    @Expose
    private String buttonBorderColor;

    @SerializedName("button-border-width")
    @Expose
    private String buttonBorderWidth;

    @SerializedName("text-color")
    @Expose
    private String textColor;

    @SerializedName("font-family")
    @Expose
    private String fontFamily;

    @SerializedName("font-size")
    @Expose
    private String fontSize;

    @SerializedName("active")
    @Expose
    private String active;

    /**
     * The key mixes an underscore with hyphens, and Gson matches it character for character.
     */
    @SerializedName("focus_background-color")
    @Expose
    private String focusBackgroundColor;

    @SerializedName("button-icon-color")
    @Expose
    private String buttonIconColor;

    @SerializedName("button-icon-focus-color")
    @Expose
    private String buttonIconFocusColor;

    @SerializedName("trick_play")
    @Expose
    private String trick_play;

    /**
     * Rebuilds an instance from a Parcel in exactly the order writeToParcel wrote it. Every field
     * is a String, so reading out of order causes no cast failure; the values would just land in
     * the wrong fields. A new field must therefore be added at the same position in both methods.
     * readValue gives back null for a null that was written.
     */
    protected StyleVideoPlayer(Parcel in) {
        display = (String) in.readValue(String.class.getClassLoader());
        backgroundColor = (String) in.readValue(String.class.getClassLoader());
        buttonBackgroundColorr = (String) in.readValue(String.class.getClassLoader());
        buttonBorderColor = (String) in.readValue(String.class.getClassLoader());
        buttonBorderWidth = (String) in.readValue(String.class.getClassLoader());
        textColor = (String) in.readValue(String.class.getClassLoader());
        fontFamily = (String) in.readValue(String.class.getClassLoader());
        fontSize = (String) in.readValue(String.class.getClassLoader());
        active = (String) in.readValue(String.class.getClassLoader());
        focusBackgroundColor = (String) in.readValue(String.class.getClassLoader());
        buttonIconColor = (String) in.readValue(String.class.getClassLoader());
        buttonIconFocusColor = (String) in.readValue(String.class.getClassLoader());
        trick_play = (String) in.readValue(String.class.getClassLoader());
    }

    /**
     * Gson can build instances through this no-argument constructor, and any key absent from the
     * JSON leaves its field null.
     */
    public StyleVideoPlayer() {
    }

    /**
     * These accessors return the stored value unchanged, so a caller gets null for any key the
     * JSON lacked.
     */
    public String getTrick_play() {
        return trick_play;
    }

    public void setTrick_play(String trick_play) {
        this.trick_play = trick_play;
    }

    public String getDisplay() {
        return display;
    }

    public void setDisplay(String display) {
        this.display = display;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public String getButtonBackgroundColorr() {
        return buttonBackgroundColorr;
    }

    public void setButtonBackgroundColorr(String buttonBackgroundColorr) {
        this.buttonBackgroundColorr = buttonBackgroundColorr;
    }

    public String getButtonBorderColor() {
        return buttonBorderColor;
    }

    public void setButtonBorderColor(String buttonBorderColor) {
        this.buttonBorderColor = buttonBorderColor;
    }

    public String getButtonBorderWidth() {
        return buttonBorderWidth;
    }

    public void setButtonBorderWidth(String buttonBorderWidth) {
        this.buttonBorderWidth = buttonBorderWidth;
    }

    public String getTextColor() {
        return textColor;
    }

    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }

    public String getFontFamily() {
        return fontFamily;
    }

    public void setFontFamily(String fontFamily) {
        this.fontFamily = fontFamily;
    }

    public String getFontSize() {
        return fontSize;
    }

    public void setFontSize(String fontSize) {
        this.fontSize = fontSize;
    }

    public String getActive() {
        return active;
    }

    public void setActive(String active) {
        this.active = active;
    }

    public String getFocusBackgroundColor() {
        return focusBackgroundColor;
    }

    public void setFocusBackgroundColor(String focusBackgroundColor) {
        this.focusBackgroundColor = focusBackgroundColor;
    }

    public String getButtonIconColor() {
        return buttonIconColor;
    }

    public void setButtonIconColor(String buttonIconColor) {
        this.buttonIconColor = buttonIconColor;
    }

    public String getButtonIconFocusColor() {
        return buttonIconFocusColor;
    }

    public void setButtonIconFocusColor(String buttonIconFocusColor) {
        this.buttonIconFocusColor = buttonIconFocusColor;
    }


    /**
     * Writes each field with writeValue, which records a type tag before the value and so also
     * carries null; flags is not consulted.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(display);
        dest.writeValue(backgroundColor);
        dest.writeValue(buttonBackgroundColorr);
        dest.writeValue(buttonBorderColor);
        dest.writeValue(buttonBorderWidth);
        dest.writeValue(textColor);
        dest.writeValue(fontFamily);
        dest.writeValue(fontSize);
        dest.writeValue(active);
        dest.writeValue(focusBackgroundColor);
        dest.writeValue(buttonIconColor);
        dest.writeValue(buttonIconFocusColor);
        dest.writeValue(trick_play);
    }

    /**
     * Zero declares that no file descriptors are carried in the parcelled contents.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this public static field by name to rebuild instances, and newArray returns
     * an array whose slots start as null.
     */
    public static final Creator<StyleVideoPlayer> CREATOR = new Creator<StyleVideoPlayer>() {
        @Override
        public StyleVideoPlayer createFromParcel(Parcel in) {
            return new StyleVideoPlayer(in);
        }

        @Override
        public StyleVideoPlayer[] newArray(int size) {
            return new StyleVideoPlayer[size];
        }
    };
}
