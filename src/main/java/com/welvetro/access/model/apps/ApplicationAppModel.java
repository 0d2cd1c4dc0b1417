/*
 * Holds one app entry read by Gson from the JSON keys named in the @SerializedName annotations,
 * and carries it between Android components as a Parcelable. Each string getter returns its field
 * through MasterActivity.checkStringIsNull, while the setters store values as given. The Parcel
 * constructor reads all sixteen values back in the exact order writeToParcel writes them, so
 * adding or moving a field means changing both methods together. getAppItem searches the shared
 * static list YFActivity.mAppList for the app tied to a channel ID.
 */
package com.welvetro.access.model.apps;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.welvetro.access.activities.MasterActivity;
import com.welvetro.access.activities.YFActivity;

public class ApplicationAppModel implements Parcelable {

    @Expose
    @SerializedName("app_id")
    private String appId;
    @Expose
    @SerializedName("app_category")
    private String appCategory;
    /**
     * Goes into the Parcel as text rather than as a boolean, and comes back through a
     * case-insensitive compare with "true".
     */
    @Expose
    @SerializedName("hospitality")
    private boolean hospitality;
    @Expose
    @SerializedName("app_name")
    private String appName;
    @Expose
    @SerializedName("package_name")
    private String package_name;
    @Expose
    @SerializedName("launch_activity")
    private String launch_activity;
    @Expose
    @SerializedName("wtve_ids")
    private String wtve_ids;
    @Expose
    @SerializedName("trailer")
    private String trailer;
    @Expose
    @SerializedName("app_description")
    private String appDescription;
    @Expose
    @SerializedName("app_button")
    private String appButton;
    @Expose
    @SerializedName("app_logo")
    private String appLogo;
    @Expose
    @SerializedName("app_poster")
    private String appPoster;
    /**
     * Carries no Gson annotations, unlike every other field here, yet it still travels through the
     * Parcel in its slot after appPoster.
     */
    private String appCategoryName;
    @Expose
    @SerializedName("app_price")
    private String app_price;
    @Expose
    @SerializedName("app_price_interval")
    private String app_price_interval;
    @Expose
    @SerializedName("app_price_text")
    private String app_price_text;

    /**
     * Reads values by position, and the order must match writeToParcel, where trailer and
     * hospitality come last even though they are declared earlier. If the count or order differs,
     * every later value lands in the wrong field.
     */
    protected ApplicationAppModel(Parcel in) {
        appId = (String) in.readValue(String.class.getClassLoader());
        appCategory = (String) in.readValue(String.class.getClassLoader());
        appName = (String) in.readValue(String.class.getClassLoader());
        package_name = (String) in.readValue(String.class.getClassLoader());
        launch_activity = (String) in.readValue(String.class.getClassLoader());
        wtve_ids = (String) in.readValue(String.class.getClassLoader());
        appDescription = (String) in.readValue(String.class.getClassLoader());
        appButton = (String) in.readValue(String.class.getClassLoader());
        appLogo = (String) in.readValue(String.class.getClassLoader());
        appPoster = (String) in.readValue(String.class.getClassLoader());
        appCategoryName = (String) in.readValue(String.class.getClassLoader());
        app_price = (String) in.readValue(String.class.getClassLoader());
        app_price_interval = (String) in.readValue(String.class.getClassLoader());
        app_price_text = (String) in.readValue(String.class.getClassLoader());
        trailer = (String) in.readValue(String.class.getClassLoader());
        // writeToParcel always writes "true" or "false" in this slot, so the cast result is
        // non-null for parcels this class produced, and equalsIgnoreCase turns it back into the
        // flag.
        hospitality = ((String) in.readValue(String.class.getClassLoader())).equalsIgnoreCase("true");
    }

    public ApplicationAppModel() {
    }

    /**
     * Returns the first app in YFActivity.mAppList whose wtve_ids text holds channelID as one of
     * its IDs (split on commas, semicolons and spaces, as in MyApplication), or null when none
     * matches. An ID of "1" does not match an entry holding only "12", and an empty ID matches
     * nothing.
     */
    public static ApplicationAppModel getAppItem(String channelID) {

        // Scans in list order and returns on the first hit, so when two apps list the same ID the
        // earlier one wins.
        for (ApplicationAppModel applicationAppModel : YFActivity.mAppList) {
            // getWtve_ids goes through checkStringIsNull, so a missing wtve_ids value reaches
            // the match through that helper rather than as a raw null field.
            if (containsId(applicationAppModel.getWtve_ids(), channelID)) {
                return applicationAppModel;
            }
        }
        return null;
    }

