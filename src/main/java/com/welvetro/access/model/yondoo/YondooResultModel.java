/*
 * Holds one media item's details, filled by Gson from the JSON keys named in @SerializedName, and
 * moves it between Android components as a Parcelable or out again as a JSON string through
 * toJson. Most string getters pass the raw field through MasterActivity.checkStringIsNull, while
 * id, trailerURL, genres, provider and the two package names are returned as stored. The protected
 * Parcel constructor and writeToParcel must read and write the same fields in the same order,
 * because a Parcel carries no field names. genreIds, sectionSize, parentSectionSize and
 * primaryIndex live only in memory and are never parceled.
 */
package com.welvetro.access.model.yondoo;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.welvetro.access.activities.MasterActivity;
import com.welvetro.access.comman.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YondooResultModel implements Parcelable {

    @Expose
    @SerializedName("google_package")
    private String googlePackage;
    @Expose
    @SerializedName("amazon_package")
    private String amazonPackage;
    @Expose
    @SerializedName("poster_cdn")
    private String posterCDN;
    @Expose
    @SerializedName("trailer_uri")
    private String trailerURL;
    @Expose
    @SerializedName("video")
    private String video;
    @Expose
    @SerializedName("rating")
    private String rating;
    @Expose
    @SerializedName("runtime")
    private String runtime;
    @Expose
    @SerializedName("duration")
    private String duration;
    @Expose
    @SerializedName("poster_path")
    private String posterPath;
    @Expose
    @SerializedName("id")
    private String id;
    @Expose
    @SerializedName("adult")
    private Boolean adult;
    @Expose
    @SerializedName("backdrop_path")
    private String backdropPath;
    @Expose
    @SerializedName("genre_ids")
    private List<Integer> genreIds = new ArrayList<>();
    @Expose
    @SerializedName("title")
    private String title;
    /**
     * Declared as Object so Gson accepts whatever JSON type the "vote_average" key carries;
     * getVoteAverage turns it into a String through MasterActivity.ObjectToString.
     */
    @Expose
    @SerializedName("vote_average")
    private Object voteAverage;
    @Expose
    @SerializedName("overview")
    private String overview;
    @Expose
    @SerializedName("release_date")
    private String releaseDate;
    @Expose
    @SerializedName("youtube_key")
    private String youtubeKey;
    @Expose
    @SerializedName("genres")
    private String genres;
    @Expose
    @SerializedName("video_hls")
    private String video_hls;

    @Expose
    @SerializedName("has_favorite")
    private boolean has_favorite;

    @Expose
    @SerializedName("web_view")
    private boolean web_view;

    @Expose
    @SerializedName("provider")
    private String provider;

    /**
     * Has no JSON annotation, so it is set through setServiceTitle; unlike the section lists below
     * it is still parceled.
     */
    private String serviceTitle;
    //Getter Setter
    public String getServiceTitle() {
        return MasterActivity.checkStringIsNull(serviceTitle);
    }

    public void setServiceTitle(String serviceTitle) {
        this.serviceTitle = serviceTitle;
    }

    /**
     * Neither list is parceled or put into toJson, so a copy rebuilt from a Parcel has both set to
     * null.
     */
    private List<YondooResultModel> sectionSize;
    private List<YondooServiceModel> parentSectionSize;

    public List<YondooResultModel> getSectionSize() {
        return sectionSize;
    }

    public void setSectionSize(List<YondooResultModel> sectionSize) {
        this.sectionSize = sectionSize;
    }

    public List<YondooServiceModel> getParentSectionSize() {
        return parentSectionSize;
    }

    public void setParentSectionSize(List<YondooServiceModel> sectionSize) {
        this.parentSectionSize = sectionSize;
    }

    public String getPosterCDN() {
        return MasterActivity.checkStringIsNull(posterCDN);
    }

    public void setPosterCDN(String posterCDN) {
        this.posterCDN = posterCDN;
    }

    public String getTrailerURL() {
        return trailerURL;
    }

    public void setTrailerURL(String trailerURL) {
        this.trailerURL = trailerURL;
    }

    public String getVideo() {
        return MasterActivity.checkStringIsNull(video);
    }

    public void setVideo(String video) {
        this.video = video;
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

    public String getDuration() {
        return MasterActivity.checkStringIsNull(duration);
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getPosterPath() {
        return MasterActivity.checkStringIsNull(posterPath);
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
        return MasterActivity.checkStringIsNull(backdropPath);
    }

    public void setBackdropPath(String backdropPath) {
        this.backdropPath = backdropPath;
    }

    public List<Integer> getGenreIds() {
        return genreIds;
    }

    public void setGenreIds(List<Integer> genreIds) {
        this.genreIds = genreIds;
    }
    public String getGenres() {
        return genres;
    }

    public void setGenres(String genres) {
        this.genres = genres;
    }

    public String getTitle() {
        return MasterActivity.checkStringIsNull(title);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getVoteAverage() {
        return MasterActivity.ObjectToString(voteAverage);
    }

    public void setVoteAverage(Object voteAverage) {
        this.voteAverage = voteAverage;
    }

    public String getOverview() {
        return MasterActivity.checkStringIsNull(overview);
    }

    public void setOverview(String overview) {
        this.overview = overview;
    }

    public String getReleaseDate() {
        return MasterActivity.checkStringIsNull(releaseDate);
    }

    public void setReleaseDate(String releaseDate) {
        this.releaseDate = releaseDate;
    }

    public String getYoutubeKey() {
        return MasterActivity.checkStringIsNull(youtubeKey);
    }

    public void setYoutubeKey(String youtubeKey) {
        this.youtubeKey = youtubeKey;
    }

    public int getPrimaryIndex() {
        return primaryIndex;
    }

    public void setPrimaryIndex(int primaryIndex) {
        this.primaryIndex = primaryIndex;
    }

    /**
     * Not parceled, so a copy rebuilt from a Parcel has primaryIndex 0 whatever the sender held.
     */
    private int primaryIndex;


    public String getGooglePackage() {
        return googlePackage;
    }

    public void setGooglePackage(String googlePackage) {
        this.googlePackage = googlePackage;
    }

    public String getAmazonPackage() {
        return amazonPackage;
    }

    public void setAmazonPackage(String amazonPackage) {
        this.amazonPackage = amazonPackage;
    }

    public YondooResultModel() {
    }

    /**
     * Must mirror writeToParcel step for step; reading one value out of order shifts every later
     * field, for example putting the title string into backdropPath.
     */
    protected YondooResultModel(Parcel in) {
        video = in.readString();
        rating = in.readString();
        runtime = in.readString();
        duration = in.readString();
        posterPath = in.readString();
        id = in.readString();
        // The byte encodes a nullable Boolean: 0 means null, 1 true, 2 false; a written
        // Boolean.FALSE arrives as 2, is not 0, and 2 == 1 is false, so adult comes back as false
        // rather than null.
        byte tmpAdult = in.readByte();
        adult = tmpAdult == 0 ? null : tmpAdult == 1;
        backdropPath = in.readString();
        title = in.readString();
        // A leading flag byte says whether a value follows, so a null voteAverage is restored as
        // null without calling readValue.
        if (in.readByte() == 0) {
            voteAverage = null;
        } else {
            voteAverage = in.readValue(Object.class.getClassLoader());
        }
        overview = in.readString();
        releaseDate = in.readString();
        youtubeKey = in.readString();
        serviceTitle = in.readString();
        // writeToParcel writes "" for a null package name, so a null googlePackage or
        // amazonPackage comes back as "" after a round trip.
        googlePackage = in.readString();
        amazonPackage = in.readString();
        posterCDN = in.readString();
        trailerURL = in.readString();
        video_hls = in.readString();
        genres = in.readString();
        // writeToParcel always writes "true" or "false" here, so the string is never null and
        // equals("true") restores the boolean.
        has_favorite = in.readString().equals("true");
        provider = in.readString();
        web_view = in.readString().equals("true");

    }

    /**
     * Parcelable requires this static CREATOR; Android uses it to rebuild single items and arrays
     * from a Parcel.
     */
    public static final Parcelable.Creator<YondooResultModel> CREATOR = new Parcelable.Creator<YondooResultModel>() {
        @Override
        public YondooResultModel createFromParcel(Parcel in) {
            return new YondooResultModel(in);
        }

        @Override
        public YondooResultModel[] newArray(int size) {
            return new YondooResultModel[size];
        }
    };

    public String getVideo_hls() {
        return MasterActivity.checkStringIsNull(video_hls);
    }

    public void setVideo_hls(String video_hls) {
        this.video_hls = video_hls;
    }


    public boolean isHas_favorite() {
        return has_favorite;
    }

    public void setHas_favorite(boolean has_favorite) {
        this.has_favorite = has_favorite;
    }
    public String getProvider() {
        return provider;
    }

    public void setProvider(String providers) {
        this.provider = providers;
    }

    public boolean isWeb_view() {
        return web_view;
    }

    public void setWeb_view(boolean web_view) {
        this.web_view = web_view;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(video);
        dest.writeString(rating);
        dest.writeString(runtime);
        dest.writeString(duration);
        dest.writeString(posterPath);
        dest.writeString(id);
        // Maps null to 0, true to 1 and false to 2, the same codes the Parcel constructor decodes.
        dest.writeByte((byte) (adult == null ? 0 : adult ? 1 : 2));
        dest.writeString(backdropPath);
        dest.writeString(title);
        if (voteAverage == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            // writeValue stores a type tag with the value, which lets readValue in the constructor
            // recreate the right boxed type.
            dest.writeValue(voteAverage);
        }
        dest.writeString(overview);
        dest.writeString(releaseDate);
        dest.writeString(youtubeKey);
        dest.writeString(serviceTitle);
        dest.writeString(googlePackage==null?"":googlePackage);
        dest.writeString(amazonPackage==null?"":amazonPackage);
        dest.writeString(posterCDN);
        dest.writeString(trailerURL);
        dest.writeString(video_hls);
        dest.writeString(genres);
        // String concatenation yields "true" or "false", which the constructor compares against
        // "true".
        dest.writeString(""+has_favorite);
        dest.writeString(provider);
        dest.writeString(""+web_view);

    }

    public String toJson(){

        try{
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("video",video);
            jsonObject.put("runtime",runtime);
            jsonObject.put("rating",rating);
            jsonObject.put("poster_path",posterPath);
            jsonObject.put("id",id);
            jsonObject.put("adult",adult);
            jsonObject.put("backdrop_path",backdropPath);

            JSONArray genre_id = new JSONArray();
            // Needs a non-null genreIds; the field starts as an empty list, giving "genre_ids":[],
            // but after setGenreIds(null) this loop throws NullPointerException, which the
            // JSONException catch below does not handle.
            for (int genre : genreIds) {
               genre_id.put(genre);
            }
            jsonObject.put("genre_ids",genre_id);
            jsonObject.put("genres",genres);
            jsonObject.put("title",title);
            // Goes through the getter, so poster_cdn is the checkStringIsNull result, whereas
            // every other field here is written raw.
            jsonObject.put("poster_cdn",getPosterCDN());
            jsonObject.put("vote_average",voteAverage);
            // The overview text is never exported; the key is always present with an empty string.
            jsonObject.put("overview","");
            jsonObject.put("release_date",releaseDate);
            jsonObject.put("youtube_key",youtubeKey);
            jsonObject.put("video_hls",video_hls);
            jsonObject.put("has_favorite",has_favorite);
            jsonObject.put("provider",provider);
            jsonObject.put("web_view",web_view);

            return jsonObject.toString();

        }catch(JSONException e){
            Logger.e(e);
        }
        // Reached only when a put throws JSONException, after it has been logged, so callers get
        // "" instead of partial JSON.
        return "";
    }
}
