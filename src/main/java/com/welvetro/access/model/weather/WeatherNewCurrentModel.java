/*
 * Holds the current block of a weather response: a WeatherNewConditionModel under condition and a
 * Double temperature under temp_f, filled by Gson and passed between Android components as a
 * Parcelable. Both values travel through writeValue and readValue, condition first and temperature
 * second. The Parcel constructor must keep that order.
 */
package com.welvetro.access.model.weather;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class WeatherNewCurrentModel implements Parcelable {

    @Expose
    @SerializedName("condition")
    private WeatherNewConditionModel condition;

    @Expose
    @SerializedName("temp_f")
    private Double tempF;

    public final static Creator<WeatherNewCurrentModel> CREATOR = new Creator<WeatherNewCurrentModel>() {

        @SuppressWarnings({
                "unchecked"
        })
        public WeatherNewCurrentModel createFromParcel(Parcel in) {
            return new WeatherNewCurrentModel(in);
        }

        public WeatherNewCurrentModel[] newArray(int size) {
            return (new WeatherNewCurrentModel[size]);
        }

    };

    protected WeatherNewCurrentModel(Parcel in) {
        // The class loader passed here lets readValue find WeatherNewConditionModel when it
        // rebuilds the nested object written first in writeToParcel.
        this.condition = ((WeatherNewConditionModel) in.readValue((WeatherNewConditionModel.class.getClassLoader())));
        this.tempF = ((Double) in.readValue((Double.class.getClassLoader())));
    }

    public WeatherNewCurrentModel() {
    }

    public WeatherNewConditionModel getCondition() {
        return condition;
    }

    public void setCondition(WeatherNewConditionModel condition) {
        this.condition = condition;
    }

    public Double getTempF() {
        return tempF;
    }

    /**
     * Assigns tempF, the same field that getTempF returns and that temp_f fills during parsing.
     */
    public void setTempC(Double tempF) {
        this.tempF = tempF;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(condition);
        dest.writeValue(tempF);
    }
}
