/*
 * Holds the movie-detail reply for the detail screen. It has text fields for what is shown (title,
 * overview, tagline, posters, price and captions). It has fields that decide how play works
 * (target, video, video_hls, package names and provider). Four lists hold the cast, similar
 * titles, recommendations and playlist. Gson fills the fields straight from the JSON, and the
 * getters add no logic beyond routing strings through MasterActivity.checkStringIsNull and
 * voteAverage through ObjectToString.
 */
package com.welvetro.access.model.yondoo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.welvetro.access.activities.MasterActivity;
import com.welvetro.access.model.playlist.PlaylistMetadata;

import java.util.ArrayList;
import java.util.List;

/**
 * Gson model of the movie-detail reply. Keys follow YondooResultModel where the two share a field,
 * but here "genre_ids" is one comma-separated string ("28,35") rather than a number array, which is
 * why this class does not extend YondooResultModel (getGenreIds would clash). String getters return
 * "" in place of a missing value; the four lists are empty, never null, when their key is absent.
 */
public class YondooDetailModel {

    /**
     * Kept as text. Gson reads a JSON number into a String field as its text, so an id sent as 550
     * becomes "550".
     */
    @Expose
    @SerializedName("id")
    private String id;
    @Expose
    @SerializedName("title")
    private String title;
    @Expose
    @SerializedName("overview")
    private String overview;
    @Expose
    @SerializedName("tagline")
    private String tagline;
    /**
     * posterCDN and posterPath are two separate keys; this class returns each unchanged and never
     * combines them.
     */
    @Expose
    @SerializedName("poster_cdn")
    private String posterCDN;
    @Expose
    @SerializedName("poster_path")
    private String posterPath;
    @Expose
    @SerializedName("featured_on_text")
    private String featured_on_text;
    @Expose
    @SerializedName("caption")
    private String caption;
    @Expose
    @SerializedName("button_caption")
    private String buttonCaption;
    /**
     * Stored as text exactly as sent, with no numeric parsing here, so "00.00" and "0" remain
     * different strings.
     */
    @Expose
    @SerializedName("price")
    private String price;
    /**
     * Primitive boolean, so it is false when has_favorite is missing, and a provider without the
     * key counts as having no favourites.
     */
    @Expose
    @SerializedName("has_favorite")
    private boolean favorite;
    @Expose
    @SerializedName("provider")
    private String provider;
    @Expose
    @SerializedName("selected_provider")
    private String selected_provider;
    @Expose
    @SerializedName("target")
    private String target;
    @Expose
    @SerializedName("release_date")
    private String releaseDate;
    @Expose
    @SerializedName("runtime")
    private String runtime;
    /**
     * To match these against GenreNameModel ids, split the string on commas and parse each part. A
     * value with spaces, such as "28, 35", needs trimming first.
     */
    @Expose
    @SerializedName("genre_ids")
    private String genreIds;
    @Expose
    @SerializedName("genres")
    private String genres;
    @Expose
    @SerializedName("rating")
    private String rating;
    /**
     * Gson reads a JSON number into an Object field as a Double, so 7 is held as 7.0, while a JSON
     * string stays a String. ObjectToString then turns either one into the text that the getter
     * returns.
     */
    @Expose
    @SerializedName("vote_average")
    private Object voteAverage;
    @Expose
    @SerializedName("trailer_uri")
    private String trailerURL;
    @Expose
    @SerializedName("youtube_key")
    private String youtubeKey;
    @Expose
    @SerializedName("video")
    private String video;
    @Expose
    @SerializedName("video_hls")
    private String video_hls;
    @Expose
    @SerializedName("google_package")
    private String googlePackage;
    @Expose
    @SerializedName("amazon_package")
    private String amazonPackage;
    /**
     * Initialised so that an absent key gives an empty list. An explicit null in the JSON still
     * replaces it with null, because Gson sets a non-primitive field from whatever value is
     * present.
     */
    @Expose
    @SerializedName("cast_crew")
    private List<YondooDetailCastCrew> castCrew = new ArrayList<>();
    @Expose
    @SerializedName("similar")
    private List<YondooDetailSimilar> similar = new ArrayList<>();
    @Expose
    @SerializedName("recommendations")
    private List<YondooDetailRecommendation> recommendations = new ArrayList<>();
    /**
     * Uses PlaylistMetadata from the playlist model, so a change to that class also changes how
     * this key is parsed here.
     */
    @Expose
    @SerializedName("playlist")
    private List<PlaylistMetadata> playlist = new ArrayList<>();

