/*
 * Callback contract reporting that a row view loaded and that its focus changed.
 */
package com.welvetro.access.listener;

public interface RowListener {

    void viewLoaded();

    void changeFocus(boolean focus);
}
