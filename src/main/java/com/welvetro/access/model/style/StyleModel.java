/*
 * Top-level style configuration that Gson maps from JSON. It holds screen identifiers, nested
 * per-screen style objects, a skin list, upgrade prompt texts and playback timeout values, and it
 * travels between Android components as a Parcelable. String getters pass their field through
 * MasterActivity.checkStringIsNull, nested-object getters return the stored reference directly,
 * and getDefault_skin substitutes 1 for 0. The Parcel constructor must read every field in the
 * same order, and with the same kind of call, that writeToParcel uses, because the Parcel data
 * carries no field names.
 */
package com.welvetro.access.model.style;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.welvetro.access.activities.MasterActivity;

import java.util.ArrayList;
import java.util.List;

import org.reactivestreams.Subscription;

public class StyleModel implements Parcelable {
	@Expose @SerializedName("screen") private String screen;
	@Expose @SerializedName("dataset") private String dataset;
	@Expose @SerializedName("franchise") private String franchise;
	/**
	 * Gson deserialises each nested section into its own Style class. A missing key leaves the
	 * field null.
	 */
	@Expose @SerializedName("globals") private StyleGlobal globals;
	@Expose @SerializedName("login") private StyleLogin login;
	@Expose @SerializedName("exit") private StyleExit exit;
	@Expose @SerializedName("search") private StyleSearch search;
	@Expose @SerializedName("welveTro") private StyleWelvetro welveTro;
	@Expose @SerializedName("liveTV") private StyleLiveTV liveTV;
	@Expose @SerializedName("apps") private StyleApps apps;
	@Expose @SerializedName("movieMoreInfo") private StyleMovieMoreInfo movieMoreInfo;
	@Expose @SerializedName("castMoreInfo") private StyleCastMoreInfo castMoreInfo;
	@Expose @SerializedName("reader") private StyleReader reader;
	@Expose @SerializedName("subscription") private StyleSubscription subscription;
	@Expose @SerializedName("fullscreen") private StyleFullscreen fullscreen;
	@Expose @SerializedName("programguide") private StyleProgramguide programguide;
	@Expose @SerializedName("settings") private StyleSettings settings;
	@Expose @SerializedName("video_player") private StyleVideoPlayer video_player;
	/**
	 * Gson builds this list from a JSON array. When the key is absent, the field stays null.
	 */
	@Expose @SerializedName("skins") private List<StyleSkin> skins;
	/**
	 * This is a primitive int, so an absent JSON key leaves it at 0, which getDefault_skin turns
	 * into 1.
	 */
	@Expose @SerializedName("default_skin") private int default_skin;
	@Expose @SerializedName("splash") private StyleSplash splash;
	@Expose @SerializedName("tutorials") private StyleTutorials tutorials;
	/**
	 * The upgrade and timeout values are kept as the strings received. Nothing in this class
	 * parses them into numbers or versions.
	 */
	@Expose @SerializedName("optional_upgrade_version") private String optionalUpgradeVersion;
	@Expose @SerializedName("optional_upgrade_message") private String optionalUpgradeMessage;
	@Expose @SerializedName("optional_upgrade_title") private String optionalUpgradeTitle;
	@Expose @SerializedName("optional_upgrade_popup_repeat_days") private String optionalUpgradePopupRepeatDays;
	@Expose @SerializedName("force_upgrade_version") private String forceUpgradeVersion;
	@Expose @SerializedName("force_upgrade_message") private String forceUpgradeMessage;
	@Expose @SerializedName("force_upgrade_title") private String forceUpgradeTitle;
	@Expose @SerializedName("playback_timeout") private String playback_timeout;
	@Expose @SerializedName("playback_timeout_reset") private String playback_timeout_reset;
	@Expose @SerializedName("ui_type") private String ui_type;

	/**
	 * Constructor
	 */

	public StyleModel() {
	}


	/**
	 * Like every String getter here, this returns the field through
	 * MasterActivity.checkStringIsNull, never the raw value.
	 */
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

	public String getFranchise() {
		return MasterActivity.checkStringIsNull(franchise);
	}

	public void setFranchise(String franchise) {
		this.franchise = franchise;
	}

	/**
	 * Unlike the String getters, the object getters do no substitution, so callers get null when
	 * the JSON omitted the section.
	 */
	public StyleGlobal getGlobals() {
		return globals;
	}

	public void setGlobals(StyleGlobal globals) {
		this.globals = globals;
	}

	public StyleLogin getLogin() {
		return login;
	}

	public void setLogin(StyleLogin login) {
		this.login = login;
	}

	public StyleExit getExit() {
		return exit;
	}

	public void setExit(StyleExit exit) {
		this.exit = exit;
	}

	public StyleSearch getSearch() {
		return search;
	}

	public void setSearch(StyleSearch search) {
		this.search = search;
	}

