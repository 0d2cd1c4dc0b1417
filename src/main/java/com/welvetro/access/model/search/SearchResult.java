/*
 * Describes one search hit as Gson parses it. Every value except the genre id list is held as
 * text, including numeric-looking ones such as year, rating and runtime. Each String getter passes
 * its field through MasterActivity.checkStringIsNull, while toString prints the raw fields. The
 * Parcel constructor and writeToParcel move thirteen string values in one shared order.
 */
package com.welvetro.access.model.search;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.welvetro.access.activities.MasterActivity;

import java.util.List;

public class SearchResult implements Parcelable {

    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("year")
    @Expose
    private String year;
    @SerializedName("rating")
    @Expose
    private String rating;
    @SerializedName("runtime")
    @Expose
    private String runtime;
    @SerializedName("genre_ids")
    @Expose
    private List<Integer> genreIds = null;
    @SerializedName("provider")
    @Expose
    private String provider;
    @SerializedName("poster_path")
    @Expose
    private String posterPath;
    @SerializedName("overview")
    @Expose
    private String overview;
    @SerializedName("youtube_key")
    @Expose
    private String youtube_key;
    @SerializedName("poster_cdn")
    @Expose
    private String posterCDN;
    @SerializedName("trailer_uri")
    @Expose
    private String trailer_uri;
    @SerializedName("backdrop_path")
    @Expose
    private String backdrop_path;
    @SerializedName("cast")
    @Expose
    private String cast;

    /**
     * Gson can use this no-argument constructor, so the initialiser that sets genreIds to null
     * still runs for parsed objects.
     */
    public SearchResult() {
    }

    /**
     * Reads the thirteen strings in exactly the order writeToParcel writes them. If a new write
     * went in before title with no matching read, title would receive the new value and year would
     * receive the title.
     */
    protected SearchResult(Parcel in) {
        id = (String) in.readValue(String.class.getClassLoader());
        title = (String) in.readValue(String.class.getClassLoader());
        year = (String) in.readValue(String.class.getClassLoader());
        rating = (String) in.readValue(String.class.getClassLoader());
        runtime = (String) in.readValue(String.class.getClassLoader());
        provider = (String) in.readValue(String.class.getClassLoader());
        posterPath = (String) in.readValue(String.class.getClassLoader());
        overview = (String) in.readValue(String.class.getClassLoader());
        youtube_key = (String) in.readValue(String.class.getClassLoader());
        posterCDN = (String) in.readValue(String.class.getClassLoader());
        trailer_uri = (String) in.readValue(String.class.getClassLoader());
        backdrop_path = (String) in.readValue(String.class.getClassLoader());
        cast = (String) in.readValue(String.class.getClassLoader());

    }

    @Override
    public String toString() {
        // Built from the raw fields, so a missing value prints as title='null'. genreIds prints
        // through the list's own toString, without quotes.
        return "SearchResult{" +
                "id='" + id + '\'' +
                ", title='" + title + '\'' +
                ", year='" + year + '\'' +
                ", rating='" + rating + '\'' +
                ", runtime='" + runtime + '\'' +
                ", genreIds=" + genreIds +
                ", provider='" + provider + '\'' +
                ", posterPath='" + posterPath + '\'' +
                ", overview='" + overview + '\'' +
                ", youtube_key='" + youtube_key + '\'' +
                ", posterCDN='" + posterCDN + '\'' +
                ", trailer_uri='" + trailer_uri + '\'' +
                ", backdrop_path='" + backdrop_path + '\'' +
                ", cast='" + cast + '\'' +
                '}';
    }

    public String getId() {
        // Like each String getter in this class, passes the stored value through
        // MasterActivity.checkStringIsNull instead of returning it directly.
        return MasterActivity.checkStringIsNull(id);
    }

    public void setId(String id) {
        this.id = id;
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

    public String getRating() {
        return MasterActivity.checkStringIsNull(rating);
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public String getRuntime() {
        return MasterActivity.checkStringIsNull(runtime);
    }

    public void setRuntime(String runtime) {
        this.runtime = runtime;
    }

    /**
     * Returns the stored list itself, without the null check the String getters use, so changes
     * made by a caller show up in this object.
     */
    public List<Integer> getGenreIds() {
        return genreIds;
    }

    public void setGenreIds(List<Integer> genreIds) {
        this.genreIds = genreIds;
    }

    public String getProvider() {
        return MasterActivity.checkStringIsNull(provider);
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public String getPosterPath() {
        return MasterActivity.checkStringIsNull(posterPath);
    }

    public void setPosterPath(String posterPath) {
        this.posterPath = posterPath;
    }

    public String getOverview() {
        return MasterActivity.checkStringIsNull(overview);
    }

    public void setOverview(String overview) {
        this.overview = overview;
    }

    public String getYoutube_key() {
        return MasterActivity.checkStringIsNull(youtube_key);
    }

    public void setYoutube_key(String youtube_key) {
        this.youtube_key = youtube_key;
    }

    public String getPosterCDN() {
        return MasterActivity.checkStringIsNull(posterCDN);
    }

    public void setPosterCDN(String posterCDN) {
        this.posterCDN = posterCDN;
    }

    public String getTrailer_uri() {
        return MasterActivity.checkStringIsNull(trailer_uri);
    }

    public void setTrailer_uri(String trailer_uri) {
        this.trailer_uri = trailer_uri;
    }

    public String getBackdrop_path() {
        return MasterActivity.checkStringIsNull(backdrop_path);
    }

    public void setBackdrop_path(String backdrop_path) {
        this.backdrop_path = backdrop_path;
    }

    public String getCast() {
        return MasterActivity.checkStringIsNull(cast);
    }

    public void setCast(String cast) {
        this.cast = cast;
    }

    @Override
    public int describeContents() {
        // Zero marks the parcel as holding no file descriptors, since only strings are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order fixes the parcel layout, id first and cast last, and the Parcel
        // constructor must read the same sequence.
        dest.writeValue(id);
        dest.writeValue(title);
        dest.writeValue(year);
        dest.writeValue(rating);
        dest.writeValue(runtime);
        dest.writeValue(provider);
        dest.writeValue(posterPath);
        dest.writeValue(overview);
        dest.writeValue(youtube_key);
        dest.writeValue(posterCDN);
        dest.writeValue(trailer_uri);
        dest.writeValue(backdrop_path);
        dest.writeValue(cast);


    }


    /**
     * Android finds this creator through the CREATOR name. newArray only allocates an array of
     * nulls for the platform to fill.
     */
    public static final Parcelable.Creator<SearchResult> CREATOR = new Parcelable.Creator<SearchResult>() {
        @Override
        public SearchResult createFromParcel(Parcel in) {
            return new SearchResult(in);
        }

        @Override
        public SearchResult[] newArray(int size) {
            return new SearchResult[size];
        }
    };
}
