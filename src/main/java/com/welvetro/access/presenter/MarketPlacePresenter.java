/*
 * Presents each marketplace app as a focusable Leanback card and opens a sign-up panel for that
 * app when the card is clicked. onCreateViewHolder builds a card whose setSelected override sends
 * every selection change through updateCardBackgroundColor. That method recolours and animates the
 * card, adjusts the parent grid's top padding and tells the optional AppListener about focus.
 * onBindViewHolder loads the poster, sets the click handler that reveals the sign-up panel, and
 * sets a key handler on the poster that can reorder items in row 0 of AppFragment's shared rows
 * adapter.
 */
package com.welvetro.access.presenter;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.BaseCardView;
import androidx.leanback.widget.HorizontalGridView;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.Presenter;

import com.bumptech.glide.GenericTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.welvetro.access.ImageLoader;
import com.welvetro.access.R;
import com.welvetro.access.activities.AppDetailActivity;
import com.welvetro.access.activities.MasterActivity;
import com.welvetro.access.activities.SplashActivity;
import com.welvetro.access.comman.Logger;
import com.welvetro.access.fragment.AppFragment;
import com.welvetro.access.model.apps.ApplicationAppModel;
import com.welvetro.access.model.style.StyleApps;
import com.welvetro.access.model.style.StyleBody;

/**
 * Leanback card presenter for marketplace apps. Each instance keeps the activity passed to its
 * constructor.
 */
public class MarketPlacePresenter extends Presenter {

    /**
     * Wobble animation loaded once per presenter in the constructor; no other shown code in this
     * class reads it.
     */
    private final Animation animation;
    /**
     * Activity used for inflation, resources, image loading, starting activities and the QR
     * request.
     */
    private MasterActivity mContext;

    /**
     * Optional callback, told about the card that has just become selected; null means nobody is
     * notified.
     */
    AppListener appListener = null;

    public interface AppListener {
        void itemFocusChanged(View itemView);
    }

    public void setAppListener(AppListener appListener) {
        this.appListener = appListener;
    }

