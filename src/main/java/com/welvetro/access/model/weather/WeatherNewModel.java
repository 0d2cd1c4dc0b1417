/*
 * Top-level wrapper for a weather response that holds only the WeatherNewCurrentModel found under
 * the JSON key current. Gson fills it, and it travels between Android components as a Parcelable.
 * The nested current model is written with writeValue and read back with readValue.
 */
package com.welvetro.access.model.weather;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class WeatherNewModel implements Parcelable {
    @Expose
    @SerializedName("current")
    private WeatherNewCurrentModel current;

    public final static Creator<WeatherNewModel> CREATOR = new Creator<WeatherNewModel>() {

        @SuppressWarnings({
                "unchecked"
        })
        public WeatherNewModel createFromParcel(Parcel in) {
            return new WeatherNewModel(in);
        }

        public WeatherNewModel[] newArray(int size) {
            return (new WeatherNewModel[size]);
        }

    };

    /**
     * readValue uses WeatherNewCurrentModel's class loader to rebuild the nested object. A null
     * current written by writeToParcel comes back as null.
     */
    protected WeatherNewModel(Parcel in) {
        this.current = ((WeatherNewCurrentModel) in.readValue((WeatherNewCurrentModel.class.getClassLoader())));
    }


    public WeatherNewCurrentModel getCurrent() {
        return current;
    }

    public void setCurrent(WeatherNewCurrentModel current) {
        this.current = current;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(current);
    }
}
