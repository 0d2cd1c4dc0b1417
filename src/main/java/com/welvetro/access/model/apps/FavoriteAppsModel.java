/*
 * Holds the parsed favourites list. Gson fills the field, and getFavorites hands out that same
 * list without copying it.
 */
package com.welvetro.access.model.apps;

import android.os.Parcel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model of the favourite-apps reply, {"favorites":[{"app_id":"…"}]}. The list stays null when
 * the key is absent; callers treat that as "no favourites".
 */
public class FavoriteAppsModel {

    @Expose
    @SerializedName("favorites")
    private List<Favorite> favorites = null;

    public List<Favorite> getFavorites() {
        return favorites;
    }

    /**
     * One favourite app. It is an ApplicationFavoriteModel (JSON "app_id", getAppId) under the name
     * the app fragments use; its own CREATOR makes a parcelled Favorite come back as a Favorite.
     */
    public static class Favorite extends ApplicationFavoriteModel {

        /**
         * No-argument constructor, used when the object is built from JSON.
         */
        public Favorite() {
        }

        /**
         * Reads the parcel through the parent's constructor, so the fields are read in the
         * parent's order.
         */
        protected Favorite(Parcel in) {
            super(in);
        }

        public static final Creator<Favorite> CREATOR = new Creator<Favorite>() {
            @Override
            public Favorite createFromParcel(Parcel in) {
                return new Favorite(in);
            }

            @Override
            public Favorite[] newArray(int size) {
                return new Favorite[size];
            }
        };
    }
}
