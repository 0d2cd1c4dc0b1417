/*
 * Fetches the channel list from the EPG middleware with the stored login token, parses it with
 * Gson and, when the body's status code is 200, stores channels and their stream entries. doWork
 * runs the request synchronously, may wipe existing channel data first, and hands the parsed model
 * to storeChannelList. storeChannelList writes on its own thread and then queues FetchEPGWorker.
 * The failure paths handled here return retry so WorkManager runs the worker again. A body that
 * parses to null or carries a non-200 status is also broadcast to the app.
 */
package com.welvetro.access.workers;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.work.BackoffPolicy;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.gson.Gson;
import com.welvetro.access.comman.ExceptionHandler;
import com.welvetro.access.comman.Logger;
import com.welvetro.access.database.DbManager;
import com.welvetro.access.model.epg.ChannelDataModel;
import com.welvetro.access.model.epg.ChannelModel;
import com.welvetro.access.model.epg.StreamDataModel;
import com.welvetro.access.network.APIClient;
import com.welvetro.access.network.APIInterface;
import com.welvetro.access.preference.AppPreferences;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Response;

public class FetchChannelListWorker extends Worker {
    /**
     * Used for preferences, broadcasts and WorkManager, including from the executor thread in
     * storeChannelList.
     */
    private Context mContext;

