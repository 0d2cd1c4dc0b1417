/*
 * Describes one channel as four strings, channel_id, channel_num, title and uri, mapped from JSON
 * by Gson and carried between Android components as a Parcelable. Every getter returns its field
 * through MasterActivity.checkStringIsNull, while toString and writeToParcel use the raw fields.
 * The Parcel constructor reads the four values in exactly the order writeToParcel writes them, so
 * adding or moving a field means changing both methods together.
 */
package com.welvetro.access.model.subscription;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.welvetro.access.activities.MasterActivity;

public class SubscriptionChannel implements Parcelable {

    public final static Creator<SubscriptionChannel> CREATOR = new Creator<SubscriptionChannel>() {

        @SuppressWarnings({
                "unchecked"
        })
        public SubscriptionChannel createFromParcel(Parcel in) {
            return new SubscriptionChannel(in);
        }

        public SubscriptionChannel[] newArray(int size) {
            return (new SubscriptionChannel[size]);
        }

    };
    @Expose
    @SerializedName("channel_id")
    private String channel_id;
    @Expose
    @SerializedName("channel_num")
    private String channel_num;
    @Expose
    @SerializedName("title")
    private String title;
    @Expose
    @SerializedName("uri")
    private String uri;

    /**
     * Each readValue pairs with one writeValue in writeToParcel: channel_id, channel_num, title,
     * then uri. A null string written there comes back as null here.
     */
    protected SubscriptionChannel(Parcel in) {
        this.channel_id = ((String) in.readValue((String.class.getClassLoader())));
        this.channel_num = ((String) in.readValue((String.class.getClassLoader())));
        this.title = ((String) in.readValue((String.class.getClassLoader())));
        this.uri = ((String) in.readValue((String.class.getClassLoader())));
    }

    public SubscriptionChannel() {
    }

    /**
     * Callers get the result of MasterActivity.checkStringIsNull rather than the raw field; the
     * other three getters follow the same pattern.
     */
    public String getChannel_id() {
        return MasterActivity.checkStringIsNull(channel_id);
    }

    public void setChannel_id(String channel_id) {
        this.channel_id = channel_id;
    }

    public String getChannel_num() {
        return MasterActivity.checkStringIsNull(channel_num);
    }

    public void setChannel_num(String channel_num) {
        this.channel_num = channel_num;
    }

    public String getTitle() {
        return MasterActivity.checkStringIsNull(title);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUri() {
        return MasterActivity.checkStringIsNull(uri);
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(channel_id);
        dest.writeValue(channel_num);
        dest.writeValue(title);
        dest.writeValue(uri);
    }

    /**
     * Uses the raw fields, not the getters, so a field that is null prints as the text null.
     */
    @Override
    public String toString() {
        return "SubscriptionChannel{" +
                "channel_id='" + channel_id + '\'' +
                ", channel_num='" + channel_num + '\'' +
                ", title='" + title + '\'' +
                ", uri='" + uri + '\'' +
                '}';
    }
}
