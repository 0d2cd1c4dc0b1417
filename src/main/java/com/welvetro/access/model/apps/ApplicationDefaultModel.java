/*
 * Groups three lists from one JSON object (favorites, categories and apps), each holding models
 * from this package, and carries them across components as a Parcelable. Gson fills each list from
 * its key, and a key missing from the JSON leaves that list at its initial null. Parceling writes
 * and reads the lists in the fixed order favorites, categories, apps.
 */
package com.welvetro.access.model.apps;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ApplicationDefaultModel implements Parcelable {

    @Expose
    @SerializedName("favorites")
    private List<ApplicationFavoriteModel> favorites = null;
    @Expose
    @SerializedName("categories")
    private List<ApplicationCategoryModel> categories = null;
    @Expose
    @SerializedName("apps")
    private List<ApplicationAppModel> apps = null;

    public ApplicationDefaultModel() {
    }

    /**
     * Starts from three empty lists so that each readList call has a list to fill. The rebuilt
     * object therefore holds lists, never nulls, even where the sender's fields were null.
     */
    protected ApplicationDefaultModel(Parcel in) {
        favorites = new ArrayList<>();
        categories = new ArrayList<>();
        apps = new ArrayList<>();
        // Each element is rebuilt through its class's CREATOR, and the class loader passed here
        // lets Parcel find that class from the name writeValue stored.
        in.readList(favorites, ApplicationFavoriteModel.class.getClassLoader());
        in.readList(categories, ApplicationCategoryModel.class.getClassLoader());
        in.readList(apps, ApplicationAppModel.class.getClassLoader());
    }

    public static final Creator<ApplicationDefaultModel> CREATOR = new Creator<ApplicationDefaultModel>() {
        @Override
        public ApplicationDefaultModel createFromParcel(Parcel in) {
            return new ApplicationDefaultModel(in);
        }

        @Override
        public ApplicationDefaultModel[] newArray(int size) {
            return new ApplicationDefaultModel[size];
        }
    };

    /**
     * Returns the held list itself, not a copy, so any change a caller makes also changes this
     * model.
     */
    public List<ApplicationFavoriteModel> getFavorites() {
        return favorites;
    }

    public void setFavorites(List<ApplicationFavoriteModel> favorites) {
        this.favorites = favorites;
    }

    public List<ApplicationCategoryModel> getCategories() {
        return categories;
    }

    public void setCategories(List<ApplicationCategoryModel> categories) {
        this.categories = categories;
    }

    public List<ApplicationAppModel> getApps() {
        return apps;
    }

    public void setApps(List<ApplicationAppModel> apps) {
        this.apps = apps;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(favorites);
        dest.writeList(categories);
        dest.writeList(apps);
    }

}
