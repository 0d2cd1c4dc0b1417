/*
 * Lays out Leanback list rows as full-screen-width, bottom-aligned grids and recomputes each
 * grid's vertical padding whenever a row is selected or expanded. initializeRowViewHolder loads
 * three dimensions into static fields once and records the grid's own padding in instance fields;
 * setVerticalPadding reads both, so it depends on that initialization having run first.
 * onBindRowViewHolder resets horizontal alignment and left-edge fading, choosing values from the
 * mode and whether the row has a header. Leanback's default shadow and select dimming are both
 * switched off.
 */
package com.welvetro.access.presenter;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import androidx.leanback.widget.FocusHighlightHelper;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.HorizontalGridView;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.RowHeaderPresenter;
import androidx.leanback.widget.RowPresenter;

import com.welvetro.access.R;
import com.welvetro.access.activities.MasterActivity;

public class CustomListRowPresenter extends ListRowPresenter {

    /**
     * Chooses the binding branch in onBindRowViewHolder, where 2 and 3 take the header-dependent
     * path; it is also handed to the header presenter.
     */
    private final int mode;
    /**
     * Grid padding recorded in initializeRowViewHolder. These fields are shared by every row this
     * presenter creates, and each new holder overwrites them.
     */
    private int mPaddingTop,mPaddingLeft, mPaddingRight,
            mPaddingBottom;

    public CustomListRowPresenter(MasterActivity activity, int mode) {
        this.mode = mode;
        setHeaderPresenter(new CustomRowHeaderPresenter(activity,mode));
    }

    /**
     * Static, so all instances share one copy, loaded by initStatics on first use.
     */
    private static int sSelectedRowTopPadding;
    private static int sExpandedSelectedRowTopPadding;
    private static int sExpandedRowNoHovercardBottomPadding;

    private static void initStatics(Context context) {
        // Zero is taken as "not loaded yet". If the first dimension resolved to 0, all three would
        // simply be looked up again on every call.
        if (sSelectedRowTopPadding == 0) {
            sSelectedRowTopPadding =
                    context.getResources()
                    .getDimensionPixelSize(R.dimen.lb_browse_selected_row_top_padding);
            sExpandedSelectedRowTopPadding =
                    context.getResources()
                    .getDimensionPixelSize(R.dimen.lb_browse_expanded_selected_row_top_padding);

            sExpandedRowNoHovercardBottomPadding =
                    context.getResources()
                            .getDimensionPixelSize(
                                    R.dimen.lb_browse_expanded_row_no_hovercard_bottom_padding);
        }
    }

    @Override
    protected void initializeRowViewHolder(RowPresenter.ViewHolder holder) {
        super.initializeRowViewHolder(holder);

        initStatics(holder.view.getContext());
        ListRowPresenter.ViewHolder vh = (ListRowPresenter.ViewHolder) holder;
        // Sets up the item focus highlight with zoom index 0 and dimming turned off.
        FocusHighlightHelper.setupBrowseItemFocusHighlight(vh.getBridgeAdapter(),0,false);
        vh.getGridView().setGravity(Gravity.BOTTOM);
        // The original padding lets setVerticalPadding keep left and right padding unchanged and
        // restore the base bottom padding when a row is unselected.
        mPaddingTop = vh.getGridView().getPaddingTop();
        mPaddingLeft = vh.getGridView().getPaddingLeft();
        mPaddingRight = vh.getGridView().getPaddingRight();
        mPaddingBottom = vh.getGridView().getPaddingBottom();
    }

    @Override // sets the row width to the screen width
    protected ViewHolder createRowViewHolder(ViewGroup parent) {
        ViewHolder vh = (ViewHolder) super.createRowViewHolder(parent);
        // Uses the whole display width from system metrics rather than the parent's width, so
        // every row spans the screen.
        int width = Resources.getSystem().getDisplayMetrics().widthPixels;
        vh.getGridView().getLayoutParams().width = width;
        return vh;
    }


    /**
     * Height below the header text baseline, which is subtracted from the top padding of expanded
     * rows. It is 0 when the row has no header view, and it falls back to the header view's bottom
     * padding when there is no header presenter.
     */
    private int getSpaceUnderBaseline(ViewHolder vh) {
        RowHeaderPresenter.ViewHolder headerVh = vh.getHeaderViewHolder();
        if (headerVh != null) {
            if (getHeaderPresenter() != null) {
                return getHeaderPresenter().getSpaceUnderBaseline(headerVh);
            } else {
                return headerVh.view.getPaddingBottom();
            }
        }
        return 0;
    }

