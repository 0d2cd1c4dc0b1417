/*
 * Maps one genre from JSON and can be parcelled, so genre lists can travel between screens. The
 * parcel constructor and writeToParcel must keep the same field order.
 */
package com.welvetro.access.model.genre;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.welvetro.access.activities.MasterActivity;

/**
 * One genre of the "genres" list, {"id":28,"name":"Action"}. Callers match movie genre ids against
 * getId with equals, so the id stays a boxed Integer.
 */
public class GenreNameModel implements Parcelable {

    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("name")
    @Expose
    private String name;

    public GenreNameModel() {
    }

    protected GenreNameModel(Parcel in) {
        // Same order as writeToParcel.
        id = (Integer) in.readValue(Integer.class.getClassLoader());
        name = (String) in.readValue(String.class.getClassLoader());
    }

    public static final Creator<GenreNameModel> CREATOR = new Creator<GenreNameModel>() {
        @Override
        public GenreNameModel createFromParcel(Parcel in) {
            return new GenreNameModel(in);
        }

        @Override
        public GenreNameModel[] newArray(int size) {
            return new GenreNameModel[size];
        }
    };

    /**
     * Compare with equals. == on Integer only matches for small cached values such as 28; an id
     * like 10749 gives two separate objects that compare false.
     */
    public Integer getId() {
        return id;
    }

    public String getName() {
        return MasterActivity.checkStringIsNull(name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue records the type with each value, so a null id or name survives the round
        // trip.
        dest.writeValue(id);
        dest.writeValue(name);
    }
}
