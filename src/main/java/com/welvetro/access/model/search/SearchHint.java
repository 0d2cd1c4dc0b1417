/*
 * Holds one hint string that Gson reads from a JSON "hint" key, and lets it pass between Android
 * components as a Parcelable whose parcel carries only that one value.
 */
package com.welvetro.access.model.search;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.welvetro.access.activities.MasterActivity;

public class SearchHint implements Parcelable
{

    @SerializedName("hint")
    @Expose
    private String hint;

    protected SearchHint(Parcel in) {
        // Must read back exactly what writeToParcel writes; readValue returns null for a null that
        // writeValue recorded.
        hint = (String) in.readValue(String.class.getClassLoader());
    }

    public SearchHint() {
    }

    public String getHint() {
        // Returns the value through MasterActivity.checkStringIsNull, not the raw field.
        return MasterActivity.checkStringIsNull(hint);
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(hint);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<SearchHint> CREATOR = new Parcelable.Creator<SearchHint>() {
        @Override
        public SearchHint createFromParcel(Parcel in) {
            return new SearchHint(in);
        }

        @Override
        public SearchHint[] newArray(int size) {
            return new SearchHint[size];
        }
    };
}
