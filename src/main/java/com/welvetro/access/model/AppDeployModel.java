/*
 * Holds one deployment and upgrade-popup configuration record read through Gson. Each field is
 * bound to a snake_case JSON key by @SerializedName, and @Expose keeps the field included when
 * Gson is built to skip unannotated fields. Every String getter passes its field through
 * MasterActivity.checkStringIsNull before returning it. The two Integer fields come back untouched
 * and may be null. Setters store values as given, and every field is a String or Integer, so the
 * whole record can go through Java serialization.
 */
package com.welvetro.access.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.welvetro.access.activities.MasterActivity;

import java.io.Serializable;

public class AppDeployModel implements Serializable {
    @SerializedName("screen")
    @Expose
    private String screen;

    @SerializedName("dataset")
    @Expose
    private String dataset;

    @SerializedName("device_type")
    @Expose
    private String deviceType;

    /**
     * This is an Integer rather than an int, so a missing "status" key leaves it null instead of
     * 0.
     */
    @SerializedName("status")
    @Expose
    private Integer status;

    @SerializedName("optional_upgrade_version")
    @Expose
    private String optionalUpgradeVersion;

    @SerializedName("force_upgrade_version")
    @Expose
    private String forceUpgradeVersion;

    /**
     * This is also a nullable Integer: an absent key leaves null, and unboxing it to int would
     * then throw a NullPointerException.
     */
    @SerializedName("optional_upgrade_popup_repeat_days")
    @Expose
    private Integer optionalUpgradePopupRepeatDays;

    @SerializedName("force_upgrade_message")
    @Expose
    private String forceUpgradeMessage;

    @SerializedName("optional_upgrade_message")
    @Expose
    private String optionalUpgradeMessage;

    @SerializedName("force_upgrade_title")
    @Expose
    private String forceUpgradeTitle;

    @SerializedName("optional_upgrade_title")
    @Expose
    private String optionalUpgradeTitle;

    @SerializedName("button_text_optional_affirm")
    @Expose
    private String buttonTextOptionalAffirm;

    @SerializedName("button_text_optional_disaffirm")
    @Expose
    private String buttonTextOptionalDisaffirm;

    @SerializedName("button_text_force")
    @Expose
    private String buttonTextForce;

    /**
     * The three *_object fields are kept as plain strings, not parsed objects, so any structure
     * inside them is read by the caller.
     */
    @SerializedName("popup_logo_object")
    @Expose
    private String popupLogoObject;

    @SerializedName("popup_style_object")
    @Expose
    private String popupStyleObject;

    @SerializedName("button_style_object")
    @Expose
    private String buttonStyleObject;

    /**
     * Like every String getter here, this returns the field through
     * MasterActivity.checkStringIsNull instead of returning it raw, so callers see whatever that
     * helper gives for a null.
     */
    public String getScreen() {
        return MasterActivity.checkStringIsNull(screen);
    }

    /**
     * Setters assign directly with no checks, so a null stored here still passes through
     * checkStringIsNull on the next read.
     */
    public void setScreen(String screen) {
        this.screen = screen;
    }

    public String getDataset() {
        return MasterActivity.checkStringIsNull(dataset);
    }

    public void setDataset(String dataset) {
        this.dataset = dataset;
    }

