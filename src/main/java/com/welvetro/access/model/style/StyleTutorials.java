/*
 * Holds twenty-four style strings that Gson fills from hyphenated JSON keys, and carries them
 * between components as a Parcelable. They cover font size, family and colour for two heading
 * levels, body text, an action label and a divider, two message texts, poster focus border colour
 * and width, an active flag, and four preview margins. Only the four preview-margin getters route
 * through MasterActivity.checkStringIsNull, and the other twenty return their fields as stored, so
 * they can return null. The Parcel constructor and writeToParcel share one field order, which puts
 * the margins as top, left, right, bottom rather than in declaration order.
 */
package com.welvetro.access.model.style;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.welvetro.access.activities.MasterActivity;

public class StyleTutorials implements Parcelable {
    @Expose
    @SerializedName("heading1-font-size")
    private String heading1FontSize;
    @Expose
    @SerializedName("heading1-font-family")
    private String heading1FontFamily;
    @Expose
    @SerializedName("heading1-font-color")
    private String heading1FontColor;
    @Expose
    @SerializedName("heading2-font-size")
    private String heading2FontSize;
    @Expose
    @SerializedName("heading2-font-family")
    private String heading2FontFamily;
    @Expose
    @SerializedName("heading2-font-color")
    private String heading2FontColor;
    @Expose
    @SerializedName("text-font-size")
    private String textFontSize;
    @Expose
    @SerializedName("text-font-family")
    private String textFontFamily;
    @Expose
    @SerializedName("text-font-color")
    private String textFontColor;
    /**
     * Note that for action and divider the JSON keys run size, colour, family, while for the
     * headings and text the order is size, family, colour. Only the key names matter to Gson, not
     * this order.
     */
    @Expose
    @SerializedName("action-font-size")
    private String actionFontSize;
    @Expose
    @SerializedName("action-font-color")
    private String actionFontColor;
    @Expose
    @SerializedName("action-font-family")
    private String actionFontFamily;
    /**
     * The message text is kept exactly as received, and like every field here it is never
     * validated or converted.
     */
    @Expose
    @SerializedName("action-text-message")
    private String actionTextMessage;
    @Expose
    @SerializedName("divider-font-size")
    private String dividerFontSize;
    @Expose
    @SerializedName("divider-font-color")
    private String dividerFontColor;
    @Expose
    @SerializedName("divider-font-family")
    private String dividerFontFamily;
    @Expose
    @SerializedName("divider-text-message")
    private String dividerTextMessage;
    /**
     * The border width stays a string, so any numeric parse happens wherever it is read, and a
     * malformed value passes through this class unchanged.
     */
    @Expose
    @SerializedName("poster-focus-border-color")
    private String posterFocusBorderColor;
    @Expose
    @SerializedName("poster-focus-border-width")
    private String posterFocusBorderWidth;
    /**
     * active is a plain string and not a boolean, and no method of this class interprets it.
     */
    @Expose
    @SerializedName("active")
    private String active;

    /**
     * The four margins are declared top, right, bottom, left but parcelled top, left, right,
     * bottom. Only the parcel order matters for a round trip, and the declaration order has no
     * effect on it.
     */
    @Expose
    @SerializedName("preview-top_margin")
    private String preview_top_margin;

    @Expose
    @SerializedName("preview-right_margin")
    private String preview_right_margin;

    @Expose
    @SerializedName("preview-bottom_margin")
    private String preview_bottom_margin;

    @Expose
    @SerializedName("preview-left_margin")
    private String preview_left_margin;


