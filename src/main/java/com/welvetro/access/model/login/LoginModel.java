/*
 * Wraps a login response that Gson parses: a status code, an error description, extra data, and a
 * list of LoginResponseObject entries that lead to the user records. It is passed between
 * components as a Parcelable. The string getters run through MasterActivity.checkStringIsNull,
 * while the status code and the list are returned as stored.
 */
package com.welvetro.access.model.login;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.welvetro.access.activities.MasterActivity;

import java.util.List;

public class LoginModel implements Parcelable {

    @SerializedName("error_description")
    @Expose
    private String errorDescription;
    @SerializedName("status_code")
    @Expose
    private Integer statusCode;
    @SerializedName("extra_data")
    @Expose
    private String extraData;
    @SerializedName("response_object")
    @Expose
    private List<LoginResponseObject> loginResponseObject = null;

    public LoginModel() {

    }

    /**
     * The Parcel order is statusCode, errorDescription, extraData, then the list, which differs
     * from the order the fields are declared in; writeToParcel must keep this same sequence, or a
     * value lands in a field of another type and the cast throws ClassCastException.
     */
    protected LoginModel(Parcel in) {
        statusCode = (Integer) in.readValue(Integer.class.getClassLoader());
        errorDescription = (String) in.readValue(String.class.getClassLoader());
        extraData = (String) in.readValue(String.class.getClassLoader());
        this.loginResponseObject = in.readArrayList(LoginResponseObject.class.getClassLoader());
    }

    public static final Creator<LoginModel> CREATOR = new Creator<LoginModel>() {
        @Override
        public LoginModel createFromParcel(Parcel in) {
            return new LoginModel(in);
        }

        @Override
        public LoginModel[] newArray(int size) {
            return new LoginModel[size];
        }
    };

    public Integer getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(Integer statusCode) {
        this.statusCode = statusCode;
    }

    public String getErrorDescription() {
        return MasterActivity.checkStringIsNull(errorDescription);
    }

    public void setErrorDescription(String errorDescription) {
        this.errorDescription = errorDescription;
    }

    public String getExtraData() {
        return MasterActivity.checkStringIsNull(extraData);
    }

    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }

    public List<LoginResponseObject> getLoginResponseObject() {
        return loginResponseObject;
    }

    public void setLoginResponseObject(List<LoginResponseObject> loginResponseObject) {
        this.loginResponseObject = loginResponseObject;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(statusCode);
        dest.writeValue(errorDescription);
        dest.writeValue(extraData);
        dest.writeList(loginResponseObject);
    }
}
