/*
 * Holds one similar title of a movie detail response, with five string fields that Gson fills from
 * their JSON keys. The object is Parcelable: writeToParcel and the Parcel constructor handle id,
 * posterPath, title, provider and caption in that one order. All getters except getId pass their
 * field through MasterActivity.checkStringIsNull.
 */
package com.welvetro.access.model.yondoo;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.welvetro.access.activities.MasterActivity;

/**
 * Yondoo Movie Detail Similar MODEL
 */
public class YondooDetailSimilar implements Parcelable {

    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("poster_path")
    @Expose
    private String posterPath;
    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("provider")
    @Expose
    private String provider;
    /**
     * Like the other fields, it stays null when the key is missing from the JSON, and it is
     * parceled as the fifth value.
     */
    @SerializedName("caption")
    @Expose
    private String caption;

    /**
     * Mirrors writeToParcel field for field; the fifth value read is caption, so the two lists
     * must change together.
     */
    protected YondooDetailSimilar(Parcel in) {
        id = (String) in.readValue(String.class.getClassLoader());
        posterPath = (String) in.readValue(String.class.getClassLoader());
        title = (String) in.readValue(String.class.getClassLoader());
        provider = (String) in.readValue(String.class.getClassLoader());
        caption = (String) in.readValue(String.class.getClassLoader());
    }

    public YondooDetailSimilar() {
    }

    /**
     * Returns the field as stored, which is null if Gson found no "id".
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPosterPath() {
        return MasterActivity.checkStringIsNull(posterPath);
    }

    public void setPosterPath(String posterPath) {
        this.posterPath = posterPath;
    }

    public String getTitle() {
        return MasterActivity.checkStringIsNull(title);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Android needs a public static final field named CREATOR to recreate this type from a Parcel.
     */
    public static final Creator<YondooDetailSimilar> CREATOR = new Creator<YondooDetailSimilar>() {
        @Override
        public YondooDetailSimilar createFromParcel(Parcel in) {
            return new YondooDetailSimilar(in);
        }

        @Override
        public YondooDetailSimilar[] newArray(int size) {
            return new YondooDetailSimilar[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue tags each entry with its type, which lets readValue hand back a null string
        // for an unset field.
        dest.writeValue(id);
        dest.writeValue(posterPath);
        dest.writeValue(title);
        dest.writeValue(provider);
        dest.writeValue(caption);
    }

    public String getProvider() {
        return MasterActivity.checkStringIsNull(provider);
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public String getCaption() {
        return MasterActivity.checkStringIsNull(caption);
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
