/*
 * Shows a message with a title and a live countdown in a panel window at the bottom of an
 * Activity, then removes it after a set time. Each call inflates a new layout, starts a one-second
 * CountDownTimer that updates the remaining time, and adds the view through the WindowManager. A
 * main-thread Handler removes the view and cancels the timer once the same duration has passed.
 */
package com.welvetro.access.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.welvetro.access.R;
import com.welvetro.access.comman.ExceptionHandler;
import com.welvetro.access.comman.Logger;

import java.util.Locale;

public class EAS_SI_NotificationHandler {

    /**
     * Shared by all calls; it holds the timer from the most recent show call.
     */
    private static CountDownTimer countDownTimer = null;

    /**
     * Uses a fixed title and a one-minute duration.
     */
    public static void show(Activity activity, String message) {
        show(activity, message, "EAS Notification", 1000 * 60);
    }

    public static void show(Activity activity, String message, String title, int durationMillis) {
        // A null activity is logged and recorded, and the method then returns without showing
        // anything.
        if (activity == null) {
            Logger.e("EAS_SI_NotificationHandler --> Activity is null ");
            ExceptionHandler.recordException(new Exception("EAS_SI_NotificationHandler --> Activity is null "));
            return;
        }

        LayoutInflater inflater = activity.getLayoutInflater();
        View layout = inflater.inflate(R.layout.layout_tv_snackbar, null);
        TextView text = layout.findViewById(R.id.tvMessage);
        TextView dialogTitle = layout.findViewById(R.id.dialogTitle);
        TextView txtCountDownTime = layout.findViewById(R.id.txtCountDownTime);
        text.setText(message);
        dialogTitle.setText(title);

        // The timer ticks once per second. Its onFinish only logs, because the view is removed by
        // the delayed task below.
        countDownTimer = new CountDownTimer(durationMillis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Example: 125000 ms left gives 125 s, then 2 minutes and 5 seconds, shown as "end
                // in 02:05".
                long seconds = millisUntilFinished / 1000;
                long minutes = seconds / 60;
                seconds = seconds % 60;

                String timeLeftFormatted = String.format(
                        Locale.ENGLISH, "%02d:%02d", minutes, seconds);

                txtCountDownTime.setText("end in " + timeLeftFormatted);
            }

            @Override
            public void onFinish() {
                Logger.e("EAS CountDownTimer onFinish");
            }
        }.start();

        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.BOTTOM;
        params.y = 100;
        // Not focusable and not touch-modal, so key and touch input outside the panel still
        // reaches the activity underneath.
        params.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
        params.format = PixelFormat.TRANSLUCENT;
        wm.addView(layout, params);

        Logger.e("EAS_SI_NotificationHandler --> message visible ");
        // Removal is timed separately from the countdown, with the same duration. Any exception
        // from removeView, for example if the view is no longer attached, is swallowed.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            try {
                Logger.e("EAS_SI_NotificationHandler --> message gone ");
                wm.removeView(layout);
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
            } catch (Exception e) {
                // do nothing
            }
        }, durationMillis);
    }
}
