/*
 * Plays the bundled startup sound at low volume while the service runs. The player is static, so
 * onCreate releases any player left by an earlier instance before it creates a new one, and
 * onDestroy stops and releases it.
 */
package com.welvetro.access.comman;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

import com.welvetro.access.R;

public class StartupService extends Service {

    private static MediaPlayer player = null;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        // Each call is wrapped on its own, so an IllegalStateException from a player in the wrong
        // state for pause does not skip stop and release.
        if (player != null) {

            try {
                player.pause();
            } catch (IllegalStateException ignored) {
            }

            try {
                player.pause();
                player.stop();
            } catch (IllegalStateException ignored) {
            }
            try {
                player.release();
            } catch (Exception e) {
                Logger.e(e);
            }
        }
        player = MediaPlayer.create(this, R.raw.startup);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Volume on each channel runs from 0 to 1, so both play at 15 percent.
        player.setVolume((float) 0.15, (float) 0.15);
        player.start();
        // 2 is START_NOT_STICKY: the system will not recreate the service after killing it.
        return 2;
    }

    @Override
    public void onDestroy() {
        player.pause();
        player.stop();
        try {
            player.release();
        } catch (Exception e) {
            Logger.e(e);
        }
        stopSelf();
        super.onDestroy();
    }
}
