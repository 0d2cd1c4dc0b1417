/*
 * Describes one channel as a Serializable Gson model: number, title, pin flag, package list and
 * grouped stream data come from annotated keys, while the other fields map by their Java names
 * under Gson's default naming. Many fields have two accessor pairs, one in snake_case and one in
 * camelCase, that read and write the same field; several string getters pass the field through
 * MasterActivity.checkStringIsNull, while others, such as getChannel_name and getPlayback_url,
 * return it raw. PackageData and StreamDataAll are inner classes, so each instance keeps a
 * reference to its enclosing ChannelDataModel and is serialized along with it.
 */
package com.welvetro.access.model.epg;

import com.google.gson.annotations.SerializedName;
import com.welvetro.access.activities.MasterActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ChannelDataModel implements Serializable {

    /**
     * Primitive int, so it is 0 when the key is absent; getters box it to Integer and setters
     * unbox, so passing null to setChannel_number or setChannelNumber throws NullPointerException.
     */
    @SerializedName("number")
    private int channel_number = 0;

    @SerializedName("title")
    private String channel_name;

    @SerializedName("pin_protected")
    private String pinProtected;

    /**
     * Also a primitive int behind Integer accessors: it defaults to 0, and setChannel_id(null) or
     * setChannelId(null) throws on unboxing.
     */
    private int channel_id;

    private String icon_url;

    private String playback_url;

    /**
     * Starts as "true", so getSubscribed sees "true" when the JSON has no subscribed key; Gson
     * keeps this value because it builds the class through its no-argument constructor, which runs
     * the field initializers.
     */
    private String subscribed = "true";

    private String favorite;

    private String catchup_mode;

    private String epg_map_id;

    private String encryption_url;

    private String drm_platform;

    private int index;

    /**
     * Transient, so Java serialization and Gson, which skips transient fields by default, both
     * leave it out; a deserialized copy has it null and it has to be filled again.
     */
    public transient List<ChannelEvent> mProgramList = null;

    /**
     * Neither transient nor annotated, so unlike mProgramList it is written by Java serialization
     * and read by Gson under its own name.
     */
    public int channelPosition = 0;

    /**
     * Starts empty rather than null when Gson finds no channel_event key; only the setter or an
     * explicit JSON null can make it null.
     */
    private List<ChannelEvent> channel_event = new ArrayList<>();

    @SerializedName("package_data")
    private List<PackageData> packageDataList = new ArrayList<>();

    /**
     * Null until it is set or parsed from stream_data_all, so callers must check it before using
     * the grouped stream lists.
     */
    @SerializedName("stream_data_all")
    private StreamDataAll streamDataAll;

    public Integer getChannel_number() {
        return channel_number;
    }

    public void setChannel_number(Integer channel_number) {
        this.channel_number = channel_number;
    }

    public String getChannel_name() {
        return channel_name;
    }

    public void setChannel_name(String channel_name) {
        this.channel_name = channel_name;
    }

    public Integer getChannel_id() {
        return channel_id;
    }

    public void setChannel_id(Integer channel_id) {
        this.channel_id = channel_id;
    }

    public String getPlayback_url() {
        return playback_url;
    }

    public void setPlayback_url(String playback_url) {
        this.playback_url = playback_url;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public Integer getChannelNumber() {
        return channel_number;
    }

    public void setChannelNumber(Integer channelNumber) {
        this.channel_number = channelNumber;
    }

    /**
     * Unlike getChannel_name, which returns the stored name raw, this one goes through
     * MasterActivity.checkStringIsNull; both setters write the same field.
     */
    public String getChannelName() {
        return MasterActivity.checkStringIsNull(channel_name);
    }

    public void setChannelName(String channelName) {
        this.channel_name = channelName;
    }

    public String getPinProtected() {
        return pinProtected;
    }

    public void setPinProtected(String pinProtected) {
        this.pinProtected = pinProtected;
    }

    public Integer getChannelId() {
        return channel_id;
    }

    public void setChannelId(Integer channelId) {
        this.channel_id = channelId;
    }

    public String getIconUrl() {
        return MasterActivity.checkStringIsNull(icon_url);
    }

    public void setIconUrl(String iconUrl) {
        this.icon_url = iconUrl;
    }

    /**
     * Same field as getPlayback_url, but passed through MasterActivity.checkStringIsNull first.
     */
    public String getPlaybackUrl() {
        return MasterActivity.checkStringIsNull(playback_url);
    }

    public void setPlaybackUrl(String playbackUrl) {
        this.playback_url =
                playbackUrl;
    }

    public String getSubscribed() {
        return MasterActivity.checkStringIsNull(subscribed);
    }

    public void setSubscribed(String subscribed) {
        this.subscribed = subscribed;
    }

    public String getFavorite() {
        return MasterActivity.checkStringIsNull(favorite);
    }

    public void setFavorite(String favorite) {
        this.favorite = favorite;
    }

    public String getCatchup_mode() {
        return MasterActivity.checkStringIsNull(catchup_mode);
    }

    public void setCatchup_mode(String catchup_mode) {
        this.catchup_mode = catchup_mode;
    }

    public String getIcon_url() {
        return MasterActivity.checkStringIsNull(icon_url);
    }

    public void setIcon_url(String icon_url) {
        this.icon_url = icon_url;
    }

    /**
     * Returns the live event list, so a caller that adds to it changes this channel.
     */
    public List<ChannelEvent> getChannelEvent() {
        return channel_event;
    }

    public void setChannel_event(List<ChannelEvent> channel_event) {
        this.channel_event = channel_event;
    }

    public String getEpg_map_id() {
        return MasterActivity.checkStringIsNull(epg_map_id);
    }

    public void setEpg_map_id(String epg_map_ids) {
        this.epg_map_id = epg_map_ids;
    }

    public String getDrm_platform() {
        return MasterActivity.checkStringIsNull(drm_platform);
    }

    public void setDrm_platform(String drm_platform) {
        this.drm_platform = drm_platform;
    }

    /**
     * Passes the stored value through MasterActivity.checkStringIsNull, then maps "0" to an empty
     * string and returns anything else unchanged: a stored "0" gives "", while "abc" gives "abc".
     */
    public String getEncryption_url() {
        String url = MasterActivity.checkStringIsNull(encryption_url);
        if (url.equals("0"))
            return "";
        else
            return url;
    }

    public void setEncryption_url(String encryption_url) {
        this.encryption_url = encryption_url;
    }

    public StreamDataAll getStreamDataAll() {
        return streamDataAll;
    }

    public void setStreamDataAll(StreamDataAll streamDataAll) {
        this.streamDataAll = streamDataAll;
    }

    /**
     * Prints the raw fields, not what the filtered getters return, and leaves out channel_event,
     * mProgramList, channelPosition and streamDataAll; packageDataList is printed through each
     * PackageData's toString.
     */
    @Override
    public String toString() {
        return "ChannelDataModel{" +
                "channelNumber=" + channel_number +
                ", channelName='" + channel_name + '\'' +
                ", channelId=" + channel_id +
                ", iconUrl='" + icon_url + '\'' +
                ", playbackUrl='" + playback_url + '\'' +
                ", subscribed='" + subscribed + '\'' +
                ", favorite='" + favorite + '\'' +
                ", pin_protected='" + pinProtected + '\'' +
                ", encryption_url='" + encryption_url + '\'' +
                ", drm_platform='" + drm_platform + '\'' +
                ", catchup_mode='" + catchup_mode + '\'' +
                ", epg_map_id='" + epg_map_id + '\'' +
                ", index=" + index +
                ", package_list =" + packageDataList +
                '}';
    }


    /**
     * Inner, non-static class: instances hold a reference to the enclosing ChannelDataModel. It is
     * Serializable.
     */
    public class PackageData implements Serializable {

        @SerializedName("package_id")
        private String package_id;

        @SerializedName("package_name")
        private String package_name;

        @Override
        public String toString() {
            return "PackageData{" +
                    "package_id='" + package_id + '\'' +
                    ", package_name='" + package_name + '\'' +
                    '}';
        }

        public String getPackage_id() {
            return package_id;
        }

        public void setPackage_id(String package_id) {
            this.package_id = package_id;
        }

        public String getPackage_name() {
            return package_name;
        }

        public void setPackage_name(String package_name) {
            this.package_name = package_name;
        }
    }

    /**
     * Groups StreamDataModel lists under the JSON keys HLS, MPEG, SS and Other; toString labels
     * the last of them as otherStreamStreamData.
     */
    public class StreamDataAll implements Serializable {

        @SerializedName("HLS")
        private List<StreamDataModel> hlsStreamData = new ArrayList<>();

        @SerializedName("MPEG")
        private List<StreamDataModel> mpegStreamData = new ArrayList<>();

        @SerializedName("SS")
        private List<StreamDataModel> smoothStreamStreamData = new ArrayList<>();

        @SerializedName("Other")
        private List<StreamDataModel> otherStreamData = new ArrayList<>();

        public List<StreamDataModel> getHlsStreamData() {
            return hlsStreamData;
        }

        public void setHlsStreamData(List<StreamDataModel> hlsStreamData) {
            this.hlsStreamData = hlsStreamData;
        }

        public List<StreamDataModel> getMpegStreamData() {
            return mpegStreamData;
        }

        public void setMpegStreamData(List<StreamDataModel> mpegStreamData) {
            this.mpegStreamData = mpegStreamData;
        }

        public List<StreamDataModel> getSmoothStreamStreamData() {
            return smoothStreamStreamData;
        }

        public void setSmoothStreamStreamData(List<StreamDataModel> smoothStreamStreamData) {
            this.smoothStreamStreamData = smoothStreamStreamData;
        }

        public List<StreamDataModel> getOtherStreamData() {
            return otherStreamData;
        }

        public void setOtherStreamData(List<StreamDataModel> otherStreamData) {
            this.otherStreamData = otherStreamData;
        }

        @Override
        public String toString() {
            return "StreamDataAll{" +
                    "hlsStreamData=" + hlsStreamData +
                    ", mpegStreamData=" + mpegStreamData +
                    ", smoothStreamStreamData=" + smoothStreamStreamData +
                    ", otherStreamStreamData=" + otherStreamData +
                    '}';
        }
    }
}
