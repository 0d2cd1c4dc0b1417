/*
 * Holds one programme-guide event as mapped from JSON and derives a stored form from it.
 * toEventMaster parses the id into EventId and turns the programstart and programend strings into
 * epoch milliseconds. It then recomputes duration in minutes and flattens the credits list to a
 * JSON array string and the category list to a comma-joined string. getEventCredits and
 * getEventCategory read those flattened strings back, so they return empty lists until
 * toEventMaster or the two string setters have run. getStart and getEnd parse with DATE_FORMAT in
 * the device's default time zone, while toUtcMillis parses a different pattern as UTC.
 */
package com.welvetro.access.model.epg;

import android.annotation.SuppressLint;

import com.google.gson.annotations.SerializedName;
import com.welvetro.access.comman.ExceptionHandler;
import com.welvetro.access.comman.Logger;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

import static com.welvetro.access.activities.MasterActivity.checkStringIsNull;

public class ChannelEvent implements Serializable {

    /**
     * Pattern for programstart and programend: month/day/year, then 24-hour time. convertTime
     * parses with it, and toString uses it to print eventStart and eventEnd.
     */
    public static final String DATE_FORMAT = "MM/dd/yyyy HH:mm:ss";
    public int channelId;
    public int channelNumber;
    /**
     * channelIndex and programIndex are public positions that default to 0; within this class only
     * toString reads them.
     */
    public int channelIndex = 0;
    public int programIndex = 0;
    @SerializedName("id")
    private String id;
    @SerializedName("title")
    private String title;
    @SerializedName("description")
    private String description;
    @SerializedName("shortname")
    private String shortname;
    @SerializedName("scheduled")
    private Boolean scheduled;
    @SerializedName("programstart")
    private String programstart;
    @SerializedName("programend")
    private String programend;
    @SerializedName("duration")
    private Integer duration;
    @SerializedName("poster")
    private String poster;
    @SerializedName("event_category")
    private List<String> eventCategory = null;
    @SerializedName("event_rating")
    private String eventRating;
    @SerializedName("event_credits")
    private List<ChannelEventCredit> eventCredits = null;
    @SerializedName("year")
    private String year = "";
    private int EventId;
    private long eventStart;
    private long eventEnd;
    private String eventCredits_string;
    private String eventCategoryString;

    /**
     * Parses yyyy-MM-dd HH:mm:ss text as UTC, so the same text gives the same millisecond value
     * whatever zone the device is in. Text that does not parse throws ParseException to the
     * caller.
     */
    public static long toUtcMillis(String strDate) throws Exception {
        SimpleDateFormat dateFormatLocal = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss", Locale.US);
        dateFormatLocal.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date dateLocal = dateFormatLocal.parse(strDate);
        long utcTime = dateLocal.getTime();
        return utcTime;
    }

