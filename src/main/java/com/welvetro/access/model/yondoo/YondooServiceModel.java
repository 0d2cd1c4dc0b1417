/*
 * Describes one content service (title, provider, shortcut URL, package names, intent strings and
 * flags) together with its list of content items, filled by Gson from the keys named in
 * @SerializedName and passed between Android components as a Parcelable. writeToParcel and the
 * protected Parcel constructor handle the same eleven fields in the same order, and that order
 * must stay matched. The content list is not parceled, so a copy rebuilt from a Parcel has content
 * null. title, provider and shortcutUrl are read through MasterActivity.checkStringIsNull, while
 * the package names, intent strings and favorites are returned as stored.
 */
package com.welvetro.access.model.yondoo;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.welvetro.access.activities.MasterActivity;

import java.util.List;

public class YondooServiceModel implements Parcelable {

    @Expose
    @SerializedName("title")
    private String title;
    @Expose
    @SerializedName("provider")
    private String provider;
    @Expose
    @SerializedName("shortcut_url")
    private String shortcutUrl;
    /**
     * Starts null and is set only by Gson or setContent; it is not parceled, so callers of
     * getContent must handle null.
     */
    @Expose
    @SerializedName("content")
    private List<YondooContentModel> content = null;
    @Expose
    @SerializedName("google_package")
    private String googlePackage;
    @Expose
    @SerializedName("aosp_package")
    private String aospPackage;
    @Expose
    @SerializedName("amazon_package")
    private String amazonPackage;
    @Expose
    @SerializedName("movie_intent_google")
    private String movie_intent_google;
    @Expose
    @SerializedName("movie_intent_aosp")
    private String movie_intent_aosp;
    @Expose
    @SerializedName("movie_intent_amazon")
    private String movie_intent_amazon;
    /**
     * Kept as a String, not a boolean, though it is fed from the "has_favorites" key.
     */
    @Expose
    @SerializedName("has_favorites")
    private String favorites;
    @Expose
    @SerializedName("hospitality")
    private boolean hospitality;

    public String getTitle() {
        return MasterActivity.checkStringIsNull(title);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getProvider() {
        return MasterActivity.checkStringIsNull(provider);
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public String getShortcutUrl() {
        return MasterActivity.checkStringIsNull(shortcutUrl);
    }

    public void setShortcutUrl(String shortcutUrl) {
        this.shortcutUrl = shortcutUrl;
    }

    public List<YondooContentModel> getContent() {
        return content;
    }

    public void setContent(List<YondooContentModel> content) {
        this.content = content;
    }

    public YondooServiceModel() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding a field means adding it
     * at the same position in both places.
     */
    protected YondooServiceModel(Parcel in) {
        title = in.readString();
        provider = in.readString();
        shortcutUrl = in.readString();
        googlePackage = in.readString();
        aospPackage = in.readString();
        amazonPackage = in.readString();
        movie_intent_google = in.readString();
        movie_intent_aosp = in.readString();
        movie_intent_amazon = in.readString();
        favorites = in.readString();
        // writeToParcel always writes "true" or "false", so the string is never null and
        // equals("true") restores the flag.
        hospitality = in.readString().equals("true");
    }

    public String getGooglePackage() {
        return googlePackage;
    }

    public void setGooglePackage(String googlePackage) {
        this.googlePackage = googlePackage;
    }

    public String getAospPackage() {
        return aospPackage;
    }

    public void setAospPackage(String aospPackage) {
        this.aospPackage = aospPackage;
    }

    public String getAmazonPackage() {
        return amazonPackage;
    }

    public void setAmazonPackage(String amazonPackage) {
        this.amazonPackage = amazonPackage;
    }

    /**
     * Parcelable requires this static CREATOR to rebuild single services and arrays of them from a
     * Parcel.
     */
    public static final Parcelable.Creator<YondooServiceModel> CREATOR = new Parcelable.Creator<YondooServiceModel>() {
        @Override
        public YondooServiceModel createFromParcel(Parcel in) {
            return new YondooServiceModel(in);
        }

        @Override
        public YondooServiceModel[] newArray(int size) {
            return new YondooServiceModel[size];
        }
    };

    public String getMovie_intent_google() {
        return movie_intent_google;
    }

    public void setMovie_intent_google(String movie_intent_google) {
        this.movie_intent_google = movie_intent_google;
    }

    public String getMovie_intent_aosp() {
        return movie_intent_aosp;
    }

    public void setMovie_intent_aosp(String movie_intent_aosp) {
        this.movie_intent_aosp = movie_intent_aosp;
    }

    public String getMovie_intent_amazon() {
        return movie_intent_amazon;
    }

    public void setMovie_intent_amazon(String movie_intent_amazon) {
        this.movie_intent_amazon = movie_intent_amazon;
    }
    public String getFavorites() {
        return favorites;
    }

    public void setFavorites(String favorites) {
        this.favorites = favorites;
    }

    public boolean isHospitality() {
        return hospitality;
    }

    public void setHospitality(boolean hospitality) {
        this.hospitality = hospitality;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // title, provider and shortcutUrl are written as stored, so a null here comes back as
        // null.
        dest.writeString(title);
        dest.writeString(provider);
        dest.writeString(shortcutUrl);
        // From here on, null strings are written as "", so a null googlePackage, intent string or
        // favorites value arrives as "" after a round trip.
        dest.writeString(googlePackage==null?"":googlePackage);
        dest.writeString(aospPackage==null?"":aospPackage);
        dest.writeString(amazonPackage==null?"":amazonPackage);
        dest.writeString(movie_intent_google==null?"":movie_intent_google);
        dest.writeString(movie_intent_aosp==null?"":movie_intent_aosp);
        dest.writeString(movie_intent_amazon==null?"":movie_intent_amazon);
        dest.writeString(favorites==null?"":favorites);
        // String concatenation yields "true" or "false", matching the equals("true") check in the
        // Parcel constructor.
        dest.writeString(""+hospitality);
    }
}
