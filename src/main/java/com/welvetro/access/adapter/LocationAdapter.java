/*
 * Lists provisioning locations as rows styled with the ProvisioningModel's background, font and
 * focus colours. When focus changes, a row swaps its text colour and its bordered background. A
 * click passes the row position to the registered listener. Rows can take focus only when there
 * are at least two locations. A single location is shown in white text instead.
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

import androidx.recyclerview.widget.RecyclerView;

import com.welvetro.access.R;
import com.welvetro.access.activities.MasterActivity;
import com.welvetro.access.comman.Logger;
import com.welvetro.access.model.provisioning.ProvisioningModel;

import java.util.List;

public class LocationAdapter extends RecyclerView.Adapter {
    private final MasterActivity context;
    private final List<ProvisioningModel.InitId> mItem;
    private boolean isFocusable = false;
    private ViewHolder viewHolders;
    private OnItemClickListener mItemClickListener;
    private ProvisioningModel provisioningModel;

    public LocationAdapter(MasterActivity context, List<ProvisioningModel.InitId> items, ProvisioningModel provisioningModel) {
        this.context = context;
        this.mItem = items;
        this.provisioningModel = provisioningModel;
        // Fixed at construction. Changes to the list size later do not change whether rows can
        // take focus.
        isFocusable = items.size() >= 2;
    }

    public void setOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }

    public List<ProvisioningModel.InitId> getItem() {
        return mItem;
    }

    private ProvisioningModel.InitId getItem(int position) {
        return mItem.get(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(context).inflate(R.layout.tv_location_item, viewGroup, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    /**
     * Example: a border width of "2px solid" splits to "2px" and then becomes "2", so the stroke
     * is 2 pixels. "0 px" gives a stroke of 0. Only the wildcard state is added, so every view
     * state shows the same drawable. A bad number or colour throws, and callers catch it.
     */
    private void setBackgroundStyle(View parentView, String borderwidth, String bordercolor, String backgroundcolor) {

        String[] mArrBorderWidth = borderwidth.split(" ");
        String mBorderWidth = mArrBorderWidth[0].replace("px", "");
        GradientDrawable border = new GradientDrawable();
        border.setStroke(Integer.parseInt(mBorderWidth), Color.parseColor(bordercolor));
        border.setColor(Color.parseColor(backgroundcolor));
        StateListDrawable state = new StateListDrawable();
        state.addState(StateSet.WILD_CARD, border);
        parentView.setBackground(state);
    }

    /**
     * This method is called by the RecyclerView to display the data at the specified position. This method should update the
     * contents of the ViewHolder to reflect the item at the given position
     * @param viewHolder
     * @param position
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        if (mItem.isEmpty() || mItem == null)
            return;
        viewHolders = ((ViewHolder) viewHolder);

        try {
            ViewHolder holder = (ViewHolder) viewHolder;
            // A bad colour or a failing style call is logged. Binding then goes on without the
            // focus listener.
            holder.itemParent.setBackgroundColor(Color.parseColor(provisioningModel.getInitBackgroundColor()));
            context.getCustomFontSize(holder.itemChild, provisioningModel.getInitFontSize());
            context.getCustomFont(holder.itemChild, provisioningModel.getInitFontFamily());
            holder.itemParent.setOnFocusChangeListener((v, hasFocus) -> {
                String mAppColor = provisioningModel.getInitFocusColor();
                // Focused rows show white text and unfocused rows mid-grey. The background colour
                // stays the model's init colour in both states.
                holder.itemChild.setTextColor(holder.itemChild.getContext().getColor(hasFocus ? R.color.colorWhite : R.color.colorMidGray));
                try {
                    // The border uses the model's width and focus colour when focused, and width
                    // "0 px" with the button focus colour otherwise.
                    setBackgroundStyle(v, hasFocus ? provisioningModel.getInitBorderWidth() : "0 px", hasFocus ? mAppColor : provisioningModel.getInitButtonFocusColor(), provisioningModel.getInitBackgroundColor());
                } catch (Exception e) {
                    Logger.e(e);
                }
            });
        } catch (Exception e) {
            Logger.e(e);
        }
        // A single location cannot take focus, so the focus listener never turns it white. Its
        // text is set white here instead.
        if (getItemCount() == 1) {
            viewHolders.itemChild.setTextColor(viewHolders.itemChild.getContext().getColor(R.color.colorWhite));
        }
        context.stringDecode(viewHolders.itemChild, mItem.get(position).getName());
        viewHolders.itemParent.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mItemClickListener != null) {
                    // Reports the position captured when the row was bound.
                    mItemClickListener.onItemClick(v, position);
                }
            }
        });
        // When focus is off, the focus listener above never runs, and the key pad and touch cannot
        // select the row.
        viewHolders.itemParent.setFocusable(isFocusable);
        viewHolders.itemParent.setFocusableInTouchMode(isFocusable);
    }

    @Override
    public int getItemCount() {
        return mItem.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so holders are never shared between positions.
        return position;
    }

    public void clear() {
        // The count is read before clearing, because the removal notice needs the old size and the
        // list is empty afterwards.
        final int size = mItem.size();
        mItem.clear();
        notifyItemRangeRemoved(0, size);
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Provide a reference to the views for each data item Complex data items may need more than one view per item,
     * and you provide access to all the views for a data item in a view holder.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout itemParent;
        public TextView itemChild;

        public ViewHolder(View itemView) {
            super(itemView);
            itemParent = itemView.findViewById(R.id.itemParent);
            itemChild = itemView.findViewById(R.id.itemChild);
        }
    }

}