	public StyleWelvetro getWelveTro() {
		return welveTro;
	}

	public void setWelveTro(StyleWelvetro welveTro) {
		this.welveTro = welveTro;
	}

	public StyleLiveTV getLiveTV() {
		return liveTV;
	}

	public void setLiveTV(StyleLiveTV liveTV) {
		this.liveTV = liveTV;
	}

	public StyleApps getApps() {
		return apps;
	}

	public void setApps(StyleApps apps) {
		this.apps = apps;
	}

	public StyleMovieMoreInfo getMovieMoreInfo() {
		return movieMoreInfo;
	}

	public void setMovieMoreInfo(StyleMovieMoreInfo movieMoreInfo) {
		this.movieMoreInfo = movieMoreInfo;
	}

	public StyleCastMoreInfo getCastMoreInfo() {
		return castMoreInfo;
	}

	public void setCastMoreInfo(StyleCastMoreInfo castMoreInfo) {
		this.castMoreInfo = castMoreInfo;
	}

	public StyleReader getReader() {
		return reader;
	}

	public void setReader(StyleReader reader) {
		this.reader = reader;
	}

	public StyleSubscription getSubscription() {
		return subscription;
	}

	public void setSubscription(StyleSubscription subscription) {
		this.subscription = subscription;
	}

	public StyleFullscreen getFullscreen() {
		return fullscreen;
	}

	public void setFullscreen(StyleFullscreen fullscreen) {
		this.fullscreen = fullscreen;
	}

	public StyleProgramguide getProgramguide() {
		return programguide;
	}

	public void setProgramguide(StyleProgramguide programguide) {
		this.programguide = programguide;
	}

	public StyleSettings getSettings() {
		return settings;
	}

	public void setSettings(StyleSettings settings) {
		this.settings = settings;
	}

	public StyleVideoPlayer getVideo_player() {
		return video_player;
	}

	public void setVideo_player(StyleVideoPlayer video_player) {
		this.video_player = video_player;
	}

	/**
	 * Returns the stored list reference itself, so changes the caller makes to it also change this
	 * model.
	 */
	public List<StyleSkin> getSkins() {
		return skins;
	}

	public void setSkins(List<StyleSkin> skins) {
		this.skins = skins;
	}

	public int getDefault_skin() {
		// Treats 0 as unset. An absent or zero default_skin yields 1, while any other value, for
		// example 3 or -2, is returned as is.
		return default_skin == 0 ? 1 : default_skin;
	}

	public void setDefault_skin(int default_skin) {
		this.default_skin = default_skin;
	}

	public StyleSplash getSplash() {
		return splash;
	}

	public void setSplash(StyleSplash splash) {
		this.splash = splash;
	}

	public StyleTutorials getTutorials() {
		return tutorials;
	}

