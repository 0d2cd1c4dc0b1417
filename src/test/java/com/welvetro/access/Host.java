/*
 * Drives the program in Robolectric tests as a TV device would. The constructor sets up the
 * simulated system once (certificate trust, network, media player, job scheduler, TV provider,
 * paused frames, non-touch mode) and starts the server. Activities live on a stack of controllers:
 * launch pushes onto it, and follow keeps it in step with what the program starts and finishes,
 * also starting requested services and handing component broadcasts to their receivers. waitFor is
 * the one clock, and each 50 ms step runs the main looper, follows, gives SurfaceViews their
 * surfaces and runs due work. key, longKey, type and clickText act on the front window, then wait
 * briefly so the program's reaction has run.
 */
package com.welvetro.access;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.tv.TvContract;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.Gravity;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;
import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkQuery;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.welvetro.access.activities.MasterActivity;
import com.welvetro.access.comman.MyApplication;
import com.welvetro.standin.StandInServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * The host's part of a device, under Robolectric: the stand-in server on loopback, a validated
 * network, and the activities that the program starts, each brought up as the system would.
 */
public class Host {
    /**
     * Started in the constructor and stopped only by stop(); closeAll leaves it running, so one
     * Host can bring activities up and down against the same server.
     */
    public final StandInServer server = new StandInServer();
    /**
     * Activity controllers, oldest first, with the activity in front last; only launch adds to it,
     * and follow and closeAll remove from it.
     */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /**
     * Intents for activities that are not the program's, in the order follow took them off the
     * application's queue; startedOutside() returns this list itself.
     */
    private final List<Intent> startedOutside = new ArrayList<>();

