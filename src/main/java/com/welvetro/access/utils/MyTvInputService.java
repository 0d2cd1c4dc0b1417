/*
 * Provides a TV input service whose sessions accept every surface and tune request and otherwise
 * do nothing apart from logging when they are released. Each onCreateSession call returns a new
 * DemoSession whatever the input id.
 */
package com.welvetro.access.utils;

import android.content.Context;
import android.media.tv.TvInputService;
import android.net.Uri;
import android.util.Log;
import android.view.Surface;

public class MyTvInputService extends TvInputService {
    private static final String TAG = "MyTvInputService";

    @Override
    public Session onCreateSession(String inputId) {
        return new DemoSession(this);
    }

    private static class DemoSession extends Session {
        DemoSession(Context context) {
            super(context);
        }

        @Override
        public boolean onSetSurface(Surface surface) {
            // Reports success without drawing anything on the surface.
            return true;
        }

        @Override
        public void onRelease() {
            Log.d(TAG, "Session released");
        }

        @Override
        public void onSetStreamVolume(float volume) {
            // No-op
        }

        @Override
        public boolean onTune(Uri channelUri) {
            // Reports every tune as successful without loading any content.
            return true;
        }

        @Override
        public void onSetCaptionEnabled(boolean enabled) {
        }
    }
}
