/*
 * Checks that play commands reaching StreamTVMediaService's media session start
 * FullScreenVideoPlayerActivity with the right PLAYBACK_URL. The test creates the service with
 * Robolectric and uses reflection to reach the session's callback binder. It calls that binder's
 * methods with this process's package, pid and uid, as the system would deliver a controller's
 * command. After each command it drains the main looper so the session's callback has run. Only
 * then does it read the next started activity from the application's shadow.
 */
package com.welvetro.access.movies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.media.session.MediaSession;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;
import android.support.v4.media.session.MediaSessionCompat;

import com.welvetro.access.Host;
import com.welvetro.access.activities.FullScreenVideoPlayerActivity;
import com.welvetro.access.assistant.StreamTVMediaService;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The Assistant's play requests, sent to the program's media session as the system's controller sends them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AssistantPlayTest {
    /**
     * Created fresh in setUp and stopped in tearDown; the test reads its server's base URL to
     * build the expected playback address.
     */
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
     * The binder through which the system's media session service hands a controller's commands
     * to the session (Robolectric's controllers send theirs nowhere).
     */
    private static Object sessionCallbacks(StreamTVMediaService service) throws Exception {
        // The reflection depends on two private field names, "mediaSession" here and "mCbStub" in
        // the platform MediaSession. Renaming either makes getDeclaredField throw
        // NoSuchFieldException. getMediaSession returns an Object, which is why the framework
        // session is cast.
        Field field = StreamTVMediaService.class.getDeclaredField("mediaSession");
        field.setAccessible(true);
        MediaSession session = (MediaSession) ((MediaSessionCompat) field.get(service)).getMediaSession();
        Field stub = MediaSession.class.getDeclaredField("mCbStub");
        stub.setAccessible(true);
        return stub.get(session);
    }

    /** A command from the Assistant (this test's package, process and uid), as the system passes it on. */
    private static void send(Object callbacks, String command, Class<?> argType, Object arg) throws Exception {
        // Finds the public method by name with the parameters (package, pid, uid, argument,
        // extras). argType must equal the declared type exactly, for example Uri.class for
        // onPlayFromUri. The extras are passed as null.
        callbacks.getClass().getMethod(command, String.class, int.class, int.class, argType, Bundle.class)
                .invoke(callbacks, Host.app().getPackageName(), Process.myPid(), Process.myUid(), arg, null);
        // The binder hands each command to the session's handler on the main looper. Without this
        // idle the callback has not yet run, and getNextStartedActivity would return null.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void playRequestsOpenTheFullScreenPlayer() throws Exception {
        StreamTVMediaService service = Robolectric.buildService(StreamTVMediaService.class).create().get();
        Object assistant = sessionCallbacks(service);

        String movie = host.server.getBaseUrl() + "media/movie.wav";
        send(assistant, "onPlayFromUri", Uri.class, Uri.parse(movie));
        // getNextStartedActivity removes the intent it returns, so each later check sees only what
        // the latest command started.
        Intent started = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(FullScreenVideoPlayerActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(movie, started.getStringExtra("PLAYBACK_URL"));

        // A spoken search for the demo plays the demo video; any other finds nothing to play.
        send(assistant, "onPlayFromSearch", String.class, "something else");
        // A search that matches nothing must start nothing; the null also shows the earlier intent
        // was already consumed.
        assertEquals(null, shadowOf(Host.app()).getNextStartedActivity());
        send(assistant, "onPlayFromSearch", String.class, "Play the Demo");
        started = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(FullScreenVideoPlayerActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getStringExtra("PLAYBACK_URL").endsWith("/demo.mp4"));
    }
}
