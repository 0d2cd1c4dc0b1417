package com.welvetro.access.model.style;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.welvetro.access.activities.MasterActivity;

/**
 * Contains the expose model for the style programguide section.
 */
public class StyleProgramguide implements Parcelable
{

    /**
     * These keys are bound by Gson through SerializedName. An absent key leaves the field null
     * until a getter filters it through MasterActivity.checkStringIsNull.
     */
    @SerializedName("timebar_background")
    @Expose
    private String timebarBackground;
    @SerializedName("timebar_text-color")
    @Expose
    private String timebarTextColor;
    @SerializedName("timebar_font-size-small")
    @Expose
    private String timebarFontSizeSmall;
    @SerializedName("timebar_font-size-large")
    @Expose
    private String timebarFontSizeLarge;
    @SerializedName("timebar_font-family")
    @Expose
    private String timebarFontFamily;
    @SerializedName("timebar_divider")
    @Expose
    private String timebarDivider;
    @SerializedName("channel_background")
    @Expose
    private String channelBackground;
    @SerializedName("channel_text-color")
    @Expose
    private String channelTextColor;
    @SerializedName("channel_font-size-small")
    @Expose
    private String channelFontSizeSmall;
    @SerializedName("channel_font-size-large")
    @Expose
    private String channelFontSizeLarge;
    @SerializedName("channel_font-family")
    @Expose
    private String channelFontFamily;
    @SerializedName("channel_divider")
    @Expose
    private String channelDivider;
    @SerializedName("event_normal_background")
    @Expose
    private String eventNormalBackground;
    @SerializedName("event_normal_border")
    @Expose
    private String eventNormalBorder;
    @SerializedName("event_focus_background")
    @Expose
    private String eventFocusBackground;
    @SerializedName("event_focus_border")
    @Expose
    private String eventFocusBorder;
    @SerializedName("event_text-color")
    @Expose
    private String eventTextColor;
    @SerializedName("event_font-size-small")
    @Expose
    private String eventFontSizeSmall;
    @SerializedName("event_font-size-large")
    @Expose
    private String eventFontSizeLarge;
    /**
     * The key uses an underscore, "event_font_family", while the other family keys in this class
     * use "font-family". The field binds only to this exact spelling.
     */
    @SerializedName("event_font_family")
    @Expose
    private String eventFontFamily;
    @SerializedName("wtve_background")
    @Expose
    private String wtveBackground;

    /**
     * Return an object which can generate instances of your Parcelable class from a Parcel.
     */
    public static final Creator<StyleProgramguide> CREATOR = new Creator<StyleProgramguide>() {
        @Override
        public StyleProgramguide createFromParcel(Parcel in) {
            return new StyleProgramguide(in);
        }

        @Override
        public StyleProgramguide[] newArray(int size) {
            return new StyleProgramguide[size];
        }
    };

    /**
     * Constructor
     *
     * @param in the in
     */
    protected StyleProgramguide(Parcel in)
    {
        // This class uses readString and writeString, unlike the other style classes, which use
        // readValue and writeValue. Both sides must keep the same method and the same field order,
        // because a Parcel holds no names, only values in order.
        this.timebarBackground = in.readString();
        this.timebarTextColor = in.readString();
        this.timebarFontSizeSmall = in.readString();
        this.timebarFontSizeLarge = in.readString();
        this.timebarFontFamily = in.readString();
        this.timebarDivider = in.readString();
        this.channelBackground = in.readString();
        this.channelTextColor = in.readString();
        this.channelFontSizeSmall = in.readString();
        this.channelFontSizeLarge = in.readString();
        this.channelFontFamily = in.readString();
        this.channelDivider = in.readString();
        this.eventNormalBackground = in.readString();
        this.eventNormalBorder = in.readString();
        this.eventFocusBackground = in.readString();
        this.eventFocusBorder = in.readString();
        this.eventTextColor = in.readString();
        this.eventFontSizeSmall = in.readString();
        this.eventFontSizeLarge = in.readString();
        this.eventFontFamily = in.readString();
        this.wtveBackground = in.readString();
    }

