/*
 * Groups the cast and crew lists of a movie detail response, which Gson fills from the "cast" and
 * "crew" keys. The Parcel form writes the two lists in turn, and the Parcel constructor reads them
 * back in that order, using each element type's own Parcelable code.
 */
package com.welvetro.access.model.yondoo;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Yondoo Movie Detail CastAndCrew MODEL
 */
public class YondooDetailCastCrew implements Parcelable {

    /**
     * Starting both lists empty means a response without this key still gives an empty list, since
     * Gson builds the object through the no-argument constructor.
     */
    @SerializedName("cast")
    @Expose
    private List<YondooDetailCast> cast = new ArrayList<YondooDetailCast>();
    @SerializedName("crew")
    @Expose
    private List<YondooDetailCrew> crew = new ArrayList<YondooDetailCrew>();

    /**
     * No args constructor for use in serialization
     */
    public YondooDetailCastCrew() {
    }

    /**
     * readList adds items to an existing list; this works because the field initializers create
     * both lists before the constructor body runs.
     */
    protected YondooDetailCastCrew(Parcel in) {
        in.readList(cast, YondooDetailCast.class.getClassLoader());
        in.readList(crew, YondooDetailCrew.class.getClassLoader());
    }

    public List<YondooDetailCast> getCast() {
        return cast;
    }

    public void setCast(List<YondooDetailCast> cast) {
        this.cast = cast;
    }

    public List<YondooDetailCrew> getCrew() {
        return crew;
    }

    public void setCrew(List<YondooDetailCrew> crew) {
        this.crew = crew;
    }

    public static final Creator<YondooDetailCastCrew> CREATOR = new Creator<YondooDetailCastCrew>() {
        @Override
        public YondooDetailCastCrew createFromParcel(Parcel in) {
            return new YondooDetailCastCrew(in);
        }

        @Override
        public YondooDetailCastCrew[] newArray(int size) {
            return new YondooDetailCastCrew[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // cast is written before crew, matching the read order in the Parcel constructor.
        dest.writeList(cast);
        dest.writeList(crew);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
