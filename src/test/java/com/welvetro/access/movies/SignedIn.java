package com.welvetro.access.movies;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.welvetro.access.Host;
import com.welvetro.access.activities.InitialScreenActivity;
import com.welvetro.access.activities.MasterActivity;
import com.welvetro.access.activities.ShortCodeLoginActivity;
import com.welvetro.access.activities.YFActivity;

/** A user who signs in from the start (franchise 100, top skin) and lands on the free-movie home. */
final class SignedIn {
    private SignedIn() {
    }

    static YFActivity home(Host host, String user, String password) {
        host.server.provisionDevice(MasterActivity.getDeviceID(), "100");
        host.launch(InitialScreenActivity.class);
        Activity a = host.waitForActivity(ShortCodeLoginActivity.class, 20000);
        assertTrue("short code screen: " + a, a instanceof ShortCodeLoginActivity);
        String code = null;
        // Polls up to 50 × 200 ms, about 10 s, for the code the screen registered; a null code is
        // still passed to approveShortCode.
        for (int i = 0; i < 50 && code == null; i++) {
            host.waitFor(200);
            code = host.server.latestShortCode(MasterActivity.getDeviceID());
        }
        assertTrue(host.server.approveShortCode(code, user, password));
        a = host.waitForActivity(YFActivity.class, 30000);
        assertTrue("home: " + a, a instanceof YFActivity);
        host.waitFor(3000);
        return (YFActivity) a;
    }
}
