/*
 * Shows a tutorials browse screen: a header and detail panel styled from the app-wide style model,
 * a browse fragment of tutorial items, and a preview card that plays the selected item's video
 * after a delay. Selections reach notifyItem, which fills the poster and texts and calls
 * playTrailer. playTrailer cancels any pending preview and schedules movieTrailerRunnable on a
 * single-thread executor, but only while the activity is resumed. stopTrailer is the shared stop
 * path, called from onPause, onDestroy, back navigation and the pause broadcast.
 */
package com.welvetro.access.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.leanback.widget.HorizontalGridView;
import androidx.leanback.widget.Row;

import com.bumptech.glide.GenericTransitionOptions;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.welvetro.access.ImageLoader;
import com.welvetro.access.R;
import com.welvetro.access.comman.Constants;
import com.welvetro.access.comman.Logger;
import com.welvetro.access.comman.MyApplication;
import com.welvetro.access.fragment.TutorialsFragment;
import com.welvetro.access.model.style.StyleBody;
import com.welvetro.access.model.style.StyleHeader;
import com.welvetro.access.model.style.StyleTutorials;
import com.welvetro.access.model.style.navigation.StyleNavigation;
import com.welvetro.access.model.tutorials.Item;
import com.welvetro.access.network.APIClient;
import com.welvetro.access.preference.AppPreferences;
import com.welvetro.access.presenter.CustomRowHeaderPresenter;
import com.welvetro.access.videocard.VideoCardView;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Implements the browse-row and header-row listener callbacks; onItemClick is empty, so header
 * clicks have no effect on this screen.
 */
public class TutorialsActivity extends MasterActivity implements TutorialsFragment.OnBrowseRowListener, CustomRowHeaderPresenter.OnHeaderRowListener {

    public Button btnWatchNow;
    private TextView content_info, content_name, content_type;
    public ImageView content_image_shadow;
    private HorizontalGridView mHorizontalGridView;
    /**
     * One receiver serves both filters registered in onCreate, so the single unregisterReceiver in
     * onDestroy removes it for both.
     */
    private final StateReceiver receiver = new StateReceiver();
    public LinearLayout content_details_info;
    /**
     * Item whose video the delayed runnable plays; notifyItem writes it on the UI thread and the
     * runnable reads it on the executor thread.
     */
    public Item mSelectedItem = null;
    public VideoCardView videoCardView = null;

    /**
     * Reads both fields when it fires rather than when it is scheduled, so it plays whatever item
     * is selected at that moment.
     */
    private final Runnable movieTrailerRunnable = () -> {
        if (videoCardView != null && mSelectedItem != null) {
            videoCardView.setVideoUrl(mSelectedItem.getVideo(), "TutorialVideoCardView");
            videoCardView.startVideo();
        }
    };
    /**
     * Handle of the pending preview; it stays non-null after the task fires or is cancelled, and
     * calling cancel again on such a future has no effect.
     */
    private ScheduledFuture tutorialTrailerScheduler = null;
    private final ScheduledExecutorService trailerExecutor = Executors.newSingleThreadScheduledExecutor();
    /**
     * True between onResume and onPause; playTrailer schedules nothing while it is false, so
     * selections made while paused start no preview.
     */
    private boolean isRunning = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.generateScreenOpen("Tutorial", getClass().getSimpleName());
        setContentView(R.layout.activity_tutorials);


        MasterActivity.registerBroadcastReceiver(this, receiver, new IntentFilter("ACTION_EPG_PLAYER_PAUSE"));
        MasterActivity.registerBroadcastReceiver(this, receiver, new IntentFilter(Intent.ACTION_SCREEN_ON));

        // Order matters: setStyle styles content_image_shadow and videoCardView, and Init is what
        // looks those views up, so setStyle cannot run first.
        Init();
        setStyle();
        setData();


