/*
 * Describes one podcast entry parsed by Gson: an id, title, overview, adult flag, poster and
 * backdrop paths, and two provider slots, each with a provider name, a video value and an Android
 * TV package and activity. Two extra fields, serviceTitle and posterCDN, are filled only through
 * their setters. writeToParcel and the Parcel constructor move the fourteen JSON-mapped fields
 * through a Parcel one value at a time in the same order, so both must be changed together
 * whenever a field is added, removed or moved.
 */
package com.welvetro.access.model.podcast;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PodcastResultModel implements Parcelable {

    /**
     * Slot 1 and slot 2 below repeat the same four JSON keys, with the suffixes _1 and _2. Each
     * slot is a separate set of fields rather than a list.
     */
    @SerializedName("provider_1")
    @Expose
    private String provider1;
    @SerializedName("video_1")
    @Expose
    private String video1;
    @SerializedName("androidtv_package_1")
    @Expose
    private String androidtvPackage1;
    @SerializedName("androidtv_activity_1")
    @Expose
    private String androidtvActivity1;
    @SerializedName("provider_2")
    @Expose
    private String provider2;
    @SerializedName("video_2")
    @Expose
    private String video2;
    @SerializedName("androidtv_package_2")
    @Expose
    private String androidtvPackage2;
    @SerializedName("androidtv_activity_2")
    @Expose
    private String androidtvActivity2;

    @SerializedName("poster_path")
    @Expose
    private String posterPath;
    @SerializedName("id")
    @Expose
    private String id;
    /**
     * Boxed Boolean, so a missing "adult" key leaves null rather than false, and getAdult can
     * return null.
     */
    @SerializedName("adult")
    @Expose
    private Boolean adult;
    @SerializedName("backdrop_path")
    @Expose
    private String backdropPath;
    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("overview")
    @Expose
    private String overview;

    /**
     * Neither this field nor posterCDN has a Gson annotation, and neither is written to or read
     * from the Parcel. An object rebuilt from a Parcel therefore always has both set to null.
     */
    private  String serviceTitle;

    private String posterCDN;

    /**
     * Fourteen reads in the order writeToParcel writes them: the four slot-1 fields, the four
     * slot-2 fields, then posterPath, id, adult, backdropPath, title and overview. A misplaced
     * read can throw ClassCastException at the Boolean cast, or silently swap two strings.
     */
    protected PodcastResultModel(Parcel in) {
        provider1 = (String) in.readValue(String.class.getClassLoader());
        video1 = (String) in.readValue(String.class.getClassLoader());
        androidtvPackage1 = (String) in.readValue(String.class.getClassLoader());
        androidtvActivity1 = (String) in.readValue(String.class.getClassLoader());

        provider2 = (String) in.readValue(String.class.getClassLoader());
        video2 = (String) in.readValue(String.class.getClassLoader());
        androidtvPackage2 = (String) in.readValue(String.class.getClassLoader());
        androidtvActivity2 = (String) in.readValue(String.class.getClassLoader());

        posterPath = (String) in.readValue(String.class.getClassLoader());
        id = (String) in.readValue(String.class.getClassLoader());
        // readValue returns the Boolean that writeValue stored, or null if adult was null when
        // written.
        adult = (Boolean) in.readValue(Boolean.class.getClassLoader());
        backdropPath = (String) in.readValue(String.class.getClassLoader());
        title = (String) in.readValue(String.class.getClassLoader());
        overview = (String) in.readValue(String.class.getClassLoader());
    }

    public static final Creator<PodcastResultModel> CREATOR = new Creator<PodcastResultModel>() {
        @Override
        public PodcastResultModel createFromParcel(Parcel in) {
            return new PodcastResultModel(in);
        }

        @Override
        public PodcastResultModel[] newArray(int size) {
            return new PodcastResultModel[size];
        }
    };

    public String getProvider1() {
        return provider1;
    }

    public void setProvider1(String provider1) {
        this.provider1 = provider1;
    }

    public String getVideo1() {
        return video1;
    }

    public void setVideo1(String video1) {
        this.video1 = video1;
    }

    public String getAndroidtvPackage1() {
        return androidtvPackage1;
    }

    public void setAndroidtvPackage1(String androidtvPackage1) {
        this.androidtvPackage1 = androidtvPackage1;
    }

    public String getAndroidtvActivity1() {
        return androidtvActivity1;
    }

    public void setAndroidtvActivity1(String androidtvActivity1) {
        this.androidtvActivity1 = androidtvActivity1;
    }

    public String getProvider2() {
        return provider2;
    }

    public void setProvider2(String provider2) {
        this.provider2 = provider2;
    }

    public String getVideo2() {
        return video2;
    }

    public void setVideo2(String video2) {
        this.video2 = video2;
    }

    public String getAndroidtvPackage2() {
        return androidtvPackage2;
    }

    public void setAndroidtvPackage2(String androidtvPackage2) {
        this.androidtvPackage2 = androidtvPackage2;
    }

    public String getAndroidtvActivity2() {
        return androidtvActivity2;
    }

    public void setAndroidtvActivity2(String androidtvActivity2) {
        this.androidtvActivity2 = androidtvActivity2;
    }

    public String getPosterPath() {
        return posterPath;
    }

    public void setPosterPath(String posterPath) {
        this.posterPath = posterPath;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Boolean getAdult() {
        return adult;
    }

    public void setAdult(Boolean adult) {
        this.adult = adult;
    }

    public String getBackdropPath() {
        return backdropPath;
    }

    public void setBackdropPath(String backdropPath) {
        this.backdropPath = backdropPath;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getOverview() {
        return overview;
    }

    public void setOverview(String overview) {
        this.overview = overview;
    }

    public PodcastResultModel() {
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // Each writeValue stores a type tag ahead of the value, which is how null strings and a
        // null adult flag survive the round trip.
        dest.writeValue(provider1);
        dest.writeValue(video1);
        dest.writeValue(androidtvPackage1);
        dest.writeValue(androidtvActivity1);
        dest.writeValue(provider2);
        dest.writeValue(video2);
        dest.writeValue(androidtvPackage2);
        dest.writeValue(androidtvActivity2);
        dest.writeValue(posterPath);
        dest.writeValue(id);
        dest.writeValue(adult);
        dest.writeValue(backdropPath);
        dest.writeValue(title);
        dest.writeValue(overview);
    }

    /**
     * Set by callers through setServiceTitle. Nothing in this class derives it from the parsed
     * fields.
     */
    public String getServiceTitle() {
        return serviceTitle;
    }

    public void setServiceTitle(String serviceTitle) {
        this.serviceTitle = serviceTitle;
    }

    /**
     * Returns the separately set posterCDN value, not posterPath. Nothing in this class links the
     * two.
     */
    public String getPosterCDN() {
        return posterCDN;
    }

    public void setPosterCDN(String posterCDN) {
        this.posterCDN = posterCDN;
    }
}
