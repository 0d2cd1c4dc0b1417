/*
 * Lists search hints in a RecyclerView, one text row per hint, and reports a tap on a row to a
 * registered listener along with that row's position. Each bind passes the hint text and the row's
 * TextView to the host activity's stringDecode. The adapter keeps the caller's list, not a copy,
 * so getItem exposes the live list and clear empties it for the caller too.
 */
package com.welvetro.access.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welvetro.access.R;
import com.welvetro.access.activities.MasterActivity;
import com.welvetro.access.model.search.SearchHint;

import java.util.List;

public class SuggestionAdapter extends RecyclerView.Adapter {
    private final MasterActivity context;
    private final List<SearchHint> mItem;
    private ViewHolder viewHolders;


    public SuggestionAdapter(MasterActivity menuContext, List<SearchHint> mItem) {
        context = menuContext;
        this.mItem = mItem;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Stays null until setOnItemClickListener runs, and taps arriving before then do nothing.
     */
    private OnItemClickListener mItemClickListener;

    public void setOnItemClickListener(final SuggestionAdapter.OnItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }

    public List<SearchHint> getItem() {
        return mItem;
    }

    private SearchHint getItem(int position) {
        return mItem.get(position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.tv_suggestion_item, viewGroup, false);

        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout suggestionParent;
        public TextView txtSuggestion;

        public ViewHolder(View itemView) {
            super(itemView);
            suggestionParent = itemView.findViewById(R.id.suggestionParent);
            txtSuggestion = itemView.findViewById(R.id.txtSuggestion);
        }
    }


    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder viewHolder, final int position) {
        if (!mItem.isEmpty() && mItem != null) {
            // The field holds the holder bound most recently.
            viewHolders = (ViewHolder) viewHolder;

            SearchHint searchHint = mItem.get(position);
            // A null entry skips both the text and the click wiring, so a row for it keeps
            // whatever text and listener its holder had before.
            if (searchHint != null) {
                context.stringDecode(viewHolders.txtSuggestion, searchHint.getHint());
                viewHolders.suggestionParent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mItemClickListener != null) {
                            // The position captured at bind time is what the listener receives.
                            mItemClickListener.onItemClick(view, position);
                        }
                    }
                });
            }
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

    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, so a recycled holder is only reused for the same
        // position.
        return position;
    }

    public void clear() {
        // The count is taken before the list is emptied, since afterwards it would be 0; with 3
        // hints, positions 0 to 2 are reported removed.
        int size = mItem.size();
        mItem.clear();
        notifyItemRangeRemoved(0, size);
    }
}
