/*
 * Sends ACTION_VIEW intents to DeepLinkingActivity from a signed-in home and checks which screen
 * it routes each link to, and with which extras. Movie links in the custom scheme and in https
 * form both end on YFDetailsActivity with the id in MOVIE. A live link ends on
 * FullScreenEPGPlayerActivity with a ChannelDataModel in CHANNEL, and that screen's player must
 * reach ready on the channel's stream.
 */
package com.welvetro.access.movies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.media3.common.Player;
import androidx.media3.ui.PlayerView;

import com.welvetro.access.Host;
import com.welvetro.access.R;
import com.welvetro.access.activities.FullScreenEPGPlayerActivity;
import com.welvetro.access.activities.YFDetailsActivity;
import com.welvetro.access.assistant.DeepLinkingActivity;
import com.welvetro.access.database.DbManager;
import com.welvetro.access.model.epg.ChannelDataModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The program's movie links (its own scheme and the web host) open the movie's details; a live link the channel's player. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DeepLinkTest {
    private Host host;

    @Before
    public void setUp() throws Exception {
        host = new Host();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /**
     * Addresses DeepLinkingActivity explicitly with the link as the intent data, then waits up to
     * 20 s for the expected screen. The failure message names the activity that appeared instead.
     */
    private Activity open(Activity from, String link, Class<? extends Activity> screen) {
        from.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link), from, DeepLinkingActivity.class));
        Activity a = host.waitForActivity(screen, 20000);
        assertTrue(link + " opens " + screen.getSimpleName() + ", not " + a, screen.isInstance(a));
        return a;
    }

    @Test
    public void movieLinksOpenTheDetails() {
        Activity home = SignedIn.home(host, "demo", "demo1234");
        Activity details = open(home, "yondoo://vod/1002", YFDetailsActivity.class);
        assertEquals("1002", details.getIntent().getStringExtra("MOVIE"));
        // Finishing the details and waiting leaves host.current() on the screen beneath, which
        // becomes the starting context for the second link.
        details.finish();
        host.waitFor(1000);
        details = open(host.current(), "https://watch.videoapp.example/vod/1003", YFDetailsActivity.class);
        assertEquals("1003", details.getIntent().getStringExtra("MOVIE"));
    }

    @Test
    public void aLiveLinkOpensTheChannelsPlayer() {
        Activity home = SignedIn.home(host, "demo", "demo1234");
        // Sign-in queued the channel download; the device runs it.
        for (int i = 0; i < 100 && DbManager.getInstance().getChannelCount() == 0; i++) {
            host.waitFor(200);
        }
        Activity player = open(home, "yondoo://live/CITYWX", FullScreenEPGPlayerActivity.class);
        ChannelDataModel channel = (ChannelDataModel) player.getIntent().getSerializableExtra("CHANNEL");
        assertEquals("City Weather", channel.getChannelName());
        // Its stream plays: the player reaches the ready state (a short tone may already have ended).
        PlayerView view = player.findViewById(R.id.player_view);
        // Media3 orders its states IDLE 1, BUFFERING 2, READY 3, ENDED 4. Using >= READY therefore
        // also accepts a stream that has already ended.
        assertTrue(host.waitUntil(() -> view.getPlayer() != null && view.getPlayer().getPlaybackState() >= Player.STATE_READY, 15000));
        Player p = view.getPlayer();
        // localConfiguration holds the URI the player was given, so this checks which stream the
        // channel resolved to.
        assertTrue(p.getCurrentMediaItem().localConfiguration.uri.toString().endsWith("/media/weather.wav"));
        assertTrue("state " + p.getPlaybackState(), p.getPlaybackState() >= Player.STATE_READY);
    }
}