    /**
     * Flatten this object in to a Parcel.
     *
     * @param dest  The Parcel in which the object should be written.
     * @param flags Additional flags about how the object should be written.
     *              May be 0 or {@link #PARCELABLE_WRITE_RETURN_VALUE}.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match the Parcel constructor exactly, one writeString per field, all
        // 21 in declaration order. Inserting a field in one list and not the other shifts every
        // later field.
        dest.writeString(this.timebarBackground);
        dest.writeString(this.timebarTextColor);
        dest.writeString(this.timebarFontSizeSmall);
        dest.writeString(this.timebarFontSizeLarge);
        dest.writeString(this.timebarFontFamily);
        dest.writeString(this.timebarDivider);
        dest.writeString(this.channelBackground);
        dest.writeString(this.channelTextColor);
        dest.writeString(this.channelFontSizeSmall);
        dest.writeString(this.channelFontSizeLarge);
        dest.writeString(this.channelFontFamily);
        dest.writeString(this.channelDivider);
        dest.writeString(this.eventNormalBackground);
        dest.writeString(this.eventNormalBorder);
        dest.writeString(this.eventFocusBackground);
        dest.writeString(this.eventFocusBorder);
        dest.writeString(this.eventTextColor);
        dest.writeString(this.eventFontSizeSmall);
        dest.writeString(this.eventFontSizeLarge);
        dest.writeString(this.eventFontFamily);
        dest.writeString(this.wtveBackground);
    }

    /**
     * Describe the kinds of special objects contained in this Parcelable's
     * marshaled representation.
     *
     * @return a bitmask indicating the set of special object types marshalled
     * by the Parcelable.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Gets timebar background.
     *
     * @return the timebar background
     */
    public String getTimebarBackground()
    {
        // The getter returns the value after MasterActivity.checkStringIsNull, while the field and
        // the parcel keep the raw value, which may be null.
        return MasterActivity.checkStringIsNull(timebarBackground);
    }

    /**
     * Sets timebar background.
     *
     * @param timebarBackground the timebar background
     */
    public void setTimebarBackground(String timebarBackground)
    {
        this.timebarBackground = timebarBackground;
    }

    /**
     * Gets timebar text color.
     *
     * @return the timebar text color
     */
    public String getTimebarTextColor()
    {
        return MasterActivity.checkStringIsNull(timebarTextColor);
    }

    /**
     * Sets timebar text color.
     *
     * @param timebarTextColor the timebar text color
     */
    public void setTimebarTextColor(String timebarTextColor)
    {
        this.timebarTextColor = timebarTextColor;
    }

    /**
     * Gets timebar font size small.
     *
     * @return the timebar font size small
     */
    public String getTimebarFontSizeSmall()
    {
        return MasterActivity.checkStringIsNull(timebarFontSizeSmall);
    }

    /**
     * Sets timebar font size small.
     *
     * @param timebarFontSizeSmall the timebar font size small
     */
    public void setTimebarFontSizeSmall(String timebarFontSizeSmall)
    {
        this.timebarFontSizeSmall = timebarFontSizeSmall;
    }

    /**
     * Gets timebar font size large.
     *
     * @return the timebar font size large
     */
    public String getTimebarFontSizeLarge()
    {
        return MasterActivity.checkStringIsNull(timebarFontSizeLarge);
    }

    /**
     * Sets timebar font size large.
     *
     * @param timebarFontSizeLarge the timebar font size large
     */
    public void setTimebarFontSizeLarge(String timebarFontSizeLarge)
    {
        this.timebarFontSizeLarge = timebarFontSizeLarge;
    }

    /**
     * Gets timebar font family.
     *
     * @return the timebar font family
     */
    public String getTimebarFontFamily()
    {
        return MasterActivity.checkStringIsNull(timebarFontFamily);
    }

    /**
     * Sets timebar font family.
     *
     * @param timebarFontFamily the timebar font family
     */
    public void setTimebarFontFamily(String timebarFontFamily)
    {
        this.timebarFontFamily = timebarFontFamily;
    }

    /**
     * Gets timebar divider.
     *
     * @return the timebar divider
     */
    public String getTimebarDivider()
    {
        return MasterActivity.checkStringIsNull(timebarDivider);
    }

    /**
     * Sets timebar divider.
     *
     * @param timebarDivider the timebar divider
     */
    public void setTimebarDivider(String timebarDivider)
    {
        this.timebarDivider = timebarDivider;
    }

    /**
     * Gets channel background.
     *
     * @return the channel background
     */
    public String getChannelBackground()
    {
        return MasterActivity.checkStringIsNull(channelBackground);
    }

    /**
     * Sets channel background.
     *
     * @param channelBackground the channel background
     */
    public void setChannelBackground(String channelBackground)
    {
        this.channelBackground = channelBackground;
    }

    /**
     * Gets channel text color.
     *
     * @return the channel text color
     */
    public String getChannelTextColor()
    {
        return MasterActivity.checkStringIsNull(channelTextColor);
    }

    /**
     * Sets channel text color.
     *
     * @param channelTextColor the channel text color
     */
    public void setChannelTextColor(String channelTextColor)
    {
        this.channelTextColor = channelTextColor;
    }

    /**
     * Gets channel font size small.
     *
     * @return the channel font size small
     */
    public String getChannelFontSizeSmall()
    {
        return MasterActivity.checkStringIsNull(channelFontSizeSmall);
    }

    /**
     * Sets channel font size small.
     *
     * @param channelFontSizeSmall the channel font size small
     */
    public void setChannelFontSizeSmall(String channelFontSizeSmall)
    {
        this.channelFontSizeSmall = channelFontSizeSmall;
    }

    /**
     * Gets channel font size large.
     *
     * @return the channel font size large
     */
    public String getChannelFontSizeLarge()
    {
        return MasterActivity.checkStringIsNull(channelFontSizeLarge);
    }

