/*
 * Holds one recommended title of a movie detail response: Gson maps seven JSON keys onto string
 * fields, and Parcel support carries the object between Android components. writeToParcel writes
 * all seven fields and the Parcel constructor reads them back in the same fixed order. Most
 * getters pass their field through MasterActivity.checkStringIsNull, but getId returns the stored
 * value directly.
 */
package com.welvetro.access.model.yondoo;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.welvetro.access.activities.MasterActivity;

/**
 * Yondoo Movie Detail Recommendation MODEL
 */
public class YondooDetailRecommendation implements Parcelable {

    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("backdrop_path")
    @Expose
    private String backdropPath;
    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("price")
    @Expose
    private String price;
    @SerializedName("text")
    @Expose
    private String text;
    /**
     * The field name matches its JSON key, so the getter and setter are named getRelease_date and
     * setRelease_date.
     */
    @SerializedName("release_date")
    @Expose
    private String release_date;
    @SerializedName("provider")
    @Expose
    private String provider;

    /**
     * Reads the seven values in the exact order writeToParcel writes them, ending with provider;
     * reordering either side misassigns fields.
     */
    protected YondooDetailRecommendation(Parcel in) {
        id = (String) in.readValue(String.class.getClassLoader());
        backdropPath = (String) in.readValue(String.class.getClassLoader());
        title = (String) in.readValue(String.class.getClassLoader());
        price = (String) in.readValue(String.class.getClassLoader());
        text = (String) in.readValue(String.class.getClassLoader());
        release_date = (String) in.readValue(String.class.getClassLoader());
        provider = (String) in.readValue(String.class.getClassLoader());
    }

    public YondooDetailRecommendation() {
    }

    /**
     * Returns the raw field, so a recommendation whose JSON has no "id" yields null here.
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBackdropPath() {
        return MasterActivity.checkStringIsNull(backdropPath);
    }

    public void setBackdropPath(String backdropPath) {
        this.backdropPath = backdropPath;
    }

    public String getTitle() {
        return MasterActivity.checkStringIsNull(title);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPrice() {
        return MasterActivity.checkStringIsNull(price);
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getText() {
        return MasterActivity.checkStringIsNull(text);
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getRelease_date() {
        return MasterActivity.checkStringIsNull(release_date);
    }

    public void setRelease_date(String release_date) {
        this.release_date = release_date;
    }

    /**
     * Android looks up this static CREATOR field to rebuild recommendations, including arrays of
     * them, from a Parcel.
     */
    public static final Creator<YondooDetailRecommendation> CREATOR = new Creator<YondooDetailRecommendation>() {
        @Override
        public YondooDetailRecommendation createFromParcel(Parcel in) {
            return new YondooDetailRecommendation(in);
        }

        @Override
        public YondooDetailRecommendation[] newArray(int size) {
            return new YondooDetailRecommendation[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here sets the Parcel layout: id, backdropPath, title, price, text,
        // release_date, provider.
        dest.writeValue(id);
        dest.writeValue(backdropPath);
        dest.writeValue(title);
        dest.writeValue(price);
        dest.writeValue(text);
        dest.writeValue(release_date);
        dest.writeValue(provider);
    }

    /**
     * Declared after writeToParcel, but provider is still the seventh value in both the write and
     * the read.
     */
    public String getProvider() {
        return MasterActivity.checkStringIsNull(provider);
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    @Override
    public int describeContents() {
        return 0;
    }


}
