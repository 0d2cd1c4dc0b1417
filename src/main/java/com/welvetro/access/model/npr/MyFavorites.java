/*
 * Groups a screen name with a list of FavoriteMovies, read by Gson from the "screen" and
 * "favorites" keys and passed between Android components as a Parcelable. Each list entry is
 * parcelled and rebuilt through FavoriteMovies's own CREATOR.
 */
package com.welvetro.access.model.npr;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class MyFavorites implements Parcelable {

    public static final Creator<MyFavorites> CREATOR = new Creator<MyFavorites>() {
        @Override
        public MyFavorites createFromParcel(Parcel in) {
            return new MyFavorites(in);
        }

        @Override
        public MyFavorites[] newArray(int size) {
            return new MyFavorites[size];
        }
    };
    @SerializedName("screen")
    @Expose
    private String screen;
    @SerializedName("favorites")
    @Expose
    private ArrayList<FavoriteMovies> favorites;

    protected MyFavorites(Parcel in) {
        screen = (String) in.readValue((String.class.getClassLoader()));
        // The list is created before readList fills it, so an instance rebuilt from a parcel
        // always has a non-null list, empty if no entries were written.
        favorites = new ArrayList<>();
        in.readList(favorites, FavoriteMovies.class.getClassLoader());
    }

    /**
     * No args constructor for use in serialization
     */
    public MyFavorites() {
    }

    public String getScreen() {
        return screen;
    }

    public void setScreen(String screen) {
        this.screen = screen;
    }

    public ArrayList<FavoriteMovies> getFavorites() {
        return favorites;
    }

    public void setFavorites(ArrayList<FavoriteMovies> favorites) {
        this.favorites = favorites;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(screen);
        // A null list is written as an empty one, so readList in the constructor always finds a
        // list. After a round trip, null therefore comes back as an empty list.
        dest.writeList(favorites == null ? new ArrayList<FavoriteMovies>() : favorites);
    }
}
