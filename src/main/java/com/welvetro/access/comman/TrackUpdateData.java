/*
 * Single-method callback that passes a string to whatever implements it.
 */
package com.welvetro.access.comman;

public interface TrackUpdateData {

    void updateTextView(String data);
}
