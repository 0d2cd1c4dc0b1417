package com.welvetro.access.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welvetro.access.R;

import java.util.List;

/**
 * This class populates the keypad in a search component
 */
public class KeypadAdapter extends RecyclerView.Adapter {

    private final Activity context;
    private final List<String> mItem;
    private ViewHolder viewHolders;
    private final View.OnKeyListener keyListener;
    private boolean isLoaded = false;
    private OnItemClickListener mItemClickListener;

    public KeypadAdapter(Activity context, List<String> items, View.OnKeyListener keyListener) {
        this.context = context;
        this.mItem = items;
        this.keyListener = keyListener;
    }

    public void setOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }

    public List<String> getItem() {
        return mItem;
    }

    private String getItem(int position) {
        return mItem.get(position);
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // Only the first attached key takes initial focus. Later attachments leave focus where it
        // is.
        if (!isLoaded) {
            holder.itemView.requestFocus();
            isLoaded = true;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(context).inflate(R.layout.tv_keypad_item, viewGroup, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    /**
     * This method is called by the RecyclerView to display the data at the specified position. This method should update the
     * contents of the ViewHolder to reflect the item at the given position
     * @param viewHolder
     * @param position
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        // This returns when the list is empty. A null list throws at isEmpty before the null test
        // is reached.
        if (mItem.isEmpty() || mItem == null)
            return;
        viewHolders = (ViewHolder) viewHolder;
        viewHolders.keypadParent.setOnKeyListener(keyListener);
        viewHolders.txtKeypad.setText(mItem.get(position));
        viewHolders.keypadParent.setTag(position);
        // Focus changes report only focus gained, not focus lost.
        viewHolders.keypadParent.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b && mItemClickListener != null) {
                    mItemClickListener.onFocusChange(view);
                }
            }
        });
        viewHolders.keypadParent.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mItemClickListener != null)
                    mItemClickListener.onItemClick(v, position);
            }
        });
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
        // Each position is its own view type, so every key keeps its own holder.
        return position;
    }

    /**
     * Provide a reference to the views for each data item Complex data items may need more than one view per item,
     * and you provide access to all the views for a data item in a view holder.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout keypadParent;
        public TextView txtKeypad;

        public ViewHolder(View itemView) {
            super(itemView);
            keypadParent = itemView.findViewById(R.id.keypadParent);
            txtKeypad = itemView.findViewById(R.id.txtKeypad);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        void onFocusChange(View view);
    }
}
