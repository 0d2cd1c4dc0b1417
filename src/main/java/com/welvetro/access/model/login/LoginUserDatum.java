/*
 * Holds one user and device record from the login response: profile and address strings, time
 * zones, device details, and flags for device activity, beta status and account lock, plus a login
 * limit. Gson fills the fields from their JSON keys, and the object crosses component boundaries
 * as a Parcelable whose constructor reads all 23 values in the order writeToParcel writes them.
 * The string getters from firstname through deviceIp apply MasterActivity.checkStringIsNull. The
 * Boolean and Integer getters, and those for deviceBrand, pin, state and zip_code, return the raw
 * field.
 */
package com.welvetro.access.model.login;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.welvetro.access.activities.MasterActivity;

public class LoginUserDatum implements Parcelable {

    @SerializedName("firstname")
    @Expose
    private String firstname;
    @SerializedName("lastname")
    @Expose
    private String lastname;
    @SerializedName("email")
    @Expose
    private String email;
    @SerializedName("address")
    @Expose
    private String address;
    @SerializedName("city")
    @Expose
    private String city;
    @SerializedName("country")
    @Expose
    private String country;
    @SerializedName("telephone")
    @Expose
    private String telephone;
    @SerializedName("timezone")
    @Expose
    private String timezone;
    @SerializedName("timezone_epg")
    @Expose
    private String timezoneEpg;
    /**
     * Kept as the raw JSON string; this class does no parsing or time zone conversion on it.
     */
    @SerializedName("timestamp")
    @Expose
    private String timestamp;
    @SerializedName("user_id")
    @Expose
    private String userId;
    @SerializedName("device_id")
    @Expose
    private String deviceId;
    @SerializedName("device_mac_address")
    @Expose
    private String deviceMacAddress;
    @SerializedName("os")
    @Expose
    private String os;
    /**
     * This and the next two flags are boxed Booleans, so a missing JSON key leaves null, and code
     * that unboxes one directly, as in if (getDeviceActive()), throws NullPointerException on that
     * null.
     */
    @SerializedName("device_active")
    @Expose
    private Boolean deviceActive;
    @SerializedName("device_ip")
    @Expose
    private String deviceIp;
    @SerializedName("beta_user")
    @Expose
    private Boolean betaUser;
    @SerializedName("account_lock")
    @Expose
    private Boolean accountLock;
    /**
     * Boxed Integer, so it is also null when "max_login_limit" is absent.
     */
    @SerializedName("max_login_limit")
    @Expose
    private Integer maxLoginLimit;
    @SerializedName("device_brand")
    @Expose
    private String deviceBrand;
    @SerializedName("pin")
    @Expose
    private String pin;
    @SerializedName("state")
    @Expose
    private String state;
    @SerializedName("zip_code")
    @Expose
    private String zip_code;

    /**
     * Reads the 23 values in a fixed order that must mirror writeToParcel entry by entry; a Parcel
     * holds no field names, so adding a field to one method but not the other shifts every later
     * value, and a shift that puts a String where a Boolean is expected throws ClassCastException
     * on the cast.
     */
    protected LoginUserDatum(Parcel in) {
        firstname = (String) in.readValue(String.class.getClassLoader());
        lastname = (String) in.readValue(String.class.getClassLoader());
        email = (String) in.readValue(String.class.getClassLoader());
        address = (String) in.readValue(String.class.getClassLoader());
        city = (String) in.readValue(String.class.getClassLoader());
        country = (String) in.readValue(String.class.getClassLoader());
        telephone = (String) in.readValue(String.class.getClassLoader());
        timezone = (String) in.readValue(String.class.getClassLoader());
        timezoneEpg = (String) in.readValue(String.class.getClassLoader());
        timestamp = (String) in.readValue(String.class.getClassLoader());
        userId = (String) in.readValue(String.class.getClassLoader());
        deviceId = (String) in.readValue(String.class.getClassLoader());
        deviceMacAddress = (String) in.readValue(String.class.getClassLoader());
        os = (String) in.readValue(String.class.getClassLoader());
        // readValue restores the boxed value, or null, from the type tag that writeValue stored,
        // so a null flag survives the round trip.
        deviceActive = (Boolean) in.readValue(Boolean.class.getClassLoader());
        deviceIp = (String) in.readValue(String.class.getClassLoader());
        betaUser = (Boolean) in.readValue(Boolean.class.getClassLoader());
        accountLock = (Boolean) in.readValue(Boolean.class.getClassLoader());
        // A missing limit stays null after the round trip rather than becoming 0.
        maxLoginLimit = (Integer) in.readValue(Integer.class.getClassLoader());
        deviceBrand = (String) in.readValue(String.class.getClassLoader());
        pin = (String) in.readValue(String.class.getClassLoader());
        state = (String) in.readValue(String.class.getClassLoader());
        // zip_code is the last value read, matching the final writeValue in writeToParcel; a new
        // field placed at the end must go at the end of both methods.
        zip_code = (String) in.readValue(String.class.getClassLoader());
    }

