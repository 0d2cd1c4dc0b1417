/*
 * Lays out Leanback list rows and holds the MasterActivity so that row callbacks can load
 * favorites, show messages and start PlaybackActivity. Binding branches on mode. Modes 2 and 3 set
 * the top margin and left alignment from whether the row has a header. Mode 98 installs a click
 * listener that swaps the row's content grid for a row layout. Any other mode wires a favorite
 * icon. When a row header's description contains "$Favorite=true$", that icon turns the activity's
 * stored favorites into Movie objects and opens playback. Mode 99 also gets a smaller focus zoom
 * and wider item spacing, and every grid is tagged with its row id.
 */
package com.welvetro.access.presenter;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.leanback.widget.FocusHighlight;
import androidx.leanback.widget.FocusHighlightHelper;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.HorizontalGridView;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;

import com.welvetro.access.R;
import com.welvetro.access.activities.MasterActivity;
import com.welvetro.access.activities.PlaybackActivity;
import com.welvetro.access.activities.YFActivity;
import com.welvetro.access.comman.Logger;
import com.welvetro.access.model.npr.FavoriteMovies;
import com.welvetro.access.model.yondoo.YondooResultModel;
import com.welvetro.access.playback_npr.Movie;

import java.util.ArrayList;

public class CustomListRowPresenterNew extends ListRowPresenter {

    private final int mode;
    private int mPaddingLeft = 0;

    /**
     * Kept so the click handlers created during binding can fetch favorites, decode text, show
     * messages and start activities.
     */
    private final MasterActivity activity ;
    public CustomListRowPresenterNew(MasterActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity ;
        setHeaderPresenter(new CustomRowHeaderPresenter(activity,mode));
    }

    @Override
    protected void initializeRowViewHolder(RowPresenter.ViewHolder holder) {
        super.initializeRowViewHolder(holder);

        ListRowPresenter.ViewHolder vh = (ListRowPresenter.ViewHolder) holder;
        mPaddingLeft = vh.getGridView().getPaddingLeft();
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
        ListRow row = ((ListRow)item);

        // Each bind sends the grid back to its first item and aligns it to the left edge with no
        // percentage offset.
        vh.getGridView().setSelectedPositionSmooth(0);
        vh.getGridView().setWindowAlignmentOffsetPercent(0); // no horiz scroll when select on left
        vh.getGridView().setWindowAlignment(HorizontalGridView.WINDOW_ALIGN_LOW_EDGE);
        vh.getGridView().setItemAlignmentOffsetPercent(0);
        int windowAlignOffsetLeft = holder.view.getResources().getDimensionPixelSize(R.dimen.lb_browse_padding_start);

        if(mode == 2 || mode == 3) {
            HeaderItem headerItem = ((ListRow)item).getHeaderItem();
            if(headerItem == null){
                vh.getGridView().setWindowAlignmentOffset(0);
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) vh.view.getLayoutParams();
                // Converting 0 in pixel units returns 0, so the margin is the negative sum of the
                // rows' top margin and the expanded selected-row top padding.
                int topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, 0,
                        vh.view.getResources().getDisplayMetrics());

                params.topMargin = topMargin - vh.view.getResources().getDimensionPixelSize(R.dimen.lb_browse_rows_margin_top)
                        - vh.view.getResources().getDimensionPixelSize(R.dimen.lb_browse_expanded_selected_row_top_padding);
                vh.view.setLayoutParams(params);
            } else {
                // Row views are recycled. Resetting the margin to 0 stops a header row from
                // inheriting the negative margin left by an earlier headerless bind.
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) vh.view.getLayoutParams();
                params.topMargin = 0;
                vh.view.setLayoutParams(params);
                windowAlignOffsetLeft = holder.view.getResources().getDimensionPixelSize(R.dimen.yondoo_detail_parent_container_margin_left);

