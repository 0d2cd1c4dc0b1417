/*
 * Asks the viewer at intervals whether they are still watching and reports the answer.
 * startHandler schedules the prompt after the stored still-watching delay, and a delay of 0 turns
 * the feature off. If don't-ask-again was ticked earlier, it instead waits until the stored
 * timestamp plus the reset delay, clears the flag and starts over. showPopup shows a modal dialog
 * with a two-minute countdown: Yes notifies onStillWatching and reschedules, while running out
 * dismisses the dialog and calls onNoUserInput. Tasks run on a two-thread scheduler and move to
 * the UI thread for listener calls and view updates; stopHandlers shuts the scheduler down and
 * startHandler rebuilds it.
 */
package com.welvetro.access.comman;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.welvetro.access.ImageLoader;
import com.welvetro.access.R;
import com.welvetro.access.preference.AppPreferences;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class StillWatchFeatureHelper {

    /**
     * Each countdown tick adds 1000, so ticks at 0 through 119000 show 02:00 down to 00:01, and
     * the 121st tick, at 120000, ends the countdown.
     */
    private final long COUNTDOWN = 2 * 60 * 1000; // 2 minutes, total time for countdown
    private final Activity activity;
    private ScheduledExecutorService scheduledExecutorService = Executors.newScheduledThreadPool(2);
    /**
     * The pending one-shot task, which is either the prompt or the don't-ask-again reset.
     */
    private ScheduledFuture scheduledFuture = null;
    /**
     * The repeating one-second countdown task for the popup that is showing.
     */
    private ScheduledFuture countdownFeature = null;
    private TextView txtTimer;
    /**
     * Milliseconds already counted down; written from the scheduler thread.
     */
    private long countdownTime = 0;
    private AlertDialog popupDialog = null;
    private StillWatchFeatureListener stillWatchFeatureListener = null;

    public StillWatchFeatureHelper(Activity activity) {
        this.activity = activity;
    }

    public void setStillWatchFeatureListener(StillWatchFeatureListener stillWatchFeatureListener) {
        this.stillWatchFeatureListener = stillWatchFeatureListener;
    }

    public void startHandler() {
        // stop all handlers before starting again

        if (scheduledFuture != null) {
            // cancel(true) also interrupts the task if it is running.
            scheduledFuture.cancel(true);
            scheduledFuture = null;
        }

        if (countdownFeature != null) {
            countdownFeature.cancel(true);
            countdownFeature = null;
        }

        // Null after stopHandlers, so it is rebuilt here before scheduling.
        if (scheduledExecutorService == null) {
            scheduledExecutorService = Executors.newScheduledThreadPool(2);
        }

        boolean dontAskAgain = AppPreferences.getBoolean(activity, "KEY_DONT_ASK_AGAIN");
        Logger.e("Still Watch Feature's Don't Ask Again " + dontAskAgain);
        if (dontAskAgain) {
            long dontAskAgainTime = AppPreferences.getLong(activity, "KEY_DONT_ASK_AGAIN_TIMESTEMP", 0);
            long dontAskAgainDelay = AppPreferences.getLong(activity, "KEY_RESET_DONT_ASK_AGAIN_DELAY", 0);

            Logger.e("Still Watch Feature's Don't Ask Again Time" + dontAskAgainTime + " Don't Ask Again Delay" + dontAskAgainDelay);

            // Both values must be non-zero; otherwise the flag is cleared and normal prompt
            // scheduling follows.
            if (dontAskAgainTime != 0 && dontAskAgainDelay != 0) {
                // For example, a timestamp of 1,000,000 and a delay of 3,600,000 give a reset at
                // 4,600,000; at a current time of 2,000,000 the reset task waits 2,600,000 ms.
                long resetTime = dontAskAgainTime + dontAskAgainDelay;
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss a");
                Logger.e("Still Watch Feature's Don't Ask Again selected " + simpleDateFormat.format(resetTime) + " " + simpleDateFormat.format(System.currentTimeMillis()));

                // check current time is before reset time
                if (System.currentTimeMillis() < resetTime) {
                    long durationInMillis = resetTime - System.currentTimeMillis();

                    Logger.e("Still Watch Feature's Don't Ask Again selected so start handler skipped " + durationInMillis);

                    // If the app is in the background when this fires, nothing happens and no
                    // prompt is scheduled until startHandler is called again.
                    scheduledFuture = scheduledExecutorService.schedule(() -> {
                        if (!MyApplication.mAppInBackground) {
                            activity.runOnUiThread(() -> {
                                Logger.e("Still Watch Feature's Don't Ask Again is reset");
                                // Reset don't ask feature
                                AppPreferences.savePrefs(activity, "KEY_DONT_ASK_AGAIN", false);
                                scheduledFuture.cancel(true);
                                startHandler();
                            });
                        }
                    }, durationInMillis, TimeUnit.MILLISECONDS);

                    return;
                } else {
                    // The reset time has already passed, so the flag is cleared and regular
                    // scheduling continues below.
                    AppPreferences.savePrefs(activity, "KEY_DONT_ASK_AGAIN", false);
                }
            } else {
                Logger.e("Still Watch Feature's Don't Ask Again Time" + dontAskAgainTime + " Don't Ask Again Delay" + dontAskAgainDelay);
                AppPreferences.savePrefs(activity, "KEY_DONT_ASK_AGAIN", false);
            }
        }

        // The stored int is treated as milliseconds; multiplying by 1L widens it to long.
        long durationInMillis = 1L * AppPreferences.getIntPrefs(activity, "KEY_STILL_WATCHING_DELAY"); // unit is millisecond

        if (durationInMillis == 0) {
            Logger.e("Still Watch Feature is disable due to duration is 0");
            return;
        }

        if (scheduledExecutorService != null && !scheduledExecutorService.isShutdown()) {
            scheduledFuture = scheduledExecutorService.schedule(() -> {
                // As with the reset task, a background app at fire time means no popup and no
                // rescheduling.
                if (!MyApplication.mAppInBackground) {
                    activity.runOnUiThread(() -> {
                        Logger.e("Still Watch Feature's popup displayed");
                        showPopup(activity.getString(R.string.app_name), activity.getString(R.string.are_you_still_watching));
                        scheduledFuture.cancel(true);
                    });
                }
            }, durationInMillis, TimeUnit.MILLISECONDS);
        }
    }

    private void startCountDownTimer() {
        if (countdownFeature != null) {
            countdownFeature.cancel(true);
            countdownFeature = null;
        }

        if (scheduledExecutorService != null && !scheduledExecutorService.isShutdown()) {
            countdownFeature = scheduledExecutorService.scheduleWithFixedDelay(() -> {
                // Runs on the scheduler thread; on timeout it cancels itself, dismisses the popup
                // and notifies the listener on the UI thread.
                if (countdownTime >= COUNTDOWN) {
                    Logger.e("Still Watch Feature's no response from user so closing application.");
                    if (countdownFeature != null) {
                        countdownFeature.cancel(false);
                    }
                    popupDialog.dismiss();
                    activity.runOnUiThread(() -> {
                        if (stillWatchFeatureListener != null) {
                            stillWatchFeatureListener.onNoUserInput();
                        }
                    });
                } else {
                    // For example, countdownTime 45,000 leaves 75,000 ms, which shows as 01:15.
                    long remainingTime = COUNTDOWN - countdownTime;

                    // display timer
                    long minutes = remainingTime / 1000 / 60;
                    int seconds = (int) (remainingTime / 1000 % 60);

                    // Locale.ENGLISH keeps the digits ASCII whatever the device locale.
                    activity.runOnUiThread(() -> txtTimer.setText("end in " + String.format(Locale.ENGLISH, "%02d:%02d", minutes, seconds)));

                    countdownTime += 1000; // 1 second
                }
            }, 0, 1, TimeUnit.SECONDS);
        }
    }

    private void showPopup(String title, String message) {
        // If the activity fails this check, no dialog is shown and startHandler schedules the next
        // prompt instead.
        if (ImageLoader.isValidContext(activity)) {

            boolean dontAskAgain = AppPreferences.getBoolean(activity, "KEY_DONT_ASK_AGAIN");
            // A set flag suppresses the popup; this path returns without rescheduling.
            if (dontAskAgain) {
                Logger.e("Still Watch Feature's Don't Ask Again selected so popup is not visible.");
                return;
            }

            // Each popup restarts the countdown from zero.
            countdownTime = 0;
            startCountDownTimer();

            AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity, R.style.SmallDialogTheme);
            @SuppressLint("InflateParams") final View stillWatchView = View.inflate(activity, R.layout.dialog_still_watch, null);
            TextView txtMsg = stillWatchView.findViewById(R.id.txtMsg);
            CheckBox chkDontAskAgain = stillWatchView.findViewById(R.id.chkDontAskAgain);
            txtMsg.setText(message);
            txtTimer = stillWatchView.findViewById(R.id.txtCountDownTime);

            // Yes dialog button
            stillWatchView.findViewById(R.id.dialogYes).setOnClickListener(v -> {
                Logger.e("Still Watch Feature's Yes watching selected");
                // The flag is saved on every Yes, true or false, but the timestamp only when
                // ticked. The reset delay is not written here, so if it is 0 the next startHandler
                // clears the flag again.
                AppPreferences.savePrefs(activity, "KEY_DONT_ASK_AGAIN", chkDontAskAgain.isChecked());
                if (chkDontAskAgain.isChecked()) {
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss a");
                    Logger.e("Still Watch Feature's Don't Ask Again selected " + simpleDateFormat.format(System.currentTimeMillis()) + "--->" + simpleDateFormat.format(Calendar.getInstance().getTimeInMillis()));
                    AppPreferences.savePrefs(activity, "KEY_DONT_ASK_AGAIN_TIMESTEMP", Calendar.getInstance().getTimeInMillis());
                }

                if (stillWatchFeatureListener != null) {
                    stillWatchFeatureListener.onStillWatching();
                }

                // closeDialog stops the countdown before startHandler schedules the next prompt.
                closeDialog();
                startHandler();
            });

            // Not cancelable, so only Yes or the timeout closes it.
            alertDialog.setCancelable(false);
            alertDialog.setView(stillWatchView);
            popupDialog = alertDialog.show();
            stillWatchView.findViewById(R.id.dialogYes).requestFocus();
        } else {
            startHandler();
        }
    }

    /**
     * The countdown is cancelled only when a dialog has been shown; popupDialog keeps its
     * reference afterwards.
     */
    public void closeDialog() {
        if (popupDialog != null) {
            popupDialog.dismiss();

            if (countdownFeature != null) {
                countdownFeature.cancel(true);
                countdownFeature = null;
            }
        }
    }

    /**
     * Unlike startHandler, this leaves the future fields set. It nulls the shut-down executor, so
     * a later startHandler builds a new one.
     */
    public void stopHandlers() {
        try {
            if (scheduledFuture != null) {
                scheduledFuture.cancel(true);
            }

            if (countdownFeature != null) {
                countdownFeature.cancel(true);
            }

            if (scheduledExecutorService != null) {
                scheduledExecutorService.shutdownNow();
                scheduledExecutorService = null;
            }
        } catch (Exception e) {
            Logger.e(e);
        }
    }

    /**
     * onStillWatching runs on the Yes button's click; onNoUserInput runs on the UI thread after
     * the countdown ends.
     */
    public interface StillWatchFeatureListener {
        void onStillWatching();

        void onNoUserInput();
    }
}
