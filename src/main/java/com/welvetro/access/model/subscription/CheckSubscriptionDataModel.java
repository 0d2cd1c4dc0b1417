/*
 * Represents one subscribed package in a parsed list whose size is all the app uses. Instances
 * carry no data and parcel to nothing.
 */
package com.welvetro.access.model.subscription;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One entry of the subscription check's "response_object", i.e. one subscribed package. The app
 * only counts the entries, so no field of an entry is read.
 */
public class CheckSubscriptionDataModel implements Parcelable {

    public final static Creator<CheckSubscriptionDataModel> CREATOR = new Creator<CheckSubscriptionDataModel>() {

        // Reads nothing from the parcel, matching writeToParcel. Any field added must be written
        // there and read here in the same order.
        public CheckSubscriptionDataModel createFromParcel(Parcel in) {
            return new CheckSubscriptionDataModel();
        }

        public CheckSubscriptionDataModel[] newArray(int size) {
            return (new CheckSubscriptionDataModel[size]);
        }

    };

    public CheckSubscriptionDataModel() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Nothing to write: the entry carries no field the app reads.
    }
}
