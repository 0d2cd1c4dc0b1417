/*
 * Sets window flags so an activity shows over the lock screen, dismisses the keyguard and turns
 * the screen on, applied through init. The context must be an Activity, or the cast throws
 * ClassCastException.
 */
package com.welvetro.access.comman;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

public class WakeUp {

    private WakeUp(Context ctx) {
        Window w = ((Activity) ctx).getWindow();
        w.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        w.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        w.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        // From API 27 it also calls setTurnScreenOn on the activity.
        if (Build.VERSION.SDK_INT >= 27) {
            ((Activity) ctx).setTurnScreenOn(true);
        }
    }

    public static WakeUp init(Context ctx) {
        return new WakeUp(ctx);
    }
}
