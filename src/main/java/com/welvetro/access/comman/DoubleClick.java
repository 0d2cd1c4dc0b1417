/*
 * Turns raw clicks on a view into single- or double-click callbacks. Each click increments a
 * shared counter and posts a delayed check; the first check to run reports a double click for two
 * or more clicks, or a single click for exactly one, then resets the counter. With the default 300
 * ms interval, clicks 100 ms apart yield one double click at 300 ms, and the second check, at 400
 * ms, sees zero.
 */
package com.welvetro.access.comman;

import android.os.Handler;
import android.view.View;

public class DoubleClick implements View.OnClickListener {

    private final DoubleClickListener doubleClickListener;

    /**
     * Created with the no-argument constructor, so it posts to the Looper of the thread that
     * builds this listener.
     */
    private final Handler mHandler = new Handler();

    private int clicks;

    private boolean isBusy = false;

    private long DOUBLE_CLICK_INTERVAL;

    public DoubleClick(final DoubleClickListener doubleClickListener, final long DOUBLE_CLICK_INTERVAL) {
        this.doubleClickListener = doubleClickListener;
        this.DOUBLE_CLICK_INTERVAL = DOUBLE_CLICK_INTERVAL;
    }

    public DoubleClick(final DoubleClickListener doubleClickListener) {
        this(doubleClickListener, 300);
        DOUBLE_CLICK_INTERVAL = 300;
    }

    @Override
    public void onClick(final View view) {
        if (!isBusy) {
            isBusy = true;
            clicks++;
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (clicks >= 2) {
                        // Position is always 0 because this listener has no list position.
                        doubleClickListener.onDoubleClick(view, 0);
                    }
                    if (clicks == 1) {
                        doubleClickListener.onSingleClick(view, 0);
                    }
                    // Resetting here makes checks posted by later clicks in the same burst find
                    // zero and report nothing.
                    clicks = 0;
                }
            }, DOUBLE_CLICK_INTERVAL);
            isBusy = false;
        }

    }
}
