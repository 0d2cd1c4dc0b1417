package com.welvetro.access.model.device;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.welvetro.access.activities.MasterActivity;

import java.io.Serializable;

/**
 * One device logged in to the account, from the device list and the profile's "device_data".
 * updated_at is the last login time in the form "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'".
 */
public class MyDeviceModelData implements Parcelable, Serializable {

    @SerializedName("device_id")
    @Expose
    private String deviceId;
    @SerializedName("device_active")
    @Expose
    private Boolean deviceActive;
    @SerializedName("device_brand")
    @Expose
    private String deviceBrand;
    @SerializedName("updated_at")
    @Expose
    private String updatedAt;

    public MyDeviceModelData() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them; deviceActive stays boxed, so a null
     * survives the round trip.
     */
    protected MyDeviceModelData(Parcel in) {
        deviceId = (String) in.readValue(String.class.getClassLoader());
        deviceActive = (Boolean) in.readValue(Boolean.class.getClassLoader());
        deviceBrand = (String) in.readValue(String.class.getClassLoader());
        updatedAt = (String) in.readValue(String.class.getClassLoader());
    }

    public static final Creator<MyDeviceModelData> CREATOR = new Creator<MyDeviceModelData>() {
        @Override
        public MyDeviceModelData createFromParcel(Parcel in) {
            return new MyDeviceModelData(in);
        }

        @Override
        public MyDeviceModelData[] newArray(int size) {
            return new MyDeviceModelData[size];
        }
    };

    public String getDeviceId() {
        return MasterActivity.checkStringIsNull(deviceId);
    }

    /**
     * Boxed: null when the JSON omitted device_active, so unboxing callers need the key present.
     */
    public Boolean getDeviceActive() {
        return deviceActive;
    }

    public String getDeviceBrand() {
        return MasterActivity.checkStringIsNull(deviceBrand);
    }

    public String getUpdatedAt() {
        return MasterActivity.checkStringIsNull(updatedAt);
    }

    /**
     * Short one-line description for logs, e.g. "Fire TV (SAMPLE.abc, active=true, 2024-03-15T…)".
     */
    public String toLog() {
        return deviceBrand + " (" + deviceId + ", active=" + deviceActive + ", " + updatedAt + ")";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(deviceId);
        dest.writeValue(deviceActive);
        dest.writeValue(deviceBrand);
        dest.writeValue(updatedAt);
    }
}
