/*
 * Downloads programme-guide data from the middleware in a WorkManager background job, stores the
 * events in the local database, and mirrors them into the Android TV provider as channel and
 * programme rows. doWork builds a JSON request from preferences and the local channel list, then
 * calls the EPG endpoint synchronously. On a status code of 200 it may clear stored events and
 * record versions, then passes the model to storeEPG. storeEPG runs on its own executor, advances
 * the saved start date by a day and enqueues this worker again until seven days separate the start
 * date from the base date. Progress and failures are announced through broadcasts scoped to this
 * package.
 */
package com.welvetro.access.workers;

import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.tv.TvContract;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.BackoffPolicy;
import androidx.work.Constraints;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.welvetro.access.R;
import com.welvetro.access.activities.MasterActivity;
import com.welvetro.access.comman.ExceptionHandler;
import com.welvetro.access.comman.Logger;
import com.welvetro.access.database.DbManager;
import com.welvetro.access.model.epg.ChannelDataModel;
import com.welvetro.access.model.epg.ChannelEvent;
import com.welvetro.access.model.epg.EPGModel;
import com.welvetro.access.network.APIClient;
import com.welvetro.access.network.APIInterface;
import com.welvetro.access.preference.AppPreferences;
import com.welvetro.access.utils.MyTvInputService;

import java.io.OutputStream;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Runs on WorkManager's background thread; the "is4hoursEPG" input flag selects the short
 * timeshift request instead of a dated one.
 */
