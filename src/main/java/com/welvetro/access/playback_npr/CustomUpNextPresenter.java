/*
 * Presents the up-next list row for playback. It installs a custom header presenter, adds a small
 * zoom on focused cards and hides the row's cards until the entrance transition ends. On each bind
 * it aligns the horizontal grid so the first card starts at the standard browse start padding.
 * Leanback's default selection dimming and shadow are turned off for these rows.
 */
package com.welvetro.access.playback_npr;

import android.view.View;

import androidx.leanback.widget.FocusHighlight;
import androidx.leanback.widget.FocusHighlightHelper;
import androidx.leanback.widget.HorizontalGridView;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.RowPresenter;

import com.welvetro.access.R;
import com.welvetro.access.activities.MasterActivity;

public class CustomUpNextPresenter extends ListRowPresenter {
    private MasterActivity activity;

    public CustomUpNextPresenter(MasterActivity mActivity) {
        activity = mActivity;
        setHeaderPresenter(new CustomUpNextHeaderPresenter(activity));
    }

    @Override
    protected void initializeRowViewHolder(RowPresenter.ViewHolder holder) {
        super.initializeRowViewHolder(holder);
        ViewHolder vh = (ViewHolder) holder;
        // Zooms the focused card by the small factor; the false argument leaves the dimmer off, so
        // unfocused cards keep full brightness.
        FocusHighlightHelper.setupBrowseItemFocusHighlight(vh.getBridgeAdapter(), FocusHighlight.ZOOM_FACTOR_SMALL, false);
    }

    @Override
    public void setEntranceTransitionState(RowPresenter.ViewHolder holder, boolean afterEntrance) {
        super.setEntranceTransitionState(holder, afterEntrance);
        ((ListRowPresenter.ViewHolder) holder).getGridView().setChildrenVisibility(afterEntrance? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    protected void onBindRowViewHolder(RowPresenter.ViewHolder holder, Object item) {
        super.onBindRowViewHolder(holder, item);
        ViewHolder vh = (ViewHolder) holder;
        final ListRow row = (ListRow) item;
         // Every bind scrolls back to the first card, so a rebound row always starts at index 0.
         vh.getGridView().setSelectedPositionSmooth(0);
        vh.getGridView().setWindowAlignmentOffsetPercent(0);
        int windowAlignmentOffset = holder.view.getResources().getDimensionPixelSize(R.dimen.lb_browse_padding_start);
        // Low-edge alignment with a zero item offset pins the selected card's left edge at the
        // start padding; if the dimension resolved to 48px, the first card would start 48px from
        // the grid's left.
        vh.getGridView().setWindowAlignment(HorizontalGridView.WINDOW_ALIGN_LOW_EDGE);
        vh.getGridView().setItemAlignmentOffsetPercent(0);
        vh.getGridView().setWindowAlignmentOffset(windowAlignmentOffset);
        vh.getGridView().setVerticalSpacing(0);
        vh.getGridView().setTag(row.getId());
    }

    @Override
    public boolean isUsingDefaultListSelectEffect() {
        return false;
    }

    @Override
    public boolean isUsingDefaultShadow() {
        return false;
    }
}
