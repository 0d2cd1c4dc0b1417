/*
 * Shows a list of reset-franchise entries in a RecyclerView, one row per entry, each row a
 * clickable, focusable parent around a text child. Binding passes each entry's name and the row's
 * TextView to the host activity's stringDecode, sets a click that reports the bound position to a
 * registered listener, and draws a white border while the row has focus. Whether rows can take
 * focus is fixed once, at construction. The adapter keeps the caller's list itself, not a copy, so
 * getItem exposes it and clear empties it for both sides.
 */
package com.welvetro.access.adapter;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.StateSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welvetro.access.R;
import com.welvetro.access.activities.MasterActivity;
import com.welvetro.access.model.provisioning.ResetFranchiseModel;

import java.util.List;

public class ResetFranchiseListAdapter extends RecyclerView.Adapter {
    private final MasterActivity context;
    private final List<ResetFranchiseModel.InitId> mItem;
    private ViewHolder viewHolders;

    private boolean isFocusable = false;

    public ResetFranchiseListAdapter(MasterActivity menuContext, List<ResetFranchiseModel.InitId> mItem) {
        context = menuContext;
        this.mItem = mItem;
        // Set once from the starting size, true when at least one entry was given; later clear
        // calls or additions to the list never recompute it.
        isFocusable = this.mItem.size() >= 1;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Null until setOnItemClickListener is called, and row taps before that are ignored.
     */
    private OnItemClickListener mItemClickListener;
    public void setOnItemClickListener(final ResetFranchiseListAdapter.OnItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }

    public List<ResetFranchiseModel.InitId> getItem() {
        return mItem;
    }

    private ResetFranchiseModel.InitId getItem(int position) {
        return mItem.get(position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.tv_reset_franchise_item, viewGroup, false);

        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout itemParent;
        public TextView itemChild;

        public ViewHolder(View itemView) {
            super(itemView);
            itemParent = itemView.findViewById(R.id.itemParent);
            itemChild = itemView.findViewById(R.id.itemChild);
        }
    }

    private void setBackgroundStyle(View view, String borderWidthstr, String strokeColor) {
        // Keeps the token before the first space and drops any "px", so "3 px" gives "3" and a 3
        // px stroke, while "0 px" gives a zero-width stroke.
        String borderWidth = borderWidthstr.split(" ")[0].replace("px", "");
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setStroke(Integer.parseInt(borderWidth), Color.parseColor(strokeColor));
        gradientDrawable.setColor(Color.parseColor("#00000000"));

        StateListDrawable stateListDrawable = new StateListDrawable();
        // The wildcard state matches every view state, so this one drawable shows whether or not
        // the row is focused; focus changes replace the whole background instead.
        stateListDrawable.addState(StateSet.WILD_CARD, gradientDrawable);

        view.setBackground(stateListDrawable);
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder viewHolder, final int position) {
        if (!mItem.isEmpty() && mItem != null) {
            // The field points at the holder bound most recently.
            viewHolders = (ViewHolder) viewHolder;
            final ViewHolder holder = (ViewHolder) viewHolder;

            context.stringDecode(viewHolders.itemChild, mItem.get(position).getName());

            viewHolders.itemParent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mItemClickListener != null) {
                        // position is the value captured when the row was bound, so the listener
                        // gets that index even if items moved since.
                        mItemClickListener.onItemClick(view, position);
                    }
                }
            });

            holder.itemParent.setOnFocusChangeListener((v, hasFocus) -> {
                String focusColor = "#FFFFFF";

                // Gaining focus gives a 3 px white stroke; losing it gives a zero-width stroke in
                // #00000000, a fully transparent ARGB colour, so the border disappears.
                setBackgroundStyle(v, hasFocus ? "3 px" : "0 px", hasFocus ? focusColor : "#00000000");
            });

            viewHolders.itemParent.setFocusable(isFocusable);
            viewHolders.itemParent.setFocusableInTouchMode(isFocusable);

        }
    }

    @Override
    public int getItemCount() {
        return mItem.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Returning the position makes each row its own view type, so RecyclerView only hands a
     * recycled holder back to the same position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    public void clear() {
        // The size is read before clearing because notifyItemRangeRemoved needs the count of rows
        // that were shown; with 5 entries it reports positions 0 to 4 removed.
        int size = mItem.size();
        mItem.clear();
        notifyItemRangeRemoved(0, size);
    }
}