    public Host() throws IOException {
        // -Dlog=true prints the program's log.
        if (Boolean.getBoolean("log")) {
            ShadowLog.stream = System.out;
        }
        // The program's handler ends the process silently: show what crashed first.
        Thread.UncaughtExceptionHandler programs = Thread.getDefaultUncaughtExceptionHandler();
        // The wrapper keeps the handler that was set before and always calls it after printing, so
        // the program's own crash handling still runs.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            e.printStackTrace();
            programs.uncaughtException(thread, e);
        });
        // The device trusts the stand-in's certificate, as it would a server's.
        System.setProperty("javax.net.ssl.trustStore", StandInServer.trustStore().getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "standin");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        // The system properties reach code that builds its TLS setup from the defaults;
        // trustForUrlConnections also replaces HttpsURLConnection's default socket factory.
        trustForUrlConnections(StandInServer.trustStore());
        String deviceId = MasterActivity.getDeviceID();
        // Gives the server the device ID up to and including its first dot; for example, an ID
        // "abc.123" gives "abc.". With no dot, indexOf returns -1 and the prefix is empty.
        server.setDevicePrefix(deviceId.substring(0, deviceId.indexOf('.') + 1));
        server.start();
        // A static field, so the support API address holds for every later Host in the same
        // process, not just this one.
        MyApplication.API_SUPPORT_DOMAIN = server.getSupportUrl();
        // Declares the leanback feature, so code that asks the package manager whether this is a
        // TV gets yes.
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_LEANBACK, true);
        Settings.Global.putString(app().getContentResolver(), "device_name", "Living room TV");
        // Starts connected, which also sends the connectivity broadcast before any activity is up.
        setConnected(true);
        // The device's media player opens any clip (the startup sound, an alert's audio) as 3 s long.
        // At its end a looping clip starts over once (the shadow's own end plans the next end twice
        // for a looping clip, so the messages would double with each round).
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            // A 3000 ms duration with no preparation delay.
            ShadowMediaPlayer.MediaInfo clip = new ShadowMediaPlayer.MediaInfo(3000, 0);
            // Clears whatever events the info starts with, so the only scheduled event is the end
            // below.
            clip.events.clear();
            clip.scheduleEventAtOffset(3000, (player, shadow) -> {
                shadow.doStop();
                if (player.isLooping()) {
                    shadow.setCurrentPosition(0);
                    // The restart is posted rather than called, so it runs after this event has
                    // returned.
                    shadow.getHandler().post(shadow::doStart);
                } else {
                    // Only a clip that doesn't loop reports completion.
                    shadow.invokeCompletionListener();
                }
            });
            return clip;
        });
        // The device's job scheduler: work the program queues runs in waitFor (see runWork).
        WorkManagerTestInitHelper.initializeTestWorkManager(app(), new Configuration.Builder()
                .setExecutor(new SynchronousExecutor()).setTaskExecutor(new SynchronousExecutor()).build());
        // The device's TV provider, which the guide download fills for the TV's own guide.
        Robolectric.setupContentProvider(StandInTvProvider.class, TvContract.AUTHORITY);
        // The display's frames come as time passes, one each frame interval; they don't move the clock.
        ShadowChoreographer.setPaused(true);
        // A TV is driven by its remote, never in touch mode.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
    }

    /** URL connections (images, streams) made after this trust the stand-in's certificate too. */
    private static void trustForUrlConnections(File trustStore) throws IOException {
        // Loads the PKCS12 store with the same password the constructor sets as a system property,
        // builds a TLS context from the store's trust managers and installs its factory as the
        // process-wide default. A security failure is wrapped as IOException, so the constructor's
        // throws clause covers it.
        try (FileInputStream in = new FileInputStream(trustStore)) {
            KeyStore store = KeyStore.getInstance("PKCS12");
            store.load(in, "standin".toCharArray());
            TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trust.init(store);
            SSLContext context = SSLContext.getInstance("TLS");
            // No key managers and the default random source: the client only has to trust the
            // server, not present a certificate of its own.
            context.init(null, trust.getTrustManagers(), null);
            HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    /**
     * The application of the current Robolectric test; every static helper here reaches the system
     * through it.
     */
    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Marks the network connected and validated, or gone, and announces the change as the system does. */
    @SuppressWarnings("deprecation")
    public static void setConnected(boolean connected) {
        ConnectivityManager cm = app().getSystemService(ConnectivityManager.class);
        if (!connected) {
            // Clearing the active network info is what runWork checks, so queued work stays queued
            // until the network is set connected again.
            shadowOf(cm).setActiveNetworkInfo(null);
            app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                    .putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
            return;
        }
        // A Wi-Fi network in the CONNECTED state that is marked available.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        // The capabilities go on the network just made active, so a lookup of the active network's
        // capabilities shows INTERNET and VALIDATED.
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        // Sent last, once both the info and the capabilities are in place, so receivers that read
        // them see the new state.
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public <T extends Activity> T launch(Class<T> activityClass) {
        return launch(new Intent(app(), activityClass));
    }

    /** Starts the activity that the intent names, or else the one that the system resolves it to. */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T launch(Intent intent) {
        if (intent.getComponent() == null) {
            // An implicit intent is copied with its component filled in, leaving the caller's
            // intent untouched. When nothing matches, resolveActivity gives null and the
            // getComponent() call below throws a NullPointerException.
            intent = new Intent(intent).setComponent(intent.resolveActivity(app().getPackageManager()));
        }
        try {
            Class<T> c = (Class<T>) Class.forName(intent.getComponent().getClassName());
            ActivityController<T> controller = Robolectric.buildActivity(c, intent);
            if (!stack.isEmpty()) {
                // The activity in front pauses before the new one is set up, in the system's
                // order; it is not stopped, so it stays paused until it comes back to the front or
                // ends.
                stack.get(stack.size() - 1).pause();
            }
            stack.add(controller);
            // setup() takes the new activity through create, start, postCreate, resume and visible
            // in one go.
            controller.setup();
            // Called after setup, once the decor view exists and has taken its first focus.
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
        // Repeats until a whole round changes nothing, since each step can cause more: a launched
        // activity may start another or finish, and a service or receiver may start an activity.
        // Each round takes at most one started activity and one service, but every pending
        // broadcast.
        boolean changed = true;
        while (changed) {
            changed = false;
            // Each intent is taken off the application's queue once; one for another app is
            // recorded instead of launched.
            Intent next = shadowOf(app()).getNextStartedActivity();
            if (next != null && isProgramActivity(next)) {
                launch(next);
                changed = true;
            } else if (next != null) {
                startedOutside.add(next);
                changed = true;
            }
            changed |= startNextService();
            changed |= deliverComponentBroadcasts();
            // Goes from the top down, so removing an entry does not shift the entries still to
            // visit.
            for (int i = stack.size() - 1; i >= 0; i--) {
                ActivityController<? extends Activity> c = stack.get(i);
                if (c.get().isFinishing() || c.get().isDestroyed()) {
                    stack.remove(i);
                    // An already destroyed activity is only dropped from the stack; one that is
                    // merely finishing is taken through stop and destroy here.
                    if (!c.get().isDestroyed()) {
                        // Only a resumed activity pauses; one below the front was paused when the next came.
                        if (ActivityLifecycleMonitorRegistry.getInstance().getLifecycleStageOf(c.get()) == Stage.RESUMED) {
                            c.pause();
                        }
                        c.stop().destroy();
                    }
                    // After the removal, i equal to the size means the removed activity was on
                    // top, so the new top resumes. For example, with three on the stack and index
                    // 2 finishing, the size becomes 2, equal to i, and index 1 resumes.
                    if (i == stack.size() && !stack.isEmpty()) {
                        stack.get(stack.size() - 1).resume();
                    }
                    changed = true;
                }
            }
        }
    }

    /**
     * How many of the application's sent broadcasts have been looked at, so each scan starts where
     * the last one ended.
     */
    private int broadcastsSeen = 0;
    /**
     * An identity set, so the same Intent object is never handed to a receiver twice, while equal
     * but distinct intents still each count.
     */
    private final java.util.Set<Intent> delivered = java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<>());

    /**
     * Hands each broadcast addressed to a receiver class of the program (as the messaging library
     * sends its pushes) to a new instance of that receiver, as the system does for a manifest receiver.
     */
    private boolean deliverComponentBroadcasts() {
        List<Intent> sent = shadowOf(app()).getBroadcastIntents();
        boolean delivered = false;
        for (; broadcastsSeen < sent.size(); broadcastsSeen++) {
            Intent intent = sent.get(broadcastsSeen);
            // Only intents that name a component go to a receiver here; implicit ones are left
            // alone.
            if (intent.getComponent() == null || !this.delivered.add(intent)) {
                continue;
            }
            try {
                Class<?> c = Class.forName(intent.getComponent().getClassName());
                // A named class that is not a receiver is skipped. A class that can't be found, or
                // can't be built without arguments, throws.
                if (BroadcastReceiver.class.isAssignableFrom(c)) {
                    ((BroadcastReceiver) c.getDeclaredConstructor().newInstance()).onReceive(app(), intent);
                    delivered = true;
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        return delivered;
    }

    /** Creates and starts the next service that the program asked for, as the system would. */
    @SuppressWarnings("unchecked")
    private boolean startNextService() {
        // One service per call, and follow keeps calling while this returns true; an intent with
        // no component is still taken off the queue but starts nothing.
        Intent service = shadowOf(app()).getNextStartedService();
        if (service == null || service.getComponent() == null) {
            return false;
        }
        try {
            Class<? extends Service> c = (Class<? extends Service>) Class.forName(service.getComponent().getClassName());
            // No flags and start id 1, so every start looks like the service's first.
            Robolectric.buildService(c, service).create().startCommand(0, 1);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        return true;
    }

    /** True when the intent names an activity class of the program (not another app's). */
    private static boolean isProgramActivity(Intent intent) {
        // Both checks are needed: the package must be the program's, and the class must load in
        // this test. A class that fails to load counts as another app's.
        if (intent.getComponent() == null
                || !app().getPackageName().equals(intent.getComponent().getPackageName())) {
            return false;
        }
        try {
            Class.forName(intent.getComponent().getClassName());
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /** The intents that the program sent to other apps (store pages, launched apps, links), oldest first. */
    public List<Intent> startedOutside() {
        follow();
        return startedOutside;
    }

    /** Lets the program run until the condition holds, for the given time at most; whether it holds. */
    public boolean waitUntil(BooleanSupplier condition, long millis) {
        // Checks every 200 ms of simulated time and once more at the end. For example, millis 500
        // checks at 0, 200 and 400 and once after 600 ms have passed.
        for (long done = 0; done < millis; done += 200) {
            if (condition.getAsBoolean()) {
                return true;
            }
            waitFor(200);
        }
        return condition.getAsBoolean();
    }

    /** Lets the program run for the given time: the main looper, its timers and the server's threads. */
    public void waitFor(long millis) {
        // Steps of 50 ms on the looper's clock, rounded up: millis 100 gives two steps and millis
        // 120 gives three.
        for (long done = 0; done < millis; done += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                // This real 20 ms pause lets the server's threads and other background threads
                // answer before the looper runs again; it does not move the simulated clock.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
            // After each step, the activity stack, the surfaces and the work queue catch up with
            // what that step's messages did.
            follow();
            createSurfaces();
            runWork();
        }
    }

    /**
     * Runs the queued background work whose time has come, as the device's job scheduler would:
     * the network constraint holds while connected, and delays (backoff after a retry) are over.
     */
    public void runWork() {
        ConnectivityManager cm = app().getSystemService(ConnectivityManager.class);
        // With no active network nothing runs, as a network constraint would hold it back.
        if (cm.getActiveNetworkInfo() == null) {
            return;
        }
        try {
            List<WorkInfo> queued = WorkManager.getInstance(app())
                    .getWorkInfos(WorkQuery.fromStates(WorkInfo.State.ENQUEUED)).get();
            for (WorkInfo info : queued) {
                // Marks every constraint met for each request still in the ENQUEUED state, so each
                // call covers all work queued up to then.
                WorkManagerTestInitHelper.getTestDriver(app()).setAllConstraintsMet(info.getId());
            }
        } catch (Exception e) {
            // A failed query is rethrown unchecked, so the test stops there.
            throw new IllegalStateException(e);
        }
    }

    /** Waits until the front activity is of the given class, or the time is up. */
    public Activity waitForActivity(Class<? extends Activity> activityClass, long millis) {
        // Unlike waitUntil, it ends by returning whatever activity is in front, which may be of
        // another class or null.
        for (long done = 0; done < millis; done += 200) {
            Activity a = current();
            if (activityClass.isInstance(a)) {
                return a;
            }
            waitFor(200);
        }
        return current();
    }

    /** A remote key, pressed and released on the window in front. */
    public void key(int keyCode) {
        // The window is chosen once, so the press and the release both go to it even if the press
        // opens another window. Both events share the same down time.
        View window = frontWindow();
        long down = SystemClock.uptimeMillis();
        if (!dispatch(window, new KeyEvent(down, down, KeyEvent.ACTION_DOWN, keyCode, 0))) {
            // An unhandled press of an arrow key moves the focus, as the view root would do.
            moveFocus(window, keyCode);
        }
        // The release is sent whether or not the press was handled.
        dispatch(window, new KeyEvent(down, SystemClock.uptimeMillis(), KeyEvent.ACTION_UP, keyCode, 0));
        waitFor(100);
    }

    /**
     * A remote key held down as long as a TV takes for a long press, then let go: the press, after
     * the repeat timeout the repeats (the first marked as the long press), then the release.
     */
    public void longKey(int keyCode) {
        View window = frontWindow();
        long down = SystemClock.uptimeMillis();
        if (!dispatch(window, new KeyEvent(down, down, KeyEvent.ACTION_DOWN, keyCode, 0))) {
            moveFocus(window, keyCode);
        }
        // Holds the key for the repeat timeout on the simulated clock before the first repeat.
        waitFor(ViewConfiguration.getKeyRepeatTimeout());
        // Two repeats, counts 1 and 2; only the first carries FLAG_LONG_PRESS, so a handler of the
        // long press sees it once.
        for (int repeat = 1; repeat <= 2; repeat++) {
            dispatch(window, new KeyEvent(down, SystemClock.uptimeMillis(), KeyEvent.ACTION_DOWN, keyCode, repeat, 0,
                    KeyCharacterMap.VIRTUAL_KEYBOARD, 0, repeat == 1 ? KeyEvent.FLAG_LONG_PRESS : 0));
            waitFor(ViewConfiguration.getKeyRepeatDelay());
        }
        dispatch(window, new KeyEvent(down, SystemClock.uptimeMillis(), KeyEvent.ACTION_UP, keyCode, 0));
        waitFor(100);
    }

    /** Hands a key to a window: the activity's goes through the activity, as on a device. */
    private boolean dispatch(View window, KeyEvent event) {
        Activity a = current();
        // Only the activity's own decor view goes through Activity.dispatchKeyEvent, and a dialog
        // or pop-up view gets the event directly. The shadow's focus is refreshed first, so the
        // activity sees the view that has the focus at this moment.
        if (a != null && window == a.getWindow().getDecorView()) {
            shadowOf(a).setCurrentFocus(window.findFocus());
            return a.dispatchKeyEvent(event);
        }
        return window.dispatchKeyEvent(event);
    }

    /** The dialogs and pop-ups shown over the activity, oldest first. */
    private static List<View> windowsOver(Activity a) {
        List<View> out = new ArrayList<>();
        ShadowWindowManagerImpl windows = Shadow.extract(a.getWindowManager());
        for (View w : windows.getViews()) {
            Context c = w.getContext();
            // Unwraps context wrappers down to an activity, to tell which activity owns each
            // window.
            while (c instanceof ContextWrapper && !(c instanceof Activity)) {
                c = ((ContextWrapper) c).getBaseContext();
            }
            // Leaves out the activity's own window, windows not shown and windows of other
            // activities.
            if (c == a && w != a.getWindow().getDecorView() && w.isShown()) {
                out.add(w);
            }
        }
        return out;
    }

    /**
     * The window in front, which takes the remote's keys: the newest focusable dialog or pop-up
     * shown over the front activity, else the activity's own window.
     */
    public View frontWindow() {
        Activity a = current();
        List<View> over = windowsOver(a);
        // From the newest down, the first window without FLAG_NOT_FOCUSABLE takes the keys; a
        // non-focusable pop-up is skipped, so keys fall through to an older window or to the
        // activity.
        for (int i = over.size() - 1; i >= 0; i--) {
            if ((((WindowManager.LayoutParams) over.get(i).getLayoutParams()).flags
                    & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) == 0) {
                return over.get(i);
            }
        }
        return a.getWindow().getDecorView();
    }

    /**
     * Activity.getCurrentFocus(), which Robolectric answers from a field, follows the window's
     * focus as on a device.
     */
    private static void trackFocus(Activity a) {
        View decor = a.getWindow().getDecorView();
        // Sets the focus once now, since the listener only fires on later changes.
        shadowOf(a).setCurrentFocus(decor.findFocus());
        decor.getViewTreeObserver().addOnGlobalFocusChangeListener((oldFocus, newFocus) ->
                shadowOf(a).setCurrentFocus(decor.findFocus()));
    }

    /**
     * What the device's view root does with an arrow key that the window left unhandled
     * (ViewRootImpl.performFocusNavigation): focus moves to the next view in that direction.
     */
    private static void moveFocus(View root, int keyCode) {
        int direction;
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT: direction = View.FOCUS_LEFT; break;
            case KeyEvent.KEYCODE_DPAD_RIGHT: direction = View.FOCUS_RIGHT; break;
            case KeyEvent.KEYCODE_DPAD_UP: direction = View.FOCUS_UP; break;
            case KeyEvent.KEYCODE_DPAD_DOWN: direction = View.FOCUS_DOWN; break;
            default: return;
        }
        View focused = root.findFocus();
        // With nothing focused, the window's default focus is restored instead of searching from a
        // view.
        if (focused == null) {
            root.restoreDefaultFocus();
            return;
        }
        View next = focused.focusSearch(direction);
        // When no other view takes the focus in that direction, the views are given
        // dispatchUnhandledMove, so a view of the window can still handle the move itself.
        if (next == null || next == focused || !next.requestFocus(direction)) {
            root.dispatchUnhandledMove(focused, direction);
        }
    }

    /** Whether the window in front has come to rest: none of its lists is scrolling or moving its items. */
    public boolean settled() {
        // With no activity there is nothing that can move, so it counts as settled.
        return current() == null || settled(frontWindow());
    }

    private static boolean settled(View v) {
        // A list counts as moving while its scroll state is not idle or its items are animating;
        // nested lists are reached by the recursion below.
        if (v instanceof RecyclerView && (((RecyclerView) v).getScrollState() != RecyclerView.SCROLL_STATE_IDLE
                || ((RecyclerView) v).isAnimating())) {
            return false;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (!settled(((ViewGroup) v).getChildAt(i))) {
                    return false;
                }
            }
        }
        return true;
    }

    /** The view that holds the focus in the front activity, or null. */
    public View focused() {
        Activity a = current();
        return a == null ? null : a.getWindow().getDecorView().findFocus();
    }

    /** Text typed into the focused field of the window in front. */
    public void type(String text) {
        // Appends to the field's existing text, so earlier typing stays. A focused view that is
        // not an editable text field is an error.
        View focus = frontWindow().findFocus();
        if (!(focus instanceof TextView) || !focus.onCheckIsTextEditor()) {
            throw new IllegalStateException("No text field has the focus: " + focus);
        }
        ((TextView) focus).append(text);
        waitFor(100);
    }

    /**
     * Clicks the shown view whose text is the given one (or its nearest clickable parent), in the
     * front activity, a dialog or a pop-up window over it. False when no such view is shown.
     */
    public boolean clickText(String text) {
        // Dialogs and pop-ups are searched newest first, then the activity, so a view over the
        // activity wins over the same text beneath it.
        List<View> roots = new ArrayList<>();
        Activity a = current();
        if (a != null) {
            roots.addAll(windowsOver(a));
            Collections.reverse(roots);
            roots.add(a.getWindow().getDecorView());
        }
        for (View root : roots) {
            View v = findText(root, text);
            // Climbs from the matching view toward the root until it finds a clickable view. If
            // the climb reaches the top without one, the topmost view reached is clicked anyway.
            while (v != null && !v.isClickable() && v.getParent() instanceof View) {
                if (v.getParent() instanceof AdapterView) {
                    // An item of a list (a list dialog's choices): the list reports the item's click.
                    AdapterView<?> list = (AdapterView<?>) v.getParent();
                    int position = list.getPositionForView(v);
                    list.performItemClick(v, position, list.getItemIdAtPosition(position));
                    waitFor(100);
                    return true;
                }
                v = (View) v.getParent();
            }
            if (v != null) {
                v.performClick();
                waitFor(100);
                return true;
            }
        }
        return false;
    }

    private static View findText(View v, String text) {
        // A hidden view hides its whole subtree, so the search stops there; the first match in
        // depth-first child order wins.
        if (!v.isShown()) {
            return null;
        }
        // contentEquals compares characters, so styled text matches a plain string with the same
        // characters.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The texts that the window in front shows: a dialog or pop-up over the activity, else the activity. */
    public List<String> texts() {
        List<String> out = new ArrayList<>();
        if (current() != null) {
            collect(frontWindow(), out, true);
        }
        return out;
    }

    /** The texts that the view and its children hold, shown or not. */
    public static List<String> textsIn(View v) {
        List<String> out = new ArrayList<>();
        collect(v, out, false);
        return out;
    }

    private static void collect(View v, List<String> out, boolean shownOnly) {
        if (shownOnly && !v.isShown()) {
            return;
        }
        // Empty texts are skipped; parents come before their children, depth first.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out, shownOnly);
            }
        }
    }

    /** The system gives each shown SurfaceView (video) of the front activity its surface, as a window does once drawn. */
    private void createSurfaces() {
        // Reads the stack directly rather than through current(), so no further following happens
        // inside waitFor's step.
        Activity a = stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
        if (a != null) {
            createSurfaces(a.getWindow().getDecorView());
        }
    }

    /**
     * A weak set: each SurfaceView gets its callbacks once, and a view that is gone does not stay
     * referenced here.
     */
    private final java.util.Set<android.view.SurfaceView> surfaced =
            java.util.Collections.newSetFromMap(new java.util.WeakHashMap<>());

    private void createSurfaces(View v) {
        // The set is updated only for a shown view, so a view that is hidden now gets its surface
        // once it is shown.
        if (v instanceof android.view.SurfaceView && v.isShown() && surfaced.add((android.view.SurfaceView) v)) {
            org.robolectric.shadows.ShadowSurfaceView.FakeSurfaceHolder holder =
                    shadowOf((android.view.SurfaceView) v).getFakeSurfaceHolder();
            // Works on a copy of the callback list, so callbacks that change the list while
            // running don't disturb the loop. Width and height are at least 1, so a view not yet
            // laid out still reports a size.
            for (android.view.SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
                callback.surfaceCreated(holder);
                callback.surfaceChanged(holder, android.graphics.PixelFormat.RGBA_8888,
                        Math.max(1, v.getWidth()), Math.max(1, v.getHeight()));
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                createSurfaces(((ViewGroup) v).getChildAt(i));
            }
        }
    }

    /** Draws the front activity's window, with the dialogs and pop-ups shown over it, into a PNG file. */
    public File screenshot(File file) throws IOException {
        Activity a = current();
        View root = a.getWindow().getDecorView();
        // The activity's window sets the size: a 1920 by 1080 decor view gives a 1920 by 1080
        // bitmap, and one not laid out gives 1 by 1.
        int w = Math.max(1, root.getWidth());
        int h = Math.max(1, root.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        for (View window : windowsOver(a)) {
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) window.getLayoutParams();
            if ((params.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                // A dimming window darkens everything drawn so far by its dim amount; for example,
                // dimAmount 0.6 gives black at alpha 153.
                canvas.drawColor(Color.argb((int) (params.dimAmount * 255), 0, 0, 0));
            }
            // Where the window manager places it: by its gravity and offsets on the screen.
            Rect frame = new Rect();
            // For example, a 400 by 300 dialog with CENTER gravity on a 1920 by 1080 screen with
            // no offsets lands at left 760, top 390.
            Gravity.apply(params.gravity, window.getWidth(), window.getHeight(), new Rect(0, 0, w, h),
                    params.x, params.y, frame, View.LAYOUT_DIRECTION_LTR);
            canvas.save();
            canvas.translate(frame.left, frame.top);
            window.draw(canvas);
            canvas.restore();
        }
        // Missing folders above the file are created before it is written.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** The first shown view of the front activity (or else of a dialog or pop-up over it, newest first) whose text is the given one. */
    public View findText(String text) {
        // Unlike clickText, the activity is searched first, and the windows over it only when it
        // has no match.
        Activity a = current();
        View found = a == null ? null : findText(a.getWindow().getDecorView(), text);
        if (found == null && a != null) {
            List<View> over = windowsOver(a);
            for (int i = over.size() - 1; i >= 0 && found == null; i--) {
                found = findText(over.get(i), text);
            }
        }
        return found;
    }

    /** Waits until a view with the given text is shown, or the time is up; returns it or null. */
    public View waitForText(String text, long millis) {
        // Since done may equal millis, millis 400 tries at 0, 200 and 400, each try followed by a
        // 200 ms wait.
        for (long done = 0; done <= millis; done += 200) {
            View v = findText(text);
            if (v != null) {
                return v;
            }
            waitFor(200);
        }
        return null;
    }

    public void stop() {
        // Ends the test's device; the global settings the constructor made stay in place for the
        // rest of the process.
        closeAll();
        server.stop();
    }

    /** Ends every activity, as when the program is left; the server keeps running. */
    public void closeAll() {
        // From the top down, the reverse of the order in which they came.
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
        // With the stack empty, current() gives null until the next launch.
        stack.clear();
    }

    /**
     * The TV's own configuration, which robolectric.properties gives every test: a TV's build sets
     * config_defaultInTouchMode off, so a window that the program shows (a dialog) starts out of
     * touch mode and takes the focus that the program asks for right after show().
     */
    @Implements(Resources.class)
    public static class TvResources extends ShadowResources {
        @RealObject
        private Resources real;

        @Implementation
        protected boolean getBoolean(int id) {
            // Answers false for config_defaultInTouchMode and passes every other id to the
            // framework's own getBoolean through the reflector; calling real.getBoolean directly
            // would come back into this shadow.
            return id != com.android.internal.R.bool.config_defaultInTouchMode && reflector(ResourcesReflector.class, real).getBoolean(id);
        }

        @ForType(Resources.class)
        interface ResourcesReflector {
            @Direct
            boolean getBoolean(int id);
        }
    }
}
