package com.welvetro.access.activities;

import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.GenericTransitionOptions;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.welvetro.access.ImageLoader;
import com.welvetro.access.R;
import com.welvetro.access.adapter.ChannelProgramAdapter;
import com.welvetro.access.comman.ExceptionHandler;
import com.welvetro.access.comman.Logger;
import com.welvetro.access.database.DbManager;
import com.welvetro.access.model.epg.ChannelDataModel;
import com.welvetro.access.model.epg.ChannelEvent;
import com.welvetro.access.network.APIClient;
import com.welvetro.access.network.APIInterface;
import com.welvetro.access.preference.AppPreferences;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;

public class SubscriptionActivity extends MasterActivity implements ChannelProgramAdapter.ChannelListener {
    public static boolean isPause = false;
    public static ChannelDataModel channelDataModel = null;
    public static ChannelDataModel channelDataModel1 = null;
    public static ChannelEvent channelEvent = null;
    public static ChannelEvent channelEvent1 = null;

    private long mLastKeyDownTime;
    public TextView txtChannelTitle, txtChannelDescription, txtChannelInfo, txtChannelWTVE, txtChannelCast, txtChannelGenre;
    public ImageView imgChannelLogo;
    public String videoChannelID;
    public String videoChannelID1;
    private String videoUrl;
    private String videoUrl1;

    private void updatePlayerInfoOffline() {
        // All four static fields must be set before anything is shown. If any is null, the generic
        // API failure path runs and the fields are left unchanged.
        if (channelDataModel == null || channelDataModel1 == null || channelEvent == null || channelEvent1 == null) {
            activity.handleAPIFailure();
            return;
        }

        // The fields are crossed over on purpose. Player 1 (videoChannelID, videoUrl) takes
        // channelDataModel1, and player 2 (the "1" fields) takes channelDataModel.
        videoChannelID = "" + channelDataModel1.getChannel_id();
        videoUrl = channelDataModel1.getPlaybackUrl();



        try {
            // The current event is read again from the local database for the current time. If the
            // lookup or setVideoTitlePlayer1 throws, the error is only logged, and player 2 is
            // still filled in below.
            channelEvent1 = DbManager.getInstance().getCurrentEvent(channelDataModel1.getChannelId(), Calendar.getInstance().getTimeInMillis());
            setVideoTitlePlayer1(channelDataModel1, channelEvent1.getTitle(), channelEvent1.getDescription());
        } catch (Exception e) {
            Logger.e(e);
        }

        videoChannelID1 = "" + channelDataModel.getChannel_id();
        videoUrl1 = channelDataModel.getPlaybackUrl();

        try {
            channelEvent = DbManager.getInstance().getCurrentEvent(channelDataModel.getChannelId(), Calendar.getInstance().getTimeInMillis());
            setVideoTitlePlayer2(channelDataModel, channelEvent.getTitle(), channelEvent.getDescription());
        } catch (Exception e) {
            Logger.e(e);
        }

        // The info window follows whichever player the preference says is active. Any value other
        // than 1 or 2 leaves the window untouched.
        if (AppPreferences.loadPlayer(activity) == 1) {
            updateInfoWindow(channelDataModel1, channelEvent1);
        } else if (AppPreferences.loadPlayer(activity) == 2) {
            updateInfoWindow(channelDataModel, channelEvent);
        }
    }


