/*
 * Holds subscription screen data parsed by Gson: a screen name, an image_cdn string, a header_logo
 * string, a players count and a list of SubscriptionDefault groups, each with its own
 * SubscriptionChannel list. The whole tree can be passed between Android components as a
 * Parcelable, and each nested level is parcelled through its own CREATOR. The parcel order is
 * screen, image_cdn, players, header_logo, defaults, which differs from the field declaration
 * order. The constructor and writeToParcel must keep that same sequence.
 */
package com.welvetro.access.model.subscription;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.welvetro.access.activities.MasterActivity;

import java.util.ArrayList;
import java.util.List;

public class SubscriptionModel implements Parcelable {


    public final static Creator<SubscriptionModel> CREATOR = new Creator<SubscriptionModel>() {

        @SuppressWarnings({
                "unchecked"
        })
        public SubscriptionModel createFromParcel(Parcel in) {
            return new SubscriptionModel(in);
        }

        public SubscriptionModel[] newArray(int size) {
            return (new SubscriptionModel[size]);
        }

    };
    @Expose
    @SerializedName("screen")
    private String screen;
    @Expose
    @SerializedName("image_cdn")
    private String image_cdn;
    @Expose
    @SerializedName("header_logo")
    private String header_logo;
    /**
     * A primitive int, so a response without players leaves it at 0 rather than null.
     */
    @Expose
    @SerializedName("players")
    private int players;
    @Expose
    @SerializedName("defaults")
    private List<SubscriptionDefault> defaults = null;

    protected SubscriptionModel(Parcel in) {
        this.screen = ((String) in.readValue((String.class.getClassLoader())));
        this.image_cdn = ((String) in.readValue((String.class.getClassLoader())));
        // The unboxing cast depends on writeToParcel having boxed the primitive players, which
        // never gives null. It is read third, before header_logo, to mirror the write order.
        this.players = ((Integer) in.readValue((Integer.class.getClassLoader())));
        this.header_logo = ((String) in.readValue((String.class.getClassLoader())));
        this.defaults = new ArrayList<>();
        in.readList(this.defaults, (SubscriptionDefault.class.getClassLoader()));
    }

    public SubscriptionModel() {
    }

    /**
     * Unlike getScreen and getHeader_logo, this returns the raw field without
     * MasterActivity.checkStringIsNull, so it can be null.
     */
    public String getImage_cdn() {
        return image_cdn;
    }

    public void setImage_cdn(String image_cdn) {
        this.image_cdn = image_cdn;
    }

    public String getScreen() {
        return MasterActivity.checkStringIsNull(screen);
    }

    public void setScreen(String screen) {
        this.screen = screen;
    }

    public String getHeader_logo() {
        return MasterActivity.checkStringIsNull(header_logo);
    }

    public void setHeader_logo(String header_logo) {
        this.header_logo = header_logo;
    }

    public int getPlayers() {
        return players;
    }

    public void setPlayers(int players) {
        this.players = players;
    }

    /**
     * Can be null on a Gson-built or no-arg instance when defaults is absent. After unparceling it
     * is always a list.
     */
    public List<SubscriptionDefault> getDefaults() {
        return defaults;
    }

    public void setDefaults(List<SubscriptionDefault> defaults) {
        this.defaults = defaults;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(screen);
        dest.writeValue(image_cdn);
        dest.writeValue(players);
        dest.writeValue(header_logo);
        dest.writeList(defaults);
    }

    @Override
    public String toString() {
        return "SubscriptionModel{" +
                "screen='" + screen + '\'' +
                ", image_cdn='" + image_cdn + '\'' +
                ", header_logo='" + header_logo + '\'' +
                ", players=" + players +
                ", defaults=" + defaults +
                '}';
    }
}