    /**
     * Splits ids on runs of commas, semicolons and whitespace and compares whole tokens. For ids
     * "12, 1;7" the tokens are "12", "1" and "7", so id "1" matches and id "2" does not. id must
     * not be null, because isEmpty is called on it.
     */
    private static boolean containsId(String ids, String id) {
        // A leading separator, as in ",5", makes split return an empty first token. Returning
        // early for an empty id keeps that token from ever matching.
        if (id.isEmpty()) {
            return false;
        }
        for (String each : ids.split("[,;\\s]+")) {
            if (each.equals(id)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Parcel uses this to rebuild instances, including those stored in the apps list that
     * ApplicationDefaultModel writes.
     */
    public static final Creator<ApplicationAppModel> CREATOR = new Creator<ApplicationAppModel>() {
        @Override
        public ApplicationAppModel createFromParcel(Parcel in) {
            return new ApplicationAppModel(in);
        }

        @Override
        public ApplicationAppModel[] newArray(int size) {
            return new ApplicationAppModel[size];
        }
    };

    public String getAppId() {
        return MasterActivity.checkStringIsNull(appId);
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppCategory() {
        return MasterActivity.checkStringIsNull(appCategory);
    }

    public void setAppCategory(String appCategory) {
        this.appCategory = appCategory;
    }

    public String getAppName() {
        return MasterActivity.checkStringIsNull(appName);
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getPackage_name() {
        return MasterActivity.checkStringIsNull(package_name);
    }

    public void setPackage_name(String package_name) {
        this.package_name = package_name;
    }

    public String getLaunch_activity() {
        return MasterActivity.checkStringIsNull(launch_activity);
    }

    public void setLaunch_activity(String launch_activity) {
        this.launch_activity = launch_activity;
    }

    public String getWtve_ids() {
        return MasterActivity.checkStringIsNull(wtve_ids);
    }

    public void setWtve_ids(String wtve_ids) {
        this.wtve_ids = wtve_ids;
    }

    public String getAppDescription() {
        return MasterActivity.checkStringIsNull(appDescription);
    }

    public void setAppDescription(String appDescription) {
        this.appDescription = appDescription;
    }

    public String getAppButton() {
        return MasterActivity.checkStringIsNull(appButton);
    }

    public void setAppButton(String appButton) {
        this.appButton = appButton;
    }

    public String getAppLogo() {
        return MasterActivity.checkStringIsNull(appLogo);
    }

    public void setAppLogo(String appLogo) {
        this.appLogo = appLogo;
    }

    public String getAppPoster() {
        return MasterActivity.checkStringIsNull(appPoster);
    }

    public void setAppPoster(String appPoster) {
        this.appPoster = appPoster;
    }

    public String getAppCategoryName() {
        return MasterActivity.checkStringIsNull(appCategoryName);
    }

    public void setAppCategoryName(String appCategoryName) {
        this.appCategoryName = appCategoryName;
    }

    public String getApp_price_text() {
        return MasterActivity.checkStringIsNull(app_price_text);
    }

    public void setApp_price_text(String app_price_text) {
        this.app_price_text = app_price_text;
    }

    public String getApp_price_interval() {
        return MasterActivity.checkStringIsNull(app_price_interval);
    }

    public void setApp_price_interval(String app_price_interval) {
        this.app_price_interval = app_price_interval;
    }

    public String getApp_price() {
        return MasterActivity.checkStringIsNull(app_price);
    }

    public void setApp_price(String app_price) {
        this.app_price = app_price;
    }

    public String getTrailer() {
        return MasterActivity.checkStringIsNull(trailer);
    }

    public void setTrailer(String trailer) {
        this.trailer = trailer;
    }

    /**
     * Returns the raw flag without checkStringIsNull, and it is false when never set.
     */
    public boolean isHospitality() {
        return hospitality;
    }

    public void setHospitality(boolean hospitality) {
        this.hospitality = hospitality;
    }

    /**
     * Zero, since no file descriptors are written into the Parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int i) {
        dest.writeValue(appId);
        dest.writeValue(appCategory);
        dest.writeValue(appName);
        dest.writeValue(package_name);
        dest.writeValue(launch_activity);
        dest.writeValue(wtve_ids);
        dest.writeValue(appDescription);
        dest.writeValue(appButton);
        dest.writeValue(appLogo);
        dest.writeValue(appPoster);
        dest.writeValue(appCategoryName);
        dest.writeValue(app_price);
        dest.writeValue(app_price_interval);
        dest.writeValue(app_price_text);
        dest.writeValue(trailer);
        // Concatenating with the empty string stores the flag as "true" or "false", which the
        // Parcel constructor parses back.
        dest.writeValue("" + hospitality);
    }

    /**
     * Prints the raw fields rather than the getter results, so a null field appears as null.
     */
    @Override
    public String toString() {
        return "ApplicationAppModel{" +
                "appId='" + appId + '\'' +
                ", appCategory='" + appCategory + '\'' +
                ", hospitality='" + hospitality + '\'' +
                ", appName='" + appName + '\'' +
                ", package_name='" + package_name + '\'' +
                ", launch_activity='" + launch_activity + '\'' +
                ", wtve_ids='" + wtve_ids + '\'' +
                ", trailer='" + trailer + '\'' +
                ", appDescription='" + appDescription + '\'' +
                ", appButton='" + appButton + '\'' +
                ", appLogo='" + appLogo + '\'' +
                ", appPoster='" + appPoster + '\'' +
                ", appCategoryName='" + appCategoryName + '\'' +
                ", app_price='" + app_price + '\'' +
                ", app_price_interval='" + app_price_interval + '\'' +
                ", app_price_text='" + app_price_text + '\'' +
                '}';
    }
}