    /**
     * Reads twenty-four values by position, in the order writeToParcel writes them. Inserting or
     * dropping one read without the matching change there shifts every field that follows.
     */
    protected StyleTutorials(Parcel in) {
        heading1FontSize = (String) in.readValue(String.class.getClassLoader());
        heading1FontFamily = (String) in.readValue(String.class.getClassLoader());
        heading1FontColor = (String) in.readValue(String.class.getClassLoader());
        heading2FontSize = (String) in.readValue(String.class.getClassLoader());
        heading2FontFamily = (String) in.readValue(String.class.getClassLoader());
        heading2FontColor = (String) in.readValue(String.class.getClassLoader());
        textFontSize = (String) in.readValue(String.class.getClassLoader());
        textFontFamily = (String) in.readValue(String.class.getClassLoader());
        textFontColor = (String) in.readValue(String.class.getClassLoader());
        actionFontSize = (String) in.readValue(String.class.getClassLoader());
        actionFontColor = (String) in.readValue(String.class.getClassLoader());
        actionFontFamily = (String) in.readValue(String.class.getClassLoader());
        actionTextMessage = (String) in.readValue(String.class.getClassLoader());
        dividerFontSize = (String) in.readValue(String.class.getClassLoader());
        dividerFontColor = (String) in.readValue(String.class.getClassLoader());
        dividerFontFamily = (String) in.readValue(String.class.getClassLoader());
        dividerTextMessage = (String) in.readValue(String.class.getClassLoader());
        posterFocusBorderColor = (String) in.readValue(String.class.getClassLoader());
        posterFocusBorderWidth = (String) in.readValue(String.class.getClassLoader());
        active = (String) in.readValue(String.class.getClassLoader());
        // Margins are read top, left, right, bottom, as in writeToParcel. Reordering these four
        // reads to match declaration order alone would hand the left value to right, the right
        // value to bottom and the bottom value to left.
        preview_top_margin = (String) in.readValue(String.class.getClassLoader());
        preview_left_margin = (String) in.readValue(String.class.getClassLoader());
        preview_right_margin = (String) in.readValue(String.class.getClassLoader());
        preview_bottom_margin = (String) in.readValue(String.class.getClassLoader());
    }

    /**
     * Gson can create instances through this constructor, and each field stays null until JSON or
     * a setter fills it.
     */
    public StyleTutorials() {

    }

    /**
     * Returns the raw field, so a key absent from the JSON gives null here, unlike the
     * preview-margin getters.
     */
    public String getHeading1FontSize() {
        return heading1FontSize;
    }

    public void setHeading1FontSize(String heading1FontSize) {
        this.heading1FontSize = heading1FontSize;
    }

    public String getHeading1FontFamily() {
        return heading1FontFamily;
    }

    public void setHeading1FontFamily(String heading1FontFamily) {
        this.heading1FontFamily = heading1FontFamily;
    }

    /**
     * The colour string is returned as stored, and nothing in this class checks its format.
     */
    public String getHeading1FontColor() {
        return heading1FontColor;
    }

    public void setHeading1FontColor(String heading1FontColor) {
        this.heading1FontColor = heading1FontColor;
    }

    public String getHeading2FontSize() {
        return heading2FontSize;
    }

    public void setHeading2FontSize(String heading2FontSize) {
        this.heading2FontSize = heading2FontSize;
    }

    public String getHeading2FontFamily() {
        return heading2FontFamily;
    }

    public void setHeading2FontFamily(String heading2FontFamily) {
        this.heading2FontFamily = heading2FontFamily;
    }

    public String getHeading2FontColor() {
        return heading2FontColor;
    }

    public void setHeading2FontColor(String heading2FontColor) {
        this.heading2FontColor = heading2FontColor;
    }

    public String getTextFontSize() {
        return textFontSize;
    }

    public void setTextFontSize(String textFontSize) {
        this.textFontSize = textFontSize;
    }

    public String getTextFontFamily() {
        return textFontFamily;
    }

    public void setTextFontFamily(String textFontFamily) {
        this.textFontFamily = textFontFamily;
    }

    public String getTextFontColor() {
        return textFontColor;
    }

    public void setTextFontColor(String textFontColor) {
        this.textFontColor = textFontColor;
    }

    public String getActionFontSize() {
        return actionFontSize;
    }

    public void setActionFontSize(String actionFontSize) {
        this.actionFontSize = actionFontSize;
    }

    public String getActionFontColor() {
        return actionFontColor;
    }

    public void setActionFontColor(String actionFontColor) {
        this.actionFontColor = actionFontColor;
    }

    public String getActionFontFamily() {
        return actionFontFamily;
    }

    public void setActionFontFamily(String actionFontFamily) {
        this.actionFontFamily = actionFontFamily;
    }

    /**
     * Returns the stored message unchanged, which may be null when the JSON lacks
     * "action-text-message".
     */
    public String getActionTextMessage() {
        return actionTextMessage;
    }

    public void setActionTextMessage(String actionTextMessage) {
        this.actionTextMessage = actionTextMessage;
    }

    public String getDividerFontSize() {
        return dividerFontSize;
    }

    public void setDividerFontSize(String dividerFontSize) {
        this.dividerFontSize = dividerFontSize;
    }

    public String getDividerFontColor() {
        return dividerFontColor;
    }

