/*
 * Shows an emergency alert popup that can play an audio file and closes itself after a set
 * duration. onCreate binds the views, and setData saves the alert JSON and audio path to
 * preferences, parses the JSON with EmergencyAlertHelper and calls startHandler. startHandler runs
 * a per-second countdown and schedules closeEmergencyAlertDialog on a single-thread executor.
 * Audio starts in onResume and is released in onPause and onStop; once the player is prepared, the
 * clip's length decides when the hidden exit button appears. Back presses are swallowed, and both
 * the exit button and the timeout end in closeEmergencyAlertDialog, which clears the saved
 * preferences and stops the timers.
 */
package com.welvetro.access.activities;

import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;

import com.welvetro.access.R;
import com.welvetro.access.comman.WakeUp;
import com.welvetro.access.comman.ExceptionHandler;
import com.welvetro.access.comman.Logger;
import com.welvetro.access.model.EmergencyAlertHelper;
import com.welvetro.access.preference.AppPreferences;

import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class EmergencyAlertDialogActivity extends MasterActivity {

    private String jsonResponse = "";
    private TextView dialogTitle, dialogMessage, dialogStartTime, txtTimer;
    private View layExitButton;
    /**
     * The executor is created with the activity. stopHandlers shuts it down and nulls it, and
     * startHandler builds a new one when it finds null.
     */
    private ScheduledExecutorService scheduledExecutorService = Executors.newScheduledThreadPool(1);
    private ScheduledFuture scheduledFuture = null;
    private MediaPlayer mediaPlayer = null;
    private String audioFilePath = "";
    /**
     * Holds the clip length in milliseconds from MediaPlayer.getDuration. It stays 0 until the
     * player is prepared, and while it is 0 the countdown uses the 10-second exit rule.
     */
    private long audioFileDuration = 0;
    private CountDownTimer countDownTimer = null;
    /**
     * The error listener clears this flag so that the completion listener does not restart a
     * failed source.
     */
    private boolean isAudioPlaying = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_eas_notification);
        WakeUp.init(this);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            jsonResponse = bundle.getString("DATA");
        }

        try {
            ImageView actionLogo = findViewById(R.id.logo);
            setLogoInPopup(actionLogo);
        } catch (Exception e) {
            Logger.e(e);
        }

        try {
            View popupBackground = findViewById(R.id.popupBackground);
            setPopupBackground(popupBackground);
        } catch (Exception e) {
            Logger.e(e);
        }

        // The path is read before setData, which saves it to preferences together with the JSON.
        audioFilePath = getIntent().getStringExtra("audio_file");
        Init();
        setData();


        // This callback only logs, so back presses never close the alert.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                Logger.d("EAS handleOnBackPressed");
            }
        });

        findViewById(R.id.dialogExit).setOnClickListener(v -> {
            closeEmergencyAlertDialog();
        });


    }

    /**
     * Stop runs in its own try block so that reset and release still run if stopping a player in a
     * bad state throws. The field is nulled after release so later calls from onPause, onStop or
     * close skip the player.
     */
    private void stopAndReleasePlayer() {
        if (mediaPlayer != null) {
            try {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
            } catch (Exception e) {
                ExceptionHandler.recordException(e);
            }
            try {
                mediaPlayer.reset();
                mediaPlayer.release();
                mediaPlayer = null;
            } catch (Exception e) {
                ExceptionHandler.recordException(e);
            }
        }
    }

    private void startHandler(long timeInSeconds) {

        // Cancels the close scheduled by an earlier call, so only one timeout is pending.
        if (scheduledFuture != null) {
            scheduledFuture.cancel(true);
            scheduledFuture = null;
        }
        if (scheduledExecutorService == null) {
            scheduledExecutorService = Executors.newScheduledThreadPool(1);
        }

        final long totalTimeMillis = timeInSeconds * 1000;
        Logger.e("EAS startHandler -> totalTimeMillis=" + totalTimeMillis);

        countDownTimer = new CountDownTimer(timeInSeconds * 1000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                // For example, 75000 ms left gives 75 s, which splits into 1 minute and 15 seconds
                // and shows as "end in 01:15".
                long seconds = millisUntilFinished / 1000;
                long minutes = seconds / 60;
                seconds = seconds % 60;
                String formattedTime = String.format(Locale.ENGLISH, "%02d:%02d", minutes, seconds);
                txtTimer.setText("end in " + formattedTime); // Update the TextView

                // Calculate elapsed time so far
                long elapsedTime = totalTimeMillis - millisUntilFinished;

                // display exit button after 10 seconds
                if (audioFileDuration == 0) {
                    // With timeInSeconds 90 (totalTimeMillis 90000), a tick with 75000 ms left has
                    // 15000 ms elapsed, so the button shows when no clip length is known. The
                    // isShown check stops later ticks from showing it again and re-requesting
                    // focus.
                    if (elapsedTime >= 10000 && !layExitButton.isShown()) {
                        Logger.e("EAS showing Exit button for 1th condition");
                        layExitButton.setVisibility(View.VISIBLE);
                        findViewById(R.id.dialogExit).requestFocus();
                    }
                } else {
                    // display exit button after one complete audio playback
                    if (elapsedTime >= audioFileDuration && !layExitButton.isShown()) {
                        Logger.e("EAS showing Exit button for 2th condition");
                        layExitButton.setVisibility(View.VISIBLE);
                        findViewById(R.id.dialogExit).requestFocus();
                    }
                    // if still exit button is not display in 60 seconds then display exit button
                    if (!layExitButton.isShown() && elapsedTime > 60000) {
                        Logger.e("EAS showing Exit button for 3th condition");
                        layExitButton.setVisibility(View.VISIBLE);
                        findViewById(R.id.dialogExit).requestFocus();
                    }
                }


            }

            @Override
            public void onFinish() {

                Logger.e("EAS CountDownTimer onFinish");

            }
        };
        countDownTimer.start();

        // The close is scheduled after timeInSeconds on the executor thread. It does not depend on
        // the CountDownTimer, whose onFinish only logs.
        if (scheduledExecutorService != null && !scheduledExecutorService.isShutdown()) {
            scheduledFuture = scheduledExecutorService.schedule(() -> closeEmergencyAlertDialog(), timeInSeconds, TimeUnit.SECONDS);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        Logger.e("EAS onResume AudioPath =>" + audioFilePath);

        // Each resume builds a new player, and onPause released the previous one, so returning to
        // the activity restarts the clip from the beginning.
        if (audioFilePath != null && !audioFilePath.isEmpty()) {
            playAudioUrl(audioFilePath);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopAndReleasePlayer();
    }


    public void closeEmergencyAlertDialog() {
        stopAndReleasePlayer();
        // Empties the stored alert and audio path, so these keys hold data only while an alert is
        // being shown.
        AppPreferences.savePrefs(this, "EMERGENCY_ALERT_RESPONSE", "");
        AppPreferences.savePrefs(this, "EMERGENCY_ALERT_AUDIO", "");
        stopHandlers();
        finish();
    }

    public void playAudioUrl(String url) {

        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(url);
            mediaPlayer.setAudioAttributes(new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .build());

            // Returning false makes MediaPlayer call the completion listener next, where the
            // cleared flag prevents a restart.
            mediaPlayer.setOnErrorListener((mp, what, extra) -> {
                isAudioPlaying = false;
                return false;
            });

            mediaPlayer.setOnCompletionListener(mp -> {

                Logger.e("EMS --> " + url + " onCompletion, isAudioPlaying = " + isAudioPlaying);

                // After the first full playback the exit button is shown and the clip is replayed
                // from the start in a loop.
                if (isAudioPlaying) {
                    layExitButton.setVisibility(View.VISIBLE);
                    findViewById(R.id.dialogExit).requestFocus();

                    mediaPlayer.setLooping(true);
                    mediaPlayer.seekTo(0);
                    mediaPlayer.start();
                }
            });

            mediaPlayer.setOnPreparedListener(mp -> {
                // prepareAsync returns at once, so the length is recorded and playback started
                // only here, once the source is ready.
                audioFileDuration = mediaPlayer.getDuration();
                isAudioPlaying = true;
                mp.start();
            });

            mediaPlayer.prepareAsync();
            mediaPlayer.setLooping(true);
            Logger.e("playAudioUrl : playback Started " + url);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void stopHandlers() {
        try {
            // cancel(true) may interrupt the scheduled close if it is already running. Nulling the
            // executor after shutdownNow lets a later startHandler create a fresh one.
            if (scheduledFuture != null) {
                scheduledFuture.cancel(true);
            }
            if (scheduledExecutorService != null) {
                scheduledExecutorService.shutdownNow();
                scheduledExecutorService = null;
            }
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
        } catch (Exception e) {
            Logger.e(e);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopAndReleasePlayer();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // onDestroy calls close as well, so preferences are cleared and timers stopped however the
        // activity ends.
        closeEmergencyAlertDialog();
    }

    private void setData() {
        // The exit button stays hidden until a countdown rule or audio completion reveals it.
        layExitButton.setVisibility(View.GONE);
        // getString gives null when "DATA" is absent. In that case nothing is saved and no
        // countdown starts, so there is no automatic close.
        if (jsonResponse != null) {
            try {
                AppPreferences.savePrefs(this, "EMERGENCY_ALERT_RESPONSE", jsonResponse);
                AppPreferences.savePrefs(this, "EMERGENCY_ALERT_AUDIO", audioFilePath);

                EmergencyAlertHelper emergencyAlertHelper = new EmergencyAlertHelper();
                emergencyAlertHelper.parseJSON(jsonResponse);

                Logger.e("EAS EmergencyAlertHelper =>" + jsonResponse);

                dialogTitle.setText(emergencyAlertHelper.getTitle());
                dialogMessage.setText(emergencyAlertHelper.getDescription());
                dialogStartTime.setText(emergencyAlertHelper.getStartTime());

                Logger.e("EAS EmergencyAlertHelper StartTime=>" + emergencyAlertHelper.getStartTime());

                // A "duration" extra overrides the parsed duration. Either value is treated as
                // seconds, since startHandler multiplies it by 1000.
                final long finalCurrentDuration = getIntent().getLongExtra("duration", emergencyAlertHelper.getDuration());

                Logger.e("EAS EmergencyAlertHelper Duration=>" + finalCurrentDuration);

                startHandler(finalCurrentDuration);

            } catch (Exception e) {
                Logger.e(e);
            }

        }
    }

    private void Init() {
        dialogTitle = findViewById(R.id.dialogTitle);
        dialogMessage = findViewById(R.id.dialogMessage);
        dialogStartTime = findViewById(R.id.dialogStartTime);
        txtTimer = findViewById(R.id.txtCountDownTime);
        layExitButton = findViewById(R.id.layExitButton);
    }
}
