/*
 * Holds one app category read from the cat_id, cat_name and cat_type JSON keys, and passes it
 * between components as a Parcelable. Getters return each field through
 * MasterActivity.checkStringIsNull, and setters store values unchanged. The Parcel constructor
 * reads id, name and type in the same order writeToParcel writes them, and the two orders must
 * stay in step.
 */
package com.welvetro.access.model.apps;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.welvetro.access.activities.MasterActivity;

public class ApplicationCategoryModel implements Parcelable {

    @Expose
    @SerializedName("cat_id")
    private String catId;
    @Expose
    @SerializedName("cat_name")
    private String catName;
    @Expose
    @SerializedName("cat_type")
    private String catType;

    protected ApplicationCategoryModel(Parcel in) {
        catId = (String) in.readValue(String.class.getClassLoader());
        catName = (String) in.readValue(String.class.getClassLoader());
        catType = (String) in.readValue(String.class.getClassLoader());
    }

    public ApplicationCategoryModel() {
    }

    /**
     * Lets Parcel rebuild categories, including those nested in the categories list of
     * ApplicationDefaultModel.
     */
    public static final Creator<ApplicationCategoryModel> CREATOR = new Creator<ApplicationCategoryModel>() {
        @Override
        public ApplicationCategoryModel createFromParcel(Parcel in) {
            return new ApplicationCategoryModel(in);
        }

        @Override
        public ApplicationCategoryModel[] newArray(int size) {
            return new ApplicationCategoryModel[size];
        }
    };

    public String getCatId() {
        return MasterActivity.checkStringIsNull(catId);
    }

    public void setCatId(String catId) {
        this.catId = catId;
    }

    public String getCatName() {
        return MasterActivity.checkStringIsNull(catName);
    }

    public void setCatName(String catName) {
        this.catName = catName;
    }

    public String getCatType() {
        return MasterActivity.checkStringIsNull(catType);
    }

    public void setCatType(String catType) {
        this.catType = catType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Each writeValue call writes a tagged value, and the matching readValue call in the
     * constructor reads it back in turn.
     */
    @Override
    public void writeToParcel(Parcel dest, int i) {
        dest.writeValue(catId);
        dest.writeValue(catName);
        dest.writeValue(catType);
    }
}
