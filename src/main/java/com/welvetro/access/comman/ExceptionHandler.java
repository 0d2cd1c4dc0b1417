/*
 * Reports errors to Firebase Crashlytics with user, EPG, channel and subscription details attached
 * as custom keys. recordException tags and records a caught error and logs its message.
 * uncaughtException applies similar tags, sets the Crashlytics user ID, records the error,
 * restarts at SplashActivity in a fresh task, then ends the process with exit code 1.
 * handleException writes a full stack trace to the release log.
 */
package com.welvetro.access.comman;

import android.content.Context;
import android.content.Intent;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.welvetro.access.activities.MasterActivity;
import com.welvetro.access.activities.SplashActivity;
import com.welvetro.access.preference.AppPreferences;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ExceptionHandler implements Thread.UncaughtExceptionHandler {

    private final Context context;

    public ExceptionHandler(Context context) {
        this.context = context;
    }

    /**
     * @param ex: Exception object
     */
    public static void recordException(Throwable ex) {
        // Custom keys are set before recordException so they are attached to this report.
        FirebaseCrashlytics.getInstance().setCustomKey("DeviceId", MasterActivity.getDeviceID());

        Context con = MyApplication.getInstance().getApplicationContext();
        String value = AppPreferences.getPrefs(con, "isEPGDownloaded");
        String value_time = AppPreferences.getPrefs(MyApplication.getInstance().getApplicationContext(), "EPGLastSyncTimeShow");
        FirebaseCrashlytics.getInstance().setCustomKey("Email", AppPreferences.getUserData(con).getEmail());
        FirebaseCrashlytics.getInstance().setCustomKey("DeviceId", MasterActivity.getDeviceID());
        FirebaseCrashlytics.getInstance().setCustomKey("EPG_STATUS", value);
        FirebaseCrashlytics.getInstance().setCustomKey("EPG_STATUS_TIME", value_time);
        FirebaseCrashlytics.getInstance().setCustomKey("EPG_VERSION", AppPreferences.getPrefs(con, "EPG_VERSION_PREF"));
        FirebaseCrashlytics.getInstance().setCustomKey("CHANNEL_VERSION", AppPreferences.getPrefs(con, "CHANNEL_VERSION_PREF"));
        FirebaseCrashlytics.getInstance().setCustomKey("user_id", AppPreferences.getUserData(con).getUserId());
        // Without a subscription model, PackageCount is 0 and SubscribedPackageCount is not set.
        if (MyApplication.mCheckSubscriptionModel == null) {
            FirebaseCrashlytics.getInstance().setCustomKey("PackageCount", 0);
        } else {
            FirebaseCrashlytics.getInstance().setCustomKey("PackageCount", MyApplication.mCheckSubscriptionModel.getResponseObject().size());
            FirebaseCrashlytics.getInstance().setCustomKey("SubscribedPackageCount", MasterActivity.countSubscribedPackages());
        }
        FirebaseCrashlytics.getInstance().recordException(ex);
        // Logs only the message, not the stack trace.
        Logger.e(ex.getMessage());
    }

    public static void handleException(Exception ex) {
        // Renders the stack trace into a string so it can be logged as one message.
        final StringWriter writer = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(writer);
        ex.printStackTrace(printWriter);
        final String errorMessage = writer.toString();
        Logger.releaseLog(errorMessage);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        String value = AppPreferences.getPrefs(context, "isEPGDownloaded");
        String value_time = AppPreferences.getPrefs(context, "EPGLastSyncTimeShow");
        FirebaseCrashlytics.getInstance().setCustomKey("Email", AppPreferences.getUserData(context).getEmail());
        FirebaseCrashlytics.getInstance().setCustomKey("DeviceId", MasterActivity.getDeviceID());
        FirebaseCrashlytics.getInstance().setCustomKey("EPG_STATUS", value);
        FirebaseCrashlytics.getInstance().setCustomKey("EPG_STATUS_TIME", value_time);
        FirebaseCrashlytics.getInstance().setCustomKey("EPG_VERSION", AppPreferences.getPrefs(context, "EPG_VERSION_PREF"));
        FirebaseCrashlytics.getInstance().setCustomKey("CHANNEL_VERSION", AppPreferences.getPrefs(context, "CHANNEL_VERSION_PREF"));
        FirebaseCrashlytics.getInstance().setCustomKey("user_id", AppPreferences.getUserData(context).getUserId());
        // Unlike recordException, this sets the Crashlytics user ID, and it sets no package
        // counts.
        FirebaseCrashlytics.getInstance().setUserId(AppPreferences.getUserData(context).getUserId());
        FirebaseCrashlytics.getInstance().recordException(ex);

        if (context != null) {
            Intent intent = new Intent(context, SplashActivity.class);
            // NEW_TASK lets a non-activity context start an activity, and CLEAR_TASK with
            // CLEAR_TOP discards the crashed task's activities so the app restarts from the splash
            // screen.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
        }

        try {
            // The restart intent is sent before this call because the process ends here.
            System.exit(1);
        } catch (Exception e) {
            handleException(e);
        }
    }
}
