/*
 * Plays a WAV served by Host's test server through ExoPlayerAdapter, then checks the leanback
 * prepared callback, the duration and the playing state. Preparation finishes off the test thread,
 * so the test polls for it.
 */
package com.welvetro.access.comman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import androidx.leanback.media.PlayerAdapter;

import com.welvetro.access.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

/**
 * The leanback adapter over ExoPlayer plays a stream of the stand-in (a WAV tone) to the ready state.
 */
@RunWith(RobolectricTestRunner.class)
public class ExoPlayerAdapterTest {

    private Host host;

    @Before
    public void setUp() throws IOException {
        host = new Host();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void aStreamUriPlaysToTheReadyState() {
        ExoPlayerAdapter adapter = new ExoPlayerAdapter(Host.app());
        // Only changes into the prepared state are counted, so exactly one is expected.
        int[] prepared = {0};
        adapter.setCallback(new PlayerAdapter.Callback() {
            @Override
            public void onPreparedStateChanged(PlayerAdapter a) {
                if (a.isPrepared()) {
                    prepared[0]++;
                }
            }
        });
        try {
            adapter.setDataSource(Uri.parse(host.server.getBaseUrl() + "media/news.wav"));
            // The loop polls in 100 ms steps at most 100 times, about 10 s in all.
            for (int i = 0; i < 100 && prepared[0] == 0; i++) {
                host.waitFor(100);
            }
            assertEquals(1, prepared[0]);
            assertTrue(adapter.isPrepared());
            // news.wav is a 4 s tone.
            assertEquals(4000, adapter.getDuration(), 50);
            adapter.play();
            assertTrue(host.waitUntil(adapter::isPlaying, 10000));
        } finally {
            // Detaching in finally releases the player even when an assertion fails.
            adapter.onDetachedFromHost();
        }
    }
}
