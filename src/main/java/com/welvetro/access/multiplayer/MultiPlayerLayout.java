/*
 * Sizes and positions up to four player views inside a RelativeLayout, building a fresh
 * LayoutParams for each child. Each slot's height comes from a fixed pixel table keyed by float
 * slot codes, and its width is that height times the display's width/height ratio. The caller's
 * viewPosition array maps slot order to child index, and swapViews swaps two of its entries in
 * place before laying the children out again. The RIGHT_OF and BELOW rules anchor on child ids,
 * which resize(int[]) and swapViews set to 1..childCount, so resize(float, float, int[]) relies on
 * one of them having run first.
 */
package com.welvetro.access.multiplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.welvetro.access.R;
import com.welvetro.access.comman.ExceptionHandler;
import com.welvetro.access.comman.Logger;

public class MultiPlayerLayout extends RelativeLayout {

    /**
     * Read only in the two-child branch of swapViews: true picks slot codes 2.1/2.2 (540 and 540),
     * false picks 2.3/2.4 (720 and 320); setting it does not re-lay out the children by itself.
     */
    private boolean isBothPlayerSameHeight = true;

    public MultiPlayerLayout(Context context) {
        super(context);
    }

    public MultiPlayerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MultiPlayerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MultiPlayerLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setBothPlayerSameHeight(boolean isBothPlayerSameHeight) {
        this.isBothPlayerSameHeight = isBothPlayerSameHeight;
    }

    /**
     * Get the fixed height for given player slot
     *
     * @param selectedPlayer float code representing which layout slot needs height
     * @return Height pixels for the players
     */
    private int getHeight(float selectedPlayer) {
        // Matching uses exact float equality, so callers must pass the same literals, such as
        // 2.1F; a value computed by arithmetic may miss every branch and fall through to the
        // fallback. Several codes share a height, for example 1.1F, 2.1F, 2.2F and 4.1F to 4.4F
        // all give 540.
        if (selectedPlayer == 1.0F) {
            return 720;
        } else if (selectedPlayer == 1.1F) {
            return 540;
        } else if (selectedPlayer == 2.1F) {
            return 540;
        } else if (selectedPlayer == 2.2F) {
            return 540;
        } else if (selectedPlayer == 2.3F) {
            return 720;
        } else if (selectedPlayer == 2.4F) {
            return 320;
        } else if (selectedPlayer == 3.1F) {
            return 720;
        } else if (selectedPlayer == 3.2F) {
            return 360;
        } else if (selectedPlayer == 3.3F) {
            return 360;
        } else if (selectedPlayer == 4.1F) {
            return 540;
        } else if (selectedPlayer == 4.2F) {
            return 540;
        } else if (selectedPlayer == 4.3F) {
            return 540;
        } else if (selectedPlayer == 4.4F) {
            return 540;
        } else {
            // For an unknown code, the code and the screen's width/height ratio are sent to the
            // exception recorder instead of being thrown, so layout carries on.
            float radio = getResources().getDisplayMetrics().widthPixels / (getResources().getDisplayMetrics().heightPixels * 1.0f);
            ExceptionHandler.recordException(new Exception("SelectedPlayer=" + selectedPlayer + " Radio=" + radio));
            // The small fallback height keeps the caller's arithmetic working, and the view comes
            // out tiny rather than crashing.
            return 50;
        }
    }

