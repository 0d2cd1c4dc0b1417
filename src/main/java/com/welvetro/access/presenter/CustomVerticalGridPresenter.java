/*
 * Configures the Leanback vertical grid to fill its parent's width, with its items placed at the
 * bottom, no padding, 20 pixels between rows, and alignment to the low window edge with zero
 * offsets.
 */
package com.welvetro.access.presenter;

import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.leanback.widget.VerticalGridPresenter;
import androidx.leanback.widget.VerticalGridView;

public class CustomVerticalGridPresenter extends VerticalGridPresenter {

    VerticalGridView gridView;

    public CustomVerticalGridPresenter(int focusZoomFactor, boolean useFocusDimmer) {
        super(focusZoomFactor, useFocusDimmer);
    }

    @Override
    protected void initializeGridViewHolder(ViewHolder vh) {
        super.initializeGridViewHolder(vh);
        gridView = vh.getGridView();
        // The cast requires the grid's layout params to be FrameLayout params; anything else
        // throws ClassCastException.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) gridView.getLayoutParams();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        gridView.setLayoutParams(lp);
        gridView.setGravity(Gravity.BOTTOM);
        //set padding as per your requrement
        gridView.setPadding(0, 0,0, 0);
        gridView.setVerticalSpacing(20);
        // With low-edge window alignment and zero offsets and percents, items align to the grid's
        // low edge instead of being centred.
        gridView.setWindowAlignment(VerticalGridView.WINDOW_ALIGN_LOW_EDGE);
        gridView.setWindowAlignmentOffset(0);
        gridView.setWindowAlignmentOffsetPercent(0);
        gridView.setItemAlignmentOffsetPercent(0);
    }

    @Override
    public boolean isUsingDefaultShadow() {
        return true;
    }
}
