/*
 * Checks how DoubleClick splits clicks against the main looper's clock. A single click is reported
 * only after the waiting interval passes with no second click. Two clicks inside that interval
 * give one double click and no single. JUnit creates a new instance for each test, so the counters
 * start at zero every time.
 */
package com.welvetro.access.comman;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DoubleClickTest {

    private int single;
    private int dbl;

    private DoubleClick listener() {
        return new DoubleClick(new DoubleClickListener() {
            @Override
            public void onSingleClick(View view, int position) {
                single++;
            }

            @Override
            public void onDoubleClick(View view, int position) {
                dbl++;
            }
        });
    }

    @Test
    public void oneClickIsASingleClickOnceTheIntervalEnds() {
        View view = new View(RuntimeEnvironment.getApplication());
        DoubleClick click = listener();
        click.onClick(view);
        assertEquals(0, single);
        // 300 ms is long enough for the interval to run out and the delayed single-click callback
        // to fire.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertEquals(1, single);
        assertEquals(0, dbl);
    }

    @Test
    public void twoClicksWithinTheIntervalAreOneDoubleClick() {
        View view = new View(RuntimeEnvironment.getApplication());
        DoubleClick click = listener();
        click.onClick(view);
        // The second click, 100 ms after the first, falls inside the interval and turns the
        // pending single click into a double.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        click.onClick(view);
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertEquals(1, dbl);
        assertEquals(0, single);
    }
}
