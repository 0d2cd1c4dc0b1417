/*
 * Holds one cast member of a movie detail response: Gson fills the four string fields from their
 * JSON keys, and Android's Parcel support carries the object between components. writeToParcel and
 * the Parcel constructor must handle the fields in the same order. Getters pass each field through
 * MasterActivity.checkStringIsNull, while setters store values exactly as given.
 */
package com.welvetro.access.model.yondoo;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.welvetro.access.activities.MasterActivity;

/**
 * Yondoo Movie Detail Cast MODEL
 */
public class YondooDetailCast implements Parcelable {

    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("character")
    @Expose
    private String character;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("profile_path")
    @Expose
    private String profilePath;

    /**
     * Reads id, character, name and profilePath in the order writeToParcel writes them; if one
     * read moves, the values land in the wrong fields.
     */
    protected YondooDetailCast(Parcel in) {
        id = (String) in.readValue(String.class.getClassLoader());
        character = (String) in.readValue(String.class.getClassLoader());
        name = (String) in.readValue(String.class.getClassLoader());
        profilePath = (String) in.readValue(String.class.getClassLoader());
    }

    public YondooDetailCast() {
    }

    /**
     * Callers get the result of MasterActivity.checkStringIsNull rather than the raw field, and
     * the other getters here do the same.
     */
    public String getId() {
        return MasterActivity.checkStringIsNull(id);
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCharacter() {
        return MasterActivity.checkStringIsNull(character);
    }

    public void setCharacter(String character) {
        this.character = character;
    }

    public String getName() {
        return MasterActivity.checkStringIsNull(name);
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getProfilePath() {
        return MasterActivity.checkStringIsNull(profilePath);
    }

    public void setProfilePath(String profilePath) {
        this.profilePath = profilePath;
    }

    /**
     * Android finds this field by the name CREATOR and needs it to be public static final to
     * rebuild instances from a Parcel.
     */
    public static final Creator<YondooDetailCast> CREATOR = new Creator<YondooDetailCast>() {
        @Override
        public YondooDetailCast createFromParcel(Parcel in) {
            return new YondooDetailCast(in);
        }

        @Override
        public YondooDetailCast[] newArray(int size) {
            return new YondooDetailCast[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue records a type tag before each value, so a null field comes back as null
        // through readValue.
        dest.writeValue(id);
        dest.writeValue(character);
        dest.writeValue(name);
        dest.writeValue(profilePath);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
