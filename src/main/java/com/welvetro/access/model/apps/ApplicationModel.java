/*
 * Sits at the top of the app-screen data tree, holding the screen and dataset strings and a list
 * of ApplicationDefaultModel objects, each of which holds favorites, categories and apps. Gson
 * fills it from the screen, dataset and defaults keys. As a Parcelable it writes screen, then
 * dataset, then the list, and the Parcel constructor reads them back in that same order.
 */
package com.welvetro.access.model.apps;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.welvetro.access.activities.MasterActivity;

import java.util.ArrayList;
import java.util.List;

public class ApplicationModel implements Parcelable {

    @Expose
    @SerializedName("screen")
    private String screen;
    @Expose
    @SerializedName("dataset")
    private String dataset;
    @Expose
    @SerializedName("defaults")
    private List<ApplicationDefaultModel> defaults = null;

    public ApplicationModel() {
    }

    /**
     * defaults is made an empty list before readList fills it, so it is never null after
     * unparceling. After JSON parsing, by contrast, a missing key leaves it null.
     */
    protected ApplicationModel(Parcel in) {
        screen = (String) in.readValue(String.class.getClassLoader());
        dataset = (String) in.readValue(String.class.getClassLoader());
        defaults = new ArrayList<>();
        in.readList(defaults, ApplicationDefaultModel.class.getClassLoader());
    }

    public static final Creator<ApplicationModel> CREATOR = new Creator<ApplicationModel>() {
        @Override
        public ApplicationModel createFromParcel(Parcel in) {
            return new ApplicationModel(in);
        }

        @Override
        public ApplicationModel[] newArray(int size) {
            return new ApplicationModel[size];
        }
    };

    public String getScreen() {
        return MasterActivity.checkStringIsNull(screen);
    }

    public void setScreen(String screen) {
        this.screen = screen;
    }

    public String getDataset() {
        return MasterActivity.checkStringIsNull(dataset);
    }

    public void setDataset(String dataset) {
        this.dataset = dataset;
    }

    /**
     * Returns the held list itself, so changes a caller makes show up here and in any later
     * parcel.
     */
    public List<ApplicationDefaultModel> getDefaults() {
        return defaults;
    }

    public void setDefaults(List<ApplicationDefaultModel> defaults) {
        this.defaults = defaults;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(screen);
        dest.writeValue(dataset);
        dest.writeList(defaults);
    }
}