    public void setDividerFontColor(String dividerFontColor) {
        this.dividerFontColor = dividerFontColor;
    }

    public String getDividerFontFamily() {
        return dividerFontFamily;
    }

    public void setDividerFontFamily(String dividerFontFamily) {
        this.dividerFontFamily = dividerFontFamily;
    }

    public String getDividerTextMessage() {
        return dividerTextMessage;
    }

    public void setDividerTextMessage(String dividerTextMessage) {
        this.dividerTextMessage = dividerTextMessage;
    }

    /**
     * Like the other non-margin getters, it does no null handling, so callers must expect null.
     */
    public String getPosterFocusBorderColor() {
        return posterFocusBorderColor;
    }

    public void setPosterFocusBorderColor(String posterFocusBorderColor) {
        this.posterFocusBorderColor = posterFocusBorderColor;
    }

    public String getPosterFocusBorderWidth() {
        return posterFocusBorderWidth;
    }

    public void setPosterFocusBorderWidth(String posterFocusBorderWidth) {
        this.posterFocusBorderWidth = posterFocusBorderWidth;
    }

    /**
     * Returns active unfiltered, while StyleSearch and StyleSubscription pass their active field
     * through MasterActivity.checkStringIsNull.
     */
    public String getActive() {
        return active;
    }

    public void setActive(String active) {
        this.active = active;
    }

    public String getPreview_top_margin() {
        // This and the other three margin getters are the only methods in this class that use
        // MasterActivity.checkStringIsNull.
        return MasterActivity.checkStringIsNull(preview_top_margin);
    }

    public void setPreview_top_margin(String preview_top_margin) {
        this.preview_top_margin = preview_top_margin;
    }

    public String getPreview_right_margin() {
        return MasterActivity.checkStringIsNull(preview_right_margin);
    }

    public void setPreview_right_margin(String preview_right_margin) {
        this.preview_right_margin = preview_right_margin;
    }

    public String getPreview_bottom_margin() {
        return MasterActivity.checkStringIsNull(preview_bottom_margin);
    }

    public void setPreview_bottom_margin(String preview_bottom_margin) {
        this.preview_bottom_margin = preview_bottom_margin;
    }

    public String getPreview_left_margin() {
        return MasterActivity.checkStringIsNull(preview_left_margin);
    }

    public void setPreview_left_margin(String preview_left_margin) {
        this.preview_left_margin = preview_left_margin;
    }

    /**
     * Writes the fields in the order the Parcel constructor reads them, and writeValue tags each
     * entry with its type so null fields come back as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(heading1FontSize);
        dest.writeValue(heading1FontFamily);
        dest.writeValue(heading1FontColor);
        dest.writeValue(heading2FontSize);
        dest.writeValue(heading2FontFamily);
        dest.writeValue(heading2FontColor);
        dest.writeValue(textFontSize);
        dest.writeValue(textFontFamily);
        dest.writeValue(textFontColor);
        dest.writeValue(actionFontSize);
        dest.writeValue(actionFontColor);
        dest.writeValue(actionFontFamily);
        dest.writeValue(actionTextMessage);
        dest.writeValue(dividerFontSize);
        dest.writeValue(dividerFontColor);
        dest.writeValue(dividerFontFamily);
        dest.writeValue(dividerTextMessage);
        dest.writeValue(posterFocusBorderColor);
        dest.writeValue(posterFocusBorderWidth);
        dest.writeValue(active);
        // Margins go out top, left, right, bottom, matching the reads in the Parcel constructor.
        dest.writeValue(preview_top_margin);
        dest.writeValue(preview_left_margin);
        dest.writeValue(preview_right_margin);
        dest.writeValue(preview_bottom_margin);
    }

    /**
     * Android looks up CREATOR by reflection to rebuild instances, so it must stay public static
     * final; the suppression covers the lack of any direct reference in this code.
     */
    @SuppressWarnings("unused")
    public static final Parcelable.Creator<StyleTutorials> CREATOR = new Parcelable.Creator<StyleTutorials>() {
        @Override
        public StyleTutorials createFromParcel(Parcel in) {
            return new StyleTutorials(in);
        }

        @Override
        public StyleTutorials[] newArray(int size) {
            // Only allocates the array, whose entries stay null until the Parcel code fills them.
            return new StyleTutorials[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because the parcel holds only strings and no file descriptors.
        return 0;
    }
}