        // On recreation the fragment manager restores the existing fragment, so adding one only on
        // first creation keeps a second copy out of R.id.container.
        if (savedInstanceState == null) {
            TutorialsFragment mBrowseFragment = new TutorialsFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.container, mBrowseFragment).commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isRunning = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isRunning = false;
        // Stops any pending or playing preview when the screen leaves the foreground; nothing
        // restarts it until onResume sets isRunning again and a new item is selected.
        stopTrailer();
    }

    /**
     * Applies resource colors first as defaults, then overrides them from
     * SplashActivity.mStyleModel when it is loaded. If the model is null, it requests the style
     * and runs again on success, taking the styled branch once the model has been set.
     */
    private void setStyle() {
        findViewById(R.id.container).setBackgroundColor(getResources().getColor(R.color.colorPrimary, getTheme()));
        findViewById(R.id.topHeader).setBackgroundColor(getResources().getColor(R.color.colorActionBackground, getTheme()));
        if (SplashActivity.mStyleModel != null) {
            if (SplashActivity.mStyleModel.getGlobals() != null) {
                StyleBody styleBody = SplashActivity.mStyleModel.getGlobals().getBody();
                StyleHeader styleHeader = SplashActivity.mStyleModel.getGlobals().getHeader();
                if (styleBody != null && styleHeader != null) {
                    View topHeader = findViewById(R.id.topHeader);
                    findViewById(R.id.container).setBackgroundColor(Color.parseColor(MasterActivity.checkValueIsNull(styleBody.getBackgroundColor(), "#002856")));
                    topHeader.setBackgroundColor(Color.parseColor(MasterActivity.checkValueIsNull(styleHeader.getBackgroundColor(), "#33284282")));
                    // The header starts hidden and is shown only when a height is configured, the
                    // WelveTro franchise check passes and the height parses.
                    topHeader.setVisibility(View.GONE);

                    if (styleHeader.getHeight().length() > 0 &&
                            MyApplication.isWelveTroFranchise(AppPreferences.loadProvision(TutorialsActivity.this).getFranchise(),
                                    MyApplication.getSelectedSkinId(),
                                    MyApplication.getSelectedSkinLayout().trim())) {
                        // Keeps the first space-separated token and drops "px", for example "80px
                        // 0" becomes 80. Text that is not a number is logged and the header
                        // stays hidden.
                        String headerHeight = styleHeader.getHeight().split(" ")[0];

                        headerHeight = headerHeight.replace("px", "");

                        try {
                            // The parsed value goes through getViewHeight before it becomes the
                            // layout height.
                            topHeader.getLayoutParams().height = getViewHeight(Integer.parseInt(headerHeight));
                            topHeader.setVisibility(View.VISIBLE);
                        } catch (NumberFormatException nfe) {
                            Logger.e(nfe);
                        }
                    }

                    if (styleHeader.getImageHeight().length() > 0) {
                        // Keeps the text before the first "px", so "40px" becomes 40, then scales
                        // it through getViewHeight. This parse is outside any try, so the value
                        // must be numeric.
                        int imageHeight = Integer.parseInt(styleHeader.getImageHeight().split("px")[0]);
                        findViewById(R.id.actionLogo).getLayoutParams().height = getViewHeight(imageHeight);
                    }
                    try {
                        // Any exception while reading the navigation list is logged and does not
                        // stop the rest of the styling.
                        List<StyleNavigation> styleNavigation = SplashActivity.mStyleModel.getGlobals().getHeader().getNavigation();
                        if (styleNavigation != null) {
                            runOnUiThread(() -> loadLogoImage(TutorialsActivity.this, findViewById(R.id.actionLogo), styleNavigation));
                        }
                    } catch (Exception e) {
                        Logger.e(e);
                    }

                    // Only a LayerDrawable or GradientDrawable background is replaced; any other
                    // background keeps its layout value. Both branches build the same three-stop
                    // gradient. A center of 0.15 puts the middle stop at 15% of the width, so the
                    // body color fades to transparent across the left 15% and the rest stays
                    // clear.
                    if (content_image_shadow.getBackground() instanceof LayerDrawable) {
                        GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{Color.parseColor(MasterActivity.checkValueIsNull(styleBody.getBackgroundColor(), "#002856")), getResources().getColor(R.color.colorTransparent, getTheme()), getResources().getColor(R.color.colorTransparent, getTheme())});// Gradient from the body color to transparent
                        gradient.setGradientCenter(0.15f, 1f);
                        content_image_shadow.setBackground(gradient);
                    } else if (content_image_shadow.getBackground() instanceof GradientDrawable) {
                        GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{Color.parseColor(MasterActivity.checkValueIsNull(styleBody.getBackgroundColor(), "#002856")), getResources().getColor(R.color.colorTransparent, getTheme()), getResources().getColor(R.color.colorTransparent, getTheme())});// Gradient from the body color to transparent
                        gradient.setGradientCenter(0.15f, 1f);
                        content_image_shadow.setBackground(gradient);
                    }
                }
                // Runs whenever globals exist, even when body or header is null.
                setHeaderMenuStyle(mHorizontalGridView, "2");
                setHeaderToasterStyle(findViewById(R.id.menuButton), findViewById(R.id.menuSelector));
            }
            // Read apart from globals, so tutorial fonts and margins still apply when globals is
            // null.
            StyleTutorials tutorials = SplashActivity.mStyleModel.getTutorials();
            if (tutorials != null) {
                //Heading 2
                getCustomFont(content_type, tutorials.getHeading2FontFamily());
                getCustomFontSize(content_type, tutorials.getHeading2FontSize());
                getCustomFontColor(content_type, tutorials.getHeading2FontColor());

                //Heading 1
                getCustomFont(content_name, tutorials.getHeading1FontFamily());
                getCustomFontSize(content_name, tutorials.getHeading1FontSize());
                getCustomFontColor(content_name, tutorials.getHeading1FontColor());

                //Text
                getCustomFont(content_info, tutorials.getTextFontFamily());
                getCustomFontSize(content_info, tutorials.getTextFontSize());
                getCustomFontColor(content_info, tutorials.getTextFontColor());

                //Action
                getCustomFont(btnWatchNow, tutorials.getActionFontFamily());
                getCustomFontSize(btnWatchNow, tutorials.getActionFontSize());
                getCustomFontColor(btnWatchNow, tutorials.getActionFontColor());

                // The button keeps its layout text when the configured message is blank.
                if (tutorials.getActionTextMessage().trim().length() > 0) {
                    stringDecode(btnWatchNow, tutorials.getActionTextMessage());
                }

                try {
                    // Each margin comes from getMarginSize, so an empty or unparsable value
                    // becomes 0.
                    int preview_left_margin = getMarginSize(tutorials.getPreview_left_margin());
                    int preview_right_margin = getMarginSize(tutorials.getPreview_right_margin());
                    int preview_top_margin = getMarginSize(tutorials.getPreview_top_margin());
                    int preview_bottom_margin = getMarginSize(tutorials.getPreview_bottom_margin());

                    RelativeLayout viewLayOut = findViewById(R.id.layVideoCardViewContainer);

                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewLayOut.getLayoutParams();

                    params.setMargins(preview_left_margin, preview_top_margin, preview_right_margin, preview_bottom_margin);

                    viewLayOut.setLayoutParams(params);

                    // Inside the same try, so a failed layout-parameter cast also skips this line.
                    videoCardView.setBackgroundColor(getResources().getColor(R.color.colorTransparent, getTheme()));
                } catch (Exception ex) {
                    Logger.e(ex);
                }

            }
        } else {
            APIClient.getStyle(activity, new APIClient.StyleCallback() {
                @Override
                public void onRetry(int i) {

                }

                @Override
                public void onSuccess() {
                    setStyle();
                }
            });
        }
    }


    /**
     * Takes the first space-separated token, strips "px" and truncates toward zero, so "12.5px
     * 4px" becomes 12. Returns 0 for an empty string or a token that is not a number; marginValue
     * must be non-null.
     */
    public int getMarginSize(String marginValue) {
        int getTheSize = 0;
        if (marginValue.length() > 0) {
            try {
                getTheSize = (int) Float.parseFloat(marginValue.split(" ")[0].replace("px", ""));
            } catch (NumberFormatException nfe) {
                Logger.e(nfe);
            }
        }

        return getTheSize;
    }

    /**
     * Looks up the views, then sizes the preview card, its shadow overlay, its container and the
     * details column from two dimension resources and the screen width.
     */
    private void Init() {
        btnWatchNow = findViewById(R.id.btnWatchNow);
        // Neither focusable nor focusable in touch mode, so D-pad focus cannot land on the button.
        btnWatchNow.setFocusable(false);
        btnWatchNow.setFocusableInTouchMode(false);

        content_type = findViewById(R.id.content_type);
        content_name = findViewById(R.id.content_name);
        content_info = findViewById(R.id.content_info);
        content_details_info = findViewById(R.id.content_details_info);

        videoCardView = findViewById(R.id.videoCardView);
        content_image_shadow = findViewById(R.id.content_image_shadow);

        RelativeLayout layoutVideoCardContainer = findViewById(R.id.layVideoCardViewContainer);


        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        int mainContainerHeight = getResources().getDimensionPixelSize(R.dimen.yondoo_big_poster_width);
        int mainContainerWidth = getResources().getDimensionPixelSize(R.dimen.yondoo_big_poster_height);
        // 45% of the screen width, so a 1920 px wide screen gives an 864 px details text column.
        int dynamicWidth = Math.round(width / 100f * 45f);


        // The card's main container, the shadow and the container all get the same width and
        // height, which keeps the shadow exactly over the card.
        videoCardView.setMainContainerDimensions(mainContainerWidth, mainContainerHeight);
        content_image_shadow.getLayoutParams().height = mainContainerHeight;
        content_image_shadow.getLayoutParams().width = mainContainerWidth;
        layoutVideoCardContainer.getLayoutParams().width = mainContainerWidth;
        layoutVideoCardContainer.getLayoutParams().height = mainContainerHeight;

        findViewById(R.id.content_details).getLayoutParams().height = mainContainerHeight;
        content_details_info.getLayoutParams().width = dynamicWidth;

        mHorizontalGridView = findViewById(R.id.widget_grid_view);

    }

    /**
     * Sets the details column width from the current screen width with the same 45% rule that Init
     * uses.
     */
    private void setData() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        int dynamicWidth = Math.round(width / 100f * 45f);
        content_details_info.getLayoutParams().width = dynamicWidth;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopTrailer();
        // shutdownNow ends the executor thread; after this, schedule would throw
        // RejectedExecutionException, so playTrailer must not run.
        trailerExecutor.shutdownNow();
        // unregisterReceiver throws when the receiver is not registered; the catch logs that case
        // instead of letting it propagate.
        try {
            if (receiver != null) {
                unregisterReceiver(receiver);
            }
        } catch (Exception e) {
            Logger.e(e);
        }
    }

    /**
     * Called with each newly selected item. It stores the item for the delayed runnable, loads the
     * poster into the card's image view, fills the three texts and restarts the preview timer.
     * Rapid selection changes therefore cancel earlier timers, and only the item held when the
     * delay expires plays.
     */
    public void notifyItem(Item item) {
        mSelectedItem = item;
        RequestOptions requestOptions = new RequestOptions().placeholder(R.drawable.ic_action_no_poster_vertical).diskCacheStrategy(DiskCacheStrategy.ALL);
        try {
            // A poster load failure is logged, and the texts and preview timer are still updated.
            ImageLoader.loadImagecenterCrop(activity, item.getPoster(), GenericTransitionOptions.with(R.anim.fade_in), requestOptions, videoCardView.getMainImageView());

        } catch (Exception e) {
            Logger.e(e);
        }

        stringDecode(content_info, item.getSubtitle());
        stringDecode(content_name, item.getTitle());
        // The type label is always the literal Tutorials and is not taken from the item.
        stringDecode(content_type, "Tutorials");

        playTrailer();
    }

    /**
     * Always stops first, so at most one preview is pending or playing. A new one is scheduled
     * only while resumed, Constants.TIMER_PREVIEW_DELAY milliseconds later.
     */
    public void playTrailer() {
        stopTrailer();
        if (isRunning) {
            // All calls share one single-thread scheduler. The runnable runs on that thread,
            // not the UI thread.
            tutorialTrailerScheduler = trailerExecutor.schedule(movieTrailerRunnable, Constants.TIMER_PREVIEW_DELAY, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * The null checks let this run before the first schedule and before Init sets videoCardView.
     * cancel(true) interrupts the runnable if it is already executing, and stopVideo halts
     * playback that has already started.
     */
    public void stopTrailer() {
        if (tutorialTrailerScheduler != null) {
            tutorialTrailerScheduler.cancel(true);
        }
        if (videoCardView != null) {
            videoCardView.stopVideo();
        }
    }

    @Override
    public void onItemSelected(Object item, long rowId) {
        // Any selection shows the shadow overlay; the item and row id are not used.
        content_image_shadow.setVisibility(View.VISIBLE);

    }

    @Override
    public void handleOnBackPressed() {
        // Stops this screen's preview, sets SubscriptionActivity.isRequiredToPause and calls
        // YFActivity.stopTrailer before finishing.
        stopTrailer();
        SubscriptionActivity.isRequiredToPause = true;
        YFActivity.stopTrailer();
        finish();
    }

    @Override
    public void onItemClick(String headerTitle, long headerId, int index, Row row) {

    }

    private class StateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only the pause action stops the preview, whatever the resume state; ACTION_SCREEN_ON
            // broadcasts reach this method but match no branch.
            if (action.equalsIgnoreCase("ACTION_EPG_PLAYER_PAUSE")) {
                stopTrailer();
            }


        }
    }
}