                vh.getGridView().setWindowAlignmentOffset(windowAlignOffsetLeft);
                vh.getGridView().setFadingLeftEdge(true);
                vh.getGridView().setFadingLeftEdgeOffset(30);
                vh.getGridView().setFadingLeftEdgeLength(85);
            }
        } else
        {
            // Mode 98 aligns and fades like the other branches, and also installs the row click
            // behavior below.
            if(mode == 98){
                vh.getGridView().setWindowAlignmentOffset(windowAlignOffsetLeft);
                vh.getGridView().setFadingLeftEdge(true);
                vh.getGridView().setFadingLeftEdgeOffset(30);
                vh.getGridView().setFadingLeftEdgeLength(85);

                // On click, a selected row shows its row layout in place of the row content
                vh.setOnItemViewClickedListener(new OnItemViewClickedListener() {
                    @Override
                    public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
                        HorizontalGridView row_content = (HorizontalGridView) rowViewHolder.view.findViewById(R.id.row_content);
                        LinearLayoutCompat row_layout = (LinearLayoutCompat) rowViewHolder.view.findViewById(R.id.row_layout);

                        if(rowViewHolder.isSelected()){
                            row_content.setVisibility(View.GONE);
                            row_layout.setVisibility(View.VISIBLE);
                            row_layout.setFocusable(true);
                        } else {
                            row_content.setVisibility(View.VISIBLE);
                            row_layout.setVisibility(View.GONE);
                            row_layout.setFocusable(false);
                        }

                        // Clicking the row layout hides it and shows the row content again
                        row_layout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                row_content.setVisibility(View.VISIBLE);
                                row_layout.setVisibility(View.GONE);
                                row_layout.setFocusable(false);
                            }
                        });
                    }
                });
            }  else {
                vh.getGridView().setWindowAlignmentOffset(windowAlignOffsetLeft);
                vh.getGridView().setFadingLeftEdge(true);
                vh.getGridView().setFadingLeftEdgeOffset(30);
                vh.getGridView().setFadingLeftEdgeLength(85);

                // Every bind in this branch uses the row view's favorite icon, which starts out
                // hidden and is shown only after the checks below pass.
                ImageView row_favorite = (ImageView) vh.view.findViewById(R.id.row_favorite);
                row_favorite.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        // A focused icon is tinted white and an unfocused one dark gray. Losing
                        // focus also makes the icon non-focusable, so it can be reached again only
                        // after something makes it focusable.
                        int color = hasFocus ? Color.WHITE : Color.DKGRAY;
                        row_favorite.setImageTintList(ColorStateList.valueOf(color));
                        row_favorite.setFocusable(hasFocus);
                    }
                });
                row_favorite.setOnClickListener(v -> {
                    // The tag holds a view to give focus back to after playback starts. Binding
                    // sets it to null, in which case the focus return is skipped.
                    View previousFocusView = (View) v.getTag();

                    ArrayList<Movie> movieArrays = new ArrayList<>();

                    HeaderItem headerItem = ((ListRow)item).getHeaderItem();
                    if(headerItem != null)
                    {
                        String selectedProvider = headerItem.getName();
                        String action = headerItem.getDescription().toString();

                        // The text before the first "$" names the favorites list and is also sent
                        // as the provider. For example, "Movies$Favorite=true$" gives "Movies".
                        if (action.contains("$Favorite=true$")) {
                            action = headerItem.getDescription().toString();
                            try {
                                action = action.substring(0, action.indexOf("$"));
                                selectedProvider = action;

                                ArrayList<FavoriteMovies> favoriteList = activity.fetchFavoritesFromList(action);

                                for (FavoriteMovies favMovie : favoriteList) {
                                    Movie movie = new Movie();
                                    movie.id = favMovie.getId();
                                    // The poster URL is the CDN base of the currently selected
                                    // YFActivity object, then "/t/p/w780", then the favorite's
                                    // poster path.
                                    movie.cardImgUrl = ((YondooResultModel) YFActivity.selectedObj).getPosterCDN() + "/t/p/w780" + favMovie.getPosterPath();
                                    movie.title = favMovie.getCaption();
                                    movie.description = activity.stringDecode(favMovie.getOverview());
                                    movie.videoUrl = favMovie.getVideo_hls();
                                    movie.tagLine = "CYRET_DUMMY";
                                    movie.genres = favMovie.getGenres();
                                    movie.backgroundImgUrl = "";
                                    movie.releaseDate = activity.getReleaseDate(favMovie.getRelease_date());
                                    movieArrays.add(movie);
                                }
                            } catch (Exception e) {
                                // Any exception in this block is logged. The list keeps whatever
                                // movies were added before the failure, which may be none.
                                Logger.e(e);
                            }
                        }

                        Bundle bundle = new Bundle();
                        bundle.putString("TITLE", "MY FAVORITES");
                        bundle.putString("DESCRIPTION", "MY FAVORITES");
                        bundle.putString("DATA", "");
                        bundle.putBoolean("isNPRProvider", true);

                        // When the list is empty, because the marker was missing, there were no
                        // favorites or loading failed, a message is shown and nothing is launched.
                        if (movieArrays.size() == 0) {
                            activity.showMessageToUser(R.string.empty_npr_favorites_list);
                            return;
                        }

                        Intent intent = new Intent(activity, PlaybackActivity.class);
                        // The same list is sent under both keys, and playback starts at position
                        // 0.
                        intent.putExtra("movie_list", movieArrays);
                        intent.putExtra("favorite_list", movieArrays);
                        intent.putExtra("isFavoriteList", true);
                        intent.putExtra("provider", selectedProvider);
                        intent.putExtra("current_position", 0);
                        intent.putExtras(bundle);
                        activity.startActivity(intent);

                        if(previousFocusView != null){
                            previousFocusView.requestFocus();
                            v.setFocusable(false);
                        }
                    }
                });
                // The icon is hidden on every bind so a recycled view doesn't keep it visible. It
                // is shown only when the marker is present and at least one favorite exists.
                row_favorite.setVisibility(View.GONE);

                if(row.getHeaderItem() != null && row.getHeaderItem().getDescription() != null &&
                        row.getHeaderItem().getDescription().toString().contains("$Favorite=true$")) {
                    String action = row.getHeaderItem().getDescription().toString();
                    try {
                        action = action.substring(0, action.indexOf("$"));

                        ArrayList<FavoriteMovies> favoriteList = activity.fetchFavoritesFromList(action);

                        // Shows the icon in its unfocused state: not focusable, no focus-return
                        // tag and tinted gray.
                        if(favoriteList.size() > 0){
                            row_favorite.setFocusable(false);
                            row_favorite.setTag(null);
                            row_favorite.setImageTintList(ColorStateList.valueOf(Color.DKGRAY));
                            row_favorite.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e){
                        Logger.e(e);
                    }
                }
            }
        }

        vh.getGridView().setVerticalSpacing(0);
        // The grid is tagged with the row's id so the row can be identified from its grid view.
        vh.getGridView().setTag((row).getId());

        // Mode 99 uses the extra-small focus zoom and 25 px between items. Every other mode uses
        // the small zoom and 13 px.
        FocusHighlightHelper.setupBrowseItemFocusHighlight(vh.getBridgeAdapter(),mode == 99 ? FocusHighlight.ZOOM_FACTOR_XSMALL : FocusHighlight.ZOOM_FACTOR_SMALL,false);
        vh.getGridView().setItemSpacing(mode == 99 ? 25 : 13);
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
