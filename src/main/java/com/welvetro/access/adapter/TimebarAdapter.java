/*
 * Renders the program guide's time bar, one cell for each timestamp in the given list, labelled
 * with its clock time. The mode chosen at construction picks small or large font size and cell
 * dimensions. Styling comes from the static style model on SplashActivity and is applied through
 * the host activity's helper methods. When no program-guide style is loaded, styling is skipped,
 * but each cell still gets its text and its size.
 */
package com.welvetro.access.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welvetro.access.R;
import com.welvetro.access.activities.MasterActivity;
import com.welvetro.access.activities.SplashActivity;
import com.welvetro.access.model.style.StyleProgramguide;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class TimebarAdapter extends RecyclerView.Adapter {
    private final MasterActivity context;
    private final ArrayList<Long> mItem;
    /**
     * 0 selects the small font and small cell dimensions; any other value selects the large ones,
     * in both places the check appears.
     */
    private final int mode;

    public TimebarAdapter(MasterActivity menuContext, ArrayList<Long> mItem, int mode) {
        context = menuContext;
        this.mItem = mItem;
        this.mode = mode;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.tv_guide_timebar_item, viewGroup, false);

        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        protected LinearLayout timebarContainer;
        protected TextView txtTimebar;


        public ViewHolder(View itemView) {
            super(itemView);

            timebarContainer = itemView.findViewById(R.id.timebarContainer);
            txtTimebar = itemView.findViewById(R.id.txtTimebar);
        }
    }


    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder viewHolder, final int position) {
        if (!mItem.isEmpty() && mItem != null) {
            final ViewHolder viewHolders = (ViewHolder) viewHolder;

            // Reads the shared style model each bind, so a model loaded after creation takes
            // effect on the next bind.
            if (SplashActivity.mStyleModel != null && SplashActivity.mStyleModel.getProgramguide() != null) {
                StyleProgramguide styleProgramguide = SplashActivity.mStyleModel.getProgramguide();

                if (styleProgramguide != null) {
                    context.getTimebarStyle(viewHolders.timebarContainer, styleProgramguide);

                    context.getCustomFont(viewHolders.txtTimebar, styleProgramguide.getTimebarFontFamily());
                    context.getCustomFontColor(viewHolders.txtTimebar, styleProgramguide.getTimebarTextColor());

                    if(mode == 0){
                        context.getCustomFontSize(viewHolders.txtTimebar, styleProgramguide.getTimebarFontSizeSmall());
                    } else {
                        context.getCustomFontSize(viewHolders.txtTimebar, styleProgramguide.getTimebarFontSizeLarge());
                    }
                }
            }

            // "hh:mma" gives a two-digit 12-hour hour, minutes and the AM/PM marker with no space,
            // in the default locale and time zone; a Long is taken as epoch milliseconds, so a
            // slot at 14:05 local shows "02:05PM".
            SimpleDateFormat slotTime = new SimpleDateFormat("hh:mma");
            viewHolders.txtTimebar.setText(slotTime.format(mItem.get(position)));

            if (mode == 0) {
                // getDimension returns a float in pixels for the current display, and the int cast
                // truncates, so 120.75 becomes 120; the sizes are written into the cell's existing
                // layout params object.
                viewHolders.timebarContainer.getLayoutParams().width = (int) context.getResources().getDimension(R.dimen.small_timebar_width);
                viewHolders.timebarContainer.getLayoutParams().height = (int) context.getResources().getDimension(R.dimen.small_timebar_height);
            } else {
                viewHolders.timebarContainer.getLayoutParams().width = (int) context.getResources().getDimension(R.dimen.timebar_width);
                viewHolders.timebarContainer.getLayoutParams().height = (int) context.getResources().getDimension(R.dimen.timebar_height);
            }
        }
    }

    @Override
    public int getItemCount() {
        // Each timestamp is a slot, the last one too, so the time bar runs to the end of the day
        // that the rows are loaded to.
        return mItem.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The default returns 0, so every cell shares one view type and holders are recycled
        // across positions.
        return super.getItemViewType(position);
    }
}
