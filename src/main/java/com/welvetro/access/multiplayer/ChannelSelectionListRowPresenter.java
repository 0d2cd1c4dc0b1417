/*
 * Sets the look and behaviour of the channel row. Focused items get a small zoom, and cards stay
 * invisible until the entrance transition ends. On bind, the row selects the initial index and
 * sets bottom gravity, both-edge window alignment, a faded left edge and item spacing. The default
 * select effect and shadow are turned off.
 */
package com.welvetro.access.multiplayer;

import android.view.Gravity;
import android.view.View;

import androidx.leanback.widget.BaseGridView;
import androidx.leanback.widget.FocusHighlight;
import androidx.leanback.widget.FocusHighlightHelper;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.RowPresenter;

import com.welvetro.access.R;
import com.welvetro.access.activities.MasterActivity;

public class ChannelSelectionListRowPresenter extends ListRowPresenter {
    private final MasterActivity mActivity;
    /**
     * The initial selection, set only through the constructor.
     */
    private int mSelectedIndex = 0;

    public ChannelSelectionListRowPresenter(MasterActivity activity, int selectedIndex) {
        super();
        mActivity = activity;
        mSelectedIndex = selectedIndex;
    }

    @Override
    protected void initializeRowViewHolder(RowPresenter.ViewHolder holder) {
        super.initializeRowViewHolder(holder);

        ListRowPresenter.ViewHolder ui = (ListRowPresenter.ViewHolder) holder;
        // The last argument turns off dimming, so only the zoom marks the focused card.
        FocusHighlightHelper.setupBrowseItemFocusHighlight(ui.getBridgeAdapter(), FocusHighlight.ZOOM_FACTOR_SMALL, false);
    }

    @Override
    public void setEntranceTransitionState(RowPresenter.ViewHolder holder, boolean afterTransition) {
        super.setEntranceTransitionState(holder, afterTransition);
        ((ViewHolder) holder).getGridView().setChildrenVisibility(afterTransition ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    protected void onBindRowViewHolder(RowPresenter.ViewHolder holder, Object item) {
        super.onBindRowViewHolder(holder, item);

        ListRowPresenter.ViewHolder vh = (ListRowPresenter.ViewHolder) holder;
        ListRow row = (ListRow) item;

        // Every bind smoothly re-selects mSelectedIndex, so a rebind returns the row to this
        // index.
        vh.getGridView().setSelectedPositionSmooth(mSelectedIndex);
        vh.getGridView().setGravity(Gravity.BOTTOM);
        // Items are aligned at 0% of their width, lb_browse_padding_start pixels from the window
        // edge, and alignment clamps at both ends.
        int windowAlignment = BaseGridView.WINDOW_ALIGN_BOTH_EDGE;
        float itemAlignmentOffsetPercent = 0f;
        int windowAlignmentOffset = holder.view.getResources().getDimensionPixelSize(
                R.dimen.lb_browse_padding_start);

        vh.getGridView().setWindowAlignment(windowAlignment);
        vh.getGridView().setItemAlignmentOffsetPercent(itemAlignmentOffsetPercent);
        vh.getGridView().setWindowAlignmentOffset(windowAlignmentOffset);
        // The left edge fades over 85 px starting 30 px in, and items are 15 px apart.
        vh.getGridView().setFadingLeftEdge(true);
        vh.getGridView().setFadingLeftEdgeOffset(30);
        vh.getGridView().setFadingLeftEdgeLength(85);
        vh.getGridView().setItemSpacing(15);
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