    public String getId() {
        return MasterActivity.checkStringIsNull(id);
    }

    public String getTitle() {
        return MasterActivity.checkStringIsNull(title);
    }

    public String getOverview() {
        return MasterActivity.checkStringIsNull(overview);
    }

    public String getTagline() {
        return MasterActivity.checkStringIsNull(tagline);
    }

    public String getPosterCDN() {
        return MasterActivity.checkStringIsNull(posterCDN);
    }

    public String getPosterPath() {
        return MasterActivity.checkStringIsNull(posterPath);
    }

    /**
     * "Label: Value" (e.g. "Featured On: Netflix"), or just a provider name.
     */
    public String getFeatured_on_text() {
        return MasterActivity.checkStringIsNull(featured_on_text);
    }

    public String getCaption() {
        return MasterActivity.checkStringIsNull(caption);
    }

    public String getButtonCaption() {
        return MasterActivity.checkStringIsNull(buttonCaption);
    }

    /**
     * "00.00" means free: the detail screen then shows the button caption instead of the price.
     */
    public String getPrice() {
        return MasterActivity.checkStringIsNull(price);
    }

    /**
     * True for providers with a favourites list (the heart and play-favourites buttons).
     */
    public boolean isFavorite() {
        return favorite;
    }

    public String getProvider() {
        return MasterActivity.checkStringIsNull(provider);
    }

    public String getSelected_provider() {
        return MasterActivity.checkStringIsNull(selected_provider);
    }

    /**
     * "player" plays in the app, "webview" opens the video link in a web view; anything else opens
     * the provider's app.
     */
    public String getTarget() {
        return MasterActivity.checkStringIsNull(target);
    }

    public String getReleaseDate() {
        return MasterActivity.checkStringIsNull(releaseDate);
    }

    public String getRuntime() {
        return MasterActivity.checkStringIsNull(runtime);
    }

    /**
     * Comma-separated genre ids, e.g. "28,35".
     */
    public String getGenreIds() {
        return MasterActivity.checkStringIsNull(genreIds);
    }

    public String getGenres() {
        return MasterActivity.checkStringIsNull(genres);
    }

    public String getRating() {
        return MasterActivity.checkStringIsNull(rating);
    }

    /**
     * The JSON value may be a number or text, as in YondooResultModel.
     */
    public String getVoteAverage() {
        return MasterActivity.ObjectToString(voteAverage);
    }

    public String getTrailerURL() {
        return MasterActivity.checkStringIsNull(trailerURL);
    }

    public String getYoutubeKey() {
        return MasterActivity.checkStringIsNull(youtubeKey);
    }

    /**
     * Deep link or web link used when the target is not "player".
     */
    public String getVideo() {
        return MasterActivity.checkStringIsNull(video);
    }

    public String getVideo_hls() {
        return MasterActivity.checkStringIsNull(video_hls);
    }

    public String getGooglePackage() {
        return MasterActivity.checkStringIsNull(googlePackage);
    }

    public String getAmazonPackage() {
        return MasterActivity.checkStringIsNull(amazonPackage);
    }

    /**
     * Returns the stored list itself, so adding or removing items changes this model for every
     * other holder of it.
     */
    public List<YondooDetailCastCrew> getCastCrew() {
        return castCrew;
    }

    public List<YondooDetailSimilar> getSimilar() {
        return similar;
    }

    public List<YondooDetailRecommendation> getRecommendations() {
        return recommendations;
    }

    public List<PlaylistMetadata> getPlaylist() {
        return playlist;
    }
}
