/*
 * Wraps a single Room database behind one lazily built instance and forwards channel, event and
 * stream calls to its DAOs. Event lookups build parameterised SQL at run time, each with its own
 * overlap rule for time windows. The static helpers cut times to day and half-hour bounds in the
 * device's time zone, giving the values the event queries use as window edges.
 */
package com.welvetro.access.database;

import androidx.room.Room;
import androidx.sqlite.db.SimpleSQLiteQuery;

import com.welvetro.access.activities.MasterActivity;
import com.welvetro.access.comman.MyApplication;
import com.welvetro.access.model.epg.ChannelDataModel;
import com.welvetro.access.model.epg.ChannelEvent;
import com.welvetro.access.model.epg.StreamDataModel;

import org.json.JSONArray;

import java.util.Calendar;
import java.util.List;

/**
 * App-wide access to the Room database. Guide adapters and screens read channels and events on
 * the main thread, so main-thread queries are allowed. The tables only hold data downloaded from
 * the middleware, so a schema change drops them and the next download fills them again.
 */
public class DbManager {
    /**
     * File name of the database; a different name would open a separate, empty database.
     */
    private static final String DATABASE_NAME = "AppDB";
    private static DbManager instance;
    /**
     * Built once in the private constructor and shared by every caller of getInstance.
     */
    private final AppDB appDB;

    private DbManager() {
        // Uses the application context, so the database holds no reference to an activity.
        // allowMainThreadQueries lifts Room's main-thread check, so a slow query here runs on the
        // UI thread.
        appDB = Room.databaseBuilder(MyApplication.getInstance().getApplicationContext(), AppDB.class, DATABASE_NAME)
                .allowMainThreadQueries()
                .fallbackToDestructiveMigration(true)
                .build();
    }

    /**
     * Synchronized, so two threads calling it for the first time at once still get one instance.
     */
    public static synchronized DbManager getInstance() {
        if (instance == null) {
            instance = new DbManager();
        }
        return instance;
    }

    // ---- guide time slots ----

    /**
     * Start (00:00:00.000) of the day that holds the given time; the guide loads events day by day.
     */
    public static long getStartTime(long timeInMillis) {
        // Calendar.getInstance uses the default time zone, so day bounds follow the device's zone.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeInMillis);
        // The truncated value comes from MasterActivity.resetToMidnight, so the guide and this
        // class share one rule for the start of a day.
        return MasterActivity.resetToMidnight(calendar);
    }

