/*
 * Holds the names of one credit of an event and turns them into the JSON object form that
 * ChannelEvent keeps as text and later parses back.
 */
package com.welvetro.access.model.epg;

import com.google.gson.annotations.SerializedName;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One entry of an event's "event_credits": a list of names. ChannelEvent stores the credits as the
 * JSON text built by toJSON and reads them back from its "name" arrays, so both sides must keep the
 * key "name". Serializable because ChannelEvent, which holds a list of these, is.
 */
public class ChannelEventCredit implements Serializable {

    @SerializedName("name")
    private List<String> name = null;

    /**
     * Never null: a credit without names gives an empty list, so callers can addAll it.
     */
    public List<String> getName() {
        // The fresh list is not stored, so adding to it while name is null leaves the credit
        // unchanged. Once name is set, the stored list itself is returned and changes to it stick.
        return (name == null) ? new ArrayList<>() : name;
    }

    public void setName(List<String> name) {
        this.name = name;
    }

    /**
     * {"name":[…]}, the form ChannelEvent.getEventCredits parses.
     */
    public JSONObject toJSON() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        // new JSONArray copies the list into a JSON array. For example, ["A","B"] gives
        // {"name":["A","B"]}, and a null list gives {"name":[]}.
        jsonObject.put("name", new JSONArray(getName()));
        return jsonObject;
    }
}