    public LoginUserDatum() {

    }

    /**
     * Android uses createFromParcel to rebuild a record, for example for each element of the list
     * inside LoginResponseObject, and newArray for typed arrays.
     */
    public static final Creator<LoginUserDatum> CREATOR = new Creator<LoginUserDatum>() {
        @Override
        public LoginUserDatum createFromParcel(Parcel in) {
            return new LoginUserDatum(in);
        }

        @Override
        public LoginUserDatum[] newArray(int size) {
            return new LoginUserDatum[size];
        }
    };

    /**
     * Like the other getters through getDeviceIp, this passes the value through
     * MasterActivity.checkStringIsNull instead of returning the field directly.
     */
    public String getFirstname() {
        return MasterActivity.checkStringIsNull(firstname);
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public String getLastname() {
        return MasterActivity.checkStringIsNull(lastname);
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    public String getEmail() {
        return MasterActivity.checkStringIsNull(email);
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAddress() {
        return MasterActivity.checkStringIsNull(address);
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCity() {
        return MasterActivity.checkStringIsNull(city);
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCountry() {
        return MasterActivity.checkStringIsNull(country);
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getTelephone() {
        return MasterActivity.checkStringIsNull(telephone);
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public String getTimezone() {
        return MasterActivity.checkStringIsNull(timezone);
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public String getTimezoneEpg() {
        return MasterActivity.checkStringIsNull(timezoneEpg);
    }

    public void setTimezoneEpg(String timezoneEpg) {
        this.timezoneEpg = timezoneEpg;
    }

    public String getTimestamp() {
        return MasterActivity.checkStringIsNull(timestamp);
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getUserId() {
        return MasterActivity.checkStringIsNull(userId);
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getDeviceId() {
        return MasterActivity.checkStringIsNull(deviceId);
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceMacAddress() {
        return MasterActivity.checkStringIsNull(deviceMacAddress);
    }

    public void setDeviceMacAddress(String deviceMacAddress) {
        this.deviceMacAddress = deviceMacAddress;
    }

    public String getOs() {
        return MasterActivity.checkStringIsNull(os);
    }

    public void setOs(String os) {
        this.os = os;
    }

    /**
     * Returns the stored Boolean, which can be null; Boolean.TRUE.equals on the result avoids an
     * unboxing error.
     */
    public Boolean getDeviceActive() {
        return deviceActive;
    }

    public void setDeviceActive(Boolean deviceActive) {
        this.deviceActive = deviceActive;
    }

    public String getDeviceIp() {
        return MasterActivity.checkStringIsNull(deviceIp);
    }

    public void setDeviceIp(String deviceIp) {
        this.deviceIp = deviceIp;
    }

    public Boolean getBetaUser() {
        return betaUser;
    }

    public void setBetaUser(Boolean betaUser) {
        this.betaUser = betaUser;
    }

    public Boolean getAccountLock() {
        return accountLock;
    }

    public void setAccountLock(Boolean accountLock) {
        this.accountLock = accountLock;
    }

    /**
     * May return null when the JSON lacked the key, so check for that before comparing it to a
     * count.
     */
    public Integer getMaxLoginLimit() {
        return maxLoginLimit;
    }

    public void setMaxLoginLimit(Integer maxLoginLimit) {
        this.maxLoginLimit = maxLoginLimit;
    }

    /**
     * Unlike the earlier string getters, this one and the getters for pin, state and zip_code
     * return the field as it is, so they can return null.
     */
    public String getDeviceBrand() {
        return deviceBrand;
    }

    public void setDeviceBrand(String deviceBrand) {
        this.deviceBrand = deviceBrand;
    }

    public String getPin() {
        return pin;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getZip_code() {
        return zip_code;
    }

    public void setZip_code(String zip_code) {
        this.zip_code = zip_code;
    }

    /**
     * No file descriptors are written, so the content flags are 0.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes in the same order the Parcel constructor reads; the flags argument is not used.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(firstname);
        dest.writeValue(lastname);
        dest.writeValue(email);
        dest.writeValue(address);
        dest.writeValue(city);
        dest.writeValue(country);
        dest.writeValue(telephone);
        dest.writeValue(timezone);
        dest.writeValue(timezoneEpg);
        dest.writeValue(timestamp);
        dest.writeValue(userId);
        dest.writeValue(deviceId);
        dest.writeValue(deviceMacAddress);
        dest.writeValue(os);
        // writeValue stores a type tag with each Boolean and Integer, which lets nulls and boxed
        // values round-trip unchanged.
        dest.writeValue(deviceActive);
        dest.writeValue(deviceIp);
        dest.writeValue(betaUser);
        dest.writeValue(accountLock);
        dest.writeValue(maxLoginLimit);
        dest.writeValue(deviceBrand);
        dest.writeValue(pin);
        dest.writeValue(state);
        dest.writeValue(zip_code);
    }

}