public class FetchEPGWorker extends Worker {
    private Context mContext;
    /**
     * Number of days each dated request spans, and the threshold for the single-day flags in
     * storeEPG; with 1, end_date is start_date plus one day.
     */
    private final int EPG_DATA_DAY_COUNT = 1;
    /**
     * Defaults to false; the follow-up requests that storeEPG builds carry no input data, so those
     * runs always take the dated path.
     */
    private boolean is4hoursEPG = false;
    public FetchEPGWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        mContext = context;
        is4hoursEPG = workerParams.getInputData().getBoolean("is4hoursEPG", false);
    }
    /**
     * Reads from the default shared preferences and returns an empty string when the key is
     * absent.
     */
    public String getPrefs(Context context, String key){
        SharedPreferences sharedPrefs= PreferenceManager.getDefaultSharedPreferences(context);
        String out;
        out=sharedPrefs.getString(key,"");
        return out;
    }
    @Override
    public Result doWork() {
        // The login token is passed to getEPG; an empty token ends the work as a success, so
        // WorkManager does not retry it.
        String tokenKey = getPrefs(mContext,"LOGIN_TOKEN");
        if(tokenKey==null){
            Logger.e("Token is null so EPG API is not executed.");
            return Result.success();
        }
        //If Token is empty EPG should not be called.
        if (tokenKey!=null && tokenKey.isEmpty()){
            Logger.e("Token is empty so EPG API is not executed.");
            return Result.success();
        }
        // Built before the try block, so an exception here leaves doWork instead of turning into
        // Result.retry.
        APIInterface apiService = APIClient.getEPGHttpClient(AppPreferences.loadProvision(mContext).getMiddleware()).create(APIInterface.class);
        try {
            JSONObject object = new JSONObject();
            // Timeshift mode sends only "timeshift":"0"; dated mode sends a start_date and
            // end_date pair.
            if(is4hoursEPG){
                object.put("timeshift", "0");
            } else {
                SimpleDateFormat simpleDateformat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                Calendar calendar = Calendar.getInstance();
                // The dates come from the saved EPG_Start_Date millis in the default time zone; if
                // those millis fall on day D, start_date is D and end_date is D+1, both as
                // yyyy-MM-dd.
                calendar.setTimeInMillis(AppPreferences.getLong(mContext,"EPG_Start_Date"));
                String start_date = simpleDateformat.format(calendar.getTime());
                calendar.add(Calendar.DATE, EPG_DATA_DAY_COUNT);
                String end_date = simpleDateformat.format(calendar.getTime());

                object.put("start_date", start_date);
                object.put("end_date", end_date);
            }
            JSONArray channelList = DbManager.getInstance().getChannelList();
            // An empty local channel list also adds "timeshift":"0", even in dated mode, so the
            // body then carries both the dates and timeshift.
            if(channelList.length()==0){
                object.put("timeshift", "0");
            }else
                object.put("channel_number", channelList);
            // The log branch depends only on whether the timeshift key is present; getString on
            // the date keys runs only when timeshift is absent, and in that case the dates were
            // always put.
            if(object.has("timeshift")){
                Logger.epg("Initial EPG fetch started for 2 hours");
            }else{
                Logger.epg("EPG downloaded for start_date="+object.getString("start_date")+" end_date="+object.getString("end_date"));
            }

            // The device time zone offset is added after the mode keys and goes into every
            // request.
            object.put("device_timezone",MasterActivity.getCurrentTimezoneOffset());
            Call<String> response = apiService.getEPG( tokenKey, RequestBody.create(object.toString(),
                    MediaType.parse("application/json; charset=utf-8")));
            // execute() blocks until the response arrives, which is acceptable because doWork
            // already runs off the main thread.
            Response<String> response1 = response.execute();
            // A non-2xx HTTP code or an empty body skips all parsing and ends in Result.retry.
            if(response1.isSuccessful() && response1.body()!=null) {
                String jsonResponse = response1.body();
                Gson gson = new Gson();
                // Malformed JSON makes Gson throw; the catch below turns that into a retry, and
                // Gson returns null for input with no JSON value.
                EPGModel epgModel = gson.fromJson(new StringReader(jsonResponse), EPGModel.class);
                if(epgModel!=null) {
                    // This is the status inside the JSON payload, separate from the HTTP status
                    // checked above.
                    if(epgModel.getStatusCode() == 200) {
                        boolean isVersionRequired = AppPreferences.getBoolean(mContext, "isEPGDataRemoved");
                        String epgPrefsVersion = AppPreferences.getPrefs(mContext, "EPG_VERSION_PREF");
                        // Stored events are wiped only when the removal flag is set or the saved
                        // version is "-"; otherwise storeEPG adds this response without clearing
                        // first.
                        if(isVersionRequired || epgPrefsVersion.equals("-")) {
                            Logger.epg("Deleted EPG's Data");
                            DbManager.getInstance().deleteEventsData();
                            List<EPGModel.ResponseObjectExtra> epgModelResponse_object_extra = epgModel.getResponse_object_extra();
                            if (epgModelResponse_object_extra != null && !epgModelResponse_object_extra.isEmpty()) {
                                    // Only the first extra element is read for the EPG and channel
                                    // versions.
                                    EPGModel.ResponseObjectExtra response_object_extra = epgModelResponse_object_extra.get(0);
                                    if (response_object_extra.getEpgVersion() != null) {
                                        SharedPreferences prefs = MasterActivity.getDefaultPreferences(mContext);
                                        prefs.edit().putString("EPG_VERSION_PREF", response_object_extra.getEpgVersion()).apply();
                                        Logger.epg("EPG Data downloaded for EPG Version " + response_object_extra.getEpgVersion());
                                    }
                                    if (response_object_extra.getChannel_version() != null) {
                                        SharedPreferences prefs = MasterActivity.getDefaultPreferences(mContext);
                                        prefs.edit().putString("CHANNEL_VERSION_PREF", response_object_extra.getChannel_version()).apply();
                                        Logger.epg("EPG Data downloaded for Channel Version " + response_object_extra.getChannel_version());
                                    }
                            }
                            // The sync moment is saved as a display string plus the zone ID, and
                            // the removal flag is reset so later runs do not wipe events again.
                            SimpleDateFormat simpleDateformat = new SimpleDateFormat("dd MMMM, yyyy - hh:mma", Locale.ENGLISH);
                            AppPreferences.savePrefs(mContext, "EPGLastSyncTimeShow", simpleDateformat.format(Calendar.getInstance().getTimeInMillis()));
                            AppPreferences.savePrefs(mContext, "EPGLastSyncTimeZone", Calendar.getInstance().getTimeZone().getID());
                            AppPreferences.savePrefs(mContext, "isEPGDataRemoved", false);
                        }
                        // storeEPG returns as soon as it has queued its task, so success is
                        // reported before anything is written, and a failure while storing does
                        // not cause a WorkManager retry.
                        storeEPG(epgModel, is4hoursEPG);
                        return Result.success();
                    }
                    // A non-200 payload is sent to crash reporting together with the request body
                    // and raw response; listeners are then told, and the method falls through to
                    // Result.retry.
                    FirebaseCrashlytics.getInstance().setCustomKey("SubscribedPackageCount",MasterActivity.countSubscribedPackages());
                    ExceptionHandler.recordException(new Exception("EPG Downloading facing issues \nURL="+AppPreferences.loadProvision(getApplicationContext()).getMiddleware()+"/apiv2/channels/epg_list_by_channels" +"\nDeviceId="+MasterActivity.getDeviceID()+"\nJSON="+object.toString()+" res:"+jsonResponse));
                    // ACTION_EPG_CHANGED goes out only when a listener set
                    // isNotifyEPGDownloadComplete, while refreshGuideTiming is sent either way;
                    // setPackage limits both to this app.
                    if(AppPreferences.getBoolean(mContext, "isNotifyEPGDownloadComplete")) {
                        mContext.sendBroadcast(new Intent("ACTION_EPG_CHANGED").putExtra("result", "fail").putExtra("message", epgModel.getExtraData()).putExtra("response", jsonResponse).setPackage(mContext.getPackageName()));
                    }
                    mContext.sendBroadcast(new Intent("refreshGuideTiming").putExtra("error", epgModel.getExtraData()).putExtra("response", jsonResponse).setPackage(mContext.getPackageName()));
                }else{
                    // Reached when Gson produced no model, and reported like the non-200 case
                    // except that the broadcasts carry a null message.
                    FirebaseCrashlytics.getInstance().setCustomKey("SubscribedPackageCount",MasterActivity.countSubscribedPackages());
                    SimpleDateFormat simpleDateformat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(AppPreferences.getLong(mContext,"EPG_Start_Date"));
                    String start_date = simpleDateformat.format(calendar.getTime());
                    calendar.add(Calendar.DATE, EPG_DATA_DAY_COUNT);
                    String end_date = simpleDateformat.format(calendar.getTime());
                    ExceptionHandler.recordException(new Exception("EPG Downloading facing issues \nURL="+AppPreferences.loadProvision(getApplicationContext()).getMiddleware()+"/apiv2/channels/epg_list_by_channels" +"\nInput_data="+object+" res:"+jsonResponse));
                    Logger.epg("EPG Data facing issues "+jsonResponse);
                    if(AppPreferences.getBoolean(mContext, "isNotifyEPGDownloadComplete")) {
                        mContext.sendBroadcast(new Intent("ACTION_EPG_CHANGED").putExtra("result", "fail").putExtra("message", (String) null).putExtra("response", jsonResponse).setPackage(mContext.getPackageName()));
                    }
                    mContext.sendBroadcast(new Intent("refreshGuideTiming").putExtra("error", (String) null).putExtra("response", jsonResponse).setPackage(mContext.getPackageName()));
                }
            }else{
                // HTTP failures are only logged; no broadcast is sent before the retry.
                Logger.epg("EPG Data facing issues "+response1.code()+" body="+response1.body());
            }
        } catch (Exception e) {
            // Errors from building the JSON, network I/O or parsing are logged here and become
            // Result.retry below.
            Logger.epg("EPG Data facing issues"+e);
        }
        // WorkManager schedules the retry with the backoff criteria of the request that started
        // this run.
        return Result.retry();
    }

    /**
     * Writes the launcher icon as a full-quality PNG to the provider's logo URI for channelId;
     * try-with-resources closes the stream even if compress throws.
     */
    private void setChannelLogo(Context context, long channelId) {
        Uri uri = TvContract.buildChannelLogoUri(channelId);
        try (OutputStream os = context.getContentResolver().openOutputStream(uri)) {
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The image_cdn preference wins, then the middleware CDN, and without either a fixed
     * placeholder address is returned; e.g. CDN "C" and map id "m1" give C/channel_logos/m1.png,
     * and an empty map id with icon "/a.png" gives C/a.png.
     */
    public String getChannelLogoUrl(ChannelDataModel channelDataModel) {
        String cdn = AppPreferences.getPrefs(mContext, "image_cdn");
        if (cdn.isEmpty())
            cdn = AppPreferences.getMiddleWareCDN(mContext, "");
        if (cdn == null || cdn.isEmpty())
            return "https://control.example";
        if (channelDataModel.getEpg_map_id().isEmpty()) {
            String icon_url = channelDataModel.getIcon_url();
            // Icon URLs that already carry an http or https scheme are returned unchanged, without
            // the CDN prefix.
            if (!icon_url.startsWith("http://") && !icon_url.startsWith("https://")) {
                return cdn + channelDataModel.getIcon_url();
            }
            return icon_url;
        } else
            return cdn + "/channel_logos/" + channelDataModel.getEpg_map_id() + ".png";
    }

    /**
     * Returns the TV provider row id for a local channel id, or -1 when the channel is not stored
     * locally, the insert yields no URI, or an exception is raised.
     */
    public long getChannelURI(int channelIds){
        ContentValues values = new ContentValues();
        ChannelDataModel channel = DbManager.getInstance().getChannelFromId(channelIds);
        if(channel==null){
            return -1;
        }
        try {
            // The input ID is derived from this package and the MyTvInputService component, so the
            // rows belong to that TV input.
            final String URN_NAME = MyTvInputService.class.getCanonicalName();
            ComponentName ABI_NAME = new ComponentName(mContext.getPackageName(), URN_NAME);
            String INPUT_ID = TvContract.buildInputId(ABI_NAME);
            values.put(TvContract.Channels.COLUMN_DISPLAY_NAME, channel.getChannel_name());
            values.put(TvContract.Channels.COLUMN_DISPLAY_NUMBER, channel.getChannel_number());
            values.put(TvContract.Channels.COLUMN_SEARCHABLE, 1);
            values.put(TvContract.Channels.COLUMN_INPUT_ID, INPUT_ID);
            values.put(
                    TvContract.Channels.COLUMN_TYPE, TvContract.Channels.TYPE_OTHER);
            // Intent URI carrying the channel's epg map id and this app's package, so the system
            // can open the channel in this app.
            values.put(TvContract.Channels.COLUMN_APP_LINK_INTENT_URI, "yondoo://live/" + channel.getEpg_map_id()+"#Intent;scheme=yondoo;package=com.welvetro.access;end");
            // The row that this app's input already has for the channel is used again.
            try (Cursor cursor = mContext.getContentResolver().query(TvContract.Channels.CONTENT_URI, new String[]{TvContract.Channels._ID},
                    TvContract.Channels.COLUMN_INPUT_ID + "=? AND " + TvContract.Channels.COLUMN_DISPLAY_NUMBER + "=?",
                    new String[]{INPUT_ID, String.valueOf(channel.getChannel_number())}, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    // The lookup matches on input id plus display number, and the first match
                    // wins; the values above are used only on insert, so a renamed channel keeps
                    // its old row contents.
                    return cursor.getLong(0);
                }
            }
            Uri uri = mContext.getContentResolver()
                    .insert(TvContract.Channels.CONTENT_URI, values);
            // ContentUris.parseId reads the row id from the last path segment of the returned URI.
            return uri != null ? ContentUris.parseId(uri) : -1;
        } catch(Exception e){
            e.printStackTrace();
            ExceptionHandler.recordException(e);
        }
        return -1;
    }

    /**
     * Same logo write as setChannelLogo for a provider channel id, but the stream is closed
     * explicitly and errors are logged under the "TV" tag.
     */
    private void insertLogo(long id) {
        try {
            final Uri uri = TvContract.buildChannelLogoUri(id);
            OutputStream out = mContext.getContentResolver().openOutputStream(uri);
            Bitmap largeIcon = BitmapFactory.decodeResource(mContext.getResources(),R.mipmap.ic_launcher);
            largeIcon.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (Exception e) {
            Log.e("TV", "Error adding channel logo", e);
        }
    }
    /**
     * Each call creates a new single-thread executor, and all the work below runs after doWork has
     * already returned its result.
     */
    private void storeEPG(EPGModel epgModel, boolean is4HoursEPGDownloaded) {
        Executor executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            DbManager manager = DbManager.getInstance();
            // Running total of events handed to the local database across all channels, used only
            // in the completion log.
            int count = 0;
            for(EPGModel.ChannelEPGData channelEPGData:epgModel.getChannelEPGData()) {
                try {
                    ArrayList<ChannelEvent> eventList = new ArrayList<>();
                    // The channel's row in the system TV provider, inserted on the first run and
                    // found again on later ones; -1 means it failed or the channel is missing
                    // locally.
                    long channelURI = getChannelURI(channelEPGData.getChannel_id());
                    for(ChannelEvent event:channelEPGData.getChannelEvents()) {
                        // Each event is stamped with its channel number and id before
                        // toEventMaster, so the local rows know their channel.
                        event.channelNumber = channelEPGData.getChannel_number();
                        event.channelId = channelEPGData.getChannel_id();
                        event.toEventMaster();
                        eventList.add(event);
                        // Events for a channel without a provider row are still kept in eventList
                        // for the local database.
                        if(channelURI==-1)
                            continue;
                        ContentValues values = new ContentValues();
                        try {
                            values.put(TvContract.Programs.COLUMN_CHANNEL_ID, channelURI);
                            values.put(TvContract.Programs.COLUMN_TITLE, event.getTitle());
                            values.put(TvContract.Programs.COLUMN_SHORT_DESCRIPTION, event.getDescription());
                            values.put(TvContract.Programs.COLUMN_SEARCHABLE, 1);
                            try {
                                // The parsed programstart is preferred; if toUtcMillis throws, the
                                // raw getStart value is stored instead, and the end time uses the
                                // same fallback.
                                values.put(TvContract.Programs.COLUMN_START_TIME_UTC_MILLIS, ChannelEvent.toUtcMillis(event.getProgramstart()));
                            } catch (Exception e) {
                                values.put(TvContract.Programs.COLUMN_START_TIME_UTC_MILLIS, event.getStart());
                            }
                            try {
                                values.put(TvContract.Programs.COLUMN_END_TIME_UTC_MILLIS, ChannelEvent.toUtcMillis(event.getProgramend()));
                            } catch (Exception e) {
                                values.put(TvContract.Programs.COLUMN_END_TIME_UTC_MILLIS, event.getEnd());
                            }
                            // A programme that an earlier run gave the channel is updated, not added again.
                            if (mContext.getContentResolver().update(TvContract.buildProgramsUriForChannel(channelURI), values,
                                    TvContract.Programs.COLUMN_START_TIME_UTC_MILLIS + "=?",
                                    new String[]{values.getAsString(TvContract.Programs.COLUMN_START_TIME_UTC_MILLIS)}) == 0) {
                                // An insert happens only when no programme of this channel already
                                // has the same start time.
                                mContext.getContentResolver().insert(TvContract.Programs.CONTENT_URI, values);
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                            // Both the values dump and the exception are recorded; the failure
                            // skips only this programme, not the rest of the channel.
                            ExceptionHandler.recordException(new Exception(values+" "+e));
                            ExceptionHandler.recordException(e);
                        }
                    }
                    // Local events are saved per channel after the provider writes; an exception
                    // here or from getChannelURI loses only that channel, because the catch below
                    // continues the loop.
                    manager.addEvents(eventList);
                    count=count+eventList.size();
                } catch (Exception e) {
                    Logger.e(e);
                    ExceptionHandler.recordException(e);
                }
            }
            // Despite its name, currentDate is set from the saved start date, not the current
            // time.
            Calendar currentDate = Calendar.getInstance();
            Calendar baseDate = Calendar.getInstance();
            baseDate.setTimeInMillis(AppPreferences.getLong(mContext,"EPG_base_Date"));
            currentDate.setTimeInMillis(AppPreferences.getLong(mContext,"EPG_Start_Date"));
            Logger.e("EPG Base Time =>"+new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH).format(baseDate.getTimeInMillis()));
            // Only dated runs advance the start date, so the next enqueued run asks for the
            // following day; timeshift runs leave it unchanged.
            if(!is4HoursEPGDownloaded) {
                currentDate.add(Calendar.DATE, 1);
                AppPreferences.savePrefs(mContext, "EPG_Start_Date", currentDate.getTimeInMillis());
            }
            // Both dates are reset to midnight before subtracting, and TimeUnit.convert drops any
            // partial day; e.g. a start three days after the base gives 259,200,000 ms and a
            // dayDifference of 3.
            long milliseconds = MasterActivity.resetToMidnight(currentDate) - MasterActivity.resetToMidnight(baseDate);
            int dayDifference = (int) TimeUnit.DAYS.convert(milliseconds, TimeUnit.MILLISECONDS);

            Logger.epg("EPG Base Time =>"+new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH).format(baseDate.getTimeInMillis())+" dayDifference="+dayDifference);
            if(AppPreferences.getBoolean(mContext, "isNotifyEPGDownloadComplete")) {
                // With EPG_DATA_DAY_COUNT at 1, both flags stay true only while dayDifference is
                // 0; from 1 on they are written false, so later runs stop sending
                // ACTION_EPG_CHANGED.
                AppPreferences.savePrefs(mContext, "isSingleDayDataDownloaded", dayDifference < EPG_DATA_DAY_COUNT ? true : false);
                AppPreferences.savePrefs(mContext, "isNotifyEPGDownloadComplete", dayDifference < EPG_DATA_DAY_COUNT ? true : false);
                mContext.sendBroadcast(new Intent("ACTION_EPG_CHANGED").putExtra("result", "success").putExtra("is4HoursEPGDownloaded",is4HoursEPGDownloaded).setPackage(mContext.getPackageName()));
            }
            // Sent after every store so guide screens refresh their timing, whether or not a
            // listener asked for notification.
            mContext.sendBroadcast(new Intent("refreshGuideTiming").setPackage(mContext.getPackageName()));

            if(!is4HoursEPGDownloaded)
                Logger.epg("EPG Data Download process completed for " + dayDifference + " days. Total Rows ="+count);
            else
                Logger.epg("EPG Data Downloaded for initial 2 hours. Total Rows="+count);

            // Keep fetching one more day until a week of guide data is stored
            if (dayDifference < 7) {
                // The follow-up run needs a connected network and retries with exponential backoff
                // starting at 60 seconds.
                OneTimeWorkRequest workRequest =
                        new OneTimeWorkRequest.Builder(FetchEPGWorker.class)
                                .setConstraints(new Constraints.Builder()
                                        .setRequiredNetworkType(NetworkType.CONNECTED).build())
                                .setBackoffCriteria(
                                        BackoffPolicy.EXPONENTIAL,
                                        60L,
                                        TimeUnit.SECONDS)
                                .build();
                WorkManager.getInstance(mContext).enqueue(workRequest);
            } else {
                // At seven or more days no further work is enqueued; the toast is posted to the
                // main looper because UI calls must run on the main thread.
                new Handler(Looper.getMainLooper()).post(()->{
                    MasterActivity.showToast(mContext, "The EPG guide has been successfully updated.");
                    try {
                        Bundle params = new Bundle();
                        params.putString("event_name", "EPG Downloaded");
                        params.putString("click_item", "EPG Downloaded");
                        String providerName = "";
                        if (MasterActivity.checkAmazonDevice(mContext)) {
                            providerName = "Amazon";
                        } else
                            providerName = "AndroidTV";
                        params.putString(FirebaseAnalytics.Param.AD_PLATFORM, providerName);
                        // Analytics errors are only printed and do not affect the stored guide
                        // data.
                        FirebaseAnalytics.getInstance(mContext).logEvent("Click", params);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
            }
        });
    }
    /**
     * Called when WorkManager stops this worker; it does not stop an executor task that storeEPG
     * has already started.
     */
    @Override
    public void onStopped() {
        super.onStopped();
        Logger.epg("EPG Data Download process stoped");
    }

}
