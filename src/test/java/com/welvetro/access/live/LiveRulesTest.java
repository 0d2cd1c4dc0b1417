/*
 * Checks, under a fixed New York default zone, the rules that live viewing depends on: day bounds
 * and half-hour slot starts from DbManager, which stored event is current on a channel, how
 * SearchChannelNumberHelper turns digit keys into delayed or immediate searches, and which
 * channels bring up the PIN dialog. Each test builds its own input, but two pieces of state are
 * JVM-wide or static (the default zone and the helper's digit buffer), so setUp and tearDown reset
 * them around every test.
 */
package com.welvetro.access.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import com.welvetro.access.comman.PlayProtectedFeatureHelper;
import com.welvetro.access.comman.SearchChannelNumberHelper;
import com.welvetro.access.database.DbManager;
import com.welvetro.access.model.epg.ChannelDataModel;
import com.welvetro.access.model.epg.ChannelEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/** The rules the live jobs rest on: guide time slots, the current event, number search, PIN gate. */
@RunWith(RobolectricTestRunner.class)
public class LiveRulesTest {
    /**
     * Holds the default zone found before the test so tearDown can restore it, because
     * TimeZone.setDefault changes it for the whole JVM and later tests.
     */
    private TimeZone zone;

    @Before
    public void setUp() {
        zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        // The digit buffer is static and shared by every helper instance, so digits left over from
        // one test would be prefixed to the next test's number.
        SearchChannelNumberHelper.sbChannelChanger.setLength(0);
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    /**
     * Builds an instant in the current default zone, so it follows the zone that setUp sets; month
     * is zero-based, as in the Calendar constants.
     */
    private static long at(int year, int month, int day, int hour, int minute, int second) {
        Calendar c = Calendar.getInstance();
        // Clearing first zeroes the milliseconds, which set() leaves untouched; without it every
        // instant would carry the current millisecond and the equality checks would fail.
        c.clear();
        c.set(year, month, day, hour, minute, second);
        return c.getTimeInMillis();
    }

    @Test
    public void timeSlotsFollowTheDeviceZone() {
        long t = at(2026, Calendar.MARCH, 8, 14, 47, 12); // the day clocks go forward in New York
        assertEquals(at(2026, Calendar.MARCH, 8, 0, 0, 0), DbManager.getStartTime(t));
        assertEquals(at(2026, Calendar.MARCH, 8, 23, 59, 59), DbManager.getEndTime(t));
        // On this day 02:00 jumps to 03:00, so midnight to 23:59:59 spans 23 hours less one second
        // (82,799,000 ms), not the usual 24.
        assertEquals(23 * 3600 * 1000L - 1000, DbManager.getEndTime(t) - DbManager.getStartTime(t));
        // Slot starts round down to the half hour: 14:47:12 gives 14:30:00.
        assertEquals(at(2026, Calendar.MARCH, 8, 14, 30, 0), DbManager.getEventStartTime(t));
        // Just before the half hour, 14:29:59 still falls in the 14:00 slot.
        assertEquals(at(2026, Calendar.MARCH, 8, 14, 0, 0), DbManager.getEventStartTime(at(2026, Calendar.MARCH, 8, 14, 29, 59)));
    }

    @Test
    public void currentEventIsTheOneRunningAtThatTime() {
        long nine = at(2026, Calendar.MAY, 1, 21, 0, 0);
        DbManager db = DbManager.getInstance();
        // Channel 7 holds a from 20:00 to 21:00 and b from 21:00 to 21:30; c on channel 8
        // straddles 21:00 by a minute either side.
        db.addEvents(Arrays.asList(event("a", 7, nine - 3600_000, nine), event("b", 7, nine, nine + 1800_000),
                event("c", 8, nine - 60_000, nine + 60_000)));
        // One millisecond before 21:00 is still inside a.
        assertEquals("a", db.getCurrentEvent(7, nine - 1).getTitle());
        assertEquals("b", db.getCurrentEvent(7, nine).getTitle()); // an event is over at its end
        // At b's end (21:30) nothing on channel 7 runs, so an event covers start up to, but not
        // including, its end.
        assertNull(db.getCurrentEvent(7, nine + 1800_000));
        assertEquals("c", db.getCurrentEvent(8, nine).getTitle());
        // The window 20:59 to 21:01 touches both a and b, so both count; c overlaps it too but is
        // on channel 8 and is left out.
        assertEquals(2, db.getTestEvent(7, nine - 60_000, nine + 60_000).size());
    }

    private static ChannelEvent event(String title, int channel, long start, long end) {
        ChannelEvent e = new ChannelEvent();
        e.setId(title);
        e.setTitle(title);
        e.setChannelId(channel);
        e.setEventStart(start);
        e.setEventEnd(end);
        return e;
    }

    @Test
    public void channelNumberSearchWaitsThenSearchesAndFiveDigitsGoAtOnce() {
        List<Integer> searched = new ArrayList<>();
        // Overriding searchChannel records each number that would be tuned instead of switching
        // channels.
        SearchChannelNumberHelper helper = new SearchChannelNumberHelper() {
            @Override
            public void searchChannel(int number) {
                searched.add(number);
            }
        };
        helper.setmTxtChannelChanger(new TextView(Robolectric.buildActivity(Activity.class).setup().get()));
        assertFalse(helper.inputChannelNumber(KeyEvent.KEYCODE_DPAD_CENTER)); // OK alone is the caller's
        assertFalse(helper.inputChannelNumber(KeyEvent.KEYCODE_1));
        assertFalse(helper.inputChannelNumber(KeyEvent.KEYCODE_0));
        assertFalse(helper.inputChannelNumber(KeyEvent.KEYCODE_3));
        assertEquals("103", helper.getmTxtChannelChanger().getText().toString());
        // Advancing the main looper 2900 ms runs nothing yet; another 200 ms (3100 in all) fires
        // the delayed search for 103.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertTrue(searched.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(Arrays.asList(103), searched);
        // OK searches what was typed at once.
        helper.inputChannelNumber(KeyEvent.KEYCODE_2);
        // Pressing OK with digits pending returns true and searches 2 straight away, without
        // waiting for the delay.
        assertTrue(helper.inputChannelNumber(KeyEvent.KEYCODE_DPAD_CENTER));
        assertEquals(Arrays.asList(103, 2), searched);
        // A fifth digit searches at once (the special codes).
        for (int key : new int[]{KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_2}) {
            assertFalse(helper.inputChannelNumber(key));
        }
        // The fifth digit returns true and searches 11121 at once.
        assertTrue(helper.inputChannelNumber(KeyEvent.KEYCODE_1));
        assertEquals(Arrays.asList(103, 2, 11121), searched);
        // Idling well past the delay adds nothing, so neither the OK nor the fifth-digit search
        // left a delayed search behind.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
        assertEquals(3, searched.size());
    }

    @Test
    public void onlyPinProtectedChannelsAskForThePin() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Gives the activity an AppCompat theme before any dialog is built from it.
        activity.setTheme(androidx.appcompat.R.style.Theme_AppCompat);
        ChannelDataModel open = new ChannelDataModel();
        open.setPinProtected("false");
        assertFalse(new PlayProtectedFeatureHelper(activity, open).isPlayProtectedRequired());
        // A channel whose flag was never set is treated like "false": no PIN and no dialog.
        assertFalse(new PlayProtectedFeatureHelper(activity, new ChannelDataModel()).isPlayProtectedRequired());
        assertNull(ShadowDialog.getLatestDialog());
        ChannelDataModel locked = new ChannelDataModel();
        // The upper-case "TRUE" still counts as protected, and the check itself opens the PIN
        // dialog.
        locked.setPinProtected("TRUE");
        assertTrue(new PlayProtectedFeatureHelper(activity, locked).isPlayProtectedRequired());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
