package com.welvetro.access;

import android.app.Activity;
import android.view.KeyEvent;

import com.welvetro.access.activities.InitialScreenActivity;
import com.welvetro.access.activities.MasterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;

/**
 * The program's start here: Robolectric is the device, the stand-in server the servers. It launches
 * the launcher activity and takes the user's input as steps, from -Dsteps="..." or -Dsteps.file=FILE,
 * separated by ';' or new lines:
 *   KEY DPAD_DOWN      a remote key (any KeyEvent.KEYCODE_ name without the prefix)
 *   TEXT 10001         text typed into the focused field
 *   WAIT 2000          lets the program run for that many milliseconds
 *   APPROVE demo demo1234   a phone approves the short code shown on the screen
 * After each step it prints the activity in front and its texts, and writes the screen to
 * target/start/NN-Activity.png; -Dlog=true prints the program's log. Run: mvn -B test -Dtest=Start -Dsteps="..." (see the README).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void run() throws IOException {
        String steps = System.getProperty("steps", "");
        String file = System.getProperty("steps.file");
        if (file != null && !file.isEmpty()) {
            steps = new String(Files.readAllBytes(new File(file).toPath()), StandardCharsets.UTF_8);
        }
        Host host = new Host();
        try {
            host.launch(InitialScreenActivity.class);
            host.waitFor(3000);
            int n = 0;
            show(host, n++, "start");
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

    private static void perform(Host host, String step) {
        String[] w = step.split("\\s+", 2);
        String arg = w.length > 1 ? w[1] : "";
        switch (w[0].toUpperCase(Locale.ROOT)) {
            case "KEY":
                host.key(KeyEvent.keyCodeFromString("KEYCODE_" + arg.toUpperCase(Locale.ROOT)));
                host.waitFor(1000);
                break;
            case "TEXT":
                host.type(arg);
                host.waitFor(1000);
                break;
            case "WAIT":
                host.waitFor(Long.parseLong(arg));
                break;
            case "APPROVE":
                String[] userPass = arg.split("\\s+");
                String code = host.server.latestShortCode(MasterActivity.getDeviceID());
                System.out.println("phone approves " + code + ": "
                        + host.server.approveShortCode(code, userPass[0], userPass[1]));
                host.waitFor(8000);
                break;
            default:
                throw new IllegalArgumentException("Unknown step: " + step);
        }
    }

    private static void show(Host host, int n, String step) throws IOException {
        Activity a = host.current();
        String name = a == null ? "none" : a.getClass().getSimpleName();
        File png = new File("target/start", String.format(Locale.ROOT, "%02d-%s.png", n, name));
        System.out.println("== step " + n + " (" + step + "): " + name);
        System.out.println("   texts: " + host.texts());
        if (a != null) {
            System.out.println("   screen: " + host.screenshot(png));
        }
    }
}
