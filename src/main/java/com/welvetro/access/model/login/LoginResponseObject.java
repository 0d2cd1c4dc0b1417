/*
 * Middle layer of the login response that carries only the "user_data" list of LoginUserDatum
 * records, which Gson parses and which is parceled as a single list.
 */
package com.welvetro.access.model.login;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LoginResponseObject implements Parcelable {

    @SerializedName("user_data")
    @Expose
    private List<LoginUserDatum> userData = null;

    public LoginResponseObject() {
    }

    protected LoginResponseObject(Parcel in) {
        // The LoginUserDatum class loader lets readArrayList find that class's CREATOR for each
        // element; a list written as null is read back as null.
        this.userData = in.readArrayList(LoginUserDatum.class.getClassLoader());
    }

    public static final Creator<LoginResponseObject> CREATOR = new Creator<LoginResponseObject>() {
        @Override
        public LoginResponseObject createFromParcel(Parcel in) {
            return new LoginResponseObject(in);
        }

        @Override
        public LoginResponseObject[] newArray(int size) {
            return new LoginResponseObject[size];
        }
    };

    public List<LoginUserDatum> getUserData() {
        // Returns the field itself, so callers share and can change the same list.
        return userData;
    }

    public void setUserData(List<LoginUserDatum> userData) {
        this.userData = userData;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(this.userData);
    }
}
