/*
 * Callback contract for key actions and header focus changes in a menu.
 */
package com.welvetro.access.listener;

import com.welvetro.access.model.HeaderItem;

public interface MenuListener {

    boolean onKeyDown(int action);
    void headerFocused(HeaderItem headerItem);
}
