/*
 * Holds a single favorite reference, the app_id of an app, which Gson reads and which passes
 * between components as a Parcelable whose only value is that id. The getter returns it through
 * MasterActivity.checkStringIsNull, and the setter stores it unchanged.
 */
package com.welvetro.access.model.apps;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.welvetro.access.activities.MasterActivity;

public class ApplicationFavoriteModel implements Parcelable {

    @Expose
    @SerializedName("app_id")
    private String appId;

    /**
     * Reads the one value that writeToParcel wrote, so both must change together if fields are
     * added.
     */
    protected ApplicationFavoriteModel(Parcel in) {
        appId = (String) in.readValue(String.class.getClassLoader());
    }

    public ApplicationFavoriteModel() {
    }

    public static final Creator<ApplicationFavoriteModel> CREATOR = new Creator<ApplicationFavoriteModel>() {
        @Override
        public ApplicationFavoriteModel createFromParcel(Parcel in) {
            return new ApplicationFavoriteModel(in);
        }

        @Override
        public ApplicationFavoriteModel[] newArray(int size) {
            return new ApplicationFavoriteModel[size];
        }
    };

    public String getAppId() {
        return MasterActivity.checkStringIsNull(appId);
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(appId);
    }

}