    /**
     * The activity must already be created, because loadAnimation reads resources through it as
     * soon as the presenter is built.
     */
    public MarketPlacePresenter(MasterActivity activity, int rowIndex) {
        mContext = activity;
        animation = AnimationUtils.loadAnimation(mContext, R.anim.wobble);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {

        // Overriding setSelected means every selection change, from any caller, restyles the card
        // before the base class records the new state.
        BaseCardView mCardView = new BaseCardView(mContext, null, R.style.SideInfoCardStyle) {
            @Override
            public void setSelected(boolean selected) {
                updateCardBackgroundColor(this, selected);
                super.setSelected(selected);
            }
        };

        mCardView.setClickable(true);
        mCardView.setFocusable(true);
        mCardView.addView(LayoutInflater.from(mContext).inflate(R.layout.item_market_place, null));
        // Gives a new card the unselected dark-gray look before it is first bound or shown.
        updateCardBackgroundColor(mCardView, false);
        // Registering the layout listener here means the pivot is set again on every layout, so it
        // follows any later change in card height.
        mCardView.addOnLayoutChangeListener(sLayoutChangeListener);
        return new ViewHolder(mCardView);
    }

    /**
     * Sets the look for one selection state. Selected: notify the listener, apply the style focus
     * colour or the accent colour, and start the list_item animation. Unselected: clear the
     * animation and apply dark gray. In both cases the parent grid's top padding is changed as
     * well.
     */
    private void updateCardBackgroundColor(BaseCardView view, boolean selected) {

        // The parent is null before the card is attached, for example on the initial call from
        // onCreateViewHolder, so the padding change is skipped then.
        HorizontalGridView horizontalGridView = (HorizontalGridView) view.getParent();

        if (horizontalGridView != null) {
            // The padding change is posted so it runs after the current selection or layout pass
            // instead of inside it. Selected gives a top padding of 32 pixels and unselected gives
            // 0; the other sides keep their values.
            horizontalGridView.post(() -> {
                horizontalGridView.setPadding(horizontalGridView.getPaddingLeft(), selected ? 32 : 0,
                        horizontalGridView.getPaddingRight(), horizontalGridView.getPaddingBottom());
            });
        }

        if (selected) {
            if (appListener != null) {
                appListener.itemFocusChanged(view);
            }

            // When a style model exists but its globals are null, no background colour is set, and
            // only the animation below starts.
            if (SplashActivity.mStyleModel != null) {

                if (SplashActivity.mStyleModel.getGlobals() != null) {

                    StyleBody styleBody = SplashActivity.mStyleModel.getGlobals().getBody();
                    if (styleBody != null) {
                        // A missing focus colour in the style falls back to the literal hex
                        // string. Color.parseColor throws IllegalArgumentException on a malformed
                        // value.
                        view.setBackgroundColor(Color.parseColor(MasterActivity.checkValueIsNull(styleBody.getFocusColor(), "#ec7a08")));
                    } else {
                        view.setBackgroundColor(mContext.getResources().getColor(R.color.colorAccent, mContext.getTheme()));
                    }
                }

                // A fresh Animation is loaded on each selection, so one card's animation state is
                // never shared with another card.
                Animation animation = AnimationUtils.loadAnimation(mContext,
                        R.anim.list_item);
                view.startAnimation(animation);
                // Fill-after keeps the card at the animation's end state after it finishes, so the
                // selected look stays until deselection clears it.
                animation.setFillAfter(true);

            } else {
                // With no style model loaded, the theme's accent colour marks the selected card,
                // and no animation is started.
                view.setBackgroundColor(mContext.getResources().getColor(R.color.colorAccent, mContext.getTheme()));
            }
        } else {
            // Clearing the animation drops the fill-after end state kept from selection, so the
            // card returns to its resting look.
            view.clearAnimation();
            view.setBackgroundColor(mContext.getResources().getColor(R.color.colorDarkGray, mContext.getTheme()));
        }
    }

    /**
     * Moving the Y pivot to the bottom edge makes pivot-based property scaling or rotation grow
     * upward from the card's base.
     */
    private final View.OnLayoutChangeListener sLayoutChangeListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View view, int left, int top, int right, int bottom,
                                   int oldLeft, int oldTop, int oldRight, int oldBottom) {
            view.setPivotY(view.getMeasuredHeight());
        }
    };

    @Override
    public void onBindViewHolder(final Presenter.ViewHolder viewHolder, Object item) {

        ((ViewHolder) viewHolder).setMovie((ApplicationAppModel) item);

        ApplicationAppModel appResult = ((ViewHolder) viewHolder).getMovie();

        BaseCardView baseCardView = ((BaseCardView) viewHolder.view);
        // The bound model is stored as the card's tag so other code holding only the View can
        // reach the app.
        baseCardView.setTag(appResult);

        final RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.ic_action_bird_no_image);

        try {
            // An empty button URL means the style's default poster is shown instead. A null URL,
            // or a missing style model, throws here, and the catch below logs it.
            if (appResult.getAppButton().equalsIgnoreCase("")) {
                StyleApps styleApps = SplashActivity.mStyleModel.getApps();

                // The image load is skipped when the activity's isActivityRunning flag is false,
                // and the poster keeps whatever image it had.
                if (styleApps != null && mContext.isActivityRunning) {
                    ImageLoader.loadImagecenterCrop(mContext, styleApps.getDefault_poster(),
                            GenericTransitionOptions.with(R.anim.fade_in), options, ((ViewHolder) viewHolder).appPoster);
                }
            } else {

                if (mContext.isActivityRunning) {

                    ImageLoader.loadImagecenterCrop(mContext, appResult.getAppButton(),
                            GenericTransitionOptions.with(R.anim.fade_in), options, ((ViewHolder) viewHolder).appPoster);
                }
            }

        } catch (Exception e) {
            Logger.e(e);
        }

        baseCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {
                    // The card's grandparent is taken as the row container that holds both
                    // row_content and the sign-up panel row_layout.
                    View relativeView = (View) viewHolder.view.getParent().getParent();
                    if (relativeView != null) {

                        // The header label is looked up two levels above the row container. It is
                        // hidden when the panel opens.
                        View header_label = (View) relativeView.getParent().getParent();
                        header_label = header_label.findViewById(R.id.header_label);

                        View rowLayout = relativeView.findViewById(R.id.row_layout);
                        View rowContent = relativeView.findViewById(R.id.row_content);

                        // Swap the row content for the app sign-up details panel
                        if (rowLayout != null && rowContent != null && !rowLayout.isShown() && rowContent.isShown()) {

                            // Row content stops taking focus before it is hidden, so it cannot
                            // keep focus away from the panel.
                            rowContent.setFocusable(false);

                            TextView txtDescription = rowLayout.findViewById(R.id.txtDescription);
                            ImageView imageQRCode = rowLayout.findViewById(R.id.imageQRCode);
                            ImageView appButton = rowLayout.findViewById(R.id.marketPlaceAppButton);
                            ProgressBar appButtonLoader = rowLayout.findViewById(R.id.appButtonLoader);
                            ProgressBar imageQRCodeLoader = rowLayout.findViewById(R.id.imageQRCodeLoader);
                            ApplicationAppModel model = ((ViewHolder) viewHolder).getMovie();

                            txtDescription.setText(Html.fromHtml("<font color=" + mContext.getResources().getColor(R.color.colorGray, mContext.getTheme()) + ">" +
                                    "Simply:\n<br>1.  Sign-up for your favorite App by using the QR Code or go to the Google App Store.\n<br>" +
                                    "2.  If you have not already downloaded the App, click the Install the App button and install the App.\n<br>3.  " +
                                    "Go to the App screen in StreamTV, click on the App you downloaded, sign in and enjoy!\n\n<br><br>" +
                                    "Please note you are signing up with " + "</font> <b><font color=" + mContext.getResources().getColor(R.color.colorWhite, mContext.getTheme()) + ">" + model.getAppName() + "</font></b>"));

                            // Old QR and button images are cleared and the spinners are shown, so
                            // a previous app's images never appear while the new ones load.
                            imageQRCode.setImageBitmap(null);
                            imageQRCodeLoader.setVisibility(View.VISIBLE);
                            imageQRCode.setVisibility(View.GONE);

                            View outLine = rowLayout.findViewById(R.id.outlineLayout);
                            outLine.setBackgroundResource(0);

                            appButton.setImageDrawable(null);
                            appButtonLoader.setVisibility(View.VISIBLE);
                            appButton.setVisibility(View.GONE);

                            // The QR request runs on a new background thread. loadQRFromAPI
                            // receives the views and the model so it can fill in the QR image and
                            // hide its spinner when it finishes.
                            new Thread(() -> mContext.loadQRFromAPI(model.getAppId(), imageQRCode, model, imageQRCodeLoader, rowLayout)).start();


                            header_label.setVisibility(View.GONE);

                            // The panel fades from alpha 0 to 1 over 1000 ms. The animator applies
                            // alpha 0 at start, so making the panel visible right after shows it
                            // fading in rather than popping in.
                            ObjectAnimator fadeIn = ObjectAnimator.ofFloat(rowLayout, "alpha", 0f, 1f);
                            AnimatorSet animatorSetFi = new AnimatorSet();
                            animatorSetFi.playTogether(fadeIn);
                            animatorSetFi.setDuration(1000);
                            animatorSetFi.start();

                            rowLayout.setVisibility(View.VISIBLE);
                            rowContent.setVisibility(View.GONE);

                            // Makes the panel focusable so D-pad focus can move into it now that
                            // the row content is gone.
                            rowLayout.setFocusable(true);

                        }
                    }

                } catch (Exception e) {
                    Logger.e(e);
                }

            }
        });

        // Menu opens the app details; left/right move a selected app within the first row
        ((ViewHolder) viewHolder).appPoster.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCodeInner, KeyEvent event) {

                // Only key-down events act, so each press takes effect once and not again on
                // release.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {

                    if (keyCodeInner == KeyEvent.KEYCODE_MENU) {
                        // The "0" argument is passed unchanged to AppDetailActivity.createIntent
                        // together with this card's model.
                        mContext.startActivity(AppDetailActivity.createIntent(mContext, appResult, "0"));
                    } else if (keyCodeInner == KeyEvent.KEYCODE_DPAD_LEFT) {

                        if (((ViewHolder) viewHolder).appPoster.isSelected()) {
                            // Reordering always works on row 0 of AppFragment's shared adapter,
                            // found by identity of the bound item. It acts only while the poster
                            // is in the selected state.
                            ListRow listRow = (ListRow) AppFragment.mRowsAdapter.get(0);
                            ArrayObjectAdapter listRowAdapter = (ArrayObjectAdapter) listRow.getAdapter();
                            int selectedIndex = listRowAdapter.indexOf(item);
                            // The first item cannot move further left. An index of -1 is
                            // skipped as well.
                            if (selectedIndex > 0) {
                                listRowAdapter.move(selectedIndex, selectedIndex - 1);
                            }
                        }

                    } else if (keyCodeInner == KeyEvent.KEYCODE_DPAD_RIGHT) {

                        if (((ViewHolder) viewHolder).appPoster.isSelected()) {
                            ListRow listRow = (ListRow) AppFragment.mRowsAdapter.get(0);
                            ArrayObjectAdapter listRowAdapter = (ArrayObjectAdapter) listRow.getAdapter();
                            int selectedIndex = listRowAdapter.indexOf(item);
                            // Bounds check for a right move. Example: with size 5, index 3 moves
                            // to 4, while index 4 fails 4 + 1 < 5 and stays where it is; -1 (item
                            // not found) is skipped.
                            if (selectedIndex >= 0 && selectedIndex + 1 < listRowAdapter.size()) {
                                listRowAdapter.move(selectedIndex, selectedIndex + 1);
                            }
                        }

                    } else if (keyCodeInner == KeyEvent.KEYCODE_DPAD_DOWN) {
                        // Leaving the row vertically deselects the poster, so left and right
                        // presses go back to ordinary navigation instead of moving the item.
                        if (((ViewHolder) viewHolder).appPoster.isSelected()) {
                            ((ViewHolder) viewHolder).appPoster.setSelected(false);
                        }
                    } else if (keyCodeInner == KeyEvent.KEYCODE_DPAD_UP) {
                        if (((ViewHolder) viewHolder).appPoster.isSelected()) {
                            ((ViewHolder) viewHolder).appPoster.setSelected(false);
                        }
                    }
                }

                // Returning false lets the system still handle every key, so focus moves normally
                // even after an item has been moved.
                return false;
            }
        });
    }

    @Override
    public void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {

    }

    @Override
    public void onViewAttachedToWindow(Presenter.ViewHolder holder) {
    }

    /**
     * Holds the card's bound app and its poster image. The poster is made focusable because the
     * reorder key listener is attached to it.
     */
    public class ViewHolder extends Presenter.ViewHolder {
        private ApplicationAppModel appResult;
        private final ImageView appPoster;

        public ViewHolder(View view) {
            super(view);
            appPoster = view.findViewById(R.id.appPoster);

            appPoster.setFocusable(true);
            appPoster.setFocusableInTouchMode(true);
        }

        public ApplicationAppModel getMovie() {
            return appResult;
        }

        public void setMovie(ApplicationAppModel movie) {
            this.appResult = movie;
        }
    }

    /**
     * Marks every item in each non-empty row as changed so Leanback rebinds it. It shows the
     * no-data message when the rows adapter has no rows.
     */
    private void refreshUI() {
        for (int i = 0; i < AppFragment.mRowsAdapter.size(); i++) {

            ListRow listRow = (ListRow) AppFragment.mRowsAdapter.get(i);
            ArrayObjectAdapter listRowAdapter = (ArrayObjectAdapter) listRow.getAdapter();

            if (listRowAdapter.size() > 0) {
                listRowAdapter.notifyArrayItemRangeChanged(0, listRowAdapter.size());
            }
        }

        if (AppFragment.mRowsAdapter.size() == 0) {
            mContext.showMessageToUser(R.string.no_data_found);
        }

    }

}
