/*
 * Wraps a profile response: a status code, extra data and a list of ResponseObject entries, each
 * holding lists of UserDatum and MyDeviceModelData. Gson fills it from the keys in the
 * annotations, and it can travel as a Parcelable or through Java serialization, since it
 * implements both. ResponseObject and UserDatum are inner classes, so each instance holds its
 * enclosing MyProfileModel, and Java serialization of one carries that enclosing object too.
 * Getters return fields unchanged, nulls included.
 */
package com.welvetro.access.model.device;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MyProfileModel implements Parcelable, Serializable {

    @SerializedName("status_code")
    @Expose
    private Integer statusCode;

    @SerializedName("extra_data")
    @Expose
    private String extraData;

    /**
     * Left null by Gson when response_object is missing.
     */
    @SerializedName("response_object")
    @Expose
    private List<ResponseObject> responseObject = null;

    public MyProfileModel() {
    }

    /**
     * Reads in writeToParcel's order: status code, extra data, then the list. A new ArrayList is
     * made first because readList only appends; Parcel uses the given class loader to resolve the
     * classes of the list elements as it reads them.
     */
    protected MyProfileModel(Parcel in) {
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

    /**
     * Hands back the live list, not a copy; it is null on a Gson-built object whose
     * response_object key was absent.
     */
    public List<ResponseObject> getResponseObject() {
        return responseObject;
    }

    public void setResponseObject(List<ResponseObject> responseObject) {
        this.responseObject = responseObject;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The list is written with writeList, so each ResponseObject element goes through Parcel's
     * generic value writing, as a Serializable.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(statusCode);
        dest.writeValue(extraData);
        dest.writeList(responseObject);
    }

    public static final Parcelable.Creator<MyProfileModel> CREATOR = new Parcelable.Creator<MyProfileModel>() {
        @Override
        public MyProfileModel createFromParcel(Parcel in) {
            return new MyProfileModel(in);
        }

        @Override
        public MyProfileModel[] newArray(int size) {
            return new MyProfileModel[size];
        }
    };

    /**
     * Inner, non-static class: each instance is tied to an enclosing MyProfileModel. Gson fills
     * both lists from "user_data" and "device_data" and leaves them null when a key is absent.
     * Serializable, with its enclosing model, so that writeToParcel can write it.
     */
    public class ResponseObject implements Serializable {

        @SerializedName("user_data")
        @Expose
        private List<UserDatum> userData = null;

        @SerializedName("device_data")
        @Expose
        private List<MyDeviceModelData> deviceData = null;

        public List<MyDeviceModelData> getDeviceData() {
            return deviceData;
        }

        public void setDeviceData(List<MyDeviceModelData> deviceData) {
            this.deviceData = deviceData;
        }

        public List<UserDatum> getUserData() {
            return userData;
        }

        public void setUserData(List<UserDatum> userData) {
            this.userData = userData;
        }
    }

    /**
     * Per-user settings from user_data. Like ResponseObject it is an inner class, so Java code
     * creates it through an enclosing MyProfileModel, and it serializes that enclosing model along
     * with it.
     */
    public class UserDatum implements Serializable {
        @SerializedName("username")
        @Expose
        private String username;

        /**
         * All flags and the login limit are boxed, so a missing key leaves null rather than false
         * or 0; a caller that unboxes one, as in if (getAccountLock()), throws
         * NullPointerException on null.
         */
        @SerializedName("account_lock")
        @Expose
        private Boolean accountLock;

        /**
         * Stored as a String exactly as given, so a value such as "0042" keeps its leading zeros.
         */
        @SerializedName("pin")
        @Expose
        private String pin;

        @SerializedName("show_adult")
        @Expose
        private Boolean showAdult;

        @SerializedName("get_messages")
        @Expose
        private Boolean getMessages;

        @SerializedName("get_ads")
        @Expose
        private Boolean getAds;


        @SerializedName("beta_user")
        @Expose
        private Boolean betaUser;

        /**
         * Read as an Integer, so a JSON number with a fractional part, such as 2.5, fails to
         * parse.
         */
        @SerializedName("max_login_limit")
        @Expose
        private Integer maxLoginLimit;

        public String getUsername() {
            return username;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public Boolean getAccountLock() {
            return accountLock;
        }

        public void setAccountLock(Boolean accountLock) {
            this.accountLock = accountLock;
        }

        public String getPin() {
            return pin;
        }

        public void setPin(String pin) {
            this.pin = pin;
        }

        public Boolean getShowAdult() {
            return showAdult;
        }

        public void setShowAdult(Boolean showAdult) {
            this.showAdult = showAdult;
        }

        public Boolean getGetMessages() {
            return getMessages;
        }

        public void setGetMessages(Boolean getMessages) {
            this.getMessages = getMessages;
        }

        public Boolean getGetAds() {
            return getAds;
        }

        public void setGetAds(Boolean getAds) {
            this.getAds = getAds;
        }

        public Boolean getBetaUser() {
            return betaUser;
        }

        public void setBetaUser(Boolean betaUser) {
            this.betaUser = betaUser;
        }

        public Integer getMaxLoginLimit() {
            return maxLoginLimit;
        }

        public void setMaxLoginLimit(Integer maxLoginLimit) {
            this.maxLoginLimit = maxLoginLimit;
        }
    }
}
