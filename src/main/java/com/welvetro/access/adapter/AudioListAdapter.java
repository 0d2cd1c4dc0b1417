/*
 * Shows audio options as a single-choice list of titled checkboxes. selectedPosition is -1 when
 * nothing is chosen. The selected row is drawn checked with a white title and the others unchecked
 * in mid gray. A checkbox click toggles or moves the choice, and the listener hears every click,
 * including one that clears the choice. setSelectedPosition changes the choice without refreshing
 * rows.
 */
package com.welvetro.access.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welvetro.access.R;
import com.welvetro.access.activities.MasterActivity;
import com.welvetro.access.model.AudioListItem;

import java.util.List;

public class AudioListAdapter extends RecyclerView.Adapter<AudioListAdapter.ViewHolder> {


    private final MasterActivity mCtx;
    private final List<AudioListItem> mList;
    private AudioListAdapter.OnItemClickListener mItemClickListener;
    /**
     * -1 means no option is selected, so no row matches during binding.
     */
    private int selectedPosition = -1;

    public void setOnItemClickListener(AudioListAdapter.OnItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }

    public AudioListAdapter(MasterActivity ctx, List<AudioListItem> care) {
        mCtx = ctx;
        mList = care;
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating with a null parent drops the layout_* attributes of the item's root element.
        View itemLayoutView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_audio_list, null);
        ViewHolder viewHolder = new ViewHolder(itemLayoutView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder viewHolder, final int position) {

        AudioListItem audioListItem = mList.get(position);

        viewHolder.audioTitle.setText(audioListItem.getKey());
        viewHolder.audioTitle.setTypeface(mCtx.getFont());
        viewHolder.audioTitle.setTextColor(position==selectedPosition?
                mCtx.getResources().getColor(R.color.colorWhite, mCtx.getTheme()):
                mCtx.getResources().getColor(R.color.colorMidGray, mCtx.getTheme()));

        viewHolder.audioCheckBox.setChecked(position==selectedPosition);

        // position is captured when the row is bound. Clicking the chosen row unchecks it and
        // clears the choice without a rebind, so its title stays white until the next refresh.
        // Clicking another row rebinds all rows, which unchecks the previous one.
        viewHolder.audioCheckBox.setOnClickListener(v -> {
            if(position==selectedPosition){
                viewHolder.audioCheckBox.setChecked(false);
                selectedPosition= -1;
            } else {
                selectedPosition=position;
                notifyDataSetChanged();
            }
            // The listener is called both when an item is picked and when the choice is cleared,
            // so it must check the selection state itself.
            if (mItemClickListener != null) {
                mItemClickListener.onItemClick(v, position);
            }

        });

    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public interface OnItemClickListener {
        void onItemClick(View v, int position);
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        public TextView audioTitle;
        public CheckBox audioCheckBox;
        public LinearLayout audioContainer;

        public ViewHolder(View itemLayoutView) {
            super(itemLayoutView);
            audioTitle=itemLayoutView.findViewById(R.id.audioTitle);
            audioCheckBox=itemLayoutView.findViewById(R.id.audioCheckBox);
            audioContainer=itemLayoutView.findViewById(R.id.audioContainer);

        }
    }

    /**
     * Does not notify the adapter, so the caller must refresh the list for the new choice to show.
     */
    public void setSelectedPosition(int position) {
        selectedPosition=position;
    }
}