    /**
     * Lays out exactly two children from caller-chosen slot codes: the first viewPosition entry
     * goes left, the second goes right of it, and any other child count leaves every view
     * untouched. Child ids are read here but not assigned, so they must already be set.
     */
    public void resize(float focussedPosition, float otherViewSize, int[] viewPosition) {
        int childCount = this.getChildCount();
        int parentWidth = this.getWidth();
        // Calls View's own no-argument getHeight for the measured height, not the private slot
        // table, which takes a float.
        int parentHeight = this.getHeight();
        float radio = getResources().getDisplayMetrics().widthPixels / (getResources().getDisplayMetrics().heightPixels * 1.0f);
        // Before the first layout pass the measured size is 0, so the full display size is used
        // instead.
        if (parentWidth <= 0 || parentHeight <= 0) {
            parentWidth = getResources().getDisplayMetrics().widthPixels;
            parentHeight = getResources().getDisplayMetrics().heightPixels;
        }
        // Each player's height in the one- and two-child layouts is enlarged by this resource
        // dimension, which makes space below the video for channel information.
        int channel_info_height = getResources().getDimensionPixelOffset(R.dimen.multiplayer_channel_info_height);
        if (childCount == 2) {
            int hight = getHeight(focussedPosition);
            View childView = this.getChildAt(viewPosition[0]);
            // On a 1920x1080 display the ratio is about 1.778, so a 540 slot gets width (int)(540
            // * 1.778) = 960, and a 720 slot gets width 1280.
            int width = (int) (hight * radio);
            int childWidth2 = (int) (getHeight(otherViewSize) * radio);
            // For code 2.4 the second view takes all width left over instead of its ratio width;
            // with a 1280-wide first view on a 1920 parent it gets 640, and the margin below
            // becomes 0.
            if (otherViewSize == 2.4F) {
                childWidth2 = parentWidth - width;
            }
            // Half the leftover width goes on the first view's left and half on the second view's
            // right, which centres the pair: a 1280 + 568 pair on 1920 leaves 72, so each margin
            // is 36. Math.abs keeps the margin positive even when the two widths overflow the
            // parent.
            int margin = (Math.abs(parentWidth - (width + childWidth2))) / 2;
                // New params each time, so rules from an earlier layout, such as RIGHT_OF or
                // alignments, never carry over.
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, hight + channel_info_height);
                lp.addRule(CENTER_VERTICAL, TRUE);
                lp.setMargins(margin, 0, 0, 0);
                childView.setLayoutParams(lp);
            // The second view is anchored to this id with RIGHT_OF, so the id must be non-zero and
            // unique among the children.
            int viewId = childView.getId();
            childView.requestLayout();
            hight = getHeight(otherViewSize);
            childView = this.getChildAt(viewPosition[1]);
                RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(childWidth2, hight + channel_info_height);
                lp1.setMargins(0, 0, margin, 0);
                lp1.addRule(RIGHT_OF, viewId);
                lp1.addRule(CENTER_VERTICAL, TRUE);
                childView.setLayoutParams(lp1);
            childView.requestLayout();

        }
    }

    /**
     * Applies the default layout for one to four children in the order given by viewPosition,
     * after renumbering the child ids. For any other child count the ids are renumbered but no
     * layout is changed.
     */
    public void resize(int[] viewPosition) {
        int childCount = this.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childView = this.getChildAt(i);
            // Ids start at 1 because RIGHT_OF and BELOW need a real view id to anchor to, and ids
            // 1..childCount keep each child distinct.
            childView.setId(i + 1);
        }
        if (childCount == 2) {
            int parentWidth = this.getWidth();
            int parentHeight = this.getHeight();
            float radio = getResources().getDisplayMetrics().widthPixels / (getResources().getDisplayMetrics().heightPixels * 1.0f);
            if (parentWidth <= 0 || parentHeight <= 0) {
                parentWidth = getResources().getDisplayMetrics().widthPixels;
                parentHeight = getResources().getDisplayMetrics().heightPixels;
            }
            int channel_info_height = getResources().getDimensionPixelOffset(R.dimen.multiplayer_channel_info_height);
            // Default two-player layout, with both views at 540 high: on 1920x1080 each is 960
            // wide, so the margin works out to 0.
            int hight = getHeight(2.1F);
            View childView = this.getChildAt(viewPosition[0]);
            int width = (int) (hight * radio);
            int childWidth2 = (int) (getHeight(2.2F) * radio);
            int margin = (Math.abs(parentWidth - (width + childWidth2))) / 2;
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, hight + channel_info_height);
            lp.addRule(CENTER_VERTICAL, TRUE);
            lp.setMargins(margin, 0, 0, 0);
            childView.setLayoutParams(lp);
            int viewId = childView.getId();
            childView.requestLayout();
            hight = getHeight(2.2F);
            childView = this.getChildAt(viewPosition[1]);
            RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(childWidth2, hight + channel_info_height);
            lp1.setMargins(0, 0, margin, 0);
            lp1.addRule(RIGHT_OF, viewId);
            lp1.addRule(CENTER_VERTICAL, TRUE);
            childView.setLayoutParams(lp1);
            childView.requestLayout();
        } else {
            // The parent size and ratio are worked out again for the one-, three- and four-child
            // cases; of the two sizes, only parentHeight is used, and only by the three-child
            // layout.
            int parentWidth = this.getWidth();
            int parentHeight = this.getHeight();
            float radio = getResources().getDisplayMetrics().widthPixels / (getResources().getDisplayMetrics().heightPixels * 1.0f);
            if (parentWidth <= 0 || parentHeight <= 0) {
                parentWidth = getResources().getDisplayMetrics().widthPixels;
                parentHeight = getResources().getDisplayMetrics().heightPixels;
            }
            int channel_info_height = getResources().getDimensionPixelOffset(R.dimen.multiplayer_channel_info_height);
            if (childCount == 1) {
                View childView = this.getChildAt(viewPosition[0]);
                int hight = getHeight(1.0F);
                // A single player fills the 720 slot at screen ratio, plus the channel info strip,
                // centred both ways.
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int) (hight * radio), hight + channel_info_height);
                lp.addRule(CENTER_IN_PARENT, TRUE);
                childView.setLayoutParams(lp);
                childView.requestLayout();
            } else if (childCount == 3) {
                // Left
                int hight = getHeight(3.1F);
                // Three-player layout: one 720-high view on the left, centred vertically, and two
                // 360-high views stacked on its right.
                int childRadio_3_1_H = (int) (hight * radio);
                View childView = this.getChildAt(viewPosition[0]);
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(childRadio_3_1_H, hight + channel_info_height);
                lp.setMargins(0, 0, 0, 0);
                lp.addRule(CENTER_VERTICAL, TRUE);
                childView.setLayoutParams(lp);
                int id3_1 = childView.getId();
                childView.requestLayout();

                // Right Top
                int hight2 = getHeight(3.2F);
                int hight3 = getHeight(3.3F);
                // The vertical gap left by the two right views is split top and bottom: on a
                // 1080-high parent, 1080 - (360 + 360) = 360, so the margin is 180. Half the
                // channel info height is then taken from the top margin and added to the bottom
                // margin.
                int margin = (parentHeight - (hight2 + hight3)) / 2;
                childRadio_3_1_H = (int) (hight2 * radio);
                childView = this.getChildAt(viewPosition[1]);
                // The right-hand views get no channel info height added, unlike the left view.
                lp = new RelativeLayout.LayoutParams(childRadio_3_1_H, hight2);
                lp.setMargins(0, margin - channel_info_height / 2, 0, 0);
                lp.addRule(RIGHT_OF, id3_1);
                lp.addRule(ALIGN_PARENT_TOP, TRUE);
                lp.addRule(ALIGN_PARENT_RIGHT, TRUE);
                childView.setLayoutParams(lp);
                childView.requestLayout();

                // Right Bottom

                childRadio_3_1_H = (int) (hight3 * radio);
                childView = this.getChildAt(viewPosition[2]);
                lp = new RelativeLayout.LayoutParams(childRadio_3_1_H, hight2);
                lp.setMargins(0, 0, 0, margin + channel_info_height / 2);
                lp.addRule(RIGHT_OF, id3_1);
                lp.addRule(ALIGN_PARENT_BOTTOM, TRUE);
                lp.addRule(ALIGN_PARENT_RIGHT, TRUE);
                childView.setLayoutParams(lp);
                childView.requestLayout();

            } else if (childCount == 4) {
                // Left Top
                int hight = getHeight(4.1F);
                // Four-player 2x2 grid with every cell 540 high; on 1920x1080 each cell is 960
                // wide, so the four cells fill the parent exactly. The top-left cell has no
                // position rule and sits at the parent's top-left corner.
                int childRadio_3_1_H = (int) (hight * radio);
                View childView = this.getChildAt(viewPosition[0]);
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(childRadio_3_1_H, hight);
                lp.setMargins(0, 0, 0, 0);
                childView.setLayoutParams(lp);
                // This id anchors both the top-right cell (RIGHT_OF) and the bottom-left cell
                // (BELOW).
                int id4_1 = childView.getId();
                childView.requestLayout();

                // Right Top
                hight = getHeight(4.2F);
                childRadio_3_1_H = (int) (hight * radio);
                childView = this.getChildAt(viewPosition[1]);
                lp = new RelativeLayout.LayoutParams(childRadio_3_1_H, hight);
                lp.setMargins(0, 0, 0, 0);
                lp.addRule(RIGHT_OF, id4_1);
                int id4_2 = childView.getId();
                childView.setLayoutParams(lp);
                childView.requestLayout();

                // Left Bottom
                int hight3 = getHeight(4.3F);
                int childRadio_3_3_H = (int) (hight3 * radio);
                childView = this.getChildAt(viewPosition[2]);
                lp = new RelativeLayout.LayoutParams(childRadio_3_3_H, hight3);
                lp.setMargins(0, 0, 0, 0);
                // The bottom-left cell is placed below the top-left cell and also pinned to the
                // parent's bottom and left edges.
                lp.addRule(BELOW, id4_1);
                lp.addRule(ALIGN_PARENT_BOTTOM, TRUE);
                lp.addRule(ALIGN_PARENT_LEFT, TRUE);
                childView.setLayoutParams(lp);
                childView.requestLayout();
                int id4_3 = childView.getId();

                // Right Bottom
                int hight4 = getHeight(4.4F);
                int childRadio_4_4_H = (int) (hight4 * radio);
                childView = this.getChildAt(viewPosition[3]);
                lp = new RelativeLayout.LayoutParams(childRadio_4_4_H, hight4);
                lp.setMargins(0, 0, 0, 0);
                // The bottom-right cell takes its column from the bottom-left cell and its row
                // from the top-right cell, so both ids captured earlier must belong to children
                // already laid out.
                lp.addRule(RIGHT_OF, id4_3);
                lp.addRule(BELOW, id4_2);
                lp.addRule(ALIGN_PARENT_BOTTOM, TRUE);
                lp.addRule(ALIGN_PARENT_RIGHT, TRUE);
                childView.setLayoutParams(lp);
                childView.requestLayout();
            }
        }
    }

    /**
     * Swap the Positions of the Multiplayer videos
     *
     * @param firstPosition  One of two position which to be swapped
     * @param secondPosition Other position which to be swapped other to "firstPosition"
     * @param viewPosition   An array which holds the index of MultiPlayer View
     */

    public void swapViews(int firstPosition, int secondPosition, int[] viewPosition) {
        // Swaps two entries of the caller's viewPosition array in place, then lays the children
        // out again in the new order, so the caller keeps the reordered mapping for later calls.
        // Ids are renumbered first, exactly as in resize(int[]).
        int childCount = this.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childView = this.getChildAt(i);
            childView.setId(i + 1);
        }

        if (childCount == 2) {
            Logger.e("MPA ==> isBothPlayerSameHeight=" + isBothPlayerSameHeight);
            // When either index is at or past the array length, nothing is swapped and the layout
            // is left as it was.
            if (firstPosition < viewPosition.length && secondPosition < viewPosition.length) {
                // Swap Positions in View
                int temp = viewPosition[firstPosition];
                viewPosition[firstPosition] = viewPosition[secondPosition];
                viewPosition[secondPosition] = temp;

                int parentWidth = this.getWidth();
                int parentHeight = this.getHeight();
                float radio = getResources().getDisplayMetrics().widthPixels / (getResources().getDisplayMetrics().heightPixels * 1.0f);
                if (parentWidth <= 0 || parentHeight <= 0) {
                    parentWidth = getResources().getDisplayMetrics().widthPixels;
                    parentHeight = getResources().getDisplayMetrics().heightPixels;
                }
                int channel_info_height = getResources().getDimensionPixelOffset(R.dimen.multiplayer_channel_info_height);
                // The flag picks the pair of slot codes: equal 540/540 heights, or 720 for the
                // first view and 320 for the second. Unlike resize(float, float, int[]), code 2.4
                // here keeps its ratio width, for example (int)(320 * 1.778) = 568.
                int hight = getHeight(!isBothPlayerSameHeight ? 2.3F : 2.1F);
                View childView = this.getChildAt(viewPosition[0]);
                int width = (int) (hight * radio);
                int childWidth2 = (int) (getHeight(!isBothPlayerSameHeight ? 2.4F : 2.2F) * radio);
                // With the 720/320 pair on 1920x1080, the widths are 1280 + 568 = 1848, so 72
                // pixels are left and each side margin is 36.
                int margin = (Math.abs(parentWidth - (width + childWidth2))) / 2;
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, hight + channel_info_height);
                lp.addRule(CENTER_VERTICAL, TRUE);
                lp.setMargins(margin, 0, 0, 0);
                childView.setLayoutParams(lp);
                int viewId = childView.getId();
                childView.requestLayout();
                hight = getHeight(!isBothPlayerSameHeight ? 2.4F : 2.2F);
                childView = this.getChildAt(viewPosition[1]);
                RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(childWidth2, hight + channel_info_height);
                lp1.setMargins(0, 0, margin, 0);
                lp1.addRule(RIGHT_OF, viewId);
                lp1.addRule(CENTER_VERTICAL, TRUE);
                childView.setLayoutParams(lp1);
                childView.requestLayout();
            }
        } else {
            int parentWidth = this.getWidth();
            int parentHeight = this.getHeight();
            float radio = getResources().getDisplayMetrics().widthPixels / (getResources().getDisplayMetrics().heightPixels * 1.0f);
            if (parentWidth <= 0 || parentHeight <= 0) {
                parentWidth = getResources().getDisplayMetrics().widthPixels;
                parentHeight = getResources().getDisplayMetrics().heightPixels;
            }
            int channel_info_height = getResources().getDimensionPixelOffset(R.dimen.multiplayer_channel_info_height);
            if (childCount == 1) {
                // With one child there is nothing to swap, so child 0 is used directly and
                // viewPosition is ignored.
                View childView = this.getChildAt(0);
                int hight = getHeight(1.0F);
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int) (hight * radio), hight + channel_info_height);
                lp.addRule(CENTER_IN_PARENT, TRUE);
                childView.setLayoutParams(lp);
                childView.requestLayout();
            } else if (childCount == 3) {
                // For three children the swap changes which child takes the large left slot and
                // which take the two right slots; the layout that follows is the same as the
                // three-child case in resize(int[]).
                if (firstPosition < viewPosition.length && secondPosition < viewPosition.length) {
                    // Swap Positions in View
                    int temp = viewPosition[firstPosition];
                    viewPosition[firstPosition] = viewPosition[secondPosition];
                    viewPosition[secondPosition] = temp;
                    // Left
                    int hight = getHeight(3.1F);
                    int childRadio_3_1_H = (int) (hight * radio);
                    View childView = this.getChildAt(viewPosition[0]);
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(childRadio_3_1_H, hight + channel_info_height);
                    lp.setMargins(0, 0, 0, 0);
                    lp.addRule(CENTER_VERTICAL, TRUE);
                    childView.setLayoutParams(lp);
                    int id3_1 = childView.getId();
                    childView.requestLayout();

                    // Right Top
                    int hight2 = getHeight(3.2F);
                    int hight3 = getHeight(3.3F);
                    int margin = (parentHeight - (hight2 + hight3)) / 2;
                    childRadio_3_1_H = (int) (hight2 * radio);
                    childView = this.getChildAt(viewPosition[1]);
                    lp = new RelativeLayout.LayoutParams(childRadio_3_1_H, hight2);
                    lp.setMargins(0, margin - channel_info_height / 2, 0, 0);
                    lp.addRule(RIGHT_OF, id3_1);
                    lp.addRule(ALIGN_PARENT_TOP, TRUE);
                    lp.addRule(ALIGN_PARENT_RIGHT, TRUE);
                    childView.setLayoutParams(lp);
                    childView.requestLayout();

                    // Right Bottom

                    childRadio_3_1_H = (int) (hight3 * radio);
                    childView = this.getChildAt(viewPosition[2]);
                    lp = new RelativeLayout.LayoutParams(childRadio_3_1_H, hight2);
                    lp.setMargins(0, 0, 0, margin + channel_info_height / 2);
                    lp.addRule(RIGHT_OF, id3_1);
                    lp.addRule(ALIGN_PARENT_BOTTOM, TRUE);
                    lp.addRule(ALIGN_PARENT_RIGHT, TRUE);
                    childView.setLayoutParams(lp);
                    childView.requestLayout();

                }
            } else if (childCount == 4) {
                // For four children the swap moves two views between grid cells, and the grid is
                // rebuilt in viewPosition order: top-left, top-right, bottom-left, bottom-right.
                if (firstPosition < viewPosition.length && secondPosition < viewPosition.length) {
                    // Swap Positions in View
                    int temp = viewPosition[firstPosition];
                    viewPosition[firstPosition] = viewPosition[secondPosition];
                    viewPosition[secondPosition] = temp;
                    // Left Top
                    int hight = getHeight(4.1F);
                    int childRadio_3_1_H = (int) (hight * radio);
                    View childView = this.getChildAt(viewPosition[0]);
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(childRadio_3_1_H, hight);
                    lp.setMargins(0, 0, 0, 0);
                    childView.setLayoutParams(lp);
                    int id4_1 = childView.getId();
                    childView.requestLayout();

                    // Right Top
                    hight = getHeight(4.2F);
                    childRadio_3_1_H = (int) (hight * radio);
                    childView = this.getChildAt(viewPosition[1]);
                    lp = new RelativeLayout.LayoutParams(childRadio_3_1_H, hight);
                    lp.setMargins(0, 0, 0, 0);
                    lp.addRule(RIGHT_OF, id4_1);
                    int id4_2 = childView.getId();
                    childView.setLayoutParams(lp);
                    childView.requestLayout();

                    // Left Bottom
                    int hight3 = getHeight(4.3F);
                    int childRadio_3_3_H = (int) (hight3 * radio);
                    childView = this.getChildAt(viewPosition[2]);
                    lp = new RelativeLayout.LayoutParams(childRadio_3_3_H, hight3);
                    lp.setMargins(0, 0, 0, 0);
                    lp.addRule(BELOW, id4_1);
                    lp.addRule(ALIGN_PARENT_BOTTOM, TRUE);
                    lp.addRule(ALIGN_PARENT_LEFT, TRUE);
                    childView.setLayoutParams(lp);
                    childView.requestLayout();
                    int id4_3 = childView.getId();

                    // Right Bottom
                    int hight4 = getHeight(4.4F);
                    int childRadio_4_4_H = (int) (hight4 * radio);
                    childView = this.getChildAt(viewPosition[3]);
                    lp = new RelativeLayout.LayoutParams(childRadio_4_4_H, hight4);
                    lp.setMargins(0, 0, 0, 0);
                    lp.addRule(RIGHT_OF, id4_3);
                    lp.addRule(BELOW, id4_2);
                    lp.addRule(ALIGN_PARENT_BOTTOM, TRUE);
                    lp.addRule(ALIGN_PARENT_RIGHT, TRUE);
                    childView.setLayoutParams(lp);
                    childView.requestLayout();

                }
            }
        }
    }
}
