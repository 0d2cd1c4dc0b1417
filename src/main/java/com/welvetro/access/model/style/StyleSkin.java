/*
 * Models a skin entry with id, name, layout and type strings, which Gson fills from snake_case
 * JSON keys, and passes it between components as a Parcelable. Each getter routes its field
 * through MasterActivity.checkStringIsNull, while setters store values unchanged. The Parcel
 * constructor reads the four values in the order writeToParcel writes them.
 */
package com.welvetro.access.model.style;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.welvetro.access.activities.MasterActivity;

public class StyleSkin implements Parcelable {

    @Expose
    @SerializedName("skin_id")
    private String skin_id;
    @Expose
    @SerializedName("skin_name")
    private String skin_name;
    @Expose
    @SerializedName("skin_layout")
    private String skin_layout;
    @Expose
    @SerializedName("skin_type")
    private String skin_type;

    /**
     * Parcel values are read by position, so swapping two of these reads without the same change
     * in writeToParcel would put one field's text into another, for example a skin_name into
     * skin_id.
     */
    protected StyleSkin(Parcel in) {
        skin_id = (String) in.readValue(String.class.getClassLoader());
        skin_name = (String) in.readValue(String.class.getClassLoader());
        skin_layout = (String) in.readValue(String.class.getClassLoader());
        skin_type = (String) in.readValue(String.class.getClassLoader());
    }

    /**
     * Gson can create instances through this no-argument constructor, and every field stays null
     * until JSON or a setter fills it.
     */
    public StyleSkin() {

    }

    public String getSkin_id() {
        return MasterActivity.checkStringIsNull(skin_id);
    }

    public void setSkin_id(String skin_id) {
        this.skin_id = skin_id;
    }

    public String getSkin_name() {
        return MasterActivity.checkStringIsNull(skin_name);
    }

    public void setSkin_name(String skin_name) {
        this.skin_name = skin_name;
    }

    public String getSkin_layout() {
        return MasterActivity.checkStringIsNull(skin_layout);
    }

    public void setSkin_layout(String skin_layout) {
        this.skin_layout = skin_layout;
    }

    public String getSkin_type() {
        return MasterActivity.checkStringIsNull(skin_type);
    }

    public void setSkin_type(String skin_type) {
        this.skin_type = skin_type;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue stores a type tag with each entry, so a null field comes back as null rather
        // than failing the cast in the Parcel constructor.
        dest.writeValue(skin_id);
        dest.writeValue(skin_name);
        dest.writeValue(skin_layout);
        dest.writeValue(skin_type);
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<StyleSkin> CREATOR = new Parcelable.Creator<StyleSkin>() {
        @Override
        public StyleSkin createFromParcel(Parcel in) {
            return new StyleSkin(in);
        }

        @Override
        public StyleSkin[] newArray(int size) {
            return new StyleSkin[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
