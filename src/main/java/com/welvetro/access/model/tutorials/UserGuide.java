/*
 * Wraps the tutorial list of the user-guide reply. Callers check getItems for null, then read each
 * Item in the order the server sent them.
 */
package com.welvetro.access.model.tutorials;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model of the user-guide reply: the tutorial videos in "items". The list is null when the key
 * is absent.
 */
public class UserGuide {

    @SerializedName("items")
    @Expose
    private List<Item> items = null;

    public List<Item> getItems() {
        return items;
    }
}