    public String getDeviceType() {
        return MasterActivity.checkStringIsNull(deviceType);
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    /**
     * This returns the raw Integer with no null handling, unlike the String getters, so
     * auto-unboxing a missing status throws a NullPointerException.
     */
    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getOptionalUpgradeVersion() {
        return MasterActivity.checkStringIsNull(optionalUpgradeVersion);
    }

    public void setOptionalUpgradeVersion(String optionalUpgradeVersion) {
        this.optionalUpgradeVersion = optionalUpgradeVersion;
    }

    public String getForceUpgradeVersion() {
        return MasterActivity.checkStringIsNull(forceUpgradeVersion);
    }

    public void setForceUpgradeVersion(String forceUpgradeVersion) {
        this.forceUpgradeVersion = forceUpgradeVersion;
    }

    public Integer getOptionalUpgradePopupRepeatDays() {
        return optionalUpgradePopupRepeatDays;
    }

    public void setOptionalUpgradePopupRepeatDays(Integer optionalUpgradePopupRepeatDays) {
        this.optionalUpgradePopupRepeatDays = optionalUpgradePopupRepeatDays;
    }

    public String getForceUpgradeMessage() {
        return MasterActivity.checkStringIsNull(forceUpgradeMessage);
    }

    public void setForceUpgradeMessage(String forceUpgradeMessage) {
        this.forceUpgradeMessage = forceUpgradeMessage;
    }

    public String getOptionalUpgradeMessage() {
        return MasterActivity.checkStringIsNull(optionalUpgradeMessage);
    }

    public void setOptionalUpgradeMessage(String optionalUpgradeMessage) {
        this.optionalUpgradeMessage = optionalUpgradeMessage;
    }

    public String getForceUpgradeTitle() {
        return MasterActivity.checkStringIsNull(forceUpgradeTitle);
    }

    public void setForceUpgradeTitle(String forceUpgradeTitle) {
        this.forceUpgradeTitle = forceUpgradeTitle;
    }

    public String getOptionalUpgradeTitle() {
        return MasterActivity.checkStringIsNull(optionalUpgradeTitle);
    }

    public void setOptionalUpgradeTitle(String optionalUpgradeTitle) {
        this.optionalUpgradeTitle = optionalUpgradeTitle;
    }

    public String getButtonTextOptionalAffirm() {
        return MasterActivity.checkStringIsNull(buttonTextOptionalAffirm);
    }

    public void setButtonTextOptionalAffirm(String buttonTextOptionalAffirm) {
        this.buttonTextOptionalAffirm = buttonTextOptionalAffirm;
    }

    public String getButtonTextOptionalDisaffirm() {
        return MasterActivity.checkStringIsNull(buttonTextOptionalDisaffirm);
    }

    public void setButtonTextOptionalDisaffirm(String buttonTextOptionalDisaffirm) {
        this.buttonTextOptionalDisaffirm = buttonTextOptionalDisaffirm;
    }

    public String getButtonTextForce() {
        return MasterActivity.checkStringIsNull(buttonTextForce);
    }

    public void setButtonTextForce(String buttonTextForce) {
        this.buttonTextForce = buttonTextForce;
    }

    public String getPopupLogoObject() {
        return MasterActivity.checkStringIsNull(popupLogoObject);
    }

    public void setPopupLogoObject(String popupLogoObject) {
        this.popupLogoObject = popupLogoObject;
    }

    public String getPopupStyleObject() {
        return MasterActivity.checkStringIsNull(popupStyleObject);
    }

    public void setPopupStyleObject(String popupStyleObject) {
        this.popupStyleObject = popupStyleObject;
    }

    public String getButtonStyleObject() {
        return MasterActivity.checkStringIsNull(buttonStyleObject);
    }

    public void setButtonStyleObject(String buttonStyleObject) {
        this.buttonStyleObject = buttonStyleObject;
    }

    /**
     * This prints the raw fields, not the getter results, so an unset String shows as 'null' in
     * quotes and an unset Integer as null, which tells a missing key apart from what the getters
     * return.
     */
    @Override
    public String toString() {
        return "AppDeployModel{" +
                "screen='" + screen + '\'' +
                ", dataset='" + dataset + '\'' +
                ", deviceType='" + deviceType + '\'' +
                ", status=" + status +
                ", optionalUpgradeVersion='" + optionalUpgradeVersion + '\'' +
                ", forceUpgradeVersion='" + forceUpgradeVersion + '\'' +
                ", optionalUpgradePopupRepeatDays=" + optionalUpgradePopupRepeatDays +
                ", forceUpgradeMessage='" + forceUpgradeMessage + '\'' +
                ", optionalUpgradeMessage='" + optionalUpgradeMessage + '\'' +
                ", forceUpgradeTitle='" + forceUpgradeTitle + '\'' +
                ", optionalUpgradeTitle='" + optionalUpgradeTitle + '\'' +
                ", buttonTextOptionalAffirm='" + buttonTextOptionalAffirm + '\'' +
                ", buttonTextOptionalDisaffirm='" + buttonTextOptionalDisaffirm + '\'' +
                ", buttonTextForce='" + buttonTextForce + '\'' +
                ", popupLogoObject='" + popupLogoObject + '\'' +
                ", popupStyleObject='" + popupStyleObject + '\'' +
                ", buttonStyleObject='" + buttonStyleObject + '\'' +
                '}';
    }
}
