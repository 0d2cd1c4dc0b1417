/*
 * Receives push messages and routes each one by its data payload. Account-lock signals send the
 * user back to login, and subscription titles become an in-app broadcast. A channel-detail title
 * refetches that channel from the server and rewrites its database row and stream entries.
 * Payloads with event flags become emergency alerts, and anything else opens a generic dialog with
 * a sound. Nothing is handled while no login is stored in preferences. The channel refresh calls
 * the API from a new single-thread executor, and its success callback updates the channel,
 * replaces its streams through saveStreamData, then broadcasts ACTION_EPG_CHANGED.
 */
package com.welvetro.access.comman;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.amazon.A3L.messaging.A3LMessagingService;
import com.amazon.A3L.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.welvetro.access.R;
import com.welvetro.access.activities.DialogActivity;
import com.welvetro.access.activities.EmergencyAlertDialogActivity;
import com.welvetro.access.activities.MasterActivity;
import com.welvetro.access.database.DbManager;
import com.welvetro.access.model.EmergencyAlertHelper;
import com.welvetro.access.model.epg.ChannelDataModel;
import com.welvetro.access.model.epg.ChannelInfoModel;
import com.welvetro.access.model.epg.StreamDataModel;
import com.welvetro.access.network.APIClient;
import com.welvetro.access.network.APIInterface;
import com.welvetro.access.preference.AppPreferences;
import com.welvetro.access.utils.EAS_SI_NotificationHandler;

import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

/**
 * Push handler whose callbacks receive a Context as a parameter, so every helper here starts
 * activities, reads preferences and sends broadcasts through that passed context rather than
 * through the service itself.
 */
public class MyA3LMessagingService extends A3LMessagingService {
    /**
     * Gathers stream entries from the HLS, MPEG, smooth-stream and "other" lists of one channel
     * response and writes only the new ones in a single batch insert. A null stream-data block or
     * a null list is skipped. An item with a null mode or format throws NullPointerException out
     * of this method, and the caller in fetchUpdatedChannelInfo catches it.
     */
    public static void saveStreamData(ChannelInfoModel.ResponseObject updatedChannelInfo) {
        DbManager dbManager = DbManager.getInstance();
        ArrayList<StreamDataModel> streamDataModels = new ArrayList<>();
        if (updatedChannelInfo.getStreamDataAll() != null) {
            if (updatedChannelInfo.getStreamDataAll().getHlsStreamData() != null) {
                for (StreamDataModel item : updatedChannelInfo.getStreamDataAll().getHlsStreamData()) {
                    item.setChannel_id(updatedChannelInfo.getChannelId());
                    item.setStream_mode(item.getStream_mode().toUpperCase());
                    item.setStream_format(item.getStream_format().toUpperCase());
                    // The stored mode and format are uppercased first, so the lookup and the
                    // insert use the same normalized pair. For example, "hls"/"m3u8" is both
                    // checked and saved as "HLS"/"M3U8", and the second toUpperCase changes
                    // nothing.
                    if (dbManager.isNewStreamData(updatedChannelInfo.getChannelId(), item.getStream_mode().toUpperCase(), item.getStream_format().toUpperCase()))
                        streamDataModels.add(item);
                }
            }
            if (updatedChannelInfo.getStreamDataAll().getMpegStreamData() != null) {
                for (StreamDataModel item : updatedChannelInfo.getStreamDataAll().getMpegStreamData()) {
                    item.setChannel_id(updatedChannelInfo.getChannelId());
                    item.setStream_mode(item.getStream_mode().toUpperCase());
                    item.setStream_format(item.getStream_format().toUpperCase());
                    if (dbManager.isNewStreamData(updatedChannelInfo.getChannelId(), item.getStream_mode().toUpperCase(), item.getStream_format().toUpperCase()))
                        streamDataModels.add(item);
                }
            }
            if (updatedChannelInfo.getStreamDataAll().getSmoothStreamStreamData() != null) {
                for (StreamDataModel item : updatedChannelInfo.getStreamDataAll().getSmoothStreamStreamData()) {
                    item.setChannel_id(updatedChannelInfo.getChannelId());
                    item.setStream_mode(item.getStream_mode().toUpperCase());
                    item.setStream_format(item.getStream_format().toUpperCase());
                    if (dbManager.isNewStreamData(updatedChannelInfo.getChannelId(), item.getStream_mode().toUpperCase(), item.getStream_format().toUpperCase()))

                        streamDataModels.add(item);
                }
            }
            if (updatedChannelInfo.getStreamDataAll().getOtherStreamData() != null) {
                for (StreamDataModel item : updatedChannelInfo.getStreamDataAll().getOtherStreamData()) {
                    item.setChannel_id(updatedChannelInfo.getChannelId());
                    item.setStream_mode(item.getStream_mode().toUpperCase());
                    item.setStream_format(item.getStream_format().toUpperCase());
                    if (dbManager.isNewStreamData(updatedChannelInfo.getChannelId(), item.getStream_mode().toUpperCase(), item.getStream_format().toUpperCase()))
                        streamDataModels.add(item);
                }
            }
            // When no list produced a new entry, addStreamData is not called at all.
            if (streamDataModels.size() > 0) {
                Logger.e("Added Stream data=>" + streamDataModels.size() + " for channel Id= " + updatedChannelInfo.getChannelId());
                dbManager.addStreamData(streamDataModels);
            }
        }
    }

