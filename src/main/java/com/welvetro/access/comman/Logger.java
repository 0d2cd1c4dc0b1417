/*
 * Thin wrapper over android.util.Log that tags messages with one fixed tag and forwards crash logs
 * to Crashlytics. The methods d, i, w, wtf, handleError and api print only in debug builds, while
 * e, releaseLog, epg, event_data and the two firebase methods always print.
 */
package com.welvetro.access.comman;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.welvetro.access.BuildConfig;

public class Logger {

    /**
     * Computed once at class load. The chain compares constant strings only, so the result never
     * changes at runtime; as written, the second comparison matches.
     */
    private static final String TAG = TAG();

    public static String TAG() {
        return "catalin".equalsIgnoreCase("yondooAcess") ? "yondooStreamTV" :
                "catalin".equalsIgnoreCase("catalin") ? "CatalinaStreamTV" :
                        "catalin".equalsIgnoreCase("uneeAccess") ? "UneeStreamTV" :
                                "catalin".equalsIgnoreCase("starvision") ? "StarVisionAccess" : "YFCombine"; // Default tag
    }


    public static void releaseLog(String s) {
        Log.e(TAG, s);
    }


    public static void d(String s) {
        if (BuildConfig.DEBUG)
            Log.d(TAG, s);
    }

    /**
     * Logs through e(String) and then passes the exception to ExceptionHandler; the stack trace is
     * not printed here.
     */
    public static void e(Exception exception) {
        Logger.e("Exception - " + exception);
        ExceptionHandler.handleException(exception);
    }

    public static void i(String s) {
        if (BuildConfig.DEBUG)
            Log.i(TAG, s);
    }

    /**
     * Records the message as a non-fatal exception and asks Crashlytics to upload pending reports
     * right away.
     */
    public static void firebaseCrashLog(String s) {
        Log.e(TAG, "firebaseCrashLog " + s);
        FirebaseCrashlytics.getInstance().recordException(new Exception(s));
        FirebaseCrashlytics.getInstance().sendUnsentReports();
    }

    public static void firebaseLog(String s) {
        Log.e(TAG, "firebaseLog " + s);
        // Adds the text to the log attached to the next Crashlytics report, without recording an
        // event.
        FirebaseCrashlytics.getInstance().log(s);
    }

    public static void epg(String s) {
        Log.e(TAG, "EPG_SYNC " + s);
    }

    public static void event_data(String s) {
        Log.i(TAG, " EVENT_DATA " + s);
    }

    public static void e(String s) {
        Log.e(TAG, s);
    }

    public static void handleError(String s) {
        if (BuildConfig.DEBUG)
            Log.e(TAG, s);
    }

    public static void api(String s) {
        // Uses its own tag instead of TAG, and prints only in debug builds.
        if (BuildConfig.DEBUG)
            Log.e("yondooAPI", s);
    }


    public static void e(String s, Throwable throwable) {
        Log.e(TAG, s, throwable);
    }

    public static void w(String s) {
        if (BuildConfig.DEBUG)
            Log.w(TAG, s);
    }

    public static void wtf(String s) {
        if (BuildConfig.DEBUG)
            Log.wtf(TAG, s);
    }

    public static boolean isDebugEnabled() {
        return BuildConfig.DEBUG;
    }
}
