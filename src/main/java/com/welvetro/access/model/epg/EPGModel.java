/*
 * Maps a programme-guide response: a status code, an extra data string and version extras in
 * ResponseObjectExtra. Under response_object it holds one ChannelEPGData per channel, each with
 * its number, its id and its ChannelEvent list. The class is also Parcelable, but writeToParcel
 * and the Parcel constructor carry only statusCode and extraData. Both lists therefore come back
 * null after a trip through a Parcel and must reach the other side some other way.
 */
package com.welvetro.access.model.epg;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import static com.welvetro.access.activities.MasterActivity.checkStringIsNull;

public class EPGModel implements Parcelable {

    /**
     * The Android framework uses this to rebuild instances from a Parcel through the protected
     * constructor and to allocate arrays of a given size.
     */
    public static final Creator<EPGModel> CREATOR = new Creator<EPGModel>() {
        @Override
        public EPGModel createFromParcel(Parcel in) {
            return new EPGModel(in);
        }

        @Override
        public EPGModel[] newArray(int size) {
            return new EPGModel[size];
        }
    };

    @SerializedName("status_code")
    @Expose
    private Integer statusCode;
    @SerializedName("extra_data")
    @Expose
    private String extraData;
    @SerializedName("response_object_extra")
    @Expose
    private List<ResponseObjectExtra> response_object_extra = null;
    @SerializedName("response_object")
    @Expose
    private List<ChannelEPGData> channelEPGData = null;

    /**
     * No-argument constructor; both lists start null.
     */
    public EPGModel() {
    }

    /**
     * Reads in exactly the order writeToParcel writes: a presence byte, then the int only when
     * that byte is non-zero, then extraData. Changing one side without the other misreads
     * everything after the change.
     */
    protected EPGModel(Parcel in) {
        if (in.readByte() == 0) {
            statusCode = null;
        } else {
            statusCode = in.readInt();
        }
        extraData = in.readString();
    }

    public Integer getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(Integer statusCode) {
        this.statusCode = statusCode;
    }

    public String getExtraData() {
        return checkStringIsNull(extraData);
    }

    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }

    public List<ChannelEPGData> getChannelEPGData() {
        return channelEPGData;
    }

    public void setChannelEPGData(List<ChannelEPGData> channelEPGData) {
        this.channelEPGData = channelEPGData;
    }

    public List<ResponseObjectExtra> getResponse_object_extra() {
        return response_object_extra;
    }

    public void setResponse_object_extra(List<ResponseObjectExtra> response_object_extra) {
        this.response_object_extra = response_object_extra;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null statusCode is written as byte 0 alone; 200 is written as byte 1 followed by int
        // 200.
        if (statusCode == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(statusCode);
        }
        dest.writeString(extraData);
    }

    @Override
    public String toString() {
        return "EPGModel{" +
                "statusCode=" + statusCode +
                ", extraData='" + extraData + '\'' +
                ", response_object_extra='" + response_object_extra + '\'' +
                ", channelEPGData=" + channelEPGData +
                '}';
    }

    /**
     * Non-static, so it belongs to an EPGModel instance. The int fields read 0 when the JSON omits
     * them, and channelEvents stays null.
     */
    public class ChannelEPGData {
        @SerializedName("channel_number")
        @Expose
        private int channel_number;
        @SerializedName("channel_id")
        @Expose
        private int channel_id;
        @SerializedName("channel_event")
        @Expose
        private List<ChannelEvent> channelEvents;

        public int getChannel_number() {
            return channel_number;
        }

        public void setChannel_number(int channel_number) {
            this.channel_number = channel_number;
        }

        public int getChannel_id() {
            return channel_id;
        }

        public void setChannel_id(int channel_id) {
            this.channel_id = channel_id;
        }

        public List<ChannelEvent> getChannelEvents() {
            return channelEvents;
        }

        public void setChannelEvents(List<ChannelEvent> channelEvents) {
            this.channelEvents = channelEvents;
        }

        @Override
        public String toString() {
            return "ChannelEPGData{" +
                    "channel_number=" + channel_number +
                    ", channel_id=" + channel_id +
                    ", channelEvents=" + channelEvents +
                    '}';
        }
    }

    /**
     * Version strings for guide and channel data, each read through checkStringIsNull.
     */
    public class ResponseObjectExtra {
        @SerializedName("epg_version")
        @Expose
        private String epgVersion;
        @SerializedName("channel_version")
        @Expose
        private String channel_version;

        public String getEpgVersion() {
            return checkStringIsNull(epgVersion);
        }

        public void setEpgVersion(String epgVersion) {
            this.epgVersion = epgVersion;
        }

        public String getChannel_version() {
            return checkStringIsNull(channel_version);
        }

        public void setChannel_version(String channel_version) {
            this.channel_version = channel_version;
        }

        @Override
        public String toString() {
            return "ResponseObjectExtra{" +
                    "epgVersion='" + epgVersion + '\'' +
                    ", channel_version='" + channel_version + '\'' +
                    '}';
        }
    }

}
