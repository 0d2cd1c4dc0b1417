/*
 * Lets the channel-list caller check the status code, show extra_data as a message and read the
 * channel list, all exactly as Gson filled them.
 */
package com.welvetro.access.model.epg;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import static com.welvetro.access.activities.MasterActivity.checkStringIsNull;

/**
 * Gson model of the channel-list reply: status code, a message in extra_data, and the channels in
 * response_object.
 */
public class ChannelModel {

    @SerializedName("status_code")
    @Expose
    private Integer statusCode;
    @SerializedName("extra_data")
    @Expose
    private String extraData;
    /**
     * The JSON key response_object lands in a field named channelDataModel. It stays null when the
     * key is missing, so check it before iterating.
     */
    @SerializedName("response_object")
    @Expose
    private List<ChannelDataModel> channelDataModel = null;

    /**
     * Boxed, so it is null when the key is absent.
     */
    public Integer getStatusCode() {
        return statusCode;
    }

    public String getExtraData() {
        return checkStringIsNull(extraData);
    }

    public List<ChannelDataModel> getChannelDataModel() {
        return channelDataModel;
    }
}
