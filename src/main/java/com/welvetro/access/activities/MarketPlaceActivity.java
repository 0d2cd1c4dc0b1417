/*
 * Runs a TV marketplace screen. A MarketPlaceFragment shows rows of apps, and each selection it
 * reports to onItemSelected rewrites the top panel with the poster, logo, category, description
 * and formatted price. dispatchKeyEvent adds extra D-pad behaviour: opening the selected app from
 * a row's details view, moving focus between the price and an outline layout, and closing the
 * details view on BACK. Styling comes from SplashActivity.mStyleModel, which is fetched first when
 * absent. Trailers start after a delay on a one-shot executor, and pause, destroy and exit stop
 * them through one static future.
 */
package com.welvetro.access.activities;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;

import com.bumptech.glide.GenericTransitionOptions;
import com.welvetro.access.ImageLoader;
import com.welvetro.access.R;
import com.welvetro.access.comman.Constants;
import com.welvetro.access.comman.Logger;
import com.welvetro.access.fragment.MarketPlaceFragment;
import com.welvetro.access.model.apps.ApplicationAppModel;
import com.welvetro.access.model.style.StyleBody;
import com.welvetro.access.model.style.StyleHeader;
import com.welvetro.access.network.APIClient;
import com.welvetro.access.presenter.CustomRowHeaderPresenter;
import com.welvetro.access.videocard.VideoCardView;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class MarketPlaceActivity extends MasterActivity implements MarketPlaceFragment.OnBrowseRowListener, CustomRowHeaderPresenter.OnHeaderRowListener {

    /**
     * Static, so every instance of this activity shares it. It holds the pending delayed trailer
     * start; stopMovieTrailer and each playMovieTrailer call cancel it and set it to null.
     */
    private static ScheduledFuture movieTrailerScheduler = null;
    /**
     * Set only when the selected item is an ApplicationAppModel. The DPAD_CENTER and BACK branches
     * of dispatchKeyEvent read it.
     */
    public ApplicationAppModel mSelectedItem = null;
    /**
     * Replaced on every selection. dispatchKeyEvent searches this holder's view for row_layout
     * (details) and row_content.
     */
    public RowPresenter.ViewHolder selectedRowHolder = null;

    public long selectedIndex = 0;
    public Button btnOrderNow, btnExit, btnMoreInfo, btnTrailer;
    private TextView txtTitle, txtTitleInfo;
    private MarketPlaceFragment mBrowseFragment;
    // App details
    private TextView content_name, content_price, content_info;
    public LinearLayout content_details_info;
    private ImageView content_logo;
    // Top Container
    public ImageView content_image_shadow;
    public VideoCardView videoCardView = null;
    /**
     * Holds either "" or "MarketPlaceAppButton". DPAD_DOWN from the price sets the marker so the
     * next DPAD_UP knows to return focus to the price.
     */
    public String currentFocus = "";
    /**
     * When non-null, BACK from an open details view gives this view focus and then resets it to
     * null.
     */
    public View previousFocus = null;
    /**
     * The trailer and order-now buttons only show a message. Exit goes through exit() so that
     * playback stops before the activity finishes.
     */
    private View.OnClickListener clickListener = view -> {
        if (view.getId() == R.id.btnExit) {
            exit();
        } else if (view.getId() == R.id.btnMoreInfo) {
            // More info has no action here
        } else if (view.getId() == R.id.btnTrailer) {

            comingSoon();
        } else if (view.getId() == R.id.btnOrderNow) {

            comingSoon();
        }
    };
    /**
     * Copied from the selected item's trailer. The no-argument playMovieTrailer reads this field
     * again when the delayed task runs, so an item selected during the delay supplies the URL that
     * plays.
     */
    private String videoUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        generateScreenOpen("Tutorial", getClass().getSimpleName());
        // Init must run before setStyle and setData because both use the views it looks up.
        setContentView(R.layout.activity_market_place);
        Init();
        setStyle();
        setData();
        // On recreation the fragment manager restores the earlier fragment, so a new one is added
        // only on first creation.
        if (savedInstanceState == null) {
            mBrowseFragment = new MarketPlaceFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.container, mBrowseFragment).commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    private void comingSoon() {
        showMessageToUser("Coming Soon !!!");
    }

    /**
     * Can run more than once, because the style fetch callback calls it again. The button styles
     * and the shared click listener are simply applied again each time.
     */
    private void setStyle() {

        setNewButtonStyle(btnOrderNow);
        setNewButtonStyle(btnExit);
        setNewButtonStyle(btnTrailer);
        setNewButtonStyle(btnMoreInfo);

        btnTrailer.setOnClickListener(clickListener);
        btnOrderNow.setOnClickListener(clickListener);
        btnMoreInfo.setOnClickListener(clickListener);
        btnExit.setOnClickListener(clickListener);

        findViewById(R.id.container).setBackgroundColor(getResources().getColor(R.color.colorPrimary, getTheme()));

        // With no cached style model, a fetch starts, and its onSuccess re-enters this method. If
        // the model is still null at that point, another fetch starts. Retries are ignored.
        if (SplashActivity.mStyleModel != null) {
            if (SplashActivity.mStyleModel.getGlobals() != null) {
                StyleBody mStyleBody = SplashActivity.mStyleModel.getGlobals().getBody();
                StyleHeader mStyleHeader = SplashActivity.mStyleModel.getGlobals().getHeader();
                if (mStyleBody != null && mStyleHeader != null) {
                    // The shadow background is replaced only when it is a LayerDrawable or a
                    // GradientDrawable; both branches build the same gradient, and any other
                    // background is left as is.
                    if (content_image_shadow.getBackground() instanceof LayerDrawable) {
                        GradientDrawable gradient = new GradientDrawable(
                                GradientDrawable.Orientation.LEFT_RIGHT,
                                new int[]{Color.parseColor(checkValueIsNull(mStyleBody.getBackgroundColor(), "#002856")), getResources().getColor(R.color.colorTransparent, getTheme()), getResources().getColor(R.color.colorTransparent, getTheme())});
                        // There are three colours, so the middle one sits at the centre. Moving
                        // the centre to x = 0.15 makes the body colour fade to transparent across
                        // the leftmost 15% of the width, and the rest stays clear.
                        gradient.setGradientCenter(0.15f, 1f);
                        content_image_shadow.setBackground(gradient);
                    } else if (content_image_shadow.getBackground() instanceof GradientDrawable) {
                        GradientDrawable gradient = new GradientDrawable(
                                GradientDrawable.Orientation.LEFT_RIGHT,
                                new int[]{Color.parseColor(checkValueIsNull(mStyleBody.getBackgroundColor(), "#002856")), getResources().getColor(R.color.colorTransparent, getTheme()), getResources().getColor(R.color.colorTransparent, getTheme())});
                        gradient.setGradientCenter(0.15f, 1f);
                        content_image_shadow.setBackground(gradient);
                    }

                    getCustomFont(content_name, mStyleBody.getFontFamily());
                    getCustomFont(content_info, mStyleBody.getFontFamily());
                    getCustomFont(txtTitle, mStyleBody.getFontFamily());
                    getCustomFont(txtTitleInfo, mStyleBody.getFontFamily());


                    // These run after getCustomFont, so the bold info font replaces the family
                    // font just set on txtTitle.
                    btnOrderNow.setTypeface(getInfoFontBold());
                    txtTitle.setTypeface(getInfoFontBold());
                }
            }
        } else {
            APIClient.getStyle(activity, new APIClient.StyleCallback() {
                @Override
                public void onSuccess() {
                    setStyle();
                }

                @Override
                public void onRetry(int retryCount) {
                }
            });
        }
    }


    private void Init() {
        btnOrderNow = findViewById(R.id.btnOrderNow);
        btnExit = findViewById(R.id.btnExit);
        btnMoreInfo = findViewById(R.id.btnMoreInfo);
        btnTrailer = findViewById(R.id.btnTrailer);
        txtTitle = findViewById(R.id.txtTitle);

        // The order-now button is taken out of D-pad and touch-mode focus, so focus navigation
        // skips it.
        btnOrderNow.setFocusable(false);
        btnOrderNow.setFocusableInTouchMode(false);

        txtTitle = findViewById(R.id.txtTitle);
        txtTitleInfo = findViewById(R.id.txtTitleInfo);
        content_name = findViewById(R.id.content_name);
        content_info = findViewById(R.id.content_info);
        content_price = findViewById(R.id.content_price);
        content_details_info = findViewById(R.id.content_details_info);

        //CardView
        videoCardView = findViewById(R.id.videoCardView);
        content_image_shadow = findViewById(R.id.content_image_shadow);

        RelativeLayout parentView = findViewById(R.id.layVideoCardViewContainer);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        int ImageHeight = getResources().getDimensionPixelSize(R.dimen.yondoo_big_poster_width);
        int ImageWidth = getResources().getDimensionPixelSize(R.dimen.yondoo_big_poster_height);
        // Integer division happens before the multiply, so a 1920-pixel screen gives 1920 / 100 =
        // 19, then 19 * 45 = 855, not 864. Math.round does not change an int.
        int textWidth = Math.round(width / 100 * 45);

        // The card, the shadow and the card's parent all get the same dimensions, so the shadow
        // gradient covers the poster exactly. The details block matches that height.
        videoCardView.setMainContainerDimensions(ImageWidth, ImageHeight);
        content_image_shadow.getLayoutParams().height = ImageHeight;
        content_image_shadow.getLayoutParams().width = ImageWidth;

        parentView.getLayoutParams().width = ImageWidth;
        parentView.getLayoutParams().height = ImageHeight;

        findViewById(R.id.content_details).getLayoutParams().height = ImageHeight;

        content_details_info.getLayoutParams().width = textWidth;
        content_logo = findViewById(R.id.content_logo);
    }

    private void setData() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        int textWidth = Math.round(width / 100 * 45);
        // Applies the same 45% width that Init computes.
        content_details_info.getLayoutParams().width = textWidth;
        content_price.setOnFocusChangeListener((view, hasFocus) -> {
            if (hasFocus) {
                // OR-ing in and AND-ing out only the underline bit leaves the view's other paint
                // flags untouched.
                content_price.setPaintFlags(content_price.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            } else {
                content_price.setPaintFlags(content_price.getPaintFlags() & (~Paint.UNDERLINE_TEXT_FLAG));
            }
        });
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The key code is checked without the action. The down event opens the item and hides the
        // details view, so the matching up event finds it not shown and falls through.
        if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER && selectedRowHolder != null) {
            try {
                View detailsView = selectedRowHolder.view.findViewById(R.id.row_layout);
                if (detailsView != null && detailsView.isShown()) {

                    // OnClick code start
                    deepLinkingWinAppModel(mSelectedItem, null, false);
                    // OnClick code end

                    detailsView.setVisibility(View.GONE);
                    // The no-argument Handler uses the UI looper this method runs on. The delayed
                    // task reads selectedRowHolder when it runs, so a selection made within the
                    // 1500 ms changes which row gets its content back.
                    new Handler().postDelayed(() -> {
                        selectedRowHolder.view.findViewById(R.id.row_content).setVisibility(View.VISIBLE);
                        currentFocus = "";
                    }, 1500);
                    return true;
                }
            } catch (Exception e) {
                Logger.e(e);
            }
        }
        View focusedView = getCurrentFocus();
        Logger.e("dispatchKey -> " + focusedView);
        // This branch does not consume the event, so after the manual focus move it still goes on
        // to super.
        if (focusedView != null && event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN && focusedView.getId() == R.id.content_price) {
            focusedView.clearFocus();
            Logger.e("Focus Changed");
            currentFocus = "MarketPlaceAppButton";
            View view = findViewById(R.id.outlineLayout);
            if (view != null) {
                view.requestFocus();
                view.setBackgroundResource(R.drawable.market_place_focus);
            }
        }

        if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP && currentFocus.equalsIgnoreCase("MarketPlaceAppButton")) {
            content_price.requestFocus();
            currentFocus = "";
            View view = findViewById(R.id.outlineLayout);
            if (view != null) {
                // Resource id 0 removes the focus drawable set by the DPAD_DOWN branch.
                view.setBackgroundResource(0);
            }
        }

        // While a row's details view is on screen, BACK closes it and any other key takes focus
        // away from the browse fragment. A lookup that throws is logged, and the event still
        // reaches super.
        if (selectedRowHolder != null) {
            try {
                View detailsView = selectedRowHolder.view.findViewById(R.id.row_layout);
                View contentLayout = selectedRowHolder.view.findViewById(R.id.row_content);
                View headerView = selectedRowHolder.getHeaderViewHolder().view.findViewById(R.id.header_label);
                if (detailsView != null && detailsView.isShown()) {
                    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                        detailsView.setFocusable(false);
                        headerView.setVisibility(View.VISIBLE);
                        contentLayout.setFocusable(true);
                        // Renders the selected item's description into the top panel again,
                        // through the same stringDecode call that onItemSelected uses.
                        stringDecode(content_info, mSelectedItem.getAppDescription());
                        currentFocus = "";
                        View lay = findViewById(R.id.txtClickForMoreInfo);
                        if (lay != null) { lay.setVisibility(View.VISIBLE); }

                        // The fade from alpha 0 to 1 starts before the content is made visible, so
                        // it appears faded in over 1000 ms.
                        ObjectAnimator fadein = ObjectAnimator.ofFloat(contentLayout, "alpha", 0f, 1f);
                        AnimatorSet set = new AnimatorSet();
                        set.playTogether(fadein);
                        set.setDuration(1000);
                        set.start();
                        contentLayout.setVisibility(View.VISIBLE);
                        detailsView.setVisibility(View.GONE);

                        if (previousFocus != null) {
                            previousFocus.requestFocus();
                        } else {
                            contentLayout.requestFocus();
                        }
                        previousFocus = null;
                        // Returns without calling super, so this BACK event does not reach the
                        // activity's normal back handling.
                        return false;
                    } else {
                        mBrowseFragment.getView().clearFocus();

                    }
                }
            } catch (Exception e) {
                Logger.e(e);
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onItemSelected(Object item, long index, RowPresenter.ViewHolder rowViewHolder) {
        selectedRowHolder = rowViewHolder;
        selectedIndex = index;

        content_image_shadow.setVisibility(View.VISIBLE);
        videoCardView.setVisibility(View.VISIBLE);
        findViewById(R.id.top).setVisibility(View.VISIBLE);

        if (item instanceof ApplicationAppModel) {

            content_image_shadow.setVisibility(View.VISIBLE);


            mSelectedItem = (ApplicationAppModel) item;

            content_name.setText(getString(R.string.apps) + "-" + mSelectedItem.getAppCategoryName());

            content_info.setMaxLines(4);

            if (mSelectedItem.getAppDescription().equalsIgnoreCase("")) {
                content_info.setText("");
            } else {
                stringDecode(content_info, mSelectedItem.getAppDescription());
            }


            videoUrl = mSelectedItem.getTrailer();

            int sizeIndex = 0;

            // Worked example: text "From", price "4.99", interval "month" give "From $4.99/month".
            // sizeIndex is the length of "From $4.99", which is 10, and the span runs from the
            // first "$" at 5 to 10. So "$4.99" is 32 px and "/month" keeps the normal size.
            if (!mSelectedItem.getApp_price().isEmpty()) {
                content_price.setVisibility(View.VISIBLE);
                String string = "";

                if (!mSelectedItem.getApp_price_text().isEmpty()) {
                    string = mSelectedItem.getApp_price_text() + " $" + mSelectedItem.getApp_price();
                    sizeIndex = string.length();
                } else {
                    string = "$" + mSelectedItem.getApp_price();
                    sizeIndex = string.length();
                }


                if (!mSelectedItem.getApp_price_interval().isEmpty()) {
                    string += "/" + mSelectedItem.getApp_price_interval();
                }

                Spannable sp = new SpannableString(string);
                // The string always contains at least "$", so sizeIndex is at least 1 here. If the
                // price text itself contains "$", the span starts at that earlier one.
                if (sizeIndex > 0) {
                    sp.setSpan(new AbsoluteSizeSpan(32), string.indexOf("$"), sizeIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                content_price.setText(sp);
            } else {
                content_price.setVisibility(View.GONE);
            }

            // The poster is always reloaded. The logo is loaded only when non-empty, so an empty
            // logo leaves the previous item's logo in content_logo.
            ImageLoader.loadImagecenterCrop(this, mSelectedItem.getAppPoster(), GenericTransitionOptions.with(R.anim.fade_in), null, videoCardView.getMainImageView());

            if (!mSelectedItem.getAppLogo().equalsIgnoreCase("")) {
                ImageLoader.loadImage(this, mSelectedItem.getAppLogo(), GenericTransitionOptions.with(R.anim.fade_in), null, content_logo);
            }


        }
    }

    @Override
    public void onItemClick(String HeaderTitle, long HeaderId, int index, Row selectedRow) {
    }

    /**
     * If the focused row is past its first item, BACK scrolls that row back to item 0 and
     * refreshes the first poster after 200 ms. Example: at item 3, one BACK returns to item 0, and
     * a second BACK exits. At item 0, or on any exception, the activity exits.
     */
    @Override
    public void handleOnBackPressed() {
        int rowPosition;
        boolean moveTop = false;

        try {
            rowPosition = mBrowseFragment.getRowsSupportFragment().getSelectedPosition();
            ListRowPresenter.ViewHolder rowViewHolder = (ListRowPresenter.ViewHolder) mBrowseFragment.getRowsSupportFragment().getRowViewHolder(rowPosition);

            //if position is first select
            if ((rowViewHolder.getSelectedPosition() == 0)) {
                moveTop = false;
            } else {
                moveTop = true;
                mBrowseFragment.getRowsSupportFragment().setSelectedPosition(rowPosition, true, new ListRowPresenter.SelectItemViewHolderTask(0));
                new Handler().postDelayed(() -> mBrowseFragment.setFirstPosterView(), 200);
            }
        } catch (Exception e) {
            Logger.e(e);
            moveTop = false;
        }
        if (!moveTop) {
            exit();
        }
    }

    /**
     * The URL check runs now, but the posted task reads videoUrl again when it fires. A null or
     * empty URL only stops the current trailer.
     */
    public void playMovieTrailer() {
        stopMovieTrailer();
        if (videoUrl != null && !videoUrl.isEmpty()) {
            if (movieTrailerScheduler != null) {
                movieTrailerScheduler.cancel(true);
                movieTrailerScheduler = null;
            }
            // Each call creates a new single-thread executor. The video calls run 2 s later,
            // posted from that thread to the UI thread.
            ScheduledExecutorService trailerExecutor = Executors.newScheduledThreadPool(1);
            movieTrailerScheduler = trailerExecutor.schedule(() -> runOnUiThread(() -> {
                if (videoCardView != null) {
                    if (!videoUrl.isEmpty()) {
                        try {
                            videoCardView.setVideoUrl(videoUrl, "MarketPlaceVideoCardView");
                            videoCardView.startVideo();
                        } catch (Exception e) {
                            Logger.e(e);
                        }
                    }
                }
            }), Constants.MARKET_PLACE_TIMER_PREVIEW_DELAY, TimeUnit.MILLISECONDS);
            // A ScheduledThreadPoolExecutor still runs already-delayed tasks after shutdown by
            // default. Shutting down here lets the single thread end once the trailer start has
            // run, rather than letting executors pile up.
            trailerExecutor.shutdown();
        }
    }

    /**
     * Same flow as the no-argument version, but the lambda captures this parameter. Later
     * selections do not change which URL this call plays.
     */
    public void playMovieTrailer(String videoUrl) {
        stopMovieTrailer();

        if (videoUrl != null && !videoUrl.isEmpty()) {
            if (movieTrailerScheduler != null) {
                movieTrailerScheduler.cancel(true);
                movieTrailerScheduler = null;
            }

            ScheduledExecutorService trailerExecutor = Executors.newScheduledThreadPool(1);
            movieTrailerScheduler = trailerExecutor.schedule(() -> runOnUiThread(() -> {
                if (videoCardView != null) {
                    if (!videoUrl.isEmpty()) {
                        try {
                            videoCardView.setVideoUrl(videoUrl, "MarketPlaceVideoCardView");
                            videoCardView.startVideo();
                        } catch (Exception e) {
                            Logger.e(e);
                        }
                    }
                }
            }), Constants.MARKET_PLACE_TIMER_PREVIEW_DELAY, TimeUnit.MILLISECONDS);
            trailerExecutor.shutdown();
        }
    }

    /**
     * Each step checks for null, so repeated calls, such as exit followed by onPause and
     * onDestroy, do nothing extra.
     */
    public void stopMovieTrailer() {
        if (movieTrailerScheduler != null) {
            movieTrailerScheduler.cancel(true);
            movieTrailerScheduler = null;
        }
        if (videoCardView != null) {
            videoCardView.stopVideo();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopMovieTrailer();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the pending start and the video whenever the screen leaves the foreground.
        stopMovieTrailer();
    }

    /**
     * Also stops YFActivity's static trailer before finishing, so no preview keeps playing after
     * this screen closes.
     */
    private void exit() {
        stopMovieTrailer();
        YFActivity.stopTrailer();
        finish();
    }

}