    /**
     * End (23:59:59) of the day that holds the given time, the same value the guide's time bar ends on.
     */
    public static long getEndTime(long timeInMillis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeInMillis);
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        // For example, 08:15 gives 23:59:59.000 of that day: the hour, minute, second and
        // millisecond are set and the date is kept.
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * Start of the half-hour guide slot that holds the given time (14:47 gives 14:30).
     */
    public static long getEventStartTime(long timeInMillis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeInMillis);
        // Minutes 0-29 become 0 and minutes 30-59 become 30, and the hour is kept. So 14:29:50
        // gives 14:00:00.000 and 14:30:00 gives 14:30:00.000.
        calendar.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE) >= 30 ? 30 : 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    // ---- channels ----

    public List<ChannelDataModel> getChannels() {
        return appDB.dbChannelMethods().getChannels();
    }

    public List<ChannelDataModel> getAllChannels() {
        return appDB.dbChannelMethods().getAllChannels();
    }

    public List<ChannelDataModel> getAscChannel() {
        return appDB.dbChannelMethods().getAscChannels();
    }

    public List<ChannelDataModel> getDescChannels() {
        return appDB.dbChannelMethods().getDescChannels();
    }

    public List<ChannelDataModel> getFavoriteChannels() {
        return appDB.dbChannelMethods().getFavoriteChannels();
    }

    public List<ChannelDataModel> getSubscribedChannels() {
        return appDB.dbChannelMethods().getSubscribedChannels();
    }

    public List<ChannelDataModel> getLiveChannels(String epgMapId) {
        return appDB.dbChannelMethods().getLiveChannels(epgMapId);
    }

    public ChannelDataModel getChannelFromId(int channelId) {
        return appDB.dbChannelMethods().getChannelFromId(channelId);
    }

    public int getChannelCount() {
        return appDB.dbChannelMethods().getChannelsCount();
    }

    /**
     * Numbers of the subscribed channels, as the "channel_number" array of the EPG request.
     */
    public JSONArray getChannelList() {
        // Numbers are added in the order the DAO returns them. With no subscribed channels the
        // result is an empty array.
        JSONArray channelNumbers = new JSONArray();
        for (Integer channelNumber : appDB.dbChannelMethods().getChannelList()) {
            channelNumbers.put(channelNumber);
        }
        return channelNumbers;
    }

    public void addChannels(List<ChannelDataModel> channels) {
        appDB.dbChannelMethods().addData(channels);
    }

    public void updateChannels(List<ChannelDataModel> channels) {
        appDB.dbChannelMethods().updateData(channels);
    }

    public void updateChannels(ChannelDataModel channel) {
        appDB.dbChannelMethods().updateData(channel);
    }

    /**
     * Removes the channels together with their streams, which come with the channel list.
     */
    public void deleteChannelsData() {
        appDB.dbChannelMethods().deleteData();
        appDB.dbStreamMethods().deleteData();
    }

    // ---- events ----

    /**
     * The channel's event running at the given time, or null when none is stored.
     */
    public ChannelEvent getCurrentEvent(int channelId, long timeInMillis) {
        // The start is inclusive and the end exclusive. For an event from 10:00 to 11:00, a time
        // of 11:00 does not match it but matches an event starting at 11:00. Ordering by start,
        // newest first, keeps the latest-starting event when stored events overlap.
        return appDB.dbEventMethods().getCurrentEvent(new SimpleSQLiteQuery(
                "SELECT * FROM eventmaster WHERE channelId=? AND eventStart<=? AND eventEnd>? ORDER BY eventStart DESC LIMIT 1",
                new Object[]{channelId, timeInMillis, timeInMillis}));
    }

    /**
     * The channel's events that overlap the window, in start order; the first one may have
     * started before the window.
     */
    public List<ChannelEvent> getTestEvent(int channelId, long startTime, long endTime) {
        // A window of 10:00-12:00 takes an event from 09:30 to 10:15. It leaves out an event
        // ending exactly at 10:00 or starting exactly at 12:00, because both bounds are strict.
        return appDB.dbEventMethods().getTestEvent(new SimpleSQLiteQuery(
                "SELECT * FROM eventmaster WHERE channelId=? AND eventEnd>? AND eventStart<? ORDER BY eventStart ASC",
                new Object[]{channelId, startTime, endTime}));
    }

    /**
     * The channel's events within the day bounds, in start order; the first is the one still
     * running (or ending) as the day begins, which the guide puts in place of the previous day's
     * trimmed last event.
     */
    public List<ChannelEvent> getDayWise(int channelId, long dayStart, long dayEnd) {
        // Uses the same DAO call as getTestEvent but with inclusive bounds, so an event ending
        // exactly at dayStart or starting exactly at dayEnd is included.
        return appDB.dbEventMethods().getTestEvent(new SimpleSQLiteQuery(
                "SELECT * FROM eventmaster WHERE channelId=? AND eventEnd>=? AND eventStart<=? ORDER BY eventStart ASC",
                new Object[]{channelId, dayStart, dayEnd}));
    }

    /**
     * Number of the channel's events that end after the given time.
     */
    public int getEventCount(int channelId, long timeInMillis) {
        return appDB.dbEventMethods().countEvents(channelId, timeInMillis);
    }

    public void addEvents(List<ChannelEvent> events) {
        appDB.dbEventMethods().addData(events);
    }

    public void deleteEventsData() {
        appDB.dbEventMethods().deleteData();
    }

    // ---- streams ----

    public void addStreamData(List<StreamDataModel> streams) {
        appDB.dbStreamMethods().addData(streams);
    }

    /**
     * True when no row with this channel, mode and format exists yet (mode and format
     * upper-cased), i.e. when the stream is new and may be stored.
     */
    public boolean isNewStreamData(int channelId, String streamMode, String streamFormat) {
        // A count of 0 gives true; any existing row, one or more, gives false.
        return appDB.dbStreamMethods().isAlreadyInserted(channelId, streamMode, streamFormat) == 0;
    }

    public StreamDataModel getHLS_LIVE_Stream(int channelId) {
        return appDB.dbStreamMethods().getHLS_LIVE_Stream(channelId);
    }

    public StreamDataModel getDASH_LIVE_Stream(int channelId) {
        return appDB.dbStreamMethods().getDASH_LIVE_Stream(channelId);
    }

    public StreamDataModel getLIVE_Stream(int channelId) {
        return appDB.dbStreamMethods().getLIVE_Stream(channelId);
    }

    public void deleteStreamData(int channelId) {
        appDB.dbStreamMethods().deleteData(channelId);
    }
}
