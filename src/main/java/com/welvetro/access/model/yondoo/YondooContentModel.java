/*
 * Groups the titles of one content block as Gson parsed them. getResults is null when the block
 * has no results key, so callers check before looping.
 */
package com.welvetro.access.model.yondoo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One content block of a free-access service, holding its titles in "results". YondooServiceModel
 * does not parcel its content, so this stays a plain Gson model.
 */
public class YondooContentModel {

    @SerializedName("results")
    @Expose
    private List<YondooResultModel> results;

    public List<YondooResultModel> getResults() {
        return results;
    }
}
