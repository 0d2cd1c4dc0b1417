/*
 * Shows a Leanback browse screen of how-to videos: one row of tutorial items fetched from the
 * support API, with a details panel and a video card that previews the chosen item. onCreate looks
 * up the activity's detail views, sizes them from the screen width and dimens, applies the
 * downloaded style and shows a spinner. onViewCreated installs the rows adapter and starts the
 * user-guide request, whose response fills the row and opens its first item. That first item and
 * each clicked item go through notifyItem, which updates the poster and text and calls playTrailer
 * to schedule a delayed preview. The delay runs on a single-thread scheduler and the start is
 * posted back to the main thread, where isRunning and mSelectedItem decide whether playback
 * begins; stopVideo, called on pause and on the pause broadcast, cancels both stages.
 */
package com.welvetro.access.hospitality.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.leanback.app.BrowseSupportFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;

import com.bumptech.glide.GenericTransitionOptions;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.welvetro.access.ImageLoader;
import com.welvetro.access.R;
import com.welvetro.access.activities.MasterActivity;
import com.welvetro.access.activities.SplashActivity;
import com.welvetro.access.comman.Constants;
import com.welvetro.access.comman.ExceptionHandler;
import com.welvetro.access.comman.Logger;
import com.welvetro.access.comman.MyApplication;
import com.welvetro.access.fragment.SpinnerSupportFragment;
import com.welvetro.access.hospitality.FreeAccessActivity;
import com.welvetro.access.model.style.StyleBody;
import com.welvetro.access.model.style.StyleHeader;
import com.welvetro.access.model.style.StyleTutorials;
import com.welvetro.access.model.tutorials.Item;
import com.welvetro.access.model.tutorials.UserGuide;
import com.welvetro.access.network.APIClient;
import com.welvetro.access.network.APIInterface;
import com.welvetro.access.preference.AppPreferences;
import com.welvetro.access.presenter.CustomListRowPresenterNew;
import com.welvetro.access.presenter.TutorialPresenter;
import com.welvetro.access.snavigation.SNavigationActivity;
import com.welvetro.access.videocard.VideoCardView;

import java.io.Reader;
import java.io.StringReader;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;

/**
 * The host must be a MasterActivity whose layout holds the Tutorial detail views, because onCreate
 * casts getActivity() and init finds the views through the activity rather than through this
 * fragment's own view.
 */
public class TutorialsFragment extends BrowseSupportFragment {

    public interface OnBrowseRowListener {
        void onItemSelected(Object vodHomeModel, long rowIndex);
    }

