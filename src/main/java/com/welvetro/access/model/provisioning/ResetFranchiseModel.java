/*
 * Maps a franchise-reset JSON response through Gson onto plain string fields and a list of InitId
 * entries. The class uses Java Serializable rather than Android Parcelable. Only getMessage and
 * most of the InitId string getters pass their value through MasterActivity.checkStringIsNull; the
 * other getters return the raw field.
 */
package com.welvetro.access.model.provisioning;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.welvetro.access.activities.MasterActivity;

import java.io.Serializable;
import java.util.List;

public class ResetFranchiseModel implements Serializable {

    @SerializedName("screen")
    @Expose
    private String screen;
    @SerializedName("franchise_reset")
    @Expose
    private String franchiseReset;
    @SerializedName("dataset")
    @Expose
    private String dataset;
    @SerializedName("device_id")
    @Expose
    private String deviceId;
    @SerializedName("user_id")
    @Expose
    private String userId;
    @SerializedName("status")
    @Expose
    private String status;
    @SerializedName("message")
    @Expose
    private String message;
    /**
     * Stays null when the response has no init_id key, so callers must check before iterating. Its
     * element type is the inner InitId below, not ProvisioningModel.InitId, even though both read
     * the same JSON keys.
     */
    @SerializedName("init_id")
    @Expose
    private List<InitId> initId = null;

    public String getScreen() {
        return screen;
    }

    public void setScreen(String screen) {
        this.screen = screen;
    }

    /**
     * Returns the raw value, which is null when the franchise_reset key is absent. Calling a
     * method on the result without a null check can therefore throw.
     */
    public String getFranchiseReset() {
        return franchiseReset;
    }

    public void setFranchiseReset(String franchiseReset) {
        this.franchiseReset = franchiseReset;
    }

    public String getDataset() {
        return dataset;
    }

    public void setDataset(String dataset) {
        this.dataset = dataset;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Returns the raw value with no null check, like getFranchiseReset.
     */
    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMessage() {
        // The only getter in the outer class that goes through checkStringIsNull.
        return MasterActivity.checkStringIsNull(message);
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public List<InitId> getInitId() {
        return initId;
    }

    public void setInitId(List<InitId> initId) {
        this.initId = initId;
    }

    /**
     * A non-static inner class, so each instance holds a reference to its enclosing
     * ResetFranchiseModel. Gson needs that outer instance available when it builds the entries.
     * The class implements Serializable, so a model with a non-empty initId list can be
     * serialized.
     */
    public class InitId implements Serializable {

        @SerializedName("id")
        @Expose
        private String id;
        @SerializedName("name")
        @Expose
        private String name;
        @SerializedName("edgecache")
        @Expose
        private String edgecache;
        @SerializedName("middleware")
        @Expose
        private String middleware;
        @SerializedName("middleware_cdn")
        @Expose
        private String middlewareCdn;
        @SerializedName("proidiumKey")
        @Expose
        private String proidiumKey;
        @SerializedName("control")
        @Expose
        private String control;
        /**
         * Declared as an Integer, while ProvisioningModel.InitId stores the same
         * multi_view_players key as a String. It is null when the key is absent.
         */
        @SerializedName("multi_view_players")
        @Expose
        private Integer multiViewPlayers;
        @SerializedName("region_id")
        @Expose
        private String regionId;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return MasterActivity.checkStringIsNull(name);
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getEdgecache() {
            return MasterActivity.checkStringIsNull(edgecache);
        }

        public void setEdgecache(String edgecache) {
            this.edgecache = edgecache;
        }

        public String getMiddleware() {
            return MasterActivity.checkStringIsNull(middleware);
        }

        public void setMiddleware(String middleware) {
            this.middleware = middleware;
        }

        public String getMiddlewareCdn() {
            return MasterActivity.checkStringIsNull(middlewareCdn);
        }

        public void setMiddlewareCdn(String middlewareCdn) {
            this.middlewareCdn = middlewareCdn;
        }

        public String getProidiumKey() {
            return MasterActivity.checkStringIsNull(proidiumKey);
        }

        public void setProidiumKey(String proidiumKey) {
            this.proidiumKey = proidiumKey;
        }

        public String getControl() {
            return MasterActivity.checkStringIsNull(control);
        }

        public void setControl(String control) {
            this.control = control;
        }

        /**
         * May return null. Unboxing that null into an int throws a NullPointerException.
         */
        public Integer getMultiViewPlayers() {
            return multiViewPlayers;
        }

        public void setMultiViewPlayers(Integer multiViewPlayers) {
            this.multiViewPlayers = multiViewPlayers;
        }

        /**
         * Returns the raw value, as getId does, while the other string getters in this class go
         * through checkStringIsNull.
         */
        public String getRegionId() {
            return regionId;
        }

        public void setRegionId(String regionId) {
            this.regionId = regionId;
        }

    }
}
