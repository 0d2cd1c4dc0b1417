/*
 * Holds the parsed short-code reply of the device-code login. The caller shows the code and the QR
 * image, and the code and nonce are the two values that pullShortCodeAuth sends back when polling.
 */
package com.welvetro.access.model.short_code;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.welvetro.access.activities.MasterActivity;

/**
 * Gson model of the short-code ("get_code") reply of the device-code login: the code shown on
 * screen, the nonce polled with it, its lifetime in seconds, the activation URL drawn as a QR code
 * and the logo shown above it.
 */
public class GetShortCodePojo {

    @SerializedName("short_code")
    @Expose
    private String shortCode;
    @SerializedName("nonce")
    @Expose
    private String nonce;
    /**
     * Gson cannot read a JSON value with a fraction, such as 300.5, into an int; such a value
     * fails the whole parse.
     */
    @SerializedName("expires_in")
    @Expose
    private int expiresIn;
    @SerializedName("qr_url")
    @Expose
    private String qrUrl;
    @SerializedName("heading_logo")
    @Expose
    private String heading_logo;

    /**
     * Raw value; the caller checks it for null or empty.
     */
    public String getShortCode() {
        return shortCode;
    }

    /**
     * Returned raw, unlike the URL getters, so it can be null. When it is passed to the poll
     * request, Retrofit leaves a null form field out of the body.
     */
    public String getNonce() {
        return nonce;
    }

    /**
     * Seconds until the code expires; 0 when the key is absent.
     */
    public int getExpiresIn() {
        return expiresIn;
    }

    public String getQrUrl() {
        return MasterActivity.checkStringIsNull(qrUrl);
    }

    public String getHeading_logo() {
        return MasterActivity.checkStringIsNull(heading_logo);
    }
}
