/*
 * Holds a cast member's profile (screen, id, name, biography, profile path) plus a list of
 * CastInfoAppearsIn entries, parsed by Gson from the keys in each @SerializedName. writeToParcel
 * writes the five strings and then the list, and the Parcel constructor reads them back in that
 * order, rebuilding each list element through CastInfoAppearsIn's own CREATOR. String getters pass
 * their field through MasterActivity.checkStringIsNull, while the list getter returns the stored
 * list itself.
 */
package com.welvetro.access.model.cast;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.welvetro.access.activities.MasterActivity;

import java.util.ArrayList;
import java.util.List;

public class CastInfoModel implements Parcelable {

    @SerializedName("screen")
    @Expose
    private String screen;

    @SerializedName("id")
    @Expose
    private String id;

    @SerializedName("name")
    @Expose
    private String name;

    @SerializedName("biography")
    @Expose
    private String biography;

    @SerializedName("profile_path")
    @Expose
    private String profilePath;

    /**
     * Stays null when Gson finds no appears_in key, but a copy rebuilt from a Parcel has a list,
     * possibly empty, because the Parcel constructor creates one before reading.
     */
    @SerializedName("appears_in")
    @Expose
    private List<CastInfoAppearsIn> appearsIn = null;

    public CastInfoModel() {
    }

    protected CastInfoModel(Parcel in) {
        screen = (String) in.readValue(String.class.getClassLoader());
        id = (String) in.readValue(String.class.getClassLoader());
        name = (String) in.readValue(String.class.getClassLoader());
        biography = (String) in.readValue(String.class.getClassLoader());
        profilePath = (String) in.readValue(String.class.getClassLoader());
        // readList appends into an existing list rather than returning one, so the list has to be
        // created here before reading.
        appearsIn = new ArrayList<>();
        in.readList(appearsIn, CastInfoAppearsIn.class.getClassLoader());
    }

    public String getScreen() {
        return MasterActivity.checkStringIsNull(screen);
    }

    public void setScreen(String screen) {
        this.screen = screen;
    }

    public String getId() {
        return MasterActivity.checkStringIsNull(id);
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return MasterActivity.checkStringIsNull(name);
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBiography() {
        return MasterActivity.checkStringIsNull(biography);
    }

    public void setBiography(String biography) {
        this.biography = biography;
    }

    public String getProfilePath() {
        return MasterActivity.checkStringIsNull(profilePath);
    }

    public void setProfilePath(String profilePath) {
        this.profilePath = profilePath;
    }

    /**
     * Returns the stored list itself, not a copy, so changes made by the caller change this model;
     * it may be null.
     */
    public List<CastInfoAppearsIn> getAppearsIn() {
        return appearsIn;
    }

    public void setAppearsIn(List<CastInfoAppearsIn> appearsIn) {
        this.appearsIn = appearsIn;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(screen);
        dest.writeValue(id);
        dest.writeValue(name);
        dest.writeValue(biography);
        dest.writeValue(profilePath);
        dest.writeList(appearsIn);
    }

    public static final Parcelable.Creator<CastInfoModel> CREATOR = new Parcelable.Creator<CastInfoModel>() {
        @Override
        public CastInfoModel createFromParcel(Parcel in) {
            return new CastInfoModel(in);
        }

        @Override
        public CastInfoModel[] newArray(int size) {
            return new CastInfoModel[size];
        }
    };
}
