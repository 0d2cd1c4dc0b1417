/*
 * Groups the style sections for buttons, header, body, loading, settings and welcome into one
 * object. Gson builds it from the matching JSON keys, and it moves across Android components as a
 * Parcelable. Unlike the string-only style classes, its getters return the nested objects
 * directly, so callers receive null for any section the JSON lacked. The six sections are written
 * and read in one fixed order.
 */
package com.welvetro.access.model.style;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class StyleGlobal implements Parcelable {

    @Expose
    @SerializedName("buttons")
    private StyleButtons buttons;
    @Expose
    @SerializedName("header")
    private StyleHeader header;
    @Expose
    @SerializedName("body")
    private StyleBody body;
    @Expose
    @SerializedName("loading")
    private StyleLoading loading;
    @Expose
    @SerializedName("settings")
    private StyleSettings settings;
    @Expose
    @SerializedName("welcome")
    private StyleWelcome welcome;

    /**
     * Gson creates the object through this constructor and then fills each nested section from its
     * own JSON object.
     */
    public StyleGlobal() {

    }

    public StyleButtons getButtons() {
        return buttons;
    }

    public void setButtons(StyleButtons buttons) {
        this.buttons = buttons;
    }

    public StyleHeader getHeader() {
        return header;
    }

    public void setHeader(StyleHeader header) {
        this.header = header;
    }

    public StyleBody getBody() {
        return body;
    }

    public void setBody(StyleBody body) {
        this.body = body;
    }

    public StyleLoading getLoading() {
        return loading;
    }

    public void setLoading(StyleLoading loading) {
        this.loading = loading;
    }

    public StyleSettings getSettings() {
        return settings;
    }

    public void setSettings(StyleSettings settings) {
        this.settings = settings;
    }

    public StyleWelcome getWelcome() {
        return welcome;
    }

    public void setWelcome(StyleWelcome welcome) {
        this.welcome = welcome;
    }

    protected StyleGlobal(Parcel in) {
        // readValue reads the tag and class information that writeValue stored, using the given
        // class loader to find each section's class. A section written as null comes back as null.
        buttons = (StyleButtons) in.readValue(StyleButtons.class.getClassLoader());
        header = (StyleHeader) in.readValue(StyleHeader.class.getClassLoader());
        body = (StyleBody) in.readValue(StyleBody.class.getClassLoader());
        loading = (StyleLoading) in.readValue(StyleLoading.class.getClassLoader());
        settings = (StyleSettings) in.readValue(StyleSettings.class.getClassLoader());
        welcome = (StyleWelcome) in.readValue(StyleWelcome.class.getClassLoader());
    }


    @Override
    public int describeContents() {
        return 0;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each section is written whole, nested inside this parcel, in the same order the
        // constructor reads them back.
        dest.writeValue(buttons);
        dest.writeValue(header);
        dest.writeValue(body);
        dest.writeValue(loading);
        dest.writeValue(settings);
        dest.writeValue(welcome);
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<StyleGlobal> CREATOR = new Parcelable.Creator<StyleGlobal>() {
        @Override
        public StyleGlobal createFromParcel(Parcel in) {
            return new StyleGlobal(in);
        }

        @Override
        public StyleGlobal[] newArray(int size) {
            return new StyleGlobal[size];
        }
    };

}
