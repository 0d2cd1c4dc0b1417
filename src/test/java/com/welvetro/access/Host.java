package com.welvetro.access;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.welvetro.access.comman.MyApplication;
import com.welvetro.standin.StandInServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * The host's part of a device, under Robolectric: the stand-in server on loopback, a validated
 * network, and the activities that the program starts, each brought up as the system would.
 */
public class Host {
    public final StandInServer server = new StandInServer();
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();

    public Host() throws IOException {
        // The program's handler ends the process silently: show what crashed first.
        Thread.UncaughtExceptionHandler programs = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            e.printStackTrace();
            programs.uncaughtException(thread, e);
        });
        // The device trusts the stand-in's certificate, as it would a server's.
        System.setProperty("javax.net.ssl.trustStore", StandInServer.trustStore().getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "standin");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        trustForUrlConnections(StandInServer.trustStore());
        server.start();
        MyApplication.API_SUPPORT_DOMAIN = server.getSupportUrl();
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_LEANBACK, true);
        Settings.Global.putString(app().getContentResolver(), "device_name", "Living room TV");
        setConnected(true);
        // android.media.MediaPlayer plays any source it is given (hotel background audio, jingles)
        // as a 3 s track, as the device's decoder would.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        // A TV is driven by its remote, never in touch mode.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
    }

    /** URL connections (images, streams) made after this trust the stand-in's certificate too. */
    private static void trustForUrlConnections(File trustStore) throws IOException {
        try (FileInputStream in = new FileInputStream(trustStore)) {
            KeyStore store = KeyStore.getInstance("PKCS12");
            store.load(in, "standin".toCharArray());
            TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trust.init(store);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, trust.getTrustManagers(), null);
            HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Marks the network connected and validated, or gone. */
    public static void setConnected(boolean connected) {
        ConnectivityManager cm = app().getSystemService(ConnectivityManager.class);
        if (!connected) {
            shadowOf(cm).setActiveNetworkInfo(null);
            return;
        }
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
    }

    public <T extends Activity> T launch(Class<T> activityClass) {
        return launch(new Intent(app(), activityClass));
    }

    @SuppressWarnings("unchecked")
    public <T extends Activity> T launch(Intent intent) {
        try {
            Class<T> c = (Class<T>) Class.forName(intent.getComponent().getClassName());
            ActivityController<T> controller = Robolectric.buildActivity(c, intent);
            if (!stack.isEmpty()) {
                stack.get(stack.size() - 1).pause();
            }
            stack.add(controller);
            controller.setup();
            trackFocus(controller.get());
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The activity in front, after following what was started and dropping what finished. */
    public Activity current() {
        follow();
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** Starts each activity that the program asked for, and ends each one that finished. */
    public void follow() {
        boolean changed = true;
        while (changed) {
            changed = false;
            Intent next = shadowOf(app()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                launch(next);
                changed = true;
            }
            for (int i = stack.size() - 1; i >= 0; i--) {
                ActivityController<? extends Activity> c = stack.get(i);
                if (c.get().isFinishing() || c.get().isDestroyed()) {
                    stack.remove(i);
                    if (!c.get().isDestroyed()) {
                        c.pause().stop().destroy();
                    }
                    if (i == stack.size() && !stack.isEmpty()) {
                        stack.get(stack.size() - 1).resume();
                    }
                    changed = true;
                }
            }
        }
    }

    /** Lets the program run for the given time: the main looper, its timers and the server's threads. */
    public void waitFor(long millis) {
        for (long done = 0; done < millis; done += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
            follow();
        }
    }

    /** Waits until the front activity is of the given class, or the time is up. */
    public Activity waitForActivity(Class<? extends Activity> activityClass, long millis) {
        for (long done = 0; done < millis; done += 200) {
            Activity a = current();
            if (activityClass.isInstance(a)) {
                return a;
            }
            waitFor(200);
        }
        return current();
    }

    /** A remote key, pressed and released on the front activity. */
    public void key(int keyCode) {
        Activity a = current();
        shadowOf(a).setCurrentFocus(a.getWindow().getDecorView().findFocus());
        if (!a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode))) {
            moveFocus(a, keyCode);
        }
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        waitFor(100);
    }

    /**
     * Activity.getCurrentFocus(), which Robolectric answers from a field, follows the window's
     * focus as on a device.
     */
    private static void trackFocus(Activity a) {
        View decor = a.getWindow().getDecorView();
        shadowOf(a).setCurrentFocus(decor.findFocus());
        decor.getViewTreeObserver().addOnGlobalFocusChangeListener((oldFocus, newFocus) ->
                shadowOf(a).setCurrentFocus(decor.findFocus()));
    }

    /**
     * What the device's view root does with an arrow key that the window left unhandled
     * (ViewRootImpl.performFocusNavigation): focus moves to the next view in that direction.
     */
    private static void moveFocus(Activity a, int keyCode) {
        int direction;
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT: direction = View.FOCUS_LEFT; break;
            case KeyEvent.KEYCODE_DPAD_RIGHT: direction = View.FOCUS_RIGHT; break;
            case KeyEvent.KEYCODE_DPAD_UP: direction = View.FOCUS_UP; break;
            case KeyEvent.KEYCODE_DPAD_DOWN: direction = View.FOCUS_DOWN; break;
            default: return;
        }
        View root = a.getWindow().getDecorView();
        View focused = root.findFocus();
        if (focused == null) {
            root.restoreDefaultFocus();
            return;
        }
        View next = focused.focusSearch(direction);
        if (next == null || next == focused || !next.requestFocus(direction)) {
            root.dispatchUnhandledMove(focused, direction);
        }
    }

    /** The view that holds the focus in the front activity, or null. */
    public View focused() {
        Activity a = current();
        return a == null ? null : a.getWindow().getDecorView().findFocus();
    }

    /** Text typed into the focused field. */
    public void type(String text) {
        View focus = current().getWindow().getDecorView().findFocus();
        if (!(focus instanceof TextView)) {
            throw new IllegalStateException("No text field has the focus: " + focus);
        }
        ((TextView) focus).append(text);
        waitFor(100);
    }

    /** The texts that the front activity shows, and those of a dialog over it. */
    public List<String> texts() {
        List<String> out = new ArrayList<>();
        Activity a = current();
        if (a != null) {
            collect(a.getWindow().getDecorView(), out);
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            collect(dialog.getWindow().getDecorView(), out);
        }
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (!v.isShown()) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** Draws the front activity's window into a PNG file. */
    public File screenshot(File file) throws IOException {
        View root = current().getWindow().getDecorView().getRootView();
        int w = Math.max(1, root.getWidth());
        int h = Math.max(1, root.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    public void stop() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = stack.get(i);
            if (!c.get().isDestroyed()) {
                // Only the activity in front is still resumed; those below were paused when it came.
                if (i == stack.size() - 1) {
                    c.pause();
                }
                c.stop().destroy();
            }
        }
        stack.clear();
        server.stop();
    }
}