    /**
     * Registered for both the player-pause action and screen-on; only the pause action stops the
     * preview, and screen-on intents are logged and otherwise ignored.
     */
    public class PausePlayerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.d("TutorialFragment => Received =>" + intent.getAction());
            if (intent.getAction().equals("ACTION_EPG_PLAYER_PAUSE")) {
                stopVideo();
            }
        }
    }

    private final PausePlayerReceiver receiver = new PausePlayerReceiver();

    public ArrayObjectAdapter mRowsAdapter;
    private MasterActivity activity;
    /**
     * The item whose details are on screen; movieTrailerRunnable reads it when the delay ends, so
     * the preview plays the item chosen last, not necessarily the one that scheduled it.
     */
    public Item mSelectedItem = null;

    /**
     * Row view captured the first time index 0 is selected; setFocusOnFirstPoster returns focus to
     * it.
     */
    private View firstPosterView = null;
    private VideoCardView videoCardView = null;
    private ImageView content_image_shadow;

    private TextView content_type;
    private TextView content_name;
    private TextView content_info;
    private LinearLayout content_details_info;
    private Button watchNow;
    private SpinnerSupportFragment mSpinnerFragment;

    /**
     * Gates preview playback: true only between onResume and onPause, and checked both when
     * playTrailer schedules and again on the main thread just before starting.
     */
    private boolean isRunning = false;
    private final Handler trailerHandler = new Handler(Looper.getMainLooper());
    private final ScheduledExecutorService trailerExecutor = Executors.newSingleThreadScheduledExecutor();
    /**
     * Two stages: the scheduler thread only posts to trailerHandler, so the null checks, the
     * isRunning check and the playback calls all run on the main thread, and stopVideo can undo
     * either stage.
     */
    private final Runnable movieTrailerRunnable = () -> trailerHandler.post(() -> {
        if (videoCardView != null && mSelectedItem != null) {
            Logger.e("TutorialFragment movieTrailerRunnable > isRunning=" + isRunning);
            if (isRunning) {
                videoCardView.setVideoUrl(mSelectedItem.getVideo(), "TutorialVideoCardView");
                videoCardView.startVideo();
            }
        }
    });

    /**
     * Future of the pending preview delay, null when nothing is scheduled; each playTrailer call
     * replaces it.
     */
    private ScheduledFuture tutorialTrailerScheduler = null;

    private RelativeLayout layVideoCardViewContainer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // init, setStyle and the API calls all use this reference for view lookups, styling and
        // request parameters.
        activity = (MasterActivity) getActivity();

        setHeadersTransitionOnBackEnabled(true);

        setHeadersState(BrowseSupportFragment.HEADERS_DISABLED);

        // Both filters share one receiver instance, which onDestroy unregisters once.
        MasterActivity.registerBroadcastReceiver(getActivity(), receiver, new IntentFilter("ACTION_EPG_PLAYER_PAUSE"));
        MasterActivity.registerBroadcastReceiver(getActivity(), receiver, new IntentFilter(Intent.ACTION_SCREEN_ON));


        // Spinner shown in containerTutorial until getUserGuide's request succeeds or fails; both
        // outcomes remove it.
        mSpinnerFragment = new SpinnerSupportFragment();
        Bundle args = SpinnerSupportFragment.generateBundle(0);
        mSpinnerFragment.setArguments(args);
        getActivity().getSupportFragmentManager().beginTransaction().add(R.id.containerTutorial, mSpinnerFragment).commit();

        // init must run before setStyle and before the width below, because both use views that
        // init looks up.
        init();
        setStyle();

        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int screenWidth = displayMetrics.widthPixels;

        // Integer division drops the remainder before multiplying: a 1920 px wide screen gives 19
        // * 45 = 855 px rather than 864; init has already set this same width.
        int contentDetailsWidth = Math.round((screenWidth / 100) * 45);

        content_details_info.getLayoutParams().width = contentDetailsWidth;

        /**
         * Save screen open count
         * */
        if (getActivity() instanceof FreeAccessActivity) {
            FreeAccessActivity fAActivity = (FreeAccessActivity) getActivity();
            if (fAActivity != null) {
                fAActivity.generateScreenOpen("Tutorial", getClass().getSimpleName());
            }
        } else if (getActivity() instanceof SNavigationActivity) {
            SNavigationActivity fAActivity = (SNavigationActivity) getActivity();
            if (fAActivity != null) {
                fAActivity.generateScreenOpen("Tutorial", getClass().getSimpleName());
            }
        }


    }

    /**
     * Sizes the video card, its shadow overlay, its container and the details block to the same
     * poster dimensions, so the shadow covers the card exactly and the details block matches its
     * height.
     */
    private void init() {
        content_type = (TextView) activity.findViewById(R.id.content_typeTutorial);
        content_name = (TextView) activity.findViewById(R.id.content_nameTutorial);
        content_info = (TextView) activity.findViewById(R.id.content_infoTutorial);
        content_details_info = activity.findViewById(R.id.content_details_infoTutorial);
        videoCardView = (VideoCardView) activity.findViewById(R.id.videoCardViewTutorial);
        content_image_shadow = activity.findViewById(R.id.content_image_shadowTutorial);
        layVideoCardViewContainer = activity.findViewById(R.id.layVideoCardViewContainer);

        watchNow = (Button) activity.findViewById(R.id.btnWatchNowTutorial);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int screenWidth = displayMetrics.widthPixels;

        int videoCardViewHeight = getResources().getDimensionPixelSize(R.dimen.yondoo_big_poster_width);
        int videoCardViewWidth = getResources().getDimensionPixelSize(R.dimen.yondoo_big_poster_height);

        int contentDetailsWidth = Math.round((screenWidth / 100) * 45);

        videoCardView.setMainContainerDimensions(videoCardViewWidth, videoCardViewHeight);
        content_image_shadow.getLayoutParams().height = videoCardViewHeight;
        content_image_shadow.getLayoutParams().width = videoCardViewWidth;

        layVideoCardViewContainer.getLayoutParams().width = videoCardViewWidth;
        layVideoCardViewContainer.getLayoutParams().height = videoCardViewHeight;

        activity.findViewById(R.id.content_details).getLayoutParams().height = videoCardViewHeight;

        content_details_info.getLayoutParams().width = contentDetailsWidth;
    }

    private void setStyle() {
        // The container starts at the theme primary colour, and the body style replaces it only
        // when both body and header styles exist.
        activity.findViewById(R.id.containerTutorial).setBackgroundColor(getResources().getColor(R.color.colorPrimary, activity.getTheme()));
        if (SplashActivity.mStyleModel != null) {
            if (SplashActivity.mStyleModel.getGlobals() != null) {
                StyleBody mBody = SplashActivity.mStyleModel.getGlobals().getBody();
                StyleHeader mHeader = SplashActivity.mStyleModel.getGlobals().getHeader();
                if (mBody != null && mHeader != null) {
                    activity.findViewById(R.id.containerTutorial).setBackgroundColor(Color.parseColor(MasterActivity.checkValueIsNull(mBody.getBackgroundColor(), "#002856")));
                    // The shadow is rebuilt only when its current background is a layer or
                    // gradient drawable; the new gradient runs left to right from the body colour
                    // to transparent, centred at 15% of the width, so the card's left edge blends
                    // into the body colour and the rest stays clear.
                    if (content_image_shadow.getBackground() instanceof LayerDrawable) {
                        GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{Color.parseColor(MasterActivity.checkValueIsNull(mBody.getBackgroundColor(), "#002856")), getResources().getColor(R.color.colorTransparent, activity.getTheme()), getResources().getColor(R.color.colorTransparent, activity.getTheme())});
                        gd.setGradientCenter(0.15f, 1f);
                        content_image_shadow.setBackground(gd);
                    } else if (content_image_shadow.getBackground() instanceof GradientDrawable) {
                        GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{Color.parseColor(MasterActivity.checkValueIsNull(mBody.getBackgroundColor(), "#002856")), getResources().getColor(R.color.colorTransparent, activity.getTheme()), getResources().getColor(R.color.colorTransparent, activity.getTheme())});
                        gd.setGradientCenter(0.15f, 1f);
                        content_image_shadow.setBackground(gd);
                    }
                }
            }
            StyleTutorials mTutorials = SplashActivity.mStyleModel.getTutorials();
            if (mTutorials != null) {
                activity.getCustomFont(content_type, mTutorials.getHeading2FontFamily());
                activity.getCustomFontSize(content_type, mTutorials.getHeading2FontSize());
                activity.getCustomFontColor(content_type, mTutorials.getHeading2FontColor());

                activity.getCustomFont(content_name, mTutorials.getHeading1FontFamily());
                activity.getCustomFontSize(content_name, mTutorials.getHeading1FontSize());
                activity.getCustomFontColor(content_name, mTutorials.getHeading1FontColor());

                activity.getCustomFont(content_info, mTutorials.getTextFontFamily());
                activity.getCustomFontSize(content_info, mTutorials.getTextFontSize());
                activity.getCustomFontColor(content_info, mTutorials.getTextFontColor());

                activity.getCustomFont(watchNow, mTutorials.getActionFontFamily());
                activity.getCustomFontSize(watchNow, mTutorials.getActionFontSize());
                activity.getCustomFontColor(watchNow, mTutorials.getActionFontColor());

                // A blank or whitespace-only action message keeps the button text from the layout.
                if (mTutorials.getActionTextMessage().trim().length() > 0) {
                    activity.stringDecode(watchNow, mTutorials.getActionTextMessage());
                }

                // Margin parsing and the layout-param cast share one try, so a failure in either
                // leaves the preview container's margins and the card background unchanged.
                try {
                    int mLeftMargin = getMarginSize(mTutorials.getPreview_left_margin());
                    int mRightMargin = getMarginSize(mTutorials.getPreview_right_margin());
                    int mTopMargin = getMarginSize(mTutorials.getPreview_top_margin());
                    int mBottomMargin = getMarginSize(mTutorials.getPreview_bottom_margin());
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layVideoCardViewContainer.getLayoutParams();
                    params.setMargins(mLeftMargin, mTopMargin, mRightMargin, mBottomMargin);
                    layVideoCardViewContainer.setLayoutParams(params);
                    videoCardView.setBackgroundColor(getResources().getColor(R.color.colorTransparent, activity.getTheme()));
                } catch (Exception e) {
                    Logger.e(e);
                }
            }
        } else {
            // Without a style model, fetches one and calls setStyle again on success, which then
            // takes the branch above; onRetry does nothing, so a failed fetch keeps the default
            // colour set at the start.
            APIClient.getStyle(activity, new APIClient.StyleCallback() {
                @Override
                public void onSuccess() {
                    setStyle();
                }

                @Override
                public void onRetry(int code) {

                }
            });
        }
    }

    /**
     * Reads a size such as "24px 12px": only the first space-separated token is used, "px" is
     * removed and 24 is scaled by the activity's multiplier. An empty string, or a first token
     * that is not a number such as "auto", returns 0.
     */
    public int getMarginSize(String value) {
        if (value.length() > 0) {
            try {
                String size[] = value.split(" ");
                float footerWidth = Float.parseFloat(size[0].replace("px", ""));
                return activity.getMultiplierSize(footerWidth);
            } catch (NumberFormatException e) {
                Logger.e(e);
            }
        }
        return 0;
    }

    /**
     * Makes the request on a new single-thread executor, off the main thread; every view change
     * from the callback is posted to mainHandler so it runs on the main thread.
     */
    private void getUserGuide() {
        APIInterface apiInterface = APIClient.getClient(MyApplication.API_SUPPORT_DOMAIN).create(APIInterface.class);
        Handler mainHandler = new Handler(Looper.getMainLooper());
        Executor executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            final Call<String> userGuideCall = apiInterface.getUserGuide(AppPreferences.loadToken(activity), activity.getExtraParameters());
            APIClient.callAPI(activity, userGuideCall, new APIClient.APICallback() {
                @Override
                public void onSuccess(String methodName) {
                    mainHandler.post(() -> {
                        try {
                            // Spinner removal is attempted in both outcomes, and any exception,
                            // for example once the fragment has left its activity, is swallowed.
                            getActivity().getSupportFragmentManager().beginTransaction().remove(mSpinnerFragment).commit();
                        } catch (Exception e) {

                        }
                    });

                    try {
                        Gson gson2 = new Gson();
                        Reader reader2 = new StringReader(methodName);
                        StringBuilder sb = new StringBuilder();
                        sb.append("[");

                        // A null model leaves the row empty without a message; an empty item list
                        // shows the empty-tutorials message instead.
                        final UserGuide userGuideModel = gson2.fromJson(reader2, UserGuide.class);
                        if (userGuideModel != null) {
                            if (userGuideModel.getItems() != null && userGuideModel.getItems().size() > 0) {

                                TutorialPresenter mGridPresenter = new TutorialPresenter(activity);
                                ArrayObjectAdapter gridRowAdapter = new ArrayObjectAdapter(mGridPresenter);
                                // The row adapter is filled on the callback thread but attached to
                                // mRowsAdapter only inside the posted block, so Leanback sees the
                                // new row on the main thread.
                                for (Item tutorialItem : userGuideModel.getItems()) {
                                    gridRowAdapter.add(tutorialItem);
                                }

                                mainHandler.post(() -> {
                                    videoCardView.setVisibility(View.VISIBLE);
                                    watchNow.setVisibility(View.VISIBLE);
                                    content_image_shadow.setVisibility(View.VISIBLE);
                                    // Selects the first card and shows its details before any key
                                    // press, calling notifyItem directly because the selection
                                    // listener does not update details.
                                    getRowsSupportFragment().setSelectedPosition(0, true, new ListRowPresenter.SelectItemViewHolderTask(0));

                                    notifyItem(userGuideModel.getItems().get(0));

                                    // Clicks pass the item through the clicked view's tag, so the
                                    // presenter has to set each card's tag to its Item for this
                                    // cast to work.
                                    mGridPresenter.setTutorialListener(clicked -> notifyItem((Item) clicked.getTag()));

                                    if (gridRowAdapter != null) {
                                        HeaderItem gridHeader = new HeaderItem(0, "How-To-Videos");
                                        mRowsAdapter.add(new ListRow(gridHeader, gridRowAdapter));
                                    }
                                });
                            } else {
                                mainHandler.post(() -> activity.showMessageToUser(R.string.empty_tutorials));
                            }
                        }
                    } catch (Exception e) {
                        // Parse failures are recorded together with the raw response text, so the
                        // report shows what the server returned.
                        Logger.e(e);
                        ExceptionHandler.recordException(new Exception(e + " Response:\n" + methodName));
                    }
                }

                @Override
                public void onFailure(String status, int code, String message) {
                    mainHandler.post(() -> {
                        try {
                            getActivity().getSupportFragmentManager().beginTransaction().remove(mSpinnerFragment).commit();
                        } catch (Exception e) {

                        }
                    });
                }
            });
        });

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The rows adapter exists before getUserGuide starts, so the posted response always has
        // mRowsAdapter to add its row to.
        CustomListRowPresenterNew rowPresenter = new CustomListRowPresenterNew((MasterActivity) getActivity(), 99);
        mRowsAdapter = new ArrayObjectAdapter(rowPresenter);
        setAdapter(mRowsAdapter);

        getUserGuide();

        startEntranceTransition();

        // Only the first selection of index 0 captures and focuses the row view; later selections
        // change nothing here, since details change on click through notifyItem.
        setOnItemViewSelectedListener((itemViewHolder, item, rowViewHolder, row) -> {
            ArrayObjectAdapter mDetailsRows = (ArrayObjectAdapter) ((ListRow) row).getAdapter();
            int i = mDetailsRows.indexOf(item);
            if (i == 0 && firstPosterView == null) {
                firstPosterView = rowViewHolder.view;
                firstPosterView.requestFocus();
            }
        });
    }

    public void setFocusOnFirstPoster() {
        if (firstPosterView != null)
            firstPosterView.requestFocus();
    }

    /**
     * Every call restarts the preview delay through playTrailer, so moving quickly between items
     * plays only the last one once the delay passes.
     */
    public void notifyItem(Item tutorialItem) {
        mSelectedItem = tutorialItem;

        RequestOptions mOption = new RequestOptions().placeholder(R.drawable.ic_action_no_poster_vertical).
                diskCacheStrategy(DiskCacheStrategy.ALL);

        // A poster load failure is logged and does not stop the text update or the trailer
        // scheduling below.
        try {
            ImageLoader.loadImagecenterCrop(activity, tutorialItem.getPoster(), GenericTransitionOptions.with(R.anim.fade_in), mOption, videoCardView.getMainImageView());
        } catch (Exception e) {
            Logger.e(e);
        }
        activity.stringDecode(content_info, tutorialItem.getSubtitle());
        activity.stringDecode(content_name, tutorialItem.getTitle());
        activity.stringDecode(content_type, "Tutorials");
        playTrailer();
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.e("TutorialFragment => onPause");
        // Cleared before stopVideo, so a start already queued on the main thread would also find
        // isRunning false.
        isRunning = false;
        stopVideo();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resuming does not restart a preview by itself; the next notifyItem schedules one.
        isRunning = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            activity.unregisterReceiver(receiver);
        }
        // shutdownNow drops any pending preview delay, and the executor accepts no new schedules
        // after this.
        trailerExecutor.shutdownNow();
    }

    /**
     * Cancels any pending or running preview and, only while resumed, schedules
     * movieTrailerRunnable to run after Constants.TIMER_PREVIEW_DELAY milliseconds.
     */
    public void playTrailer() {
        stopVideo();
        if (videoCardView != null) videoCardView.stopVideo();
        if (isRunning) {
            tutorialTrailerScheduler = trailerExecutor.schedule(movieTrailerRunnable, Constants.TIMER_PREVIEW_DELAY, TimeUnit.MILLISECONDS);
        }
    }

    public void stopVideo() {
        Logger.e("TutorialFragment => stopVideo " + tutorialTrailerScheduler);
        if (tutorialTrailerScheduler != null) {
            Logger.e("TutorialFragment => stopVideo cancelling ");
            // Cancelling with interrupt also stops a start whose runnable is already executing; a
            // start already posted to the main thread is removed below.
            tutorialTrailerScheduler.cancel(true);
            tutorialTrailerScheduler = null;
        }
        trailerHandler.removeCallbacksAndMessages(null);
        if (videoCardView != null) {
            Logger.e("TutorialFragment => stopVideo stopping");
            videoCardView.stopVideo();
        }
    }

    /**
     * Cancels the pending delay and stops the card like stopVideo does, but leaves callbacks
     * already posted to trailerHandler in place.
     */
    public void releaseTrailer() {
        Logger.e("TutorialFragment => releaseTrailer() " + tutorialTrailerScheduler);
        if (tutorialTrailerScheduler != null) {
            tutorialTrailerScheduler.cancel(true);
            tutorialTrailerScheduler = null;
        }
        if (videoCardView != null) videoCardView.stopVideo();
    }
}
