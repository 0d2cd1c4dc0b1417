/*
 * Subclasses put their action in onClicked, and onClick forwards only the clicks that pass the
 * time gate. Each instance keeps its own gate.
 */
package com.welvetro.access.comman;

import android.os.SystemClock;
import android.view.View;

/**
 * Click listener that acts on one click only: a repeat within the interval after an accepted click
 * (a double press of the remote's OK key, a bouncing touch) is dropped.
 */
public abstract class OneShotClickListener implements View.OnClickListener {

    private static final long ONE_SHOT_INTERVAL = 500;

    /**
     * Time of the last accepted click on the uptime clock; 0 lets the very first click through.
     */
    private long lastClickTime = 0;

    public abstract void onClicked(View v);

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        // Dropped clicks leave lastClickTime as it is. After a click accepted at 1000 ms, one at
        // 1300 is dropped and one at 1600 passes, being 600 ms after 1000.
        if (lastClickTime != 0 && now - lastClickTime < ONE_SHOT_INTERVAL) {
            return;
        }
        lastClickTime = now;
        onClicked(v);
    }
}
