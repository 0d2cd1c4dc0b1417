/*
 * Holds a provisioning response that Gson maps from JSON keys onto private string fields, a list
 * of nested InitId entries and a boolean startup flag, and carries it between Android components
 * as a Parcelable. Most getters pass the stored field through MasterActivity.checkStringIsNull,
 * and a few go further: getMiddleware supplies a fixed URL, getControl adds a scheme and
 * getRegionId trims. The Parcel constructor and writeToParcel must handle the fields in the same
 * order, because a Parcel stores values by position, not by name. getFranchise reads a stored
 * preference rather than the parsed field.
 */
package com.welvetro.access.model.provisioning;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.welvetro.access.activities.MasterActivity;
import com.welvetro.access.comman.MyApplication;
import com.welvetro.access.preference.AppPreferences;

import java.util.ArrayList;
import java.util.List;

public class ProvisioningModel implements Parcelable {

    /**
     * Android finds this static CREATOR field by name to rebuild instances from a Parcel.
     * createFromParcel delegates to the protected Parcel constructor, and newArray only allocates
     * an empty array of the requested size.
     */
    public static final Creator<ProvisioningModel> CREATOR = new Creator<ProvisioningModel>() {
        @Override
        public ProvisioningModel createFromParcel(Parcel in) {
            return new ProvisioningModel(in);
        }

        @Override
        public ProvisioningModel[] newArray(int size) {
            return new ProvisioningModel[size];
        }
    };
    @SerializedName("screen")
    @Expose
    private String screen;
    @SerializedName("init_status")
    @Expose
    private String init_status;
    @SerializedName("init_background-color")
    @Expose
    private String initBackgroundColor;
    @SerializedName("init_color")
    @Expose
    private String initColor;
    @SerializedName("init_font-size")
    @Expose
    private String initFontSize;
    @SerializedName("init_font-family")
    @Expose
    private String initFontFamily;
    @SerializedName("init_focus-color")
    @Expose
    private String initFocusColor;
    @SerializedName("init_border-width")
    @Expose
    private String initBorderWidth;
    @SerializedName("init_button-color")
    @Expose
    private String initButtonColor;
    @SerializedName("init_button-focus-color")
    @Expose
    private String initButtonFocusColor;
    @SerializedName("init_logo")
    @Expose
    private String initLogo;
    @SerializedName("init_logo-width")
    @Expose
    private String initLogoWidth;
    @SerializedName("init_message")
    @Expose
    private String initMessage;
    @SerializedName("dataset")
    @Expose
    private String dataset;
    @SerializedName("middleware")
    @Expose
    private String middleware;
    @SerializedName("control")
    @Expose
    private String control;
    @SerializedName("region_id")
    @Expose
    private String regionId;
    @SerializedName("device_id")
    @Expose
    private String deviceId;
    @SerializedName("franchise")
    @Expose
    private String franchise;
    @SerializedName("init_id")
    @Expose
    private List<InitId> initId = null;
    @SerializedName("init_startupsteps")
    @Expose
    private boolean init_startupsteps;

    /**
     * Reads each value in exactly the order writeToParcel wrote it. Reordering, adding or removing
     * a field on only one side shifts every later value, so a later cast or the list read gets the
     * wrong data.
     */
    protected ProvisioningModel(Parcel in) {
        screen = (String) in.readValue(String.class.getClassLoader());
        init_status = (String) in.readValue(String.class.getClassLoader());
        initBackgroundColor = (String) in.readValue(String.class.getClassLoader());
        initColor = (String) in.readValue(String.class.getClassLoader());
        initFontSize = (String) in.readValue(String.class.getClassLoader());
        initFontFamily = (String) in.readValue(String.class.getClassLoader());
        initFocusColor = (String) in.readValue(String.class.getClassLoader());
        initBorderWidth = (String) in.readValue(String.class.getClassLoader());
        initButtonColor = (String) in.readValue(String.class.getClassLoader());
        initButtonFocusColor = (String) in.readValue(String.class.getClassLoader());
        initLogo = (String) in.readValue(String.class.getClassLoader());
        initLogoWidth = (String) in.readValue(String.class.getClassLoader());
        initMessage = (String) in.readValue(String.class.getClassLoader());
        dataset = (String) in.readValue(String.class.getClassLoader());
        middleware = (String) in.readValue(String.class.getClassLoader());
        control = (String) in.readValue(String.class.getClassLoader());
        regionId = (String) in.readValue(String.class.getClassLoader());
        deviceId = (String) in.readValue(String.class.getClassLoader());
        franchise = (String) in.readValue(String.class.getClassLoader());
        // readList appends into an existing list, so one is created first. InitId's class loader
        // lets the Parcel resolve InitId.CREATOR for each element.
        initId = new ArrayList<>();
        in.readList(initId, InitId.class.getClassLoader());
        // writeToParcel stores the flag as a String, so it is turned back into a boolean by
        // comparing with "true". For example, true is written as "true" and reads back as true,
        // while false is written as "false" and reads back as false.
        init_startupsteps = ((String) in.readValue(String.class.getClassLoader())).equals("true");
    }

