/*
 * Holds one favorite title as ten string fields, filled by Gson from the JSON keys in each
 * @SerializedName and carried between Android components as a Parcelable. Gson builds it through
 * the no-args constructor and the annotated fields. CREATOR rebuilds it through the Parcel
 * constructor, which reads the values in the same order writeToParcel writes them. Nine of the ten
 * getters pass their field through MasterActivity.checkStringIsNull before returning it, and every
 * setter stores its argument unchanged.
 */
package com.welvetro.access.model.npr;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.welvetro.access.activities.MasterActivity;

public class FavoriteMovies implements Parcelable
{

    /**
     * Android calls createFromParcel to rebuild an instance from parcel data; newArray returns an
     * array of the requested length with every slot null.
     */
    public static final Creator<FavoriteMovies> CREATOR = new Creator<FavoriteMovies>() {
        @Override
        public FavoriteMovies createFromParcel(Parcel in) {
            return new FavoriteMovies(in);
        }

        @Override
        public FavoriteMovies[] newArray(int size) {
            return new FavoriteMovies[size];
        }
    };
    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("poster_path")
    @Expose
    private String posterPath;
    @SerializedName("provider")
    @Expose
    private String provider;
    @SerializedName("video")
    @Expose
    private String video;
    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("caption")
    @Expose
    private String caption;
    @SerializedName("overview")
    @Expose
    private String overview;
    @SerializedName("release_date")
    @Expose
    private String release_date;
    @SerializedName("genres")
    @Expose
    private String genres;
    @SerializedName("video_hls")
    @Expose
    private String video_hls;

    /**
     * Reads ten values by position, so this order must stay identical to writeToParcel; adding,
     * removing or swapping a field in only one of the two shifts every later value into the wrong
     * field. readValue gives back null for a value written as null, so nulls survive the round
     * trip.
     */
    protected FavoriteMovies(Parcel in) {
        id = (String) in.readValue((String.class.getClassLoader()));
        posterPath = (String) in.readValue((String.class.getClassLoader()));
        provider = (String) in.readValue((String.class.getClassLoader()));
        video = (String) in.readValue((String.class.getClassLoader()));
        title = (String) in.readValue((String.class.getClassLoader()));
        caption = (String) in.readValue((String.class.getClassLoader()));
        overview = (String) in.readValue((String.class.getClassLoader()));
        release_date = (String) in.readValue((String.class.getClassLoader()));
        genres = (String) in.readValue((String.class.getClassLoader()));
        video_hls = (String) in.readValue((String.class.getClassLoader()));
    }

    /**
     * No args constructor for use in serialization
     */
    public FavoriteMovies() {
    }

    /**
     * The caller gets whatever MasterActivity.checkStringIsNull makes of the stored field, not the
     * raw field itself.
     */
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

    public String getProvider() {
        return MasterActivity.checkStringIsNull(provider);
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public String getVideo() {
        return MasterActivity.checkStringIsNull(video);
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public String getTitle() {
        return MasterActivity.checkStringIsNull(title);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCaption() {
        return MasterActivity.checkStringIsNull(caption);
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getOverview() {
        return MasterActivity.checkStringIsNull(overview);
    }

    public void setOverview(String overview) {
        this.overview = overview;
    }

    public String getRelease_date() {
        return MasterActivity.checkStringIsNull(release_date);
    }

    public void setRelease_date(String release_date) {
        this.release_date = release_date;
    }

    /**
     * Returns the field as stored, without the checkStringIsNull pass the other getters use, so it
     * yields null when neither JSON nor parcel supplied a value.
     */
    public String getVideo_hls() {
        return video_hls;
    }

    public void setVideo_hls(String video_hls) {
        this.video_hls = video_hls;
    }

    public String getGenres() {
        return MasterActivity.checkStringIsNull(genres);
    }

    public void setGenres(String genres) {
        this.genres = genres;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written into the parcel, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue tags each entry with its type and accepts null; these ten writes must mirror
        // the read order in the Parcel constructor.
        dest.writeValue(id);
        dest.writeValue(posterPath);
        dest.writeValue(provider);
        dest.writeValue(video);
        dest.writeValue(title);
        dest.writeValue(caption);
        dest.writeValue(overview);
        dest.writeValue(release_date);
        dest.writeValue(genres);
        dest.writeValue(video_hls);
    }

}
