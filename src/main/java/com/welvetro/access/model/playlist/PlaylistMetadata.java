/*
 * Carries the same ten string fields and parcel layout as FavoriteMovies, filled by Gson from the
 * JSON keys in each @SerializedName and passed between Android components as a Parcelable. CREATOR
 * rebuilds an instance through the Parcel constructor, which reads values in the order
 * writeToParcel writes them. All ten getters, video_hls included, return their field through
 * MasterActivity.checkStringIsNull, and setters store their arguments unchanged.
 */
package com.welvetro.access.model.playlist;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.welvetro.access.activities.MasterActivity;

public class PlaylistMetadata implements Parcelable {
    /**
     * createFromParcel hands the parcel to the protected constructor; newArray returns an array of
     * the given length whose slots are all null.
     */
    public static final Creator<PlaylistMetadata> CREATOR = new Creator<PlaylistMetadata>() {
        @Override
        public PlaylistMetadata createFromParcel(Parcel in) {
            return new PlaylistMetadata(in);
        }

        @Override
        public PlaylistMetadata[] newArray(int size) {
            return new PlaylistMetadata[size];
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
     * Values are read by position in the same sequence writeToParcel uses; changing the order or
     * count in only one place puts later values into the wrong fields. A value written as null is
     * read back as null.
     */
    protected PlaylistMetadata(Parcel in) {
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
    public PlaylistMetadata() {
    }

    /**
     * Each getter returns the result of MasterActivity.checkStringIsNull on its field rather than
     * the raw field.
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

    public String getGenres() {
        return MasterActivity.checkStringIsNull(genres);
    }

    public void setGenres(String genres) {
        this.genres = genres;
    }

    /**
     * Unlike the FavoriteMovies getter of the same name, this one also goes through
     * checkStringIsNull.
     */
    public String getVideo_hls() {
        return MasterActivity.checkStringIsNull(video_hls);
    }

    public void setVideo_hls(String video_hls) {
        this.video_hls = video_hls;
    }

    @Override
    public int describeContents() {
        // Nothing written here is a file descriptor, so the content flags are zero.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue records a type tag with each value and handles null; keep these ten writes in
        // the same order as the reads in the Parcel constructor.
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
