/*
 * Holds hospitality navigation settings (titles, images, logos, audio, timers, and navigation-bar
 * and header colours) as Strings that Gson fills from the JSON keys named in @SerializedName. It
 * is Serializable rather than Parcelable, so it travels through standard Java serialization under
 * a fixed serialVersionUID. Values are never parsed here; numbers such as volume or timeouts
 * remain text for the caller to convert. Six navigation-bar and header getters pass their value
 * through MasterActivity.checkStringIsNull. The rest, including getHeader_color, return the field
 * as stored.
 */
package com.welvetro.access.model.style.navigation;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.welvetro.access.activities.MasterActivity;

import java.io.Serializable;

public class StyleHospitalityNavigation implements Serializable {

    /**
     * Java serialization compares this number with the one in the stream. Changing it makes
     * previously serialized instances fail to deserialize with an InvalidClassException.
     */
    private static final long serialVersionUID = 766347930496143152L;

    @SerializedName("id")
    @Expose
    private String id;

    @SerializedName("title")
    @Expose
    private String title;

    /**
     * Gson matches the hyphenated key literally.
     */
    @SerializedName("text-margin")
    @Expose
    private String textMargin;

    @SerializedName("background_audio_uri")
    @Expose
    private String backgroundAudioUri;

    /**
     * Stored as text; nothing here checks that it is numeric or within any range.
     */
    @SerializedName("background_audio_volume")
    @Expose
    private String backgroundAudioVolume;

    @SerializedName("background_img")
    @Expose
    private String backgroundImg;

    @SerializedName("action")
    @Expose
    private String action;

    @SerializedName("img")
    @Expose
    private String img;

    /**
     * Logo fields hold whatever String the JSON supplies; nothing in this class resolves them to
     * images.
     */
    @SerializedName("top_left_logo")
    @Expose
    private String top_left_logo;

    @SerializedName("powered_by_logo")
    @Expose
    private String powered_by_logo;

    @SerializedName("nav_logo_expand")
    @Expose
    private String nav_logo_expand;

    @SerializedName("nav_logo_contract")
    @Expose
    private String nav_logo_contract;

    /**
     * Backs two accessor pairs, getInactivityTimeout/setInactivityTimeout and
     * getInactivity_timeout/setInactivity_timeout, so a write through either pair is visible
     * through both.
     */
    @SerializedName("inactivity_timeout")
    @Expose
    private String inactivityTimeout;

    @SerializedName("image_timer")
    @Expose
    private String image_timer;

    @SerializedName("background_audio_default")
    @Expose
    private String background_audio_default;

    @SerializedName("navigation_bar_background")
    @Expose
    private String navigation_bar_background;

    @SerializedName("navigation_bar_color")
    @Expose
    private String navigation_bar_color;

    @SerializedName("navigation_bar_focus_color")
    @Expose
    private String navigation_bar_focus_color;

    @SerializedName("header_background")
    @Expose
    private String header_background;

    @SerializedName("header_color")
    @Expose
    private String header_color;

    @SerializedName("header_focus_color")
    @Expose
    private String header_focus_color;

    @SerializedName("header_text_banner")
    @Expose
    private String header_text_banner;


    /**
     * No constructor is declared, so Gson and callers use the implicit no-argument one, and absent
     * keys leave fields null.
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTextMargin() {
        return textMargin;
    }

    public void setTextMargin(String textMargin) {
        this.textMargin = textMargin;
    }

    public String getBackgroundAudioUri() {
        return backgroundAudioUri;
    }

    public void setBackgroundAudioUri(String backgroundAudioUri) {
        this.backgroundAudioUri = backgroundAudioUri;
    }

    /**
     * Reads the same field as getInactivity_timeout further down, so the two always return
     * identical values.
     */
    public String getInactivityTimeout() {
        return inactivityTimeout;
    }

    public void setInactivityTimeout(String inactivityTimeout) {
        this.inactivityTimeout = inactivityTimeout;
    }

    public String getBackgroundAudioVolume() {
        return backgroundAudioVolume;
    }

    public void setBackgroundAudioVolume(String backgroundAudioVolume) {
        this.backgroundAudioVolume = backgroundAudioVolume;
    }

    public String getBackgroundImg() {
        return backgroundImg;
    }

    public void setBackgroundImg(String backgroundImg) {
        this.backgroundImg = backgroundImg;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getTop_left_logo() {
        return top_left_logo;
    }

    public void setTop_left_logo(String top_left_logo) {
        this.top_left_logo = top_left_logo;
    }

    public String getPowered_by_logo() {
        return powered_by_logo;
    }

    public void setPowered_by_logo(String powered_by_logo) {
        this.powered_by_logo = powered_by_logo;
    }

    public String getNav_logo_expand() {
        return nav_logo_expand;
    }

    public void setNav_logo_expand(String nav_logo_expand) {
        this.nav_logo_expand = nav_logo_expand;
    }

    public String getNav_logo_contract() {
        return nav_logo_contract;
    }

    public void setNav_logo_contract(String nav_logo_contract) {
        this.nav_logo_contract = nav_logo_contract;
    }

    /**
     * Alias of getInactivityTimeout, reading and writing the same inactivityTimeout field.
     */
    public String getInactivity_timeout() {
        return inactivityTimeout;
    }

    public void setInactivity_timeout(String inactivity_timeout) {
        this.inactivityTimeout = inactivity_timeout;
    }

    /**
     * Returned as the raw String; converting it to a duration is left to the caller.
     */
    public String getImage_timer() {
        return image_timer;
    }

    public void setImage_timer(String image_timer) {
        this.image_timer = image_timer;
    }

    public String getBackground_audio_default() {
        return background_audio_default;
    }

    public void setBackground_audio_default(String background_audio_default) {
        this.background_audio_default = background_audio_default;
    }

    /**
     * Passes the stored value through MasterActivity.checkStringIsNull instead of returning it
     * directly, as the other navigation-bar and header getters do, apart from getHeader_color.
     */
    public String getNavigation_bar_color() {
        return MasterActivity.checkStringIsNull(navigation_bar_color);
    }

    public void setNavigation_bar_color(String navigation_bar_color) {
        this.navigation_bar_color = navigation_bar_color;
    }

    public String getNavigation_bar_background() {
        return MasterActivity.checkStringIsNull(navigation_bar_background);
    }

    public void setNavigation_bar_background(String navigation_bar_background) {
        this.navigation_bar_background = navigation_bar_background;
    }

    public String getNavigation_bar_focus_color() {
        return MasterActivity.checkStringIsNull(navigation_bar_focus_color);
    }

    public void setNavigation_bar_focus_color(String navigation_bar_focus_color) {
        this.navigation_bar_focus_color = navigation_bar_focus_color;
    }

    public String getHeader_background() {
        return MasterActivity.checkStringIsNull(header_background);
    }

    public void setHeader_background(String header_background) {
        this.header_background = header_background;
    }

    /**
     * Returns the field as stored, without the checkStringIsNull step the other header getters
     * apply, so a missing key yields null here.
     */
    public String getHeader_color() {
        return header_color;
    }

    public void setHeader_color(String header_color) {
        this.header_color = header_color;
    }

    public String getHeader_focus_color() {
        return MasterActivity.checkStringIsNull(header_focus_color);
    }

    public void setHeader_focus_color(String header_focus_color) {
        this.header_focus_color = header_focus_color;
    }

    public String getHeader_text_banner() {
        return MasterActivity.checkStringIsNull(header_text_banner);
    }

    public void setHeader_text_banner(String header_text_banner) {
        this.header_text_banner = header_text_banner;
    }
}