    public FetchChannelListWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
        mContext = context;
    }

    /**
     * Upper-cases mode and format on each entry in all four stream groups and queues entries for
     * the store only when isNewStreamData returns true for that channel, mode and
     * format. Entries with a null mode or format throw; storeChannelList catches that per channel.
     */
    public static void saveStreamData(ChannelDataModel channelDataModel) {
        DbManager dbManager = DbManager.getInstance();
        ArrayList<StreamDataModel> streamDataModelList = new ArrayList<>();
        // With no stream groups nothing is stored, and a null group is skipped. The store is
        // written at most once per channel, with every entry queued below.
        if (channelDataModel.getStreamDataAll() != null) {

            if (channelDataModel.getStreamDataAll().getHlsStreamData() != null) {
                for (StreamDataModel entry : channelDataModel.getStreamDataAll().getHlsStreamData()) {
                    entry.setChannel_id(channelDataModel.getChannel_id());
                    entry.setStream_mode(entry.getStream_mode().toUpperCase());
                    entry.setStream_format(entry.getStream_format().toUpperCase());

                    // Mode and format are already upper-cased above, so values such as
                    // "hls"/"m3u8" from the server are checked and stored as "HLS"/"M3U8".
                    if (dbManager.isNewStreamData(channelDataModel.getChannel_id(), entry.getStream_mode().toUpperCase(), entry.getStream_format().toUpperCase())) {
                        streamDataModelList.add(entry);
                    }
                }
            }
            if (channelDataModel.getStreamDataAll().getMpegStreamData() != null) {
                for (StreamDataModel entry : channelDataModel.getStreamDataAll().getMpegStreamData()) {
                    entry.setChannel_id(channelDataModel.getChannel_id());
                    entry.setStream_mode(entry.getStream_mode().toUpperCase());
                    entry.setStream_format(entry.getStream_format().toUpperCase());

                    if (dbManager.isNewStreamData(channelDataModel.getChannel_id(), entry.getStream_mode().toUpperCase(), entry.getStream_format().toUpperCase())) {
                        streamDataModelList.add(entry);
                    }
                }
            }
            if (channelDataModel.getStreamDataAll().getSmoothStreamStreamData() != null) {
                for (StreamDataModel entry : channelDataModel.getStreamDataAll().getSmoothStreamStreamData()) {

                    entry.setChannel_id(channelDataModel.getChannel_id());
                    entry.setStream_mode(entry.getStream_mode().toUpperCase());
                    entry.setStream_format(entry.getStream_format().toUpperCase());

                    if (dbManager.isNewStreamData(channelDataModel.getChannel_id(), entry.getStream_mode().toUpperCase(), entry.getStream_format().toUpperCase())) {
                        streamDataModelList.add(entry);
                    }
                }
            }
            if (channelDataModel.getStreamDataAll().getOtherStreamData() != null) {
                for (StreamDataModel entry : channelDataModel.getStreamDataAll().getOtherStreamData()) {

                    entry.setChannel_id(channelDataModel.getChannel_id());
                    entry.setStream_mode(entry.getStream_mode().toUpperCase());
                    entry.setStream_format(entry.getStream_format().toUpperCase());

                    if (dbManager.isNewStreamData(channelDataModel.getChannel_id(), entry.getStream_mode().toUpperCase(), entry.getStream_format().toUpperCase())) {
                        streamDataModelList.add(entry);
                    }
                }
            }
            // Skips the store call when no entry passed the check, for example when every mode and
            // format of the channel is already present.
            if (streamDataModelList.size() > 0) {
                dbManager.addStreamData(streamDataModelList);
            }
        }
    }

    /**
     * Reads the default SharedPreferences; a missing key yields "" rather than null.
     */
    public String getPrefs(@Nullable Context context, String key) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getString(key, "");
    }

    @NonNull
    @Override
    public Result doWork() {
        Logger.epg("Initial Channel fetch started");
        // The EPG client is built for the middleware address from the stored provision, and the
        // request sends the LOGIN_TOKEN preference.
        APIInterface apiClient = APIClient.getEPGHttpClient(AppPreferences.loadProvision(mContext).getMiddleware()).create(APIInterface.class);
        Call<String> call = apiClient.getChannelList(getPrefs(mContext, "LOGIN_TOKEN"));
try {
    // Runs synchronously on the worker thread. A network IOException ends in retry, and an
    // unsuccessful response or null body also retries, without any broadcast.
    Response<String> response = call.execute();
            if (response.isSuccessful() && response.body() != null) {
                int statusCode = 0;
                ChannelModel channelModel = null;
                String message = null;
                try {
                    message = response.body();
                    Gson gson = new Gson();
                    StringReader reader = new StringReader(message);
                    // Gson returns null for an empty body, which leads into the null branch below.
                    channelModel = gson.fromJson(reader, ChannelModel.class);
                    if (channelModel != null) {
                        // statusCode comes from the JSON body, not from the HTTP status; only 200
                        // counts as success.
                        statusCode = channelModel.getStatusCode();
                    } else {
                        // ACTION_CHANNEL_LIST goes out only when isNotifyEPGDownloadComplete is
                        // set, while refreshGuideTiming is always sent. Both are limited to this
                        // app's package and carry the raw body.
                        if (AppPreferences.getBoolean(mContext, "isNotifyEPGDownloadComplete")) {
                            mContext.sendBroadcast(new Intent("ACTION_CHANNEL_LIST")
                                    .putExtra("result", "fail")
                                    .putExtra("message", (String) null)
                                    .putExtra("response", message)
                                    .setPackage(mContext.getPackageName()));
                        }
                        mContext.sendBroadcast(new Intent("refreshGuideTiming")
                                .putExtra("error", (String) null)
                                .putExtra("response", message)
                                .setPackage(mContext.getPackageName()));
                        return Result.retry();
                    }
                    if (statusCode == 200) {

                        boolean isDeleted = AppPreferences.getBoolean(mContext, "isEPGDataRemoved");
                        String channelVersion = AppPreferences.getPrefs(mContext, "CHANNEL_VERSION_PREF");
                        // Existing channel data is deleted before the fetched list is written when
                        // the removal flag is set or the stored channel version equals "-".
                        if (isDeleted || channelVersion.equals("-")) {
                            Logger.epg("Deleted Channel's Data");
                            DbManager.getInstance().deleteChannelsData();
                        }
                        storeChannelList(channelModel);
                        // Success is returned as soon as storing is queued on another thread, so
                        // the database writes and the follow-up EPG fetch happen after this worker
                        // has finished.
                        return Result.success();
                    } else {
                        if (AppPreferences.getBoolean(mContext, "isNotifyEPGDownloadComplete")) {
                            // Same failure broadcasts as the null-model case, but with the body's
                            // extra data as message and error.
                            mContext.sendBroadcast(new Intent("ACTION_CHANNEL_LIST")
                                    .putExtra("result", "fail")
                                    .putExtra("message", channelModel.getExtraData())
                                    .putExtra("response", message)
                                    .setPackage(mContext.getPackageName()));
                        }
                        mContext.sendBroadcast(new Intent("refreshGuideTiming")
                                .putExtra("error", channelModel.getExtraData())
                                .putExtra("response", message)
                                .setPackage(mContext.getPackageName()));
                        return Result.retry();
                    }

                } catch (Exception e) {
                    Logger.e(e);
                    // The recorded exception's message joins the caught exception's text with the
                    // raw body, so a parse failure keeps the response that caused it.
                    ExceptionHandler.recordException(new Exception(e + message));
                    return Result.retry();
                }
            }
            return Result.retry();

} catch (IOException e) {
    return Result.retry();
}

    }

    /**
     * Writes on a new single-thread executor, off the worker thread. Channels are added and then
     * updated from the same list, followed by stream entries channel by channel. A failing channel
     * is logged and recorded while the others still run, and FetchEPGWorker is queued only after
     * that loop.
     */
    public void storeChannelList(ChannelModel channelModel) {
        Executor executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            DbManager dbManager = DbManager.getInstance();
            dbManager.addChannels(channelModel.getChannelDataModel());
            dbManager.updateChannels(channelModel.getChannelDataModel());
            for (ChannelDataModel channelDataModel : channelModel.getChannelDataModel()) {
                try {
                    saveStreamData(channelDataModel);
                } catch (Exception e) {
                    Logger.e(e);
                    ExceptionHandler.recordException(e);
                }
            }
            Logger.epg("Initial Channel fetch completed. Row Count=" + channelModel.getChannelDataModel().size());
            // The follow-up EPG fetch gets is4hoursEPG=true and runs only with a connected
            // network. On retry it waits about 60 s, then 120 s, then 240 s and so on under
            // exponential backoff.
            Data inputData = new Data.Builder().putBoolean("is4hoursEPG", true).build();
            OneTimeWorkRequest workRequest =
                    new OneTimeWorkRequest.Builder(FetchEPGWorker.class)
                            .setConstraints(new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                            .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 60, TimeUnit.SECONDS)
                            .setInputData(inputData).build();
            WorkManager.getInstance(mContext).enqueue(workRequest);
        });
    }
}
