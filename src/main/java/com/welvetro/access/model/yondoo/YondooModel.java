/*
 * Top-level movie model that Gson fills from JSON: a list of YondooDefaultModel entries, each with
 * its services, plus screen, poster and trailer strings. For Parcel transport, writeToParcel and
 * the Parcel constructor handle screen, posterCDN and trailerURL with writeString and readString
 * in that order. String getters pass their field through MasterActivity.checkStringIsNull.
 */
package com.welvetro.access.model.yondoo;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.welvetro.access.activities.MasterActivity;

import java.util.List;

/**
 * Yondoo Movie MODEL
 */
public class YondooModel implements Parcelable {

    @SerializedName("defaults")
    @Expose
    private List<YondooDefaultModel> defaults = null;

    @SerializedName("screen")
    @Expose
    private String screen;

    @SerializedName("poster_cdn")
    @Expose
    private String posterCDN;

    @SerializedName("trailer_uri")
    @Expose
    private String trailerURL;

    public YondooModel() {
    }

    /**
     * Reads the three strings in the order writeToParcel wrote them; readString gives back null
     * for a null written by writeString.
     */
    protected YondooModel(Parcel in) {
        screen = in.readString();
        posterCDN = in.readString();
        trailerURL = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order fixes the Parcel layout: screen, posterCDN, then trailerURL.
        dest.writeString(screen);
        dest.writeString(posterCDN);
        dest.writeString(trailerURL);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android uses this CREATOR to rebuild YondooModel objects and arrays from a Parcel.
     */
    public static final Creator<YondooModel> CREATOR = new Creator<YondooModel>() {
        @Override
        public YondooModel createFromParcel(Parcel in) {
            return new YondooModel(in);
        }

        @Override
        public YondooModel[] newArray(int size) {
            return new YondooModel[size];
        }
    };

    public String getScreen() {
        return MasterActivity.checkStringIsNull(screen);
    }

    public void setScreen(String screen) {
        this.screen = screen;
    }

    public String getPosterCDN() {
        return MasterActivity.checkStringIsNull(posterCDN);
    }

    public void setPosterCDN(String posterCDN) {
        this.posterCDN = posterCDN;
    }

    public String getTrailerURL() {
        return MasterActivity.checkStringIsNull(trailerURL);
    }

    public void setTrailerURL(String trailerURL) {
        this.trailerURL = trailerURL;
    }

    /**
     * Returns the list itself, so changes a caller makes to it show up in this model.
     */
    public List<YondooDefaultModel> getDefaults() {
        return defaults;
    }

    public void setDefaults(List<YondooDefaultModel> defaults) {
        this.defaults = defaults;
    }

}
