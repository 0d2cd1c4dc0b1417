/*
 * Holds nine style strings (colours, font family and size, an active flag, and player border
 * colours and widths) that Gson fills from hyphenated JSON keys, and passes them between
 * components as a Parcelable. Every getter routes its field through
 * MasterActivity.checkStringIsNull, and every setter stores the value as given. The Parcel
 * constructor and writeToParcel walk the same nine fields in declaration order, and that shared
 * order is the only thing tying a parcelled value back to its field.
 */
package com.welvetro.access.model.style;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.welvetro.access.activities.MasterActivity;

public class StyleSubscription implements Parcelable {
    @Expose
    @SerializedName("background-color")
    private String backgroundColor;
    @Expose
    @SerializedName("text-color")
    private String textColor;
    @Expose
    @SerializedName("font-family")
    private String fontFamily;
    /**
     * Font size is kept as the string received, and this class never converts it to a number.
     */
    @Expose
    @SerializedName("font-size")
    private String fontSize;
    /**
     * active stays the raw JSON string, and nothing in this class parses it into a boolean.
     */
    @Expose
    @SerializedName("active")
    private String active;
    @Expose
    @SerializedName("player_normal-border-color")
    private String playerNormalBorderColor;
    @Expose
    @SerializedName("player_focus-border-color")
    private String playerFocusBorderColor;
    @Expose
    @SerializedName("player_border-width")
    private String playerBorderWidth;
    /**
     * The JSON key "player-border_focus" does not follow the pattern of the other player keys, yet
     * it fills playerFocusBorderWidth. Renaming only the key or only the annotation changes which
     * JSON value Gson puts here.
     */
    @Expose
    @SerializedName("player-border_focus")
    private String playerFocusBorderWidth;

    /**
     * Reads nine values in the order writeToParcel wrote them. A new field must go at the same
     * position in both methods, or every later field shifts by one; for example, active would
     * receive the font size.
     */
    protected StyleSubscription(Parcel in) {
        backgroundColor = (String) in.readValue(String.class.getClassLoader());
        textColor = (String) in.readValue(String.class.getClassLoader());
        fontFamily = (String) in.readValue(String.class.getClassLoader());
        fontSize = (String) in.readValue(String.class.getClassLoader());
        active = (String) in.readValue(String.class.getClassLoader());
        playerNormalBorderColor = (String) in.readValue(String.class.getClassLoader());
        playerFocusBorderColor = (String) in.readValue(String.class.getClassLoader());
        playerBorderWidth = (String) in.readValue(String.class.getClassLoader());
        playerFocusBorderWidth = (String) in.readValue(String.class.getClassLoader());
    }

    /**
     * Gson can create instances through this constructor, and the fields stay null until JSON or a
     * setter fills them.
     */
    public StyleSubscription() {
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

    public String getActive() {
        return MasterActivity.checkStringIsNull(active);
    }

    public void setActive(String active) {
        this.active = active;
    }

    /**
     * Colour strings are returned as the helper gives them, and nothing here checks their format.
     */
    public String getPlayerNormalBorderColor() {
        return MasterActivity.checkStringIsNull(playerNormalBorderColor);
    }

    public void setPlayerNormalBorderColor(String playerNormalBorderColor) {
        this.playerNormalBorderColor = playerNormalBorderColor;
    }

    public String getPlayerFocusBorderColor() {
        return MasterActivity.checkStringIsNull(playerFocusBorderColor);
    }

    public void setPlayerFocusBorderColor(String playerFocusBorderColor) {
        this.playerFocusBorderColor = playerFocusBorderColor;
    }

    public String getPlayerBorderWidth() {
        return MasterActivity.checkStringIsNull(playerBorderWidth);
    }

    public void setPlayerBorderWidth(String playerBorderWidth) {
        this.playerBorderWidth = playerBorderWidth;
    }

    public String getPlayerFocusBorderWidth() {
        return MasterActivity.checkStringIsNull(playerFocusBorderWidth);
    }

    public void setPlayerFocusBorderWidth(String playerFocusBorderWidth) {
        this.playerFocusBorderWidth = playerFocusBorderWidth;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the fields in declaration order, and writeValue records a type tag so that nulls
        // read back as null.
        dest.writeValue(backgroundColor);
        dest.writeValue(textColor);
        dest.writeValue(fontFamily);
        dest.writeValue(fontSize);
        dest.writeValue(active);
        dest.writeValue(playerNormalBorderColor);
        dest.writeValue(playerFocusBorderColor);
        dest.writeValue(playerBorderWidth);
        dest.writeValue(playerFocusBorderWidth);
    }

    /**
     * Android finds CREATOR by reflection when unparcelling, which is why it must be public static
     * final; the suppression covers the lack of any direct reference in this code.
     */
    @SuppressWarnings("unused")
    public static final Parcelable.Creator<StyleSubscription> CREATOR = new Parcelable.Creator<StyleSubscription>() {
        @Override
        public StyleSubscription createFromParcel(Parcel in) {
            return new StyleSubscription(in);
        }

        @Override
        public StyleSubscription[] newArray(int size) {
            return new StyleSubscription[size];
        }
    };

    /**
     * Returns 0 because the parcel holds only strings and no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }
}
