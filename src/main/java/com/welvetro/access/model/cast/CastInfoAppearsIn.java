/*
 * Holds one item of a cast member's appears_in list (id, poster path, title, year and provider,
 * all strings), filled by Gson from the keys named in each @SerializedName and passed between
 * Android components as a Parcelable. Setters store values as given, while each getter passes its
 * field through MasterActivity.checkStringIsNull before returning it. writeToParcel writes the
 * five fields in a fixed order, and the Parcel constructor reads them back in that same order.
 */
package com.welvetro.access.model.cast;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.welvetro.access.activities.MasterActivity;

public class CastInfoAppearsIn implements Parcelable {

    @SerializedName("id")
    @Expose
    private String id;

    @SerializedName("poster_path")
    @Expose
    private String posterPath;

    @SerializedName("title")
    @Expose
    private String title;

    @SerializedName("year")
    @Expose
    private String year;

    @SerializedName("provider")
    @Expose
    private String provider;

    /**
     * Reads fields in exactly the order writeToParcel writes them (id, posterPath, title, year,
     * provider); changing the order on one side only would put values into the wrong fields.
     * readValue restores a null that writeValue stored.
     */
    protected CastInfoAppearsIn(Parcel in) {
        id = (String) in.readValue(String.class.getClassLoader());
        posterPath = (String) in.readValue(String.class.getClassLoader());
        title = (String) in.readValue(String.class.getClassLoader());
        year = (String) in.readValue(String.class.getClassLoader());
        provider = (String) in.readValue(String.class.getClassLoader());
    }

    public CastInfoAppearsIn() {
    }

    public String getId() {
        return MasterActivity.checkStringIsNull(id);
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

    public String getYear() {
        return MasterActivity.checkStringIsNull(year);
    }

    public void setYear(String year) {
        this.year = year;
    }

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

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(id);
        dest.writeValue(posterPath);
        dest.writeValue(title);
        dest.writeValue(year);
        dest.writeValue(provider);
    }

    /**
     * Android finds this public static field by the name CREATOR when it rebuilds instances,
     * including the list elements inside CastInfoModel; createFromParcel delegates to the Parcel
     * constructor.
     */
    public static final Parcelable.Creator<CastInfoAppearsIn> CREATOR = new Parcelable.Creator<CastInfoAppearsIn>() {
        @Override
        public CastInfoAppearsIn createFromParcel(Parcel in) {
            return new CastInfoAppearsIn(in);
        }

        @Override
        public CastInfoAppearsIn[] newArray(int size) {
            return new CastInfoAppearsIn[size];
        }
    };
}
