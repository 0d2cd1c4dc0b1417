/*
 * Holds the result of a subscription check: an Integer status code and a list of
 * CheckSubscriptionDataModel entries, filled by Gson from the JSON keys status_code and
 * response_object. It can be passed between Android components as a Parcelable. writeToParcel and
 * the Parcel constructor must handle the fields in the same order, status code first and list
 * second, or unparceling reads the wrong values.
 */
package com.welvetro.access.model.subscription;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class CheckSubscriptionModel implements Parcelable {

    public final static Creator<CheckSubscriptionModel> CREATOR = new Creator<CheckSubscriptionModel>() {

        @SuppressWarnings({
                "unchecked"
        })
        public CheckSubscriptionModel createFromParcel(Parcel in) {
            return new CheckSubscriptionModel(in);
        }

        public CheckSubscriptionModel[] newArray(int size) {
            return (new CheckSubscriptionModel[size]);
        }

    };
    @Expose
    @SerializedName("status_code")
    private Integer statusCode;
    @Expose
    @SerializedName("response_object")
    private List<CheckSubscriptionDataModel> checkSubscriptionDataModel = null;

    /**
     * The list is created fresh before readList fills it, so an unparceled instance always has a
     * non-null list. An instance built by Gson or the no-arg constructor keeps null when
     * response_object is absent.
     */
    protected CheckSubscriptionModel(Parcel in) {
        this.statusCode = ((Integer) in.readValue((Integer.class.getClassLoader())));
        this.checkSubscriptionDataModel = new ArrayList<>();
        in.readList(this.checkSubscriptionDataModel, (CheckSubscriptionDataModel.class.getClassLoader()));
    }

    public CheckSubscriptionModel() {
    }

    public Integer getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(Integer statusCode) {
        this.statusCode = statusCode;
    }

    public List<CheckSubscriptionDataModel> getResponseObject() {
        return checkSubscriptionDataModel;
    }

    public void setResponseObject(List<CheckSubscriptionDataModel> checkSubscriptionDataModel) {
        this.checkSubscriptionDataModel = checkSubscriptionDataModel;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue tags the boxed Integer with its type, so a null status code comes back as
        // null in the constructor.
        dest.writeValue(statusCode);
        dest.writeList(checkSubscriptionDataModel);
    }
}
