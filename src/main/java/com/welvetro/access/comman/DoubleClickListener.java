/*
 * Receives clicks resolved by DoubleClick, which always passes position 0.
 */
package com.welvetro.access.comman;

import android.view.View;

public interface DoubleClickListener {
    void onDoubleClick(View view, int position);
    void onSingleClick(View view, int position);

}
