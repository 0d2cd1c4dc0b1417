/*
 * Holds one crew member of a movie detail response, with id, job and name filled by Gson from
 * their JSON keys. The object is Parcelable so it can sit inside YondooDetailCastCrew's lists, and
 * its write and read steps must keep the same field order. Getters pass each field through
 * MasterActivity.checkStringIsNull.
 */
package com.welvetro.access.model.yondoo;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.welvetro.access.activities.MasterActivity;

/**
 * Yondoo Movie Detail Crew MODEL
 */
public class YondooDetailCrew implements Parcelable {

    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("job")
    @Expose
    private String job;
    @SerializedName("name")
    @Expose
    private String name;

    /**
     * Order is id, job, name, the same sequence writeToParcel uses; adding a field means adding it
     * at the same position in both places.
     */
    protected YondooDetailCrew(Parcel in) {
        id = (String) in.readValue(String.class.getClassLoader());
        job = (String) in.readValue(String.class.getClassLoader());
        name = (String) in.readValue(String.class.getClassLoader());
    }

    public YondooDetailCrew() {
    }

    public String getId() {
        return MasterActivity.checkStringIsNull(id);
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getJob() {
        return MasterActivity.checkStringIsNull(job);
    }

    public void setJob(String job) {
        this.job = job;
    }

    public String getName() {
        return MasterActivity.checkStringIsNull(name);
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Used by YondooDetailCastCrew's readList, through the class loader it passes, to rebuild each
     * crew entry.
     */
    public static final Creator<YondooDetailCrew> CREATOR = new Creator<YondooDetailCrew>() {
        @Override
        public YondooDetailCrew createFromParcel(Parcel in) {
            return new YondooDetailCrew(in);
        }

        @Override
        public YondooDetailCrew[] newArray(int size) {
            return new YondooDetailCrew[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue stores a type tag with each string, so null values survive the round trip.
        dest.writeValue(id);
        dest.writeValue(job);
        dest.writeValue(name);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
