/*
 * Shows each player entry as a Leanback card whose title, info and detail text come from a
 * PlaybackTransportControlGlue item. onBindViewHolder reads the glue's title and subtitle, and the
 * ViewHolder keeps the glue and the card's three text views.
 */
package com.welvetro.access.presenter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.leanback.media.PlaybackTransportControlGlue;
import androidx.leanback.widget.BaseCardView;
import androidx.leanback.widget.Presenter;

import com.welvetro.access.R;
import com.welvetro.access.comman.ExoPlayerAdapter;

public class PlayerMoviePresenter extends Presenter {
    private final String TAG = YondooDetailPresenter.class.getSimpleName();
    private final Context mContext;

    public PlayerMoviePresenter(Context activity) {
        mContext = activity;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {

        // A plain BaseCardView without a selection override, so these cards get no custom focus
        // styling.
        BaseCardView mCardView = new BaseCardView(mContext, null, R.style.SideInfoCardStyle);
        mCardView.addView(LayoutInflater.from(mContext).inflate(R.layout.item_card_player, null));


        return new ViewHolder(mCardView);
    }

    @Override
    public void onBindViewHolder(final Presenter.ViewHolder viewHolder, Object item) {

        ((ViewHolder) viewHolder).setMovie((PlaybackTransportControlGlue) item);

        // A title may carry extra info after the "CYRET" separator
        if (((ViewHolder) viewHolder).getMovie().getTitle().toString().contains("CYRET")) {
            // Text before the first "CYRET" becomes the title and the second piece becomes the
            // info line. For example, "News CYRET Live" gives the title "News " and the info "
            // Live", because spaces are not trimmed.
            String title = ((ViewHolder) viewHolder).getMovie().getTitle().toString().split("CYRET")[0];
            String index = ((ViewHolder) viewHolder).getMovie().getTitle().toString().split("CYRET")[1];
            ((ViewHolder) viewHolder).player_title.setText(title);
            ((ViewHolder) viewHolder).player_info.setText(index);
            ((ViewHolder) viewHolder).player_info.setVisibility(View.VISIBLE);
        } else {
            ((ViewHolder) viewHolder).player_title.setText(((ViewHolder) viewHolder).getMovie().getTitle());
            ((ViewHolder) viewHolder).player_info.setVisibility(View.GONE);
        }


        ((ViewHolder) viewHolder).player_detail.setText(((ViewHolder) viewHolder).getMovie().getSubtitle());
    }

    @Override
    public void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {

    }


    @Override
    public void onViewAttachedToWindow(Presenter.ViewHolder holder) {
    }

    /**
     * The player container is made non-focusable so D-pad focus is not stopped on this inner
     * layout.
     */
    public class ViewHolder extends Presenter.ViewHolder {
        private final TextView player_detail;
        private final TextView player_info;
        private final TextView player_title;
        private final RelativeLayout player_container;

        /**
         * Glue bound to this card; its title and subtitle supply the card's text.
         */
        private PlaybackTransportControlGlue<ExoPlayerAdapter> yondooDetailModel;

        public ViewHolder(View view) {
            super(view);
            player_title = (TextView) view.findViewById(R.id.player_title);
            player_detail = (TextView) view.findViewById(R.id.player_detail);
            player_info = (TextView) view.findViewById(R.id.player_info);
            player_container = view.findViewById(R.id.playerParent);
            player_container.setFocusable(false);
            player_container.setFocusableInTouchMode(false);

        }

        public PlaybackTransportControlGlue<ExoPlayerAdapter> getMovie() {
            return yondooDetailModel;
        }

        public void setMovie(PlaybackTransportControlGlue<ExoPlayerAdapter> movie) {
            this.yondooDetailModel = movie;
        }
    }
}
