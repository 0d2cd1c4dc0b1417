/*
 * Describes one live TV button as Gson reads it from JSON: a title, an image, and a package name
 * and deep link for each store. Instances travel through Parcels, where the Parcel constructor
 * reads the six strings in exactly the order writeToParcel writes them. Every getter passes its
 * field through MasterActivity.checkStringIsNull before returning it.
 */
package com.welvetro.access.model.livetv;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.welvetro.access.activities.MasterActivity;

public class LiveTVButton implements Parcelable {

    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("img")
    @Expose
    private String img;
    @SerializedName("google_package")
    @Expose
    private String googlePackage;
    @SerializedName("amazon_package")
    @Expose
    private String amazonPackage;
    @SerializedName("deep_link")
    @Expose
    private String deepLink;
    @SerializedName("deep_link_amazon")
    @Expose
    private String deepLinkAmazon;

    /**
     * Reads title, img, googlePackage, amazonPackage, deepLink and deepLinkAmazon in that order,
     * because a Parcel stores no field names; adding or moving a field needs the same change in
     * writeToParcel, or values shift into the wrong fields.
     */
    protected LiveTVButton(Parcel in) {
        // readValue returns null for a null stored by writeValue, so unset fields survive the
        // round trip as null.
        title = (String) in.readValue(String.class.getClassLoader());
        img = (String) in.readValue(String.class.getClassLoader());
        googlePackage = (String) in.readValue(String.class.getClassLoader());
        amazonPackage = (String) in.readValue(String.class.getClassLoader());
        deepLink = (String) in.readValue(String.class.getClassLoader());
        deepLinkAmazon = (String) in.readValue(String.class.getClassLoader());
    }

    public LiveTVButton() {

    }

    /**
     * The Parcelable contract requires this; Android calls createFromParcel to rebuild a button
     * from a Parcel and newArray to size typed arrays.
     */
    public static final Creator<LiveTVButton> CREATOR = new Creator<LiveTVButton>() {
        @Override
        public LiveTVButton createFromParcel(Parcel in) {
            return new LiveTVButton(in);
        }

        @Override
        public LiveTVButton[] newArray(int size) {
            return new LiveTVButton[size];
        }
    };

    public String getTitle() {
        return MasterActivity.checkStringIsNull(title);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImg() {
        return MasterActivity.checkStringIsNull(img);
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getGooglePackage() {
        return MasterActivity.checkStringIsNull(googlePackage);
    }

    public void setGooglePackage(String googlePackage) {
        this.googlePackage = googlePackage;
    }

    public String getAmazonPackage() {
        return MasterActivity.checkStringIsNull(amazonPackage);
    }

    public void setAmazonPackage(String amazonPackage) {
        this.amazonPackage = amazonPackage;
    }

    public String getDeepLink() {
        return MasterActivity.checkStringIsNull(deepLink);
    }

    public void setDeepLink(String deepLink) {
        this.deepLink = deepLink;
    }

    public String getDeepLinkAmazon() {
        return MasterActivity.checkStringIsNull(deepLinkAmazon);
    }

    public void setDeepLinkAmazon(String deepLinkAmazon) {
        this.deepLinkAmazon = deepLinkAmazon;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(title);
        dest.writeValue(img);
        dest.writeValue(googlePackage);
        dest.writeValue(amazonPackage);
        dest.writeValue(deepLink);
        dest.writeValue(deepLinkAmazon);
    }

    @Override
    public String toString() {
        // Uses the raw fields rather than the getters, so an unset value prints as null.
        return "LiveTVButton{" +
                "title='" + title + '\'' +
                ", img='" + img + '\'' +
                ", googlePackage='" + googlePackage + '\'' +
                ", amazonPackage='" + amazonPackage + '\'' +
                ", deepLink='" + deepLink + '\'' +
                ", deepLinkAmazon='" + deepLinkAmazon + '\'' +
                '}';
    }
}
