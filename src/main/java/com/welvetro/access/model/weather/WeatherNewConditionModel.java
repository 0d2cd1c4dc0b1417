/*
 * Lets the weather model hold and parcel its condition object without mapping any of its keys.
 * Gson ignores keys it has no field for, so it creates an empty instance whatever the JSON
 * contains.
 */
package com.welvetro.access.model.weather;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The "condition" object of the current weather. No field of it is read by the app, so none is
 * mapped.
 */
public class WeatherNewConditionModel implements Parcelable {

    public final static Creator<WeatherNewConditionModel> CREATOR = new Creator<WeatherNewConditionModel>() {

        // Ignores the parcel contents, which matches writeToParcel only while writeToParcel writes
        // nothing.
        public WeatherNewConditionModel createFromParcel(Parcel in) {
            return new WeatherNewConditionModel();
        }

        public WeatherNewConditionModel[] newArray(int size) {
            return (new WeatherNewConditionModel[size]);
        }

    };

    public WeatherNewConditionModel() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Nothing to write: no field is mapped.
    }
}
