/*
 * Describes the settings screen as the style JSON delivers it. Gson fills a title, a
 * bandwidth-test stream URL and a list of Option objects. Each Option exposes one typed entry,
 * whose shared Entry fields give the icon, title and visibility. A caller walks getOptions and
 * checks which getter is non-null to learn which settings row an element stands for. Every class
 * is Serializable with a fixed serialVersionUID, so instances written into a Parcel read back as
 * the same types.
 */
package com.welvetro.access.model.style;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.welvetro.access.activities.MasterActivity;

import java.io.Serializable;
import java.util.List;

/**
 * Style of the settings screen ("settings" in globals and at the top level of the style): the
 * screen title, the bandwidth-test stream and a list of options. Each option object carries one
 * entry key (choose_skin, user_information, …) whose value gives the title, icon and visibility of
 * that settings entry. Serializable, so the Parcelable parents can write it with writeValue and get
 * the same classes back.
 */
public class StyleSettings implements Serializable {

    /**
     * Fixed, so that adding or removing fields does not change the serialized identity of the
     * class. Changing the number makes data serialized under the old number fail to read with
     * InvalidClassException.
     */
    private static final long serialVersionUID = 4120538215846712398L;

    @Expose
    @SerializedName("title")
    private String title;

    @Expose
    @SerializedName("video_bandwidth_uri")
    private String videoBandWidthUri;

    /**
     * Null when the style omits options, so getOptions callers must check before iterating. The
     * list keeps the order of the JSON array.
     */
    @Expose
    @SerializedName("options")
    private List<Option> options = null;

    public String getTitle() {
        return MasterActivity.checkStringIsNull(title);
    }

    public String getVideoBandWidthUri() {
        return MasterActivity.checkStringIsNull(videoBandWidthUri);
    }

    public List<Option> getOptions() {
        return options;
    }

    /**
     * One element of "options". Normally exactly one getter is non-null; the others stay null.
     */
    public static class Option implements Serializable {

        private static final long serialVersionUID = -2630410398165734021L;

        /**
         * Each key maps to its own subclass, so the getter that returns non-null tells the caller
         * which entry the element is. An element carrying two keys would fill two fields.
         */
        @Expose
        @SerializedName("bandwidth_test")
        private BandwidthTest bandwidthTest;
        @Expose
        @SerializedName("choose_skin")
        private ChooseSkin chooseSkin;
        @Expose
        @SerializedName("epg_version_information")
        private EpgVersionInformation epgVersionInformation;
        @Expose
        @SerializedName("refresh_epg")
        private RefreshEpg refreshEpg;
        @Expose
        @SerializedName("show_devices")
        private ShowDevices showDevices;
        @Expose
        @SerializedName("sign_out")
        private SignOut signOut;
        @Expose
        @SerializedName("sign_out_all_device")
        private SignOutAllDevice signOutAllDevice;
        @Expose
        @SerializedName("user_information")
        private UserInformation userInformation;

        public BandwidthTest getBandwidthTest() {
            return bandwidthTest;
        }

        public ChooseSkin getChooseSkin() {
            return chooseSkin;
        }

        public EpgVersionInformation getEpgVersionInformation() {
            return epgVersionInformation;
        }

        public RefreshEpg getRefreshEpg() {
            return refreshEpg;
        }

        public ShowDevices getShowDevices() {
            return showDevices;
        }

        public SignOut getSignOut() {
            return signOut;
        }

        public SignOutAllDevice getSignOutAllDevice() {
            return signOutAllDevice;
        }

        public UserInformation getUserInformation() {
            return userInformation;
        }
    }

    /**
     * What every settings entry carries: icon URL, title and visibility. An entry without "visible"
     * is shown.
     */
    public static class Entry implements Serializable {

        private static final long serialVersionUID = 7781052306647216175L;

        @Expose
        @SerializedName("img")
        private String img;
        @Expose
        @SerializedName("title")
        private String title;
        /**
         * This initializer only takes effect because Gson builds these classes through their
         * implicit no-argument constructors. If a subclass gained only a constructor with
         * arguments, Gson would allocate it without running an initializer, and an absent key
         * would leave visible false.
         */
        @Expose
        @SerializedName("visible")
        private boolean visible = true;

        public String getImg() {
            return MasterActivity.checkStringIsNull(img);
        }

        public String getTitle() {
            return MasterActivity.checkStringIsNull(title);
        }

        public boolean getVisible() {
            return visible;
        }
    }

    /**
     * These empty subclasses add no fields. They let Gson give each option key its own type while
     * every key shares the Entry shape.
     */
    public static class BandwidthTest extends Entry {
    }

    public static class ChooseSkin extends Entry {
    }

    public static class EpgVersionInformation extends Entry {
    }

    public static class RefreshEpg extends Entry {
    }

    public static class ShowDevices extends Entry {
    }

    public static class SignOut extends Entry {
    }

    public static class SignOutAllDevice extends Entry {
    }

    public static class UserInformation extends Entry {
    }
}
