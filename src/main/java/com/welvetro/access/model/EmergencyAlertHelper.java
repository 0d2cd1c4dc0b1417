/*
 * Manages one emergency alert stored as JSON text under the preference key
 * EMERGENCY_ALERT_RESPONSE. isEmergencyAlertExist parses that text and reports whether the alert's
 * end, kept in epoch seconds, is still in the future. If it is, checkEmergencyAlert reloads the
 * alert through getEmergencyAlert, which also sets duration to the seconds left, and opens
 * EmergencyAlertDialogActivity with the alert serialized by toJSON. parseJSON and toJSON use the
 * same keys, so the alert survives that round trip.
 */
package com.welvetro.access.model;

import android.content.Context;
import android.content.Intent;

import com.welvetro.access.activities.EmergencyAlertDialogActivity;
import com.welvetro.access.comman.Logger;
import com.welvetro.access.preference.AppPreferences;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONObject;

public class EmergencyAlertHelper {

    String title = "", description = "", type = "";
    /**
     * start and end are epoch seconds, not milliseconds, so each comparison with the clock either
     * multiplies them by 1000 or divides the clock by 1000.
     */
    long start, end, duration = 0;

    public EmergencyAlertHelper() {

        start = 0;
        end = 0;
    }

    public EmergencyAlertHelper(String title, String description, String type, long start, long end, long duration) {
        this.title = title;
        this.description = description;
        this.type = type;
        this.start = start;
        this.end = end;
        this.duration = duration;
    }

    public static boolean isEmergencyAlertExist(Context context) {
        // Any exception while reading or parsing falls through to false, so a stored alert that
        // cannot be read counts as absent.
        try {

            String emg_res = AppPreferences.getPrefs(context, "EMERGENCY_ALERT_RESPONSE");
            if (emg_res != null && !emg_res.isEmpty()) {
                EmergencyAlertHelper emg = new EmergencyAlertHelper();
                Logger.e("EmergencyAlert is exist >> " + emg_res);
                // parseJSON catches its own errors, so malformed text leaves end at 0 and the
                // check below returns false.
                emg.parseJSON(emg_res);

                Calendar mCalender = Calendar.getInstance();
                SimpleDateFormat mFormat = new SimpleDateFormat("dd-MM-yyyy hh:mm:ss a");
                Logger.e("isEmergencyAlertExist -> " + mFormat.format(mCalender.getTimeInMillis()) + " -> " + emg.getStartTime() + " -> " + emg.getEndTime());

                // end is scaled to milliseconds before comparing, and an alert ending exactly now
                // counts as expired. Only the end is checked, so an alert whose start is still
                // ahead also counts as existing.
                return (emg.getEnd() * 1000) > mCalender.getTimeInMillis();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    public static void checkEmergencyAlert(Context context) {

        if (isEmergencyAlertExist(context)) {
            Logger.e("EmergencyAlert is Exist");
            // The preference is read and parsed again here, because the check above does not
            // compute the remaining duration and getEmergencyAlert does.
            EmergencyAlertHelper emg = new EmergencyAlertHelper();
            emg = emg.getEmergencyAlert(context);
            // The activity gets the alert as the toJSON string under DATA, the remaining seconds
            // under duration, and an audio_file URL.
            context.startActivity(new Intent(context, EmergencyAlertDialogActivity.class).putExtra("DATA", emg.toJSON()).putExtra("duration", emg.getDuration()).putExtra("audio_file", "https://www.learningcontainer.com/wp-content/uploads/2020/02/Kalimba-online-audio-converter.com_-1.wav"));
        } else {
            Logger.e("EmergencyAlert is not exist");
        }
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public long getStart() {
        return start;
    }

    public void setStart(long start) {
        this.start = start;
    }

    public String getStartTime() {
        SimpleDateFormat mFormat = new SimpleDateFormat("dd-MM-yyyy hh:mm:ss a");
        // start is multiplied by 1000 for the formatter, and the pattern gives a 12-hour clock
        // with an AM/PM marker in the default time zone.
        return mFormat.format(start * 1000);
    }

    public long getEnd() {
        return end;
    }

    public void setEnd(long end) {
        this.end = end;
    }

    public String getEndTime() {
        SimpleDateFormat mFormat = new SimpleDateFormat("dd-MM-yyyy hh:mm:ss a");
        return mFormat.format(end * 1000);
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void calculateDuration() {
        Calendar mCalender = Calendar.getInstance();
        // Division binds before subtraction, so the clock becomes whole seconds first. With end
        // 5000 and the clock at 4940250 ms, 4940250 / 1000 is 4940, so duration is 60. An end
        // already past gives a negative value.
        duration = end - mCalender.getTimeInMillis() / 1000;

        SimpleDateFormat mFormat = new SimpleDateFormat("dd-MM-yyyy hh:mm:ss a");
        Logger.e("EmergencyAlert calculated duration =" + duration + " >> Current=" + mFormat.format(mCalender.getTimeInMillis()) + " EndTime=" + getEndTime() + " end=" + end);
    }

    public EmergencyAlertHelper getEmergencyAlert(Context context) {
        EmergencyAlertHelper emg_alert = new EmergencyAlertHelper();
        /** Get Emergency Alert Res from shared preference */
        String emg_res = AppPreferences.getPrefs(context, "EMERGENCY_ALERT_RESPONSE");
        Logger.e("EmergencyAlert getEmergencyAlert >> " + emg_res);
        // With no stored response, the returned helper keeps its defaults: empty strings and 0 for
        // start, end and duration.
        if (emg_res != null && !emg_res.isEmpty()) {
            emg_alert.parseJSON(emg_res);
            emg_alert.calculateDuration();
        }
        return emg_alert;
    }

    public String toJSON() {
        // Strings go through JSONObject.quote, which adds the surrounding quotes and the escapes,
        // while the three longs are written bare as JSON numbers.
        return "{" +
                "\"description\":" + JSONObject.quote(description) + ", " +
                "\"title\":" + JSONObject.quote(title) + ", " +
                "\"start_time\":" + start + ", " +
                "\"end_time\":" + end + ", " +
                "\"duration\":" + duration + ", " +
                "\"type\":" + JSONObject.quote(type) +
                "}";
    }

    public void parseJSON(String json) {
        try {
            // optString and optLong fall back to an empty string and 0 for absent keys, so a
            // partial object still parses. Only text that is not a JSON object reaches the catch,
            // and then no field changes.
            JSONObject jsonObject = new JSONObject(json);
            title = jsonObject.optString("title");
            description = jsonObject.optString("description");
            type = jsonObject.optString("type");
            start = jsonObject.optLong("start_time");
            end = jsonObject.optLong("end_time");
            duration = jsonObject.optLong("duration");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
