/*
 * Models a search response as Gson fills it: a kind label, lists of results and hints, an error
 * entry, a message and a poster base. The same six fields are written to and read back from a
 * Parcel in one fixed sequence. Nested SearchResult and SearchHint items go through their own
 * Parcelable code as part of those lists.
 */
package com.welvetro.access.model.search;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.welvetro.access.activities.MasterActivity;

import java.util.ArrayList;
import java.util.List;

public class SearchModel implements Parcelable {


    @SerializedName("kind")
    @Expose
    private String kind;
    @SerializedName("results")
    @Expose
    private List<SearchResult> results = null;
    @SerializedName("hints")
    @Expose
    private List<SearchHint> hints = null;
    @SerializedName("error")
    @Expose
    private SearchResult error;
    @SerializedName("message")
    @Expose
    private String message;
    @SerializedName("poster_cdn")
    @Expose
    private String posterCDN;

    public SearchModel() {
    }

    protected SearchModel(Parcel in) {
        kind = (String) in.readValue(String.class.getClassLoader());
        // New lists are created before readList fills them, so results and hints are never null
        // after unparcelling, unlike an instance built by Gson.
        results = new ArrayList<>();
        in.readList(results, SearchResult.class.getClassLoader());
        hints = new ArrayList<>();
        in.readList(hints, SearchHint.class.getClassLoader());
        // The reads here follow writeToParcel step by step; moving one field in only one of the
        // two methods shifts every later value.
        error = (SearchResult) in.readValue(SearchModel.class.getClassLoader());
        message = (String) in.readValue(String.class.getClassLoader());
        posterCDN = (String) in.readValue(String.class.getClassLoader());
    }

    public String getKind() {
        return MasterActivity.checkStringIsNull(kind);
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    /**
     * Returns the stored list itself, so a caller's changes affect this object; it may be null.
     */
    public List<SearchResult> getResults() {
        return results;
    }

    public void setResults(List<SearchResult> results) {
        this.results = results;
    }

    public List<SearchHint> getHints() {
        return hints;
    }

    public void setHints(List<SearchHint> hints) {
        this.hints = hints;
    }

    public SearchResult getError() {
        return error;
    }

    public void setError(SearchResult error) {
        this.error = error;
    }

    public String getMessage() {
        return MasterActivity.checkStringIsNull(message);
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getPosterCDN() {
        return MasterActivity.checkStringIsNull(posterCDN);
    }

    public void setPosterCDN(String posterCDN) {
        this.posterCDN = posterCDN;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The sequence is kind, results, hints, error, message, posterCDN, and the Parcel
        // constructor must keep to it.
        dest.writeValue(kind);
        dest.writeList(results);
        dest.writeList(hints);
        dest.writeValue(error);
        dest.writeValue(message);
        dest.writeValue(posterCDN);

    }

    /**
     * Android rebuilds the object through this public static CREATOR field; createFromParcel only
     * forwards to the Parcel constructor.
     */
    public static final Parcelable.Creator<SearchModel> CREATOR = new Parcelable.Creator<SearchModel>() {
        @Override
        public SearchModel createFromParcel(Parcel in) {
            return new SearchModel(in);
        }

        @Override
        public SearchModel[] newArray(int size) {
            return new SearchModel[size];
        }
    };
}
