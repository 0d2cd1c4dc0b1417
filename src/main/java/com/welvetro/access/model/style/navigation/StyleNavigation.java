/*
 * Describes one navigation entry (id, title, text margin, image, action, url, and background audio
 * and image). Gson fills it from JSON, it is passed between Android components as a Parcelable,
 * and ActionModel wraps it with an id and a selection flag. The first six getters route their
 * field through MasterActivity.checkStringIsNull, while the three background getters return the
 * stored value directly. The Parcel constructor and writeToParcel both walk the nine fields in
 * declaration order, which is the order any added field must follow.
 */
package com.welvetro.access.model.style.navigation;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.welvetro.access.activities.MasterActivity;

public class StyleNavigation implements Parcelable {


    @SerializedName("id")
    @Expose
    private String id;

    @SerializedName("title")
    @Expose
    private String title;

    @SerializedName("text-margin")
    @Expose
    private String textMargin;

    @SerializedName("img")
    @Expose
    private String img;

    @SerializedName("action")
    @Expose
    private String action;

    @SerializedName("url")
    @Expose
    private String url;

    @SerializedName("background_audio_uri")
    @Expose
    private String background_audio_uri;

    @SerializedName("background_audio_volume")
    @Expose
    private String background_audio_volume;

    @SerializedName("background_img")
    @Expose
    private String background_img;

    /**
     * Gson can create instances through this constructor, and missing keys leave fields null.
     */
    public StyleNavigation() {
    }

    /**
     * Returns the id after MasterActivity.checkStringIsNull rather than the raw field;
     * writeToParcel and toString still use the raw value.
     */
    public String getId() {
        return MasterActivity.checkStringIsNull(id);
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return MasterActivity.checkStringIsNull(title);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTextMargin() {
        return MasterActivity.checkStringIsNull(textMargin);
    }

    public void setTextMargin(String textMargin) {
        this.textMargin = textMargin;
    }

    public String getImg() {
        return MasterActivity.checkStringIsNull(img);
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getAction() {
        return MasterActivity.checkStringIsNull(action);
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getUrl() {
        return MasterActivity.checkStringIsNull(url);
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Reads the nine fields in the order writeToParcel writes them. Because all are Strings, an
     * out-of-order read swaps values silently instead of throwing.
     */
    protected StyleNavigation(Parcel in) {
        id = (String) in.readValue(String.class.getClassLoader());
        title = (String) in.readValue(String.class.getClassLoader());
        textMargin = (String) in.readValue(String.class.getClassLoader());
        img = (String) in.readValue(String.class.getClassLoader());
        action = (String) in.readValue(String.class.getClassLoader());
        url = (String) in.readValue(String.class.getClassLoader());
        background_audio_uri = (String) in.readValue(String.class.getClassLoader());
        background_audio_volume = (String) in.readValue(String.class.getClassLoader());
        background_img = (String) in.readValue(String.class.getClassLoader());
    }

    /**
     * writeValue tags each entry with its type, so null fields are written and read back as null;
     * flags is ignored.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(id);
        dest.writeValue(title);
        dest.writeValue(textMargin);
        dest.writeValue(img);
        dest.writeValue(action);
        dest.writeValue(url);
        dest.writeValue(background_audio_uri);
        dest.writeValue(background_audio_volume);
        dest.writeValue(background_img);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks this field up by name to recreate instances; newArray returns slots filled
     * with null.
     */
    public static final Creator<StyleNavigation> CREATOR = new Creator<StyleNavigation>() {
        @Override
        public StyleNavigation createFromParcel(Parcel in) {
            return new StyleNavigation(in);
        }

        @Override
        public StyleNavigation[] newArray(int size) {
            return new StyleNavigation[size];
        }
    };

    /**
     * Returns the raw field, without the checkStringIsNull step the earlier getters use, so an
     * absent key gives null.
     */
    public String getBackground_audio_uri() {
        return background_audio_uri;
    }

    public void setBackground_audio_uri(String background_audio_uri) {
        this.background_audio_uri = background_audio_uri;
    }

    public String getBackground_audio_volume() {
        return background_audio_volume;
    }

    public void setBackground_audio_volume(String background_audio_volume) {
        this.background_audio_volume = background_audio_volume;
    }

    public String getBackground_img() {
        return background_img;
    }

    public void setBackground_img(String background_img) {
        this.background_img = background_img;
    }

    /**
     * Builds the text from the raw fields rather than the getters, so an unset value prints as
     * 'null' inside quotes. Its field order differs from the parcel order.
     */
    @Override
    public String toString() {
        return "StyleNavigation{" +
                "id='" + id + '\'' +
                ", title='" + title + '\'' +
                ", textMargin='" + textMargin + '\'' +
                ", img='" + img + '\'' +
                ", background_audio_uri='" + background_audio_uri + '\'' +
                ", background_audio_volume='" + background_audio_volume + '\'' +
                ", background_img='" + background_img + '\'' +
                ", action='" + action + '\'' +
                ", url='" + url + '\'' +
                '}';
    }
}
