/*
 * Maps a channel-list response: a status code plus a list of ResponseObject entries, one per
 * channel. Each entry has a number, an EPG mapping id, text fields and flags kept as strings. It
 * also has a StreamDataAll that groups StreamDataModel entries under the HLS, Other, MPEG and SS
 * keys, and a list of PackageData. The inner types are non-static, so an instance created with new
 * needs an enclosing ChannelInfoModel, and Java serialization of such an instance also writes that
 * enclosing object. Only the fields of ChannelInfoModel and ResponseObject carry @Expose, so a
 * Gson set to exclude fields without @Expose would skip the fields of PackageData and
 * StreamDataAll.
 */
package com.welvetro.access.model.epg;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import static com.welvetro.access.activities.MasterActivity.checkStringIsNull;

public class ChannelInfoModel implements Serializable {

    /**
     * Fixed stream version, so instances written by Java serialization still read back after
     * compatible changes to the class instead of failing on a recomputed version.
     */
    private static final long serialVersionUID = 7911946474398578662L;

    /**
     * Boxed, so a response without status_code leaves it null rather than 0.
     */
    @SerializedName("status_code")
    @Expose
    private Integer statusCode;
    @SerializedName("response_object")
    @Expose
    private List<ResponseObject> responseObject;

    public Integer getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(Integer statusCode) {
        this.statusCode = statusCode;
    }

    public List<ResponseObject> getResponseObject() {
        return responseObject;
    }

    public void setResponseObject(List<ResponseObject> responseObject) {
        this.responseObject = responseObject;
    }

    /**
     * One package entry; both the id and the name stay as raw strings, and the getters return null
     * when the JSON omits them.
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
     * Serializable, and it holds StreamDataAll and PackageData, which are also Serializable. Its
     * getters for catchup, subscribed and favorite are null-safe; the others can return null.
     */
    public class ResponseObject implements Serializable {

        /**
         * Boxed numbers, so a channel missing channel_id or number reads back as null, not 0.
         */
        @SerializedName("channel_id")
        @Expose
        private Integer channelId;
        @SerializedName("number")
        @Expose
        private Integer number;
        @SerializedName("epg_map_id")
        @Expose
        private String epgMapId;
        @SerializedName("title")
        @Expose
        private String title;
        @SerializedName("description")
        @Expose
        private String description;
        @SerializedName("icon_url")
        @Expose
        private String iconUrl;
        /**
         * catchup_mode, subscribed and favorite are kept as the strings the JSON gives and are not
         * parsed into flags.
         */
        @SerializedName("catchup_mode")
        @Expose
        private String catchupMode;
        @SerializedName("subscribed")
        @Expose
        private String subscribed;
        @SerializedName("favorite")
        @Expose
        private String favorite;
        /**
         * One grouping object of stream lists per channel, null when the response omits it.
         */
        @SerializedName("stream_data_all")
        @Expose
        private StreamDataAll streamDataAll;
        @SerializedName("package_data")
        @Expose
        private List<PackageData> packageData;

        public Integer getChannelId() {
            return channelId;
        }

        public void setChannelId(Integer channelId) {
            this.channelId = channelId;
        }

        public Integer getNumber() {
            return number;
        }

        public void setNumber(Integer number) {
            this.number = number;
        }

        public String getEpgMapId() {
            return epgMapId;
        }

        public void setEpgMapId(String epgMapId) {
            this.epgMapId = epgMapId;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getIconUrl() {
            return iconUrl;
        }

        public void setIconUrl(String iconUrl) {
            this.iconUrl = iconUrl;
        }

        public String getCatchupMode() {
            return checkStringIsNull(catchupMode);
        }

        public void setCatchupMode(String catchupMode) {
            this.catchupMode = catchupMode;
        }

        public String getSubscribed() {
            return checkStringIsNull(subscribed);
        }

        public void setSubscribed(String subscribed) {
            this.subscribed = subscribed;
        }

        public String getFavorite() {
            return checkStringIsNull(favorite);
        }

        public void setFavorite(String favorite) {
            this.favorite = favorite;
        }

        public StreamDataAll getStreamDataAll() {
            return streamDataAll;
        }

        public void setStreamDataAll(StreamDataAll streamDataAll) {
            this.streamDataAll = streamDataAll;
        }

        /**
         * Returns the field itself, not a copy, so changes made through the returned list reach
         * this object.
         */
        public List<PackageData> getPackageData() {
            return packageData;
        }

        public void setPackageData(List<PackageData> packageData) {
            this.packageData = packageData;
        }
    }

    /**
     * Groups one channel's streams by delivery format key. Each list starts empty when the object
     * is constructed normally, and a setter or a JSON null can replace it with null.
     */
    public class StreamDataAll implements Serializable {
        @SerializedName("HLS")
        private List<StreamDataModel> hlsStreamData = new ArrayList<>();
        @SerializedName("Other")
        private List<StreamDataModel> otherStreamData = new ArrayList<>();
        @SerializedName("MPEG")
        private List<StreamDataModel> mpegStreamData = new ArrayList<>();
        @SerializedName("SS")
        private List<StreamDataModel> smoothStreamStreamData = new ArrayList<>();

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

        /**
         * Prints the Other list under the label otherStreamStreamData; each list prints through
         * StreamDataModel.toString.
         */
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