    @Override
    public void onMessageReceived(Context context, RemoteMessage remoteMessage) {

        // A failure while logging the payload is swallowed so it cannot stop the routing below.
        try {
            Logger.e("MessageReceived data ->" + remoteMessage.getData());
        } catch (Exception e) {
            Logger.e(e);
        }

        if (remoteMessage == null)
            return;

        // Check if user is logged in
        if (AppPreferences.loadPrefs(context) == 0) {
            return;
        }

        // An empty data map skips every branch, so notification-only messages do nothing in this
        // method.
        if (!remoteMessage.getData().isEmpty()) {
            try {
                // Values in the data map are strings, so nested blocks such as "values",
                // "eventFlags" or "timing" arrive as JSON text and must be parsed again with their
                // own JSONObject.
                JSONObject jsonObj = new JSONObject(remoteMessage.getData());
                if (jsonObj.has("values")) {
                    try {
                        // The "values" entry is itself JSON text. If it fails to parse, the error
                        // is only logged and handling falls through to the title checks.
                        String valueStr = jsonObj.getString("values");
                        JSONObject valueObj = new JSONObject(valueStr);
                        String action = valueObj.optString("action");

                        // A matching action (compared case-insensitively) locks the session and
                        // ends handling, even if the lock step throws.
                        if (action.equalsIgnoreCase("account_locked")) {
                            try {
                                accountSuspendedNotification(context, jsonObj);
                                return;
                            } catch (JSONException e) {
                                Logger.e(e);
                                return;
                            }
                        }
                    } catch (JSONException e) {
                        Logger.e(e);
                    }
                }

                // Account Locked
                if (jsonObj.has("title")) {
                    try {
                        // optString with an empty default means a missing body cannot throw here.
                        // A body of "Account Locked" in any letter case triggers the same lock
                        // path as the action above.
                        String body = jsonObj.optString("body", "");
                        if (body.equalsIgnoreCase("Account Locked")) {
                            try {
                                accountSuspendedNotification(context, jsonObj);
                                return;
                            } catch (JSONException e) {
                                Logger.e(e);
                            }
                        }
                    } catch (Exception e) {
                        Logger.e(e);
                    }
                    // The has("title") guard above ensures getString cannot fail here. setPackage
                    // limits the broadcast to receivers inside this app.
                    if (jsonObj.getString("title").equalsIgnoreCase("Subscription_Canceled") ||
                            jsonObj.getString("title").equalsIgnoreCase("Subscription_Added")) {
                        Logger.e("Subscription is changed");
                        context.sendBroadcast(new Intent("com.welvetro.access.subscription_changed").setPackage(context.getPackageName()));
                        return;
                    } else if (jsonObj.getString("title").equalsIgnoreCase("epg_updated")) {
                        return;

                    } else if (jsonObj.getString("title").equalsIgnoreCase("Channel_Detail")) {
                        try {
                            // The body holds JSON text, for example {"channel_id":42}, which
                            // becomes the string "42". A missing id yields 0, and
                            // fetchUpdatedChannelInfo ignores "0".
                            JSONObject jsonObject = new JSONObject(jsonObj.getString("body"));
                            int channelId = jsonObject.optInt("channel_id", 0);
                            fetchUpdatedChannelInfo(context, channelId + "");
                        } catch (Exception e) {
                            Logger.e(e);
                            ExceptionHandler.recordException(e);
                        }
                        // Channel_Detail messages end here whether or not the refresh started.
                        return;
                    }
                }
                // The whole payload is kept as text for the generic dialog fallback at the end.
                String data = jsonObj.toString();
                Logger.e("Show Dialog ==>" + data);
                String title = "";
                try {
                    // The title comes from the notification part, not the data map, and stays ""
                    // when there is none.
                    if(remoteMessage.getNotification()!=null) {
                        title = remoteMessage.getNotification().getTitle();
                        Logger.e("Notification  ==>" + title);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                // The presence of eventFlags alone selects the alert path. This path requires
                // audio_urls with "file" and timing with startTime, endTime, duration and
                // gmtStartTimeStr. A missing or malformed block throws, the outer catch logs it,
                // and no alert is shown.
                if (remoteMessage.getData().containsKey("eventFlags")) {
                    String eventFlags = remoteMessage.getData().get("eventFlags");
                    Logger.e("Event Flags => " + eventFlags);
                    JSONObject jsonArray = new JSONObject(eventFlags);
                    boolean Ioptions = false;
                    boolean SWoptions = false;
                    boolean SIoptions = false;

                    // Each flag defaults to false when it is absent, so a payload without any
                    // flags logs and then shows nothing.
                    Ioptions = jsonArray.optBoolean("I_flag", false);
                    SWoptions = jsonArray.optBoolean("SW_flag", false);
                    SIoptions = jsonArray.optBoolean("SI_flag", false);
                    Logger.e("======================== Parse ======================");
                    Logger.e("I_flag=" + Ioptions + ", " + "SW_flag=" + SWoptions + ", " + "SI_flag=" + SIoptions);
                    Logger.e("========================  ======================");
                    String audioUrls = remoteMessage.getData().get("audio_urls");
                    Logger.e("audio_urls => " + audioUrls);
                    Logger.e("======================== Parse ======================");
                    jsonArray = new JSONObject(audioUrls);
                    String auio_file = jsonArray.getString("file");
                    Logger.e("file => " + auio_file);
                    Logger.e("========================  ======================");

                    String timings = remoteMessage.getData().get("timing");
                    Logger.e("timings => " + timings);
                    jsonArray = new JSONObject(timings);
                    String startTime = jsonArray.getString("startTime");
                    String endTime = jsonArray.getString("endTime");
                    String duration = jsonArray.getString("duration");
                    String GMT_START_TIME_STR = jsonArray.getString("gmtStartTimeStr");
                    Logger.e("======================== Parse ======================");
                    Logger.e("StartTime:" + startTime + "\nEndTime:" + endTime + "\nDuration:" + duration + "\nGMT_START_TIME_STR:" + GMT_START_TIME_STR);
                    Logger.e("========================  ======================");


                    String message = remoteMessage.getData().get("message");
                    Logger.e("message= " + message);
                    String translation = remoteMessage.getData().get("translation");
                    // When the translation block parses and has "text", that text replaces the raw
                    // message. Otherwise the original message is kept.
                    try {
                        jsonArray = new JSONObject(translation);
                        String text = jsonArray.getString("text");
                        Logger.e("translation = " + text);
                        message = text;
                        Logger.e("message 1= " + message);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    String alert_type = remoteMessage.getData().get("alert_type");
                    Logger.e("alert_type= " + alert_type);
                    EmergencyAlertHelper emergencyAlertHelper = new EmergencyAlertHelper();
                    emergencyAlertHelper.setTitle(title);
                    emergencyAlertHelper.setDescription(message);
                    emergencyAlertHelper.setType(alert_type);
                    java.util.Calendar c = java.util.Calendar.getInstance();
                    // Times are in seconds. Multiplying by 1000 for the Calendar and dividing back
                    // gives the same value, so "1000" becomes 1000000 ms and then 1000 again. A
                    // non-numeric value throws NumberFormatException, which the outer catch
                    // handles.
                    c.setTimeInMillis(Long.parseLong(startTime) * 1000);
                    emergencyAlertHelper.setStart(c.getTimeInMillis() / 1000);
                    c.setTimeInMillis(Long.parseLong(endTime) * 1000);
                    emergencyAlertHelper.setEnd(c.getTimeInMillis() / 1000);
                    emergencyAlertHelper.setDuration(Long.parseLong(duration));
                    Logger.e("Audio File --> " + auio_file);
                    if (Ioptions) {
                        Logger.e("Alert I Flag is true");
                    } else if (SWoptions) {
                        Logger.e("Alert SW Flag is true");
                        Intent intent = new Intent(context, EmergencyAlertDialogActivity.class);
                        intent.putExtra("DATA", emergencyAlertHelper.toJSON());
                        intent.putExtra("duration", emergencyAlertHelper.getDuration());
                        intent.putExtra("audio_file", auio_file);
                        // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a Context
                        // that is not an Activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    } else if (SIoptions) {
                        Logger.e("Alert SI Flag is true");
                        // Handle Shown as status bar notification
                        EAS_SI_NotificationHandler.show(MyApplication.getCurrentActivity(), message, title, 60000);
                    }
                } else {
                    // Payloads without event flags and not consumed by the title checks end up
                    // here.
                    showDialog(context, data);
                }

            } catch (Exception e) {
                Logger.e(e);
            }
        }
    }

    /**
     * EAS Notification
     *
     * @param data
     */
    public void showEASNotification(Context context, String data, String title) {
        // Builds the same alert activity as the SW-flag path, but from a payload with different
        // keys. It uses uppercase timing keys, a translations block keyed by language, and
        // FILE_HEADER/FILE_ALERT audio entries. A missing alert_id, timing, audio_urls or
        // translations entry throws JSONException, which is caught below, and no activity starts.
        try {
            JSONObject jsonObject = new JSONObject(data);
            String description = "";
            String title2 = jsonObject.optString("title");
            // A title in the payload is used as is. Without one, the alert ends up with the fixed
            // title assigned at the end of this branch.
            if(title2.isEmpty()) {
                Logger.e("Set static title");
                if(title!=null && title.isEmpty()) {
                    try {
                        String[] arrayData = title.split(":");
                        if (arrayData.length > 0)
                            title2 = arrayData[0].trim();
                        else
                            title2 = title.trim();
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }
                title2 = "Emergency Alert - Alert";
            }
            String type = "EAS Notification";
            String alertId = jsonObject.getString("alert_id");
            JSONObject timings = new JSONObject(jsonObject.getString("timing"));
            JSONObject audioUrls = new JSONObject(jsonObject.getString("audio_urls"));
            JSONObject translations = new JSONObject(jsonObject.getString("translations"));
            Logger.e("Show Dialog ==>\nDescription=" + description + "\nTitle=" + title2 + "\nType=" + type + "\nAlertId=" + alertId + "\nTimings" + timings + "\nAudioUrls" + audioUrls);
            String startTime = timings.getString("START_TIME");
            String endTime = timings.getString("END_TIME");
            String duration = timings.getString("DURATION");
            String GMT_START_TIME_STR = timings.getString("GMT_START_TIME_STR");
            Logger.e("StartTime:" + startTime + " EndTime:" + endTime + " Duration:" + duration + " GMT_START_TIME_STR:" + GMT_START_TIME_STR);
            try {
                // LANG names the key that holds the text. For example, {"LANG":"en","en":"Shelter
                // now"} gives "Shelter now". If either lookup fails, the description stays "".
                String lang = translations.getString("LANG");
                description = translations.getString(lang);
                Logger.e("translations = lang:" + lang + " description=" + description);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // optString returns "" for a missing key, so the header audio is preferred and the
            // alert audio is used only when the header entry is absent or empty.
            String audioFile = audioUrls.optString("FILE_HEADER");
            if (audioFile == null || audioFile.isEmpty()) {
                audioFile = audioUrls.optString("FILE_ALERT");
            }

            EmergencyAlertHelper emergencyAlertHelper = new EmergencyAlertHelper();
            emergencyAlertHelper.setTitle(title2);
            emergencyAlertHelper.setDescription(description);
            emergencyAlertHelper.setType(type);
            java.util.Calendar c = java.util.Calendar.getInstance();
            // The same seconds round trip applies as in onMessageReceived. A NumberFormatException
            // from a non-numeric time is not caught by the JSONException handler and propagates to
            // the caller.
            c.setTimeInMillis(Long.parseLong(startTime) * 1000);
            emergencyAlertHelper.setStart(c.getTimeInMillis() / 1000);
            c.setTimeInMillis(Long.parseLong(endTime) * 1000);
            emergencyAlertHelper.setEnd(c.getTimeInMillis() / 1000);
            emergencyAlertHelper.setDuration(Long.parseLong(duration));
            Logger.e("Audio File --> " + audioFile);
            Intent intent = new Intent(context, EmergencyAlertDialogActivity.class);
            intent.putExtra("DATA", emergencyAlertHelper.toJSON());
            intent.putExtra("duration", emergencyAlertHelper.getDuration());
            intent.putExtra("audio_file", audioFile);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    /**
     * New tokens are neither stored nor sent anywhere by this override.
     */
    @Override
    public void onNewToken(Context context, String token) {
    }


    /**
     * Fallback display: it plays the bundled sound, then opens DialogActivity with the raw payload
     * JSON under "DATA".
     */
    private void showDialog(Context context, String data) {
        Logger.e("Show Dialog ==>" + data);
        playNotificationSound(context);
        Intent intent = new Intent(context, DialogActivity.class);
        intent.putExtra("DATA", data);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public void playNotificationSound(Context context) {
        try {
            // The sound is the app's res/raw/notification resource, addressed through an
            // android.resource URI. If getRingtone returns null or play fails, the exception is
            // logged and the dialog still opens.
            Uri alarmSound = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/raw/notification");
            Ringtone r = RingtoneManager.getRingtone(context, alarmSound);
            r.play();
        } catch (Exception e) {
            Logger.e(e);
        }
    }
    /**
     * It writes the localized lock text into the payload's "body", then posts the return to login
     * onto the main looper. That way the navigation runs on the UI thread regardless of which
     * thread delivered the message.
     */
    private void accountSuspendedNotification(Context context, JSONObject jsonObjectData) throws JSONException {
        jsonObjectData.put("body", context.getString(R.string.account_locked));
        android.os.Handler handler = new android.os.Handler(Looper.getMainLooper());
        handler.post(() -> {
            MasterActivity.moveToLogin(R.string.account_locked);
        });

    }

    /**
     * The API client is built from the provisioned middleware before the id check. An id of "0"
     * (from a missing channel_id) returns without any network call.
     */
    public void fetchUpdatedChannelInfo(Context context, String channelId) {
        APIInterface apiService = APIClient.getClient(AppPreferences.loadProvision(context).getMiddleware()).create(APIInterface.class);
        if (channelId.equals("0")) {
            return;
        }
        // Each refresh creates its own single-thread executor, which runs only this one API call.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {

            Call<String> call = apiService.fetchUpdatedChannelInfo(AppPreferences.loadToken(context),
                    channelId);

            // callAPI receives null as its first argument. Results arrive only through the
            // callback below.
            APIClient.callAPI(null, call, new APIClient.APICallback() {
                @Override
                public void onSuccess(String response) {
                    // Start Update EPG and Channel  to DB
                    try {
                        Gson gson = new Gson();
                        Reader reader = new StringReader(response);
                        // Gson maps the whole response text onto ChannelInfoModel. A null model or
                        // a null response list updates nothing and sends no broadcast.
                        ChannelInfoModel updatedChannelInfoModel = gson.fromJson(reader, ChannelInfoModel.class);
                        if (updatedChannelInfoModel != null) {
                            if (updatedChannelInfoModel.getResponseObject() != null) {
                                for (ChannelInfoModel.ResponseObject updatedChannelInfo : updatedChannelInfoModel.getResponseObject()) {
                                    // Only channels already in the local database are updated. Ids
                                    // from the response that are unknown locally are skipped
                                    // without being inserted.
                                    ChannelDataModel channel = DbManager.getInstance().getChannelFromId(updatedChannelInfo.getChannelId());
                                    if(channel != null) {
                                        channel.setChannel_number(updatedChannelInfo.getNumber());
                                        channel.setChannel_name(updatedChannelInfo.getTitle());
                                        channel.setChannel_id(updatedChannelInfo.getChannelId());
                                        channel.setEpg_map_id(updatedChannelInfo.getEpgMapId());
                                        channel.setIcon_url(updatedChannelInfo.getIconUrl());
                                        channel.setCatchup_mode(updatedChannelInfo.getCatchupMode());
                                        channel.setFavorite(updatedChannelInfo.getFavorite());
                                        channel.setSubscribed(updatedChannelInfo.getSubscribed());
                                        DbManager.getInstance().updateChannels(channel);

                                        // Deleting the channel's stored streams before
                                        // saveStreamData makes the response's lists replace the
                                        // old entries rather than add to them.
                                        DbManager.getInstance().deleteStreamData(updatedChannelInfo.getChannelId());
                                        // A failure while saving streams is only logged, so the
                                        // EPG-changed broadcast is still sent for this channel.
                                        try {
                                            saveStreamData(updatedChannelInfo);
                                        } catch (Exception e) {
                                            Logger.e(e);
                                        }
                                        // Broadcast message Channel EPG data received
                                        context.sendBroadcast(new Intent("ACTION_EPG_CHANGED")
                                                .putExtra("result", "success")
                                                .setPackage(context.getPackageName()));
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        Logger.e(e);
                        // The raw response is appended to the recorded exception so that parse
                        // failures can be traced to the payload.
                        ExceptionHandler.recordException(new Exception(e + " Response:\n" + response));
                    }
                }

                // Failed calls get no handling, so the local channel and its streams stay as they
                // were.
                @Override
                public void onFailure(String error, int errorCode, String body) {
                }
            });
        });
    }




}