    /**
     * Leaves every field at its default: the strings and initId are null and init_startupsteps is
     * false. Values arrive through the setters or through Gson.
     */
    public ProvisioningModel() {
    }

    public String getScreen() {
        return MasterActivity.checkStringIsNull(screen);
    }

    public void setScreen(String screen) {
        this.screen = screen;
    }

    public String getDataset() {
        return MasterActivity.checkStringIsNull(dataset);
    }

    public void setDataset(String dataset) {
        this.dataset = dataset;
    }

    public String getMiddleware() {

        // Fall back to the default middleware when none is provisioned
        String url = MasterActivity.checkStringIsNull(middleware);
        if (url.equals("")) {
            return "https://middleware.example/";
        } else {
            return url;
        }
    }

    public void setMiddleware(String middleware) {
        this.middleware = middleware;
    }

    public String getControl() {
        String result = MasterActivity.checkStringIsNull(control);
        if (!result.startsWith("https://") && !result.startsWith("http://")) {
            return "https://" + result;
        } else {
            return result;
        }
    }

    public void setControl(String control) {
        this.control = control;
    }

    /**
     * Trims surrounding whitespace, so a stored " 12 " comes back as "12". The stored field keeps
     * the spaces.
     */
    public String getRegionId() {
        return MasterActivity.checkStringIsNull(regionId).trim();
    }

    public void setRegionId(String regionId) {
        this.regionId = regionId;
    }

