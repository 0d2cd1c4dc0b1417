/*
 * Two-state playback control for adding to or removing from a list, pairing each state's icon with
 * its label.
 */
package com.welvetro.access.playback_npr;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.leanback.widget.PlaybackControlsRow;

import com.welvetro.access.R;

public class MyListAction extends PlaybackControlsRow.MultiAction {
    /**
     * State indexes; the drawable and label arrays below use the same positions, so one index
     * selects both the icon and the text.
     */
    public static int INDEX_ADD = 0;
    public static int INDEX_REMOVE = 1;
    private Context mContext;

    public MyListAction(Context context) {
        super(R.id.tv_my_list_action);
        mContext = context;
        init(context);
    }

    private void init(Context context) {
        // Replaces the id passed to the superclass constructor with 7.
        setId(7);
        Drawable[] drawables = new Drawable[2];
        drawables[INDEX_ADD] = context.getDrawable(
                R.drawable.ic_action_favorite_off);
        drawables[INDEX_REMOVE] = context.getDrawable(
                R.drawable.ic_action_favorite);
        setDrawables(drawables);

        String[] labels = new String[2];
        labels[INDEX_ADD] = context.getString(R.string.playback_controls_my_list_add);
        labels[INDEX_REMOVE] = context.getString(R.string.playback_controls_my_list_remove);
        setLabels(labels);
    }
}
