/*
 * Leanback row-header presenter that draws each row's title from a ListRow's HeaderItem in white
 * and hides the layout's separator and action group. When the global style model from
 * SplashActivity has movie-more-info settings, the title's font family and size come from the
 * MasterActivity passed to the constructor. onCreateViewHolder reads the unselected alpha from
 * resources into a field that onSelectLevelChanged later reads. That field is meant to be set by
 * view-holder creation before any selection change.
 */
package com.welvetro.access.playback_npr;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowHeaderPresenter;

import com.welvetro.access.R;
import com.welvetro.access.activities.MasterActivity;
import com.welvetro.access.activities.SplashActivity;
import com.welvetro.access.model.style.StyleMovieMoreInfo;

public class CustomUpNextHeaderPresenter extends RowHeaderPresenter {

    private static final String TAG = CustomUpNextHeaderPresenter.class.getSimpleName();
    /**
     * Supplies the font helpers used when binding.
     */
    private MasterActivity activity;

    public CustomUpNextHeaderPresenter(MasterActivity activity){this.activity=activity;}

    private float mUnselectedAlpha;

    public interface OnHeaderRowListener {
        void onItemClick(String title, long headerId, int length, Row row);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        // Stored because onSelectLevelChanged needs it as the fade floor; new headers start at
        // this alpha.
        mUnselectedAlpha = parent.getResources().getFraction(R.fraction.lb_browse_header_unselect_alpha, 1, 1);
        LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.row_header_item , null);
        v.setAlpha(mUnselectedAlpha);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
        View rootView = viewHolder.view;
        // Every bound item must be a ListRow, or this cast throws.
        HeaderItem headerItem = ((ListRow) item).getHeaderItem();
        TextView headerTitle = rootView.findViewById(R.id.header_label);
        headerTitle.setText(headerItem.getName());
        headerTitle.setTextColor(Color.WHITE);

        rootView.findViewById(R.id.separator).setVisibility(View.GONE);
        rootView.findViewById(R.id.actionGroup).setVisibility(View.GONE);

        // Without a style model or its movie-more-info, the title keeps the layout's default font.
        if (SplashActivity.mStyleModel != null &&
                SplashActivity.mStyleModel.getMovieMoreInfo() != null) {
            StyleMovieMoreInfo styleMovieMoreInfo = SplashActivity.mStyleModel.getMovieMoreInfo();
            if (styleMovieMoreInfo != null){
                activity.getCustomFont(headerTitle,styleMovieMoreInfo.getBottomHeadingsFontFamily());
                activity.getCustomFontSize(headerTitle,styleMovieMoreInfo.getBottomHeadingsFontSize());
            }
        }
    }

    @Override
    public void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {

    }

    @Override
    protected void onSelectLevelChanged(RowHeaderPresenter.ViewHolder holder) {
        // Fades linearly from the unselected alpha at level 0 to fully opaque at level 1. With an
        // unselected alpha of 0.5 and a select level of 0.5, the alpha is 0.5 + 0.5 × 0.5 = 0.75.
        holder.view.setAlpha(mUnselectedAlpha + (holder.getSelectLevel() * (1.0f - mUnselectedAlpha)));
    }

}