    public String getDeviceId() {
        return MasterActivity.checkStringIsNull(deviceId);
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    // Reads the stored franchise from preferences; the parsed value is available via getFranchiseValue()
    public String getFranchise() {
        // The value comes from the "Franchise" preference key in the application context, not from
        // the field. Because setFranchise only updates the field, calling setFranchise("x") does
        // not change what this method returns.
        return AppPreferences.getPrefs(MyApplication.getInstance().getApplicationContext(), "Franchise");

    }

    public void setFranchise(String franchise) {
        this.franchise = franchise;
    }

    public String getFranchiseValue() {
        return MasterActivity.checkStringIsNull(franchise);
    }


    public String getInitBackgroundColor() {
        return MasterActivity.checkStringIsNull(initBackgroundColor);
    }

    public void setInitBackgroundColor(String initBackgroundColor) {
        this.initBackgroundColor = initBackgroundColor;
    }

    public String getInitColor() {
        return MasterActivity.checkStringIsNull(initColor);
    }

    public void setInitColor(String initColor) {
        this.initColor = initColor;
    }

    /**
     * Returns the stored list itself, not a copy, so changes a caller makes to it change this
     * model. It can be null, as noted on the field.
     */
    public List<InitId> getInitId() {
        return initId;
    }

    public void setInitId(List<InitId> initId) {
        this.initId = initId;
    }

    public String getInitFontSize() {
        return MasterActivity.checkStringIsNull(initFontSize);
    }

    public void setInitFontSize(String initFontSize) {
        this.initFontSize = initFontSize;
    }

    public String getInitFontFamily() {
        return MasterActivity.checkStringIsNull(initFontFamily);
    }

    public void setInitFontFamily(String initFontFamily) {
        this.initFontFamily = initFontFamily;
    }

    public String getInitFocusColor() {
        return MasterActivity.checkStringIsNull(initFocusColor);
    }

    public void setInitFocusColor(String initFocusColor) {
        this.initFocusColor = initFocusColor;
    }

    public String getInitBorderWidth() {
        return MasterActivity.checkStringIsNull(initBorderWidth);
    }

    public void setInitBorderWidth(String initBorderWidth) {
        this.initBorderWidth = initBorderWidth;
    }

    public String getInitButtonColor() {
        return MasterActivity.checkStringIsNull(initButtonColor);
    }

    public void setInitButtonColor(String initButtonColor) {
        this.initButtonColor = initButtonColor;
    }

    public String getInitButtonFocusColor() {
        return MasterActivity.checkStringIsNull(initButtonFocusColor);
    }

    public void setInitButtonFocusColor(String initButtonFocusColor) {
        this.initButtonFocusColor = initButtonFocusColor;
    }

    public String getInitLogo() {
        return MasterActivity.checkStringIsNull(initLogo);
    }

    public void setInitLogo(String initLogo) {
        this.initLogo = initLogo;
    }

    public String getInitLogoWidth() {
        return MasterActivity.checkStringIsNull(initLogoWidth);
    }

    public void setInitLogoWidth(String initLogoWidth) {
        this.initLogoWidth = initLogoWidth;
    }

    public String getInitMessage() {
        return MasterActivity.checkStringIsNull(initMessage);
    }

    public void setInitMessage(String initMessage) {
        this.initMessage = initMessage;
    }

    public String getInit_status() {
        return MasterActivity.checkStringIsNull(init_status);
    }

    public void setInit_status(String init_status) {
        this.init_status = init_status;
    }

    /**
     * A primitive, so no null check is applied, unlike the string getters.
     */
    public boolean isInit_startupsteps() {
        return init_startupsteps;
    }

    public void setInit_startupsteps(boolean init_startupsteps) {
        this.init_startupsteps = init_startupsteps;
    }

    /**
     * The write order must match the Parcel constructor. writeValue tags each value with its type,
     * so a null string is written as a null marker and reads back as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(screen);
        dest.writeValue(init_status);
        dest.writeValue(initBackgroundColor);
        dest.writeValue(initColor);
        dest.writeValue(initFontSize);
        dest.writeValue(initFontFamily);
        dest.writeValue(initFocusColor);
        dest.writeValue(initBorderWidth);
        dest.writeValue(initButtonColor);
        dest.writeValue(initButtonFocusColor);
        dest.writeValue(initLogo);
        dest.writeValue(initLogoWidth);
        dest.writeValue(initMessage);
        dest.writeValue(dataset);
        dest.writeValue(middleware);
        dest.writeValue(control);
        dest.writeValue(regionId);
        dest.writeValue(deviceId);
        dest.writeValue(franchise);
        // writeList writes each InitId with its class name. The constructor can then rebuild the
        // elements through InitId.CREATOR.
        dest.writeList(initId);
        // Concatenating with "" turns the boolean into "true" or "false", which is the form the
        // constructor compares against.
        dest.writeValue("" + init_startupsteps);
    }

    @Override
    public int describeContents() {
        // Zero declares that the parcel holds no special objects such as file descriptors.
        return 0;
    }

    @Override
    public String toString() {
        // Prints the stored fields, not the values the getters would return, so control appears
        // without an added scheme and franchise shows the parsed field rather than the preference.
        // The initId list is left out.
        return "ProvisioningModel{" +
                "screen='" + screen + '\'' +
                ", init_status='" + init_status + '\'' +
                ", init_startupsteps='" + init_startupsteps + '\'' +
                ", initBackgroundColor='" + initBackgroundColor + '\'' +
                ", initColor='" + initColor + '\'' +
                ", initFontSize='" + initFontSize + '\'' +
                ", initFontFamily='" + initFontFamily + '\'' +
                ", initFocusColor='" + initFocusColor + '\'' +
                ", initBorderWidth='" + initBorderWidth + '\'' +
                ", initButtonColor='" + initButtonColor + '\'' +
                ", initButtonFocusColor='" + initButtonFocusColor + '\'' +
                ", initLogo='" + initLogo + '\'' +
                ", initLogoWidth='" + initLogoWidth + '\'' +
                ", initMessage='" + initMessage + '\'' +
                ", dataset='" + dataset + '\'' +
                ", middleware='" + middleware + '\'' +
                ", control='" + control + '\'' +
                ", regionId='" + regionId + '\'' +
                ", deviceId='" + deviceId + '\'' +
                ", franchise='" + franchise + '\'' +
                '}';
    }

    /**
     * A static nested class, so instances hold no reference to an outer ProvisioningModel. It is
     * Parcelable so the outer writeList and readList can carry the entries.
     */
    public static class InitId implements Parcelable {

        public static final Creator<InitId> CREATOR = new Creator<InitId>() {
            @Override
            public InitId createFromParcel(Parcel in) {
                return new InitId(in);
            }

            @Override
            public InitId[] newArray(int size) {
                return new InitId[size];
            }
        };
        @SerializedName("id")
        @Expose
        private String id;
        @SerializedName("name")
        @Expose
        private String name;
        @SerializedName("middleware")
        @Expose
        private String middleware;
        @SerializedName("middleware_cdn")
        @Expose
        private String middleware_cdn;
        @SerializedName("control")
        @Expose
        private String control;
        @SerializedName("region_id")
        @Expose
        private String regionId;
        @SerializedName("edgecache")
        @Expose
        private String edgecache;
        @SerializedName("multi_view_players")
        @Expose
        private String multi_view_players;
        @SerializedName("proidiumKey")
        @Expose
        private String proidiumKey;

        /**
         * Reads its nine strings in the same order that its writeToParcel writes them. The same
         * rule applies as for the outer class: both sides must change together.
         */
        protected InitId(Parcel in) {
            id = (String) in.readValue(String.class.getClassLoader());
            name = (String) in.readValue(String.class.getClassLoader());
            middleware = (String) in.readValue(String.class.getClassLoader());
            middleware_cdn = (String) in.readValue(String.class.getClassLoader());
            control = (String) in.readValue(String.class.getClassLoader());
            regionId = (String) in.readValue(String.class.getClassLoader());
            edgecache = (String) in.readValue(String.class.getClassLoader());
            multi_view_players = (String) in.readValue(String.class.getClassLoader());
            proidiumKey = (String) in.readValue(String.class.getClassLoader());
        }

        public InitId() {
        }

        /**
         * Unlike the outer model, the getters for id, name, middleware, middleware_cdn, control
         * and regionId return the raw field, which may be null. Only edgecache, multi_view_players
         * and proidiumKey go through checkStringIsNull.
         */
        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getMiddleware() {
            return middleware;
        }

        public void setMiddleware(String middleware) {
            this.middleware = middleware;
        }

        public String getMiddleware_cdn() {
            return middleware_cdn;
        }

        public void setMiddleware_cdn(String middleware_cdn) {
            this.middleware_cdn = middleware_cdn;
        }

        public String getEdgecache() {
            return MasterActivity.checkStringIsNull(edgecache);
        }

        public void setEdgecache(String edgecache) {
            this.edgecache = edgecache;
        }


        public String getControl() {
            return control;
        }

        public void setControl(String control) {
            this.control = control;
        }

        public String getRegionId() {
            return regionId;
        }

        public void setRegionId(String regionId) {
            this.regionId = regionId;
        }

        public String getMulti_view_players() {
            return MasterActivity.checkStringIsNull(multi_view_players);
        }

        public void setMulti_view_players(String multi_view_players) {
            this.multi_view_players = multi_view_players;
        }

        public String getProidiumKey() {
            return MasterActivity.checkStringIsNull(proidiumKey);
        }

        public void setProidiumKey(String proidiumKey) {
            this.proidiumKey = proidiumKey;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Mirrors the field order of the Parcel constructor above, one writeValue per field.
            dest.writeValue(id);
            dest.writeValue(name);
            dest.writeValue(middleware);
            dest.writeValue(middleware_cdn);
            dest.writeValue(control);
            dest.writeValue(regionId);
            dest.writeValue(edgecache);
            dest.writeValue(multi_view_players);
            dest.writeValue(proidiumKey);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public String toString() {
            // The field order here differs from the parcel order, which has no effect because this
            // string is only for display.
            return "InitId{" +
                    "id='" + id + '\'' +
                    ", name='" + name + '\'' +
                    ", middleware='" + middleware + '\'' +
                    ", edgecache='" + edgecache + '\'' +
                    ", middleware_cdn='" + middleware_cdn + '\'' +
                    ", multiViewPlayers='" + multi_view_players + '\'' +
                    ", proidiumKey='" + proidiumKey + '\'' +
                    ", control='" + control + '\'' +
                    ", regionId='" + regionId + '\'' +
                    '}';
        }
    }
}