    @Override
    protected void onRowViewExpanded(RowPresenter.ViewHolder holder, boolean expanded) {
        super.onRowViewExpanded(holder, expanded);
        ViewHolder vh = (ViewHolder) holder;
        // The row height is changed only when the expanded and collapsed heights differ.
        if (getRowHeight() != getExpandedRowHeight()) {
            int newHeight = expanded ? getExpandedRowHeight() : getRowHeight();
            vh.getGridView().setRowHeight(newHeight);
        }
        setVerticalPadding(vh);
    }

    @Override // called when selected
    protected void onRowViewSelected(RowPresenter.ViewHolder holder, boolean selected) {
        setVerticalPadding((ViewHolder) holder);
        super.onRowViewSelected(holder, selected);
    }

    /**
     * Chooses the top and bottom padding from the expanded and selected states. For example, with
     * a selected-row top padding of 20 and a recorded bottom padding of 8, a collapsed selected
     * row gets top 12 and bottom 20. An expanded selected row with an expanded padding of 30 and
     * header space of 6 gets top 24 and bottom 0.
     */
    private void setVerticalPadding(ViewHolder vh) {
        int paddingTop, paddingBottom;
        if (vh.isExpanded()) {
            int headerSpaceUnderBaseline = getSpaceUnderBaseline(vh);
            if (vh.isSelected()) {
                paddingTop = sExpandedSelectedRowTopPadding - headerSpaceUnderBaseline;
                paddingBottom = 0;
            } else {
                paddingTop = mPaddingTop - headerSpaceUnderBaseline;
                paddingBottom = 0;
            }
        } else {
            if (vh.isSelected()) {
                paddingTop = sSelectedRowTopPadding - mPaddingBottom;
                paddingBottom = sSelectedRowTopPadding;
            } else {
                paddingTop = 0;
                paddingBottom = mPaddingBottom;
            }
        }

        vh.getGridView().setPadding(mPaddingLeft, paddingTop, mPaddingRight, paddingBottom);
        // Gravity is applied again after the padding change so items stay aligned to the bottom.
        vh.getGridView().setGravity(Gravity.BOTTOM);
    }

    @Override //  make items invisible until after entrance is over
    public void setEntranceTransitionState(RowPresenter.ViewHolder holder, boolean afterTransition) {
        super.setEntranceTransitionState(holder, afterTransition);
        ((ListRowPresenter.ViewHolder) holder).getGridView()
                .setChildrenVisibility(afterTransition ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    protected void onBindRowViewHolder(RowPresenter.ViewHolder holder, Object item) {
        super.onBindRowViewHolder(holder, item);
        ViewHolder vh = ((ViewHolder)holder);

        // Each bind sends the grid back to its first item and aligns it to the low (left) edge
        // with a zero percent item offset.
        vh.getGridView().setSelectedPositionSmooth(0);
        vh.getGridView().setWindowAlignmentOffsetPercent(0); // no horiz scroll when select on left
        vh.getGridView().setWindowAlignment(HorizontalGridView.WINDOW_ALIGN_LOW_EDGE);
        vh.getGridView().setItemAlignmentOffsetPercent(0);
        int padding = holder.view.getResources().getDimensionPixelSize(R.dimen.lb_browse_padding_start);

        // In modes 2 and 3, a row without a header gets no alignment offset and is pulled up by
        // the rows' top margin. A row with a header gets a larger left offset and a fading left
        // edge.
        if(mode == 2 || mode == 3) {
            HeaderItem headerItem = ((ListRow)item).getHeaderItem();
            if(headerItem == null){
                vh.getGridView().setWindowAlignmentOffset(0);
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) vh.view.getLayoutParams();
                // Converting 0 in pixel units returns 0, so the margin becomes the negative of
                // lb_browse_rows_margin_top.
                int topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, 0,
                        vh.view.getResources().getDisplayMetrics());

                params.topMargin = topMargin - vh.view.getResources().getDimensionPixelSize(R.dimen.lb_browse_rows_margin_top);
                vh.view.setLayoutParams(params);
            } else {
                padding = holder.view.getResources().getDimensionPixelSize(R.dimen.dimen_155px);

                vh.getGridView().setWindowAlignmentOffset(padding);
                vh.getGridView().setFadingLeftEdge(true);
                vh.getGridView().setFadingLeftEdgeOffset(0);
                vh.getGridView().setFadingLeftEdgeLength(100);
            }
        } else {
            vh.getGridView().setWindowAlignmentOffset(padding);
            vh.getGridView().setFadingLeftEdge(true);
            vh.getGridView().setFadingLeftEdgeOffset(0);
            vh.getGridView().setFadingLeftEdgeLength(100);
        }

        vh.getGridView().setVerticalSpacing(0);
        // Rows have no vertical spacing, and items are 13 px apart.
        vh.getGridView().setItemSpacing(13);
    }

    @Override
    public boolean isUsingDefaultShadow() {
        return false;
    }
    @Override
    public boolean isUsingDefaultListSelectEffect() {
        return false;
    }
}
