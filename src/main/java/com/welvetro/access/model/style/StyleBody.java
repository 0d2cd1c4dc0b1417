/*
 * Holds body-level style values from JSON. @SerializedName maps hyphenated keys such as
 * "background-color" and one underscored key onto camel-case fields. Values stay strings, and the
 * class itself does no colour or font parsing. The four fields go into and come out of a Parcel in
 * one shared order.
 */
package com.welvetro.access.model.style;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.welvetro.access.activities.MasterActivity;

public class StyleBody implements Parcelable {

    /**
     * A hyphenated key can't be a Java name, so the annotation string carries it. Renaming the
     * field keeps the JSON mapping, but editing the string breaks it.
     */
    @SerializedName("background-color")
    @Expose
    private String backgroundColor;
    @SerializedName("text-color")
    @Expose
    private String textColor;
    @SerializedName("font-family")
    @Expose
    private String fontFamily;
    @SerializedName("focus_color")
    @Expose
    private String focusColor;

    protected StyleBody(Parcel in) {
        // The order is backgroundColor, textColor, fontFamily, focusColor, matching writeToParcel;
        // a null that was written comes back as null.
        backgroundColor = (String) in.readValue(String.class.getClassLoader());
        textColor = (String) in.readValue(String.class.getClassLoader());
        fontFamily = (String) in.readValue(String.class.getClassLoader());
        focusColor = (String) in.readValue(String.class.getClassLoader());
    }

    public StyleBody() {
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

    public String getFocusColor() {
        // Goes through MasterActivity.checkStringIsNull, like the other three getters.
        return MasterActivity.checkStringIsNull(focusColor);
    }

    public void setFocusColor(String focusColor) {
        this.focusColor = focusColor;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(backgroundColor);
        dest.writeValue(textColor);
        dest.writeValue(fontFamily);
        dest.writeValue(focusColor);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<StyleBody> CREATOR = new Parcelable.Creator<StyleBody>() {
        @Override
        public StyleBody createFromParcel(Parcel in) {
            return new StyleBody(in);
        }

        @Override
        public StyleBody[] newArray(int size) {
            return new StyleBody[size];
        }
    };
}
