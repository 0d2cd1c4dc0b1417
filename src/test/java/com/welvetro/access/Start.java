/*
 * Replays a script of user steps against the program and prints what each step leaves on screen.
 * run reads the script, launches the leanback launcher intent through Host and waits for it to
 * settle. It then calls perform for each step and show after the start and after every step.
 * perform maps a step's first word to Host calls. The static counters toastsSeen and sentSeen let
 * show report only the toasts and outside intents that are new since the previous step. Host.stop
 * runs in a finally block, so the emulated device is torn down even when a step throws.
 */
package com.welvetro.access;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

import com.welvetro.access.activities.MasterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Locale;

/**
 * The program's start here: Robolectric is the device, the stand-in server the servers. It launches
 * the launcher activity and takes the user's input as steps, from -Dsteps="..." or -Dsteps.file=FILE,
 * separated by ';' or new lines. Keys and text go to the window in front (a shown dialog or pop-up,
 * else the activity):
 *   KEY DPAD_DOWN      a remote key (any KeyEvent.KEYCODE_ name without the prefix)
 *   KEYS 1 2 1 1 1     remote keys pressed back to back, a tenth of a second apart (a double OK:
 *                      KEYS DPAD_CENTER DPAD_CENTER)
 *   HOLD DPAD_CENTER   a remote key held down for a long press, then let go
 *   TEXT 10001         text typed into the focused field
 *   WAIT 2000          lets the program run for that many milliseconds
 *   APPROVE demo demo1234   a phone approves the short code shown on the screen
 *   RESTART            closes the program and starts its launcher again, the device's stored state
 *                      kept, as when the TV is switched on again
 * After each step it prints the activity in front, the texts of the window in front, the text of a
 * toast shown since the last step and each intent sent to another app since then, and writes the
 * screen, with its dialogs and pop-ups, to target/start/NN-Activity.png; -Dlog=true prints the
 * program's log. Run: mvn -B test -Dtest=Start -Dsteps="..." (see the README).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void run() throws IOException {
        // With no property set, the script is empty and only the start is shown.
        String steps = System.getProperty("steps", "");
        String file = System.getProperty("steps.file");
        if (file != null && !file.isEmpty()) {
            // A steps file replaces -Dsteps entirely; the two are never combined.
            steps = new String(Files.readAllBytes(new File(file).toPath()), StandardCharsets.UTF_8);
        }
        Host host = new Host();
        try {
            host.launch(launcher());
            // Three seconds for the launcher activity to settle before the first snapshot.
            host.waitFor(3000);
            // n numbers the snapshots: the start is 00, and the first real step is 01.
            int n = 0;
            show(host, n++, "start");
            // Blank lines and lines starting with '#' are skipped without taking a number.
            for (String step : steps.split("[;\n]")) {
                step = step.trim();
                if (step.isEmpty() || step.startsWith("#")) {
                    continue;
                }
                perform(host, step);
                show(host, n++, step);
            }
        } finally {
            host.stop();
        }
    }

    /** What the TV's launcher starts: the program's leanback launcher activity. */
    private static Intent launcher() {
        return Host.app().getPackageManager().getLeanbackLaunchIntentForPackage(Host.app().getPackageName());
    }

    private static int keyCode(String name) {
        // The name is upper-cased and prefixed, so "dpad_down" looks up KEYCODE_DPAD_DOWN.
        return KeyEvent.keyCodeFromString("KEYCODE_" + name.toUpperCase(Locale.ROOT));
    }

    private static void perform(Host host, String step) {
        // A limit of 2 keeps the rest of the step whole as its argument, so "TEXT hello world"
        // types "hello world".
        String[] w = step.split("\\s+", 2);
        String arg = w.length > 1 ? w[1] : "";
        switch (w[0].toUpperCase(Locale.ROOT)) {
            case "KEY":
                host.key(keyCode(arg));
                host.waitFor(1000);
                break;
            case "KEYS":
                // The program waits only once, after all the keys, so the presses arrive as one
                // burst.
                for (String key : arg.split("\\s+")) {
                    host.key(keyCode(key));
                }
                host.waitFor(1000);
                break;
            case "HOLD":
                host.longKey(keyCode(arg));
                host.waitFor(1000);
                break;
            case "RESTART":
                // Host keeps the device's stored state across this, so preferences and sign-in
                // survive the relaunch.
                host.closeAll();
                host.launch(launcher());
                host.waitFor(1000);
                break;
            case "TEXT":
                host.type(arg);
                host.waitFor(1000);
                break;
            case "WAIT":
                // The argument must parse as a long; anything else throws NumberFormatException
                // and ends the run.
                host.waitFor(Long.parseLong(arg));
                break;
            case "APPROVE":
                // Two words are needed, user and password; fewer makes userPass[1] throw.
                String[] userPass = arg.split("\\s+");
                String code = host.server.latestShortCode(MasterActivity.getDeviceID());
                System.out.println("phone approves " + code + ": "
                        + host.server.approveShortCode(code, userPass[0], userPass[1]));
                // Eight seconds for the program to notice the approval and move on to its next
                // screen.
                host.waitFor(8000);
                break;
            default:
                throw new IllegalArgumentException("Unknown step: " + step);
        }
    }

    /**
     * Both counters are static and only grow, so each snapshot reports what appeared since the
     * previous one.
     */
    private static int toastsSeen = 0;
    private static int sentSeen = 0;

    private static void show(Host host, int n, String step) throws IOException {
        Activity a = host.current();
        String name = a == null ? "none" : a.getClass().getSimpleName();
        // For example, n = 3 with ShortCodeLoginActivity in front gives
        // target/start/03-ShortCodeLoginActivity.png.
        File png = new File("target/start", String.format(Locale.ROOT, "%02d-%s.png", n, name));
        System.out.println("== step " + n + " (" + step + "): " + name);
        System.out.println("   texts: " + host.texts());
        // Only the latest toast's text is printed, even if several were shown since the last step.
        if (ShadowToast.shownToastCount() > toastsSeen) {
            toastsSeen = ShadowToast.shownToastCount();
            System.out.println("   toast: " + ShadowToast.getTextOfLatestToast());
        }
        // Prints the intents from index sentSeen onward and advances sentSeen past them.
        for (List<Intent> sent = host.startedOutside(); sentSeen < sent.size(); sentSeen++) {
            System.out.println("   sent: " + sent.get(sentSeen).toUri(Intent.URI_INTENT_SCHEME));
        }
        // Without an activity there is nothing to draw, so no PNG is written.
        if (a != null) {
            System.out.println("   screen: " + host.screenshot(png));
        }
    }
}