    public String getId() {
        return checkStringIsNull(id);
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return checkStringIsNull(title);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return checkStringIsNull(description);
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getShortname() {
        return checkStringIsNull(shortname);
    }

    public void setShortname(String shortname) {
        this.shortname = shortname;
    }

    public Boolean getScheduled() {
        return scheduled;
    }

    public void setScheduled(Boolean scheduled) {
        this.scheduled = scheduled;
    }

    public String getProgramstart() {
        return checkStringIsNull(programstart);
    }

    public void setProgramstart(String programstart) {
        this.programstart = programstart;
    }

    public String getProgramend() {
        return checkStringIsNull(programend);
    }

    public void setProgramend(String programend) {
        this.programend = programend;
    }

    public Integer getDuration() {
        return duration;
    }

    public void setDuration(Integer duration) {
        this.duration = duration;
    }

    public String getPoster() {
        return checkStringIsNull(poster);
    }

    public void setPoster(String poster) {
        this.poster = poster;
    }

    /**
     * Rebuilds the list from eventCategoryString by splitting on commas and trimming the
     * whitespace around them, and stores the result in eventCategory as a side effect; "Drama ,
     * News" gives [Drama, News]. An empty string gives a single empty entry. A null string lands
     * in the catch and returns a fresh empty list without touching the field. The list from
     * Arrays.asList is fixed-size, so callers cannot add or remove entries.
     */
    public List<String> getEventCategory() {
        try {
            eventCategory = Arrays.asList(eventCategoryString.split("\\s*,\\s*"));
            return (eventCategory == null) ? new ArrayList<>() : eventCategory;
        }catch (Exception e){
            return new ArrayList<>();
        }
    }

    public void setEventCategory(List<String> eventCategory) {
        this.eventCategory = eventCategory;
    }

    /**
     * Null-safe read of the list as deserialized or set; toEventMaster uses it so that a missing
     * category joins to an empty string.
     */
    private List<String> eventCategory() {
        return (eventCategory == null) ? new ArrayList<>() : eventCategory;
    }

    public String getEventRating() {
        return checkStringIsNull(eventRating);
    }

    public void setEventRating(String eventRating) {
        this.eventRating = eventRating;
    }

    /**
     * Builds credits from eventCredits_string, not from the eventCredits field. Each array element
     * must hold a name array of strings, and only that array is copied into a new
     * ChannelEventCredit. A missing or malformed string, or an element without name, stops parsing
     * and returns the credits collected so far, which may be none.
     */
    public List<ChannelEventCredit> getEventCredits() {
        List<ChannelEventCredit> channelEventCredits = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(eventCredits_string);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                ChannelEventCredit channelEventCredit = new ChannelEventCredit();
                JSONArray jsonArray1 = jsonObject.getJSONArray("name");
                ArrayList<String> strings = new ArrayList<>();
                for (int j = 0; j < jsonArray1.length(); j++) {
                    strings.add(jsonArray1.getString(j));
                }
                channelEventCredit.setName(strings);
                channelEventCredits.add(channelEventCredit);
            }
            return channelEventCredits;
        } catch (Exception e) {
            return channelEventCredits;
        }
    }

    public void setEventCredits(List<ChannelEventCredit> eventCredits) {
        this.eventCredits = eventCredits;
    }

    private List<ChannelEventCredit> eventCredit() {
        return (eventCredits == null) ? new ArrayList<>() : eventCredits;
    }

    public String getYear() {
        return checkStringIsNull(year);
    }

    public void setYear(String year) {
        this.year = year;
    }

    public int getChannelNumber() {
        return channelNumber;
    }

    public void setChannelNumber(int channelNumber) {
        this.channelNumber = channelNumber;
    }

    public int getEventId() {
        return EventId;
    }

    public void setEventId(int eventId) {
        EventId = eventId;
    }

    public long getEventStart() {
        return eventStart;
    }

    public void setEventStart(long eventStart) {
        this.eventStart = eventStart;
    }

    public long getEventEnd() {
        return eventEnd;
    }

    public void setEventEnd(long eventEnd) {
        this.eventEnd = eventEnd;
    }

    public String getEventCredits_string() {
        return eventCredits_string;
    }

    public void setEventCredits_string(String eventCredits_string) {
        this.eventCredits_string = eventCredits_string;
    }

    public String getEventCategoryString() {
        return eventCategoryString;
    }

    public void setEventCategoryString(String eventCategoryString) {
        this.eventCategoryString = eventCategoryString;
    }

    public int getChannelId() {
        return channelId;
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    @Override
    public String toString() {
        // Formats the epoch fields in the default time zone, so a value of 0 prints the epoch
        // instant as seen in that zone.
        @SuppressLint("SimpleDateFormat")
        DateFormat srcDf = new SimpleDateFormat(DATE_FORMAT);
        return "ChannelEvent{" +
                "channelId='" + channelId + "'" +
                "channelNumber='" + channelNumber + "'" +
                "programIndex='" + programIndex + "'" +
                ",channelIndex='" + channelIndex + '\'' +
                ",id='" + id + '\'' +
                ", title='" + title + '\'' +
                ", description='" + description + '\'' +
                ", shortname='" + shortname + '\'' +
                ", scheduled=" + scheduled +
                ", programstart='" + programstart + '\'' +
                ", programend='" + programend + '\'' +
                ", duration=" + duration +
                ", poster='" + poster + '\'' +
                ", eventCategory=" + eventCategory +
                ", eventCategoryS=" + eventCategoryString +
                ", eventRating='" + eventRating + '\'' +
                ", eventCredits=" + eventCredits +
                ", eventCreditsS=" + eventCredits_string +
                ", year='" + year + '\'' +
                ", start=" + eventStart + '(' + srcDf.format(eventStart) + ')' +
                ", end=" + eventEnd + '(' + srcDf.format(eventEnd) + ')' +
                '}';
    }

    /**
     * Parses programstart through convertTime; a value that does not parse yields the current time
     * rather than an error.
     */
    public long getStart() {
        String programStart = getProgramstart();
        return convertTime(programStart);
    }

    /**
     * Uses the device's default time zone, unlike toUtcMillis. On ParseException it logs the error
     * and returns the current time. A bad start and a bad end therefore give nearly equal values,
     * and toEventMaster then computes a duration near 0.
     */
    private long convertTime(String dateString) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT, Locale.ENGLISH);
            return sdf.parse(dateString).getTime();
        } catch (ParseException e) {
            Logger.e(e);
            return Calendar.getInstance().getTime().getTime();
        }
    }

    public long getEnd() {
        String programEnd = getProgramend();
        return convertTime(programEnd);
    }

    public void toEventMaster() {
        try {
            // An empty id leaves EventId at its prior value, and so does a non-numeric one, which
            // is only logged.
            if (getId().length() > 0) {
                setEventId(Integer.parseInt(getId()));
            }
        } catch (NumberFormatException e) {
            Logger.e(e);
        }
        setEventStart(getStart());
        setEventEnd(getEnd());
        // Duration is in whole minutes, truncated: 10:00 to 10:45 is 2,700,000 ms / 60000 = 45,
        // and 90 seconds gives 1. This overwrites any duration that came from JSON.
        setDuration((int) ((getEventEnd() - getEventStart()) / 60000));
        JSONArray eventCreditJSONArray = new JSONArray();
        // A null eventCredits makes the loop throw; the exception is caught and logged, so "[]" is
        // stored. An exception partway through keeps the credits already added.
        try {
            for (ChannelEventCredit channelEventCredit : eventCredits) {
                eventCreditJSONArray.put(channelEventCredit.toJSON());
            }
        } catch (Exception e) {
            Logger.e(e);
        }
        setEventCredits_string(eventCreditJSONArray.toString());
        try {
            // Joins with a bare comma, which getEventCategory splits back into entries.
            setEventCategoryString(String.join(",", eventCategory()));
        } catch (Exception e) {
            ExceptionHandler.recordException(e);
            setEventCategoryString("");
        }
    }
}
