/*
 * Opens settings from the home's menu button and moves down with DPAD until "Bandwidth test" is
 * visible, then clicks it. It checks that FullScreenVideoPlayerActivity receives the server's
 * bandwidth.wav URL. It then polls the player until it reaches READY and waits for ProfileActivity
 * to come back once the video ends.
 */
package com.welvetro.access.movies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;

import androidx.media3.common.Player;
import androidx.media3.ui.PlayerView;

import com.welvetro.access.Host;
import com.welvetro.access.R;
import com.welvetro.access.activities.FullScreenVideoPlayerActivity;
import com.welvetro.access.activities.ProfileActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The full-screen video player, as the settings' bandwidth test opens it with the style's test video. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FullScreenVideoPlayerTest {
    private Host host;

    @Before
    public void setUp() throws Exception {
        host = new Host();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void theBandwidthTestPlaysToReadyAndReturnsToSettings() {
        SignedIn.home(host, "demo", "demo1234").findViewById(R.id.menuButton).performClick();
        assertTrue(host.waitForActivity(ProfileActivity.class, 5000) instanceof ProfileActivity);
        // At most 15 DOWN presses, stopping as soon as the entry's text is found; if it never
        // appears, clickText returns false and the next assertion fails.
        for (int i = 0; i < 15 && host.findText("Bandwidth test") == null; i++) {
            host.key(KeyEvent.KEYCODE_DPAD_DOWN);
        }
        assertTrue(host.clickText("Bandwidth test"));
        Activity player = host.waitForActivity(FullScreenVideoPlayerActivity.class, 5000);
        assertTrue("player: " + player, player instanceof FullScreenVideoPlayerActivity);
        assertEquals(host.server.getBaseUrl() + "media/bandwidth.wav", player.getIntent().getStringExtra("PLAYBACK_URL"));
        boolean ready = false;
        // Polls up to 100 times at 50 ms, about 5 s. The PlayerView's player may still be null
        // early on. The check requires exactly READY, so a player first seen after it has already
        // ended does not count.
        for (int i = 0; i < 100 && !ready; i++) {
            Player p = ((PlayerView) player.findViewById(R.id.player_view)).getPlayer();
            ready = p != null && p.getPlaybackState() == Player.STATE_READY;
            host.waitFor(50);
        }
        assertTrue(ready);
        // The 2 s test video ends and settings open again.
        assertTrue(host.waitForActivity(ProfileActivity.class, 10000) instanceof ProfileActivity);
    }
}
