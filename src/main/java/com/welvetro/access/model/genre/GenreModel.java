/*
 * Holds the list of genre entries that Gson reads from the "genres" JSON key, and carries it
 * between Android components as a Parcelable by writing the list in writeToParcel and reading it
 * back in the Parcel constructor.
 */
package com.welvetro.access.model.genre;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GenreModel implements Parcelable {

    @SerializedName("genres")
    @Expose
    private List<GenreNameModel> genres = null;

    public GenreModel() {

    }

    protected GenreModel(Parcel in) {
        // readArrayList loads each element with the GenreNameModel class loader; a null list
        // written by writeList comes back as null, not as an empty list.
        this.genres = in.readArrayList(GenreNameModel.class.getClassLoader());
    }

    public static final Creator<GenreModel> CREATOR = new Creator<GenreModel>() {
        @Override
        public GenreModel createFromParcel(Parcel in) {
            return new GenreModel(in);
        }

        @Override
        public GenreModel[] newArray(int size) {
            return new GenreModel[size];
        }
    };

    public List<GenreNameModel> getGenres() {
        return genres;
    }

    public void setGenres(List<GenreNameModel> genres) {
        this.genres = genres;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeList(this.genres);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
