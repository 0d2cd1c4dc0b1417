/*
 * Maps a version-check response: a status code and a list of ResponseObject entries. Each entry
 * carries the guide version, the channel version and the dates of the current ones as strings, all
 * read through checkStringIsNull.
 */
package com.welvetro.access.model.epg;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import static com.welvetro.access.activities.MasterActivity.checkStringIsNull;

public class EPGVersionModel implements Serializable {

    @SerializedName("status_code")
    @Expose
    private Integer statusCode;

    /**
     * Stays null when the response has no response_object.
     */
    @SerializedName("response_object")
    @Expose
    private List<ResponseObject> responseObject = null;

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

    public class ResponseObject implements Serializable {

        @SerializedName("epg_version")
        @Expose
        private String epgVersion;

        @SerializedName("channel_version")
        @Expose
        private String channel_version;

        /**
         * Date values are kept as unparsed strings, exactly as the JSON gives them.
         */
        @SerializedName("cur_epg_version_date")
        @Expose
        private String curVersionDate;

        @SerializedName("cur_channel_version_date")
        @Expose
        private String cur_channel_version_date;

        public String getEpgVersion() {
            return checkStringIsNull(epgVersion);
        }

        public void setEpgVersion(String epgVersion) {
            this.epgVersion = epgVersion;
        }

        /**
         * The accessor names use channelVersion, while the field and its JSON key stay
         * channel_version.
         */
        public String getChannelVersion() {
            return checkStringIsNull(channel_version);
        }

        public void setChannelVersion(String channelVersion) {
            this.channel_version = channelVersion;
        }

        public String getCurVersionDate() {
            return checkStringIsNull(curVersionDate);
        }

        public void setCurVersionDate(String curVersionDate) {
            this.curVersionDate = curVersionDate;
        }

        public String getCurChannelVersionDate() {
            return checkStringIsNull(cur_channel_version_date);
        }

        /**
         * Writes cur_channel_version_date, the same field that getCurChannelVersionDate reads,
         * although the setter and getter names differ.
         */
        public void setChannelVersionDate(String channelVersionDate) {
            this.cur_channel_version_date = channelVersionDate;
        }
    }
}