	public void setTutorials(StyleTutorials tutorials) {
		this.tutorials = tutorials;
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

	public String getOptionalUpgradePopupRepeatDays() {
		return MasterActivity.checkStringIsNull(optionalUpgradePopupRepeatDays);
	}

	public void setOptionalUpgradePopupRepeatDays(String optionalUpgradePopupRepeatDays) {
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

	public String getPlayback_timeout() {
		return MasterActivity.checkStringIsNull(playback_timeout);
	}

	public void setPlayback_timeout(String playback_timeout) {
		this.playback_timeout = playback_timeout;
	}

	public String getPlayback_timeout_reset() {
		return MasterActivity.checkStringIsNull(playback_timeout_reset);
	}

	public void setPlayback_timeout_reset(String playback_timeout_reset) {
		this.playback_timeout_reset = playback_timeout_reset;
	}

	/**
	 * ui_type has no setter. Only Gson or the Parcel constructor fills it.
	 */
	public String getUi_type() {
		return MasterActivity.checkStringIsNull(ui_type);
	}

	// Parcelable
	protected StyleModel(Parcel in) {
		// Reads in writeToParcel's order. If the order drifts between two String fields, their
		// values silently swap. If it drifts across types, the cast throws ClassCastException.
		screen = (String) in.readValue(String.class.getClassLoader());
		dataset = (String) in.readValue(String.class.getClassLoader());
		franchise = (String) in.readValue(String.class.getClassLoader());
		// For a Parcelable value, readValue reads the stored class name and uses the given class
		// loader to find that class's CREATOR.
		globals = (StyleGlobal) in.readValue(StyleGlobal.class.getClassLoader());
		login = (StyleLogin) in.readValue(StyleLogin.class.getClassLoader());
		exit = (StyleExit) in.readValue(StyleExit.class.getClassLoader());
		search = (StyleSearch) in.readValue(StyleSearch.class.getClassLoader());
		welveTro = (StyleWelvetro) in.readValue(StyleWelvetro.class.getClassLoader());
		liveTV = (StyleLiveTV) in.readValue(StyleLiveTV.class.getClassLoader());
		apps = (StyleApps) in.readValue(StyleApps.class.getClassLoader());
		movieMoreInfo = (StyleMovieMoreInfo) in.readValue(StyleMovieMoreInfo.class.getClassLoader());
		castMoreInfo = (StyleCastMoreInfo) in.readValue(StyleCastMoreInfo.class.getClassLoader());
		reader = (StyleReader) in.readValue(StyleReader.class.getClassLoader());
		subscription = (StyleSubscription) in.readValue(Subscription.class.getClassLoader());
		fullscreen = (StyleFullscreen) in.readValue(StyleFullscreen.class.getClassLoader());
		programguide = (StyleProgramguide) in.readValue(StyleProgramguide.class.getClassLoader());
		settings = (StyleSettings) in.readValue(StyleSettings.class.getClassLoader());
		video_player = (StyleVideoPlayer) in.readValue(StyleVideoPlayer.class.getClassLoader());
		// readList fills an existing list, so it has to be created first
		skins = new ArrayList<>();
		// readList appends the stored elements into skins. A null list written by writeList has a
		// negative count, so it comes back here as an empty list, not null.
		in.readList(skins, StyleSkin.class.getClassLoader());
		// writeValue boxed the int into an Integer, so it is read back and unboxed here. A stored
		// 0 stays 0 and becomes 1 only in the getter.
		default_skin = (Integer) in.readValue(Integer.class.getClassLoader());
		splash = (StyleSplash) in.readValue(StyleSplash.class.getClassLoader());
		tutorials = (StyleTutorials) in.readValue(StyleSplash.class.getClassLoader());
		optionalUpgradeVersion = (String) in.readValue(String.class.getClassLoader());
		optionalUpgradeMessage= (String) in.readValue(String.class.getClassLoader());
		optionalUpgradeTitle = (String) in.readValue(String.class.getClassLoader());
		optionalUpgradePopupRepeatDays = (String) in.readValue(String.class.getClassLoader());
		forceUpgradeVersion = (String) in.readValue(String.class.getClassLoader());
		forceUpgradeMessage = (String) in.readValue(String.class.getClassLoader());
		forceUpgradeTitle = (String) in.readValue(String.class.getClassLoader());
		playback_timeout = (String) in.readValue(String.class.getClassLoader());
		playback_timeout_reset = (String) in.readValue(String.class.getClassLoader());
		ui_type = (String) in.readValue(String.class.getClassLoader());
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeValue(screen);
		dest.writeValue(dataset);
		dest.writeValue(franchise);
		// Each nested object goes through writeValue. It writes the class name and contents when
		// the object is Parcelable, and it throws for types that Parcel cannot write.
		dest.writeValue(globals);
		dest.writeValue(login);
		dest.writeValue(exit);
		dest.writeValue(search);
		dest.writeValue(welveTro);
		dest.writeValue(liveTV);
		dest.writeValue(apps);
		dest.writeValue(movieMoreInfo);
		dest.writeValue(castMoreInfo);
		dest.writeValue(reader);
		dest.writeValue(subscription);
		dest.writeValue(fullscreen);
		dest.writeValue(programguide);
		dest.writeValue(settings);
		dest.writeValue(video_player);
		// skins uses writeList rather than writeValue, so the constructor must call readList at
		// the matching position.
		dest.writeList(skins);
		// The raw field is written, not getDefault_skin(), so a 0 stays 0 after a round trip.
		dest.writeValue(default_skin);
		dest.writeValue(splash);
		dest.writeValue(tutorials);
		dest.writeValue(optionalUpgradeVersion);
		dest.writeValue(optionalUpgradeMessage);
		dest.writeValue(optionalUpgradeTitle);
		dest.writeValue(optionalUpgradePopupRepeatDays);
		dest.writeValue(forceUpgradeVersion);
		dest.writeValue(forceUpgradeMessage);
		dest.writeValue(forceUpgradeTitle);
		dest.writeValue(playback_timeout);
		dest.writeValue(playback_timeout_reset);
		// ui_type is written last and read last. New fields must be appended at matching positions
		// in both methods.
		dest.writeValue(ui_type);
	}

	@Override
	public int describeContents() {
		// Zero means the parcel holds no file descriptors.
		return 0;
	}

	/**
	 * Android looks up this public static CREATOR field to rebuild a StyleModel from a Parcel, for
	 * example when the model is read from an Intent extra.
	 */
	public static final Parcelable.Creator<StyleModel> CREATOR = new Parcelable.Creator<StyleModel>() {
		@Override
		public StyleModel createFromParcel(Parcel in) {
			return new StyleModel(in);
		}

		@Override
		public StyleModel[] newArray(int size) {
			// Returns an array of nulls of the requested size, which Parcel needs for typed
			// arrays.
			return new StyleModel[size];
		}
	};
}
