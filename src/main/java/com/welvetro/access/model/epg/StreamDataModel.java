/*
 * Describes one stream source for a channel. It holds the format, mode, URL, encryption and DRM
 * details as strings from JSON, plus the local ids _id, channel_id and stream_source_id, which
 * carry no @SerializedName. The only constructor needs a channel id and fills in defaults, and
 * every string getter passes its value through checkStringIsNull.
 */
package com.welvetro.access.model.epg;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import static com.welvetro.access.activities.MasterActivity.checkStringIsNull;

public class StreamDataModel implements Serializable {

    /**
     * _id is not set by the constructor and stays 0 until set_id is called.
     */
    private int _id;
    private int channel_id;
    private int stream_source_id;

    /**
     * Only these six string fields carry explicit JSON names.
     */
    @SerializedName("stream_format")
    private String stream_format;
    @SerializedName("stream_mode")
    private String stream_mode;
    @SerializedName("encryption_url")
    private String encryption_url;
    @SerializedName("drm_platform")
    private String drm_platform;
    @SerializedName("stream_url")
    private String stream_url;
    @SerializedName("encryption")
    private String encryption;

    /**
     * Starts with stream_source_id 1 and every string field empty, so new StreamDataModel(7) has
     * channel 7, source 1 and no URL until the setters run.
     */
    public StreamDataModel(int id) {
        this.channel_id = id;
        this.stream_source_id = 1;
        this.stream_format = "";
        this.stream_mode = "";
        this.encryption_url = "";
        this.drm_platform = "";
        this.stream_url = "";
        this.encryption = "";
    }

    public int getChannel_id() {
        return channel_id;
    }

    public void setChannel_id(int channel_id) {
        this.channel_id = channel_id;
    }

    public String getStream_format() {
        return checkStringIsNull(stream_format);
    }

    public void setStream_format(String stream_format) {
        this.stream_format = stream_format;
    }

    public String getStream_mode() {
        return checkStringIsNull(stream_mode);
    }

    public void setStream_mode(String stream_mode) {
        this.stream_mode = stream_mode;
    }

    public String getEncryption_url() {
        return checkStringIsNull(encryption_url);
    }

    public void setEncryption_url(String encryption_url) {
        this.encryption_url = encryption_url;
    }

    public String getDrm_platform() {
        return checkStringIsNull(drm_platform);
    }

    public void setDrm_platform(String drm_platform) {
        this.drm_platform = drm_platform;
    }

    public String getStream_url() {
        return checkStringIsNull(stream_url);
    }

    public void setStream_url(String stream_url) {
        this.stream_url = stream_url;
    }

    public String getEncryption() {
        return checkStringIsNull(encryption);
    }

    public void setEncryption(String encryption) {
        this.encryption = encryption;
    }

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public int getStream_source_id() {
        return stream_source_id;
    }

    public void setStream_source_id(int stream_source_id) {
        this.stream_source_id = stream_source_id;
    }

    /**
     * _id is left out of the printed form. The string fields print raw, so a field set to null
     * prints as null.
     */
    @Override
    public String toString() {
        return "StreamDataModel{" +
                "channel_id=" + channel_id +
                ", stream_source_id=" + stream_source_id +
                ", stream_format='" + stream_format + '\'' +
                ", stream_mode='" + stream_mode + '\'' +
                ", encryption_url='" + encryption_url + '\'' +
                ", drm_platform='" + drm_platform + '\'' +
                ", stream_url='" + stream_url + '\'' +
                ", encryption='" + encryption + '\'' +
                '}';
    }
}