    /**
     * Looks up the EPG entry of channelId that is airing now and fills the info panel with it. The
     * request runs on a new single-thread executor, and every view update is posted back to the UI
     * thread. A failed call is ignored.
     */
    public void getSubscriptionInfo(String channelNumber, Integer channelId) {
        Executor bg = Executors.newSingleThreadExecutor();
        bg.execute(() -> {
            APIInterface apiInterface = APIClient.getClient(AppPreferences.loadProvision(this).getMiddleware()).create(APIInterface.class);

            Call<String> call = apiInterface.postEPGSelected(loadToken(), getCurrentTimezoneOffset(), channelNumber, "0");

            APIClient.callAPI(activity, call, new APIClient.APICallback() {
                @Override
                public void onSuccess(String response) {
                    runOnUiThread(() -> {
                        // The response can arrive after the activity is paused. In that case the
                        // views are left alone.
                        if (isPause)
                            return;

                        // Find the program of the requested channel that is running now
                        JSONArray jsonArray1;
                        // If no entry for channelId is airing now, a stays 0, and the first entry
                        // of the array is shown, whatever its channel.
                        int a = 0;
                        try {
                            JSONObject obj = new JSONObject(response);
                            String statusCode = obj.getString("status_code");
                            // A status other than "200" returns quietly, with no failure handling.
                            if (!statusCode.equalsIgnoreCase("200"))
                                return;

                            jsonArray1 = obj.getJSONArray("response_object");
                            JSONObject jObj1;
                            DateFormat srcDf1;
                            for (int i = 0; i < jsonArray1.length(); i++) {
                                jObj1 = jsonArray1.getJSONObject(i);
                                // The pattern has no explicit locale or time zone, so the device
                                // defaults apply when the times are read.
                                srcDf1 = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
                                int channel_id = jObj1.getInt("channel_id");
                                if (channel_id == channelId) {
                                    try {
                                        Date startDate = srcDf1.parse(jObj1.getString("programstart"));
                                        Date endDate = srcDf1.parse(jObj1.getString("programend"));
                                        boolean isnow = MasterActivity.isNowInBetween(startDate, endDate);
                                        if (isnow) {
                                            a = i;
                                            break;
                                        }
                                    } catch (ParseException e) {
                                        Logger.e(e);
                                        ExceptionHandler.recordException(e);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            Logger.e(e);
                            ExceptionHandler.recordException(e);
                            runOnUiThread(() -> handleAPIFailure());
                            return;
                        }

                        JSONObject jObj1;
                        DateFormat destDf;
                        DateFormat desDf;
                        Date startDate;
                        Date endDate;
                        long elapsedHours;
                        long elapsedMinutes;
                        try {
                            // This guards against an empty response_object. With zero entries, a
                            // is 0, and nothing is shown.
                            if (a >= jsonArray1.length())
                                return;

                            jObj1 = jsonArray1.getJSONObject(a);
                            DateFormat srcDf1 = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
                            destDf = new SimpleDateFormat("hh:mm a");
                            desDf = new SimpleDateFormat("yyyy");
                            startDate = srcDf1.parse(jObj1.getString("programstart"));
                            endDate = srcDf1.parse(jObj1.getString("programend"));
                            // The duration is split into whole hours and leftover minutes, and
                            // seconds are dropped. For example, 5,400,000 ms gives 1h and 30m. An
                            // end time before the start gives negative values.
                            long different = endDate.getTime() - startDate.getTime();
                            long secondsInMilli = 1000;
                            long minutesInMilli = secondsInMilli * 60;
                            long hoursInMilli = minutesInMilli * 60;

                            elapsedHours = different / hoursInMilli;
                            different = different % hoursInMilli;

                            elapsedMinutes = different / minutesInMilli;
                        } catch (Exception e) {
                            Logger.e(e);
                            ExceptionHandler.recordException(e);
                            return;
                        }

                        try {
                            // %2d pads to width 2, so 1h 30m is shown as " 1h 30m".
                            String duration = String.format("%2dh %2dm", elapsedHours, elapsedMinutes);

                            TextView txtChannelInfo = ((TextView) findViewById(R.id.txtChannelInfo));
                            // The trailing field is the year of the program end, for example
                            // "08:00 PM - 09:30 PM |  1h 30m | 2024".
                            txtChannelInfo.setText(destDf.format(startDate) + " - " + destDf.format(endDate) + " | " + duration + " | " + desDf.format(endDate));

                            TextView txtChannelTitle = ((TextView) findViewById(R.id.txtChannelTitle));
                            stringDecode(txtChannelTitle, jObj1.getString("title"));

                            TextView txtChannelDesc = ((TextView) findViewById(R.id.txtChannelDescription));
                            stringDecode(txtChannelDesc, jObj1.getString("description"));

                            // The on-demand line needs two things: the shortname must be in
                            // YFActivity.mAppChannelID, and "subscribed" must be the text "true"
                            // (case ignored).
                            if (YFActivity.mAppChannelID.contains(jObj1.getString("shortname")) && jObj1.getString("subscribed").equalsIgnoreCase("true")){
                                txtChannelWTVE.setText(R.string.on_demand_this_channel);
                                txtChannelWTVE.setVisibility(View.VISIBLE);
                            } else {
                                txtChannelWTVE.setVisibility(View.GONE);
                            }

                            RequestOptions options = new RequestOptions()
                                    .placeholder(null)
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .error(null);


                            // The logo comes from the shortname when there is one. Otherwise it
                            // comes from icon_url: an absolute http(s) URL is used as is, and a
                            // relative path is prefixed with the stored "image_cdn" value. An
                            // empty result loads nothing, and the previous image stays.
                            String logoUrl = "";
                            String shortName = jObj1.optString("shortname");
                            if (shortName == null || shortName.isEmpty()) {
                                String icon_url = jObj1.optString("icon_url");
                                if (icon_url != null) {
                                    boolean isURL = jObj1.getString("icon_url").startsWith("http://") || jObj1.getString("icon_url").startsWith("https://");
                                    if (isURL) {
                                        logoUrl = jObj1.getString("icon_url");
                                    } else {
                                        logoUrl = AppPreferences.getPrefs(activity, "image_cdn") + jObj1.getString("icon_url");
                                    }
                                }
                            } else {
                                logoUrl = getChannelLogoUrl(shortName);
                            }

                            if (!logoUrl.isEmpty()) {
                                ImageLoader.loadImage(
                                        imgChannelLogo.getContext(), logoUrl,
                                        GenericTransitionOptions.with(R.anim.fade_in), options, imgChannelLogo);
                            }

                            // Genre
                            TextView txtChannelGenre = findViewById(R.id.txtChannelGenre);
                            // Genre and cast start hidden. They only become visible when at least
                            // one value is found, so a program without them shows no stale text.
                            txtChannelGenre.setVisibility(View.GONE);
                            List<String> geners = new ArrayList<>();
                            // getJSONArray throws when the key is missing. Every later update in
                            // this block is then skipped, and the error is only logged.
                            if (jObj1.getJSONArray("event_category") != null && jObj1.getJSONArray("event_category").length() > 0) {
                                for (int i = 0; i < jObj1.getJSONArray("event_category").length(); i++) {
                                    geners.add(String.valueOf(jObj1.getJSONArray("event_category").get(i)));
                                }
                                if (geners.size() > 0) {
                                    String generName = geners.toString();
                                    String genere = generName.replace(", ", ", ");
                                    // The "[...]" from List.toString is stripped here. The
                                    // character class also removes every '.', so a value such as
                                    // "Sci.Fi" becomes "SciFi".
                                    String strResult = genere.replaceAll("[\\[.\\]]", "");
                                    stringDecode(txtChannelGenre, "Genre: " + strResult);
                                    txtChannelGenre.setVisibility(View.VISIBLE);
                                }
                            }

                            // Cast
                            List<String> names = new ArrayList<>();
                            TextView txtChannelCast = findViewById(R.id.txtChannelCast);
                            txtChannelCast.setVisibility(View.GONE);
                            if (jObj1.getJSONArray("event_credits") != null && jObj1.getJSONArray("event_credits").length() > 0) {
                                for (int j = 0; j < jObj1.getJSONArray("event_credits").length(); j++) {
                                    // Each credit holds an array of names, and all of them are
                                    // flattened into one list.
                                    JSONArray newJsonArry = jObj1.getJSONArray("event_credits").getJSONObject(j).getJSONArray("name");
                                    for (int k = 0; k < newJsonArry.length(); k++) {
                                        names.add(String.valueOf(newJsonArry.get(k)));
                                    }
                                }
                                if (names.size() > 0) {
                                    String eventName = names.toString();
                                    String newString = eventName.replace(", ", ", ");
                                    String StrResult = newString.replaceAll("[\\[.\\]]", "");
                                    stringDecode(txtChannelCast, "Cast: " + StrResult);
                                    txtChannelCast.setVisibility(View.VISIBLE);
                                }
                            }

                        } catch (Exception e) {
                            Logger.e(e);
                        }
                    });
                }

                @Override
                public void onFailure(String error, int errorCode, String apiName) {

                }
            });
        });
    }



    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        final long curTime = System.currentTimeMillis();
        // Navigation keys pressed too soon after the previous accepted key are consumed and go no
        // further. Only keys that get through update mLastKeyDownTime, so the throttle window is
        // measured from the last key that was let through.
        boolean keyIgnore = isNavigationKeyPressed(event.getKeyCode()) && isInputIgnoreRequired(curTime, mLastKeyDownTime);
        if (keyIgnore)
            return true;
        mLastKeyDownTime = curTime;
        return super.dispatchKeyEvent(event);
    }

}
