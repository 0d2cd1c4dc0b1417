/*
 * Wraps a response made of a status code, an extra-data string and a list of MyDeviceModelData
 * items from response_object, filled by Gson and passed between Android components as a
 * Parcelable. Getters return the fields exactly as stored, with no null checks, so the status code
 * and the list can be null on a Gson-built object.
 */
package com.welvetro.access.model.device;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class MyDeviceModel implements Parcelable {

    @SerializedName("status_code")
    @Expose
    private Integer statusCode;

    @SerializedName("extra_data")
    @Expose
    private String extraData;

    @SerializedName("response_object")
    @Expose
    private List<MyDeviceModelData> responseObject = null;

    public MyDeviceModel() {
    }

    /**
     * Must mirror writeToParcel: status code, extra data, then the list. The list is created first
     * because readList fills an existing list, so a parceled copy never has a null list.
     */
    protected MyDeviceModel(Parcel in) {
        statusCode = (Integer) in.readValue(Integer.class.getClassLoader());
        extraData = (String) in.readValue(String.class.getClassLoader());
        responseObject = new ArrayList<>();
        in.readList(responseObject, MyDeviceModelData.class.getClassLoader());
    }

    public Integer getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(Integer statusCode) {
        this.statusCode = statusCode;
    }

    public String getExtraData() {
        return extraData;
    }

    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }

    public List<MyDeviceModelData> getResponseObject() {
        return responseObject;
    }

    public void setResponseObject(List<MyDeviceModelData> responseObject) {
        this.responseObject = responseObject;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue tags each value with its type, so a null status code survives the round trip.
        dest.writeValue(statusCode);
        dest.writeValue(extraData);
        dest.writeList(responseObject);
    }

    public static final Parcelable.Creator<MyDeviceModel> CREATOR = new Parcelable.Creator<MyDeviceModel>() {
        @Override
        public MyDeviceModel createFromParcel(Parcel in) {
            return new MyDeviceModel(in);
        }

        @Override
        public MyDeviceModel[] newArray(int size) {
            return new MyDeviceModel[size];
        }
    };
}