    /**
     * Sets channel font size large.
     *
     * @param channelFontSizeLarge the channel font size large
     */
    public void setChannelFontSizeLarge(String channelFontSizeLarge)
    {
        this.channelFontSizeLarge = channelFontSizeLarge;
    }

    /**
     * Gets channel font family.
     *
     * @return the channel font family
     */
    public String getChannelFontFamily()
    {
        return MasterActivity.checkStringIsNull(channelFontFamily);
    }

    /**
     * Sets channel font family.
     *
     * @param channelFontFamily the channel font family
     */
    public void setChannelFontFamily(String channelFontFamily)
    {
        this.channelFontFamily = channelFontFamily;
    }

    /**
     * Gets channel divider.
     *
     * @return the channel divider
     */
    public String getChannelDivider()
    {
        return MasterActivity.checkStringIsNull(channelDivider);
    }

    /**
     * Sets channel divider.
     *
     * @param channelDivider the channel divider
     */
    public void setChannelDivider(String channelDivider)
    {
        this.channelDivider = channelDivider;
    }

    /**
     * Gets event normal background.
     *
     * @return the event normal background
     */
    public String getEventNormalBackground()
    {
        return MasterActivity.checkStringIsNull(eventNormalBackground);
    }

    /**
     * Sets event normal background.
     *
     * @param eventNormalBackground the event normal background
     */
    public void setEventNormalBackground(String eventNormalBackground)
    {
        this.eventNormalBackground = eventNormalBackground;
    }

    /**
     * Gets event normal border.
     *
     * @return the event normal border
     */
    public String getEventNormalBorder()
    {
        return MasterActivity.checkStringIsNull(eventNormalBorder);
    }

    /**
     * Sets event normal border.
     *
     * @param eventNormalBorder the event normal border
     */
    public void setEventNormalBorder(String eventNormalBorder)
    {
        this.eventNormalBorder = eventNormalBorder;
    }

    /**
     * Gets event focus background.
     *
     * @return the event focus background
     */
    public String getEventFocusBackground()
    {
        return MasterActivity.checkStringIsNull(eventFocusBackground);
    }

    /**
     * Sets event focus background.
     *
     * @param eventFocusBackground the event focus background
     */
    public void setEventFocusBackground(String eventFocusBackground)
    {
        this.eventFocusBackground = eventFocusBackground;
    }

    /**
     * Gets event focus border.
     *
     * @return the event focus border
     */
    public String getEventFocusBorder()
    {
        return MasterActivity.checkStringIsNull(eventFocusBorder);
    }

    /**
     * Sets event focus border.
     *
     * @param eventFocusBorder the event focus border
     */
    public void setEventFocusBorder(String eventFocusBorder)
    {
        this.eventFocusBorder = eventFocusBorder;
    }

    /**
     * Gets event text color.
     *
     * @return the event text color
     */
    public String getEventTextColor()
    {
        return MasterActivity.checkStringIsNull(eventTextColor);
    }

    /**
     * Sets event text color.
     *
     * @param eventTextColor the event text color
     */
    public void setEventTextColor(String eventTextColor)
    {
        this.eventTextColor = eventTextColor;
    }

    /**
     * Gets event font size small.
     *
     * @return the event font size small
     */
    public String getEventFontSizeSmall()
    {
        return MasterActivity.checkStringIsNull(eventFontSizeSmall);
    }

    /**
     * Sets event font size small.
     *
     * @param eventFontSizeSmall the event font size small
     */
    public void setEventFontSizeSmall(String eventFontSizeSmall)
    {
        this.eventFontSizeSmall = eventFontSizeSmall;
    }

    /**
     * Gets event font size large.
     *
     * @return the event font size large
     */
    public String getEventFontSizeLarge()
    {
        return MasterActivity.checkStringIsNull(eventFontSizeLarge);
    }

    /**
     * Sets event font size large.
     *
     * @param eventFontSizeLarge the event font size large
     */
    public void setEventFontSizeLarge(String eventFontSizeLarge)
    {
        this.eventFontSizeLarge = eventFontSizeLarge;
    }

    /**
     * Gets event font family.
     *
     * @return the event font family
     */
    public String getEventFontFamily()
    {
        return MasterActivity.checkStringIsNull(eventFontFamily);
    }

    /**
     * Sets event font family.
     *
     * @param eventFontFamily the event font family
     */
    public void setEventFontFamily(String eventFontFamily)
    {
        this.eventFontFamily = eventFontFamily;
    }

    /**
     * Gets wtve background.
     *
     * @return the wtve background
     */
    public String getWtveBackground()
    {
        return MasterActivity.checkStringIsNull(wtveBackground);
    }

    /**
     * Sets wtve background.
     *
     * @param wtveBackground the wtve background
     */
    public void setWtveBackground(String wtveBackground)
    {
        this.wtveBackground = wtveBackground;
    }

}
