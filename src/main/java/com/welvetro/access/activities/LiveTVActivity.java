/*
 * Runs the live TV screen. It finds the layout views, builds a LiveTVHelper over the container,
 * and supplies a listener that sends guide, free-access, focus-up and third-party-app requests
 * back to this activity. It then styles the header and body from the splash style model, or
 * fetches the style when that model is absent. The current helper is kept in a static field, so
 * the static release() and the broadcast receiver can stop playback from outside the instance.
 * Lifecycle callbacks pause and resume that helper, while screen-off and a custom pause broadcast
 * release its player.
 */
package com.welvetro.access.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.leanback.widget.HorizontalGridView;

import com.welvetro.access.LiveTVHelper;
import com.welvetro.access.R;
import com.welvetro.access.comman.DataUtils;
import com.welvetro.access.comman.Logger;
import com.welvetro.access.comman.MyApplication;
import com.welvetro.access.model.livetv.LiveTVButton;
import com.welvetro.access.model.style.StyleBody;
import com.welvetro.access.model.style.StyleHeader;
import com.welvetro.access.model.style.navigation.StyleNavigation;
import com.welvetro.access.network.APIClient;

import java.util.List;

public class LiveTVActivity extends MasterActivity {

    /**
     * Shared by every instance; each onCreate overwrites it, so it holds the helper of the most
     * recently created activity.
     */
    private static LiveTVHelper liveTVHelper;
    /**
     * The helper this instance built. onDestroy compares it with the static field so that a newer
     * activity's helper is not cleared.
     */
    private LiveTVHelper ownLiveTVHelper;
    private final PausePlayerReceiver receiver = new PausePlayerReceiver();
    private RelativeLayout livetvContainer;
    private LinearLayout topHeader;
    private HorizontalGridView horizontalGridView;
    private ImageView actionLogo;
    private ImageView menuButton;
    private View menuSelector;

    /**
     * Static entry point, used by back handling and the receiver; it does nothing when no helper
     * is set.
     */
    public static void release() {
        if (liveTVHelper != null)
            liveTVHelper.releasePlayer();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        generateScreenOpen("LiveTV", getClass().getSimpleName());
        setContentView(R.layout.activity_livetv);

        // One receiver object is registered for three filters. onReceive acts on the pause action
        // and on screen-off, while screen-on arrives but matches no branch.
        registerBroadcastReceiver(this, receiver, new IntentFilter("ACTION_EPG_PLAYER_PAUSE"));
        registerBroadcastReceiver(this, receiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
        registerBroadcastReceiver(this, receiver, new IntentFilter(Intent.ACTION_SCREEN_ON));
        // Init must run first, because setData, the helper and setStyle all use the views it looks
        // up.
        Init();
        setData();
        // The one new helper is stored in both fields.
        liveTVHelper = ownLiveTVHelper = new LiveTVHelper(findViewById(R.id.livetvContainer), this, new LiveTVHelper.LiveTVHelperListener() {
            @Override
            public void launchEPGGuideScreen() {
                if (isSubscribed()) {
                    moveToSubscriptionActivity();
                } else {
                    openNoSubscriptionScreen();
                }
            }

            @Override
            public void launchFreeAccessScreen() {
                Intent intent = new Intent(LiveTVActivity.this, YFActivity.class);
                startActivity(intent);
                // Finishing here leaves the free-access screen in place of this one, so back does
                // not return here.
                finish();
            }

            @Override
            public void moveFocusUpDirection() {
                // Passes the same "3" key that setData uses for the header menu style.
                setHeaderSelection(horizontalGridView, "3");
            }

            @Override
            public void yondooIconFocusChange(boolean hasFocus) {
            }

            @Override
            public void launchThirdPartyApplication(int position, LiveTVButton liveTVButton) {
                openApplication(liveTVButton);
            }
        });
        // Styling runs after the helper has been built.
        setStyle();
    }

    private void setData() {
        setHeaderMenuStyle(horizontalGridView, "3");
        setHeaderToasterStyle(menuButton, menuSelector);
    }

    private void setStyle() {
        // Theme colours go on first, so the screen stays coloured if the style model is missing or
        // a later parse fails.
        livetvContainer.setBackgroundColor(getResources().getColor(R.color.colorPrimary, getTheme()));
        topHeader.setBackgroundColor(getResources().getColor(R.color.colorActionBackground, getTheme()));

        if (SplashActivity.mStyleModel !=null && SplashActivity.mStyleModel.getGlobals() !=null) {

            StyleBody styleBody = SplashActivity.mStyleModel.getGlobals().getBody();
            StyleHeader styleHeader = SplashActivity.mStyleModel.getGlobals().getHeader();
            if (styleBody != null && styleHeader != null)
                setLTVStyle(styleBody, styleHeader);
        } else {
            // Without a style model the style is fetched; on success setStyle runs again and reads
            // the model afresh.
            setLTVStyleAgain();
        }

    }

    private void setLTVStyleAgain() {
        APIClient.getStyle(activity, new APIClient.StyleCallback() {
            @Override
            public void onSuccess() {
                setHeaderMenuStyle(horizontalGridView, "3");
                setStyle();
            }

            @Override
            public void onRetry(int retryCount) {

            }
        });
    }

    private void setLTVStyle(StyleBody styleBody, StyleHeader styleHeader) {

        // Colours missing from the style model fall back to the given hex defaults.
        // Color.parseColor throws on a malformed string; that is caught and logged, keeping the theme colours.
        try {
            livetvContainer.setBackgroundColor(Color.parseColor(checkValueIsNull(styleBody.getBackgroundColor(), "#002856")));
            topHeader.setBackgroundColor(Color.parseColor(checkValueIsNull(styleHeader.getBackgroundColor(), "#33284282")));
        } catch (IllegalArgumentException ex) {
            Logger.e(ex);
        }

        try {
            String headerHeight = "";

            if (!styleHeader.getHeight().isEmpty()) {
                // Example: "92px auto" splits on the space to "92px", and removing "px" leaves
                // "92" for getViewHeight. A null or non-numeric height throws, and the catch below
                // skips the rest of the sizing.
                headerHeight = styleHeader.getHeight().split(" ")[0];
                headerHeight = headerHeight.replace("px", "");
                topHeader.getLayoutParams().height = getViewHeight(Integer.parseInt(headerHeight));
            } else {
                // An empty height string falls back to 92 before conversion through getViewHeight.
                headerHeight = "92";
                topHeader.getLayoutParams().height = getViewHeight(Integer.parseInt(headerHeight));
            }

            int imageHeight = 0;
            if (!styleHeader.getImageHeight().isEmpty()) {
                // Example: "60px" split on "px" gives "60"; an empty value falls back to 60.
                imageHeight = Integer.parseInt(styleHeader.getImageHeight().split("px")[0]);
                actionLogo.getLayoutParams().height = getViewHeight(imageHeight);
            } else {
                imageHeight = 60;
                actionLogo.getLayoutParams().height = getViewHeight(imageHeight);
            }

        } catch (Exception ex) {
            Logger.e(ex);
        }

        try {
            // Reads navigation from the static model rather than from the parameters; any failure
            // is logged and the logo is left unloaded.
            List<StyleNavigation> styleNavigation = SplashActivity.mStyleModel.getGlobals().getHeader().getNavigation();

            if (styleNavigation != null) {
                loadLogoImage(activity, actionLogo, styleNavigation);
            }

        } catch (Exception ex) {
            Logger.e(ex);
        }

    }

    private void moveToSubscriptionActivity() {
        // Clears the stored channel, focus index and filter state before the subscription screen
        // opens with focus on the player.
        DataUtils.getInstance().setChannelInfo(null);
        DataUtils.getInstance().setFocusedChannel(-1);
        DataUtils.getInstance().setFilterStatus(false);
        // Static flag set before starting the activity so that it is already in place when that
        // screen starts.
        SubscriptionActivity.isRequiredToPause = true;
        Intent intent = new Intent(LiveTVActivity.this, SubscriptionActivity.class).putExtra("FOCUS_ON", "PLAYER");
        startActivity(intent);
        finish();
    }

    private void Init() {
        livetvContainer = findViewById(R.id.livetvContainer);
        topHeader = findViewById(R.id.topHeader);
        horizontalGridView = findViewById(R.id.widget_grid_view);
        actionLogo = findViewById(R.id.actionLogo);
        menuButton = findViewById(R.id.menuButton);
        menuSelector = findViewById(R.id.menuSelector);
    }

    //region handleOnBackPressed
    @Override
    public void handleOnBackPressed() {
        // Back runs the franchise check, releases the player, then finishes.
        MyApplication.checkFranchiseLoadScreen(this);
        release();
        finish();
    }
    //endregion

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        // Destroys the helper this instance owns. The static field is nulled only if it still
        // points to that helper, since a newer activity may have replaced it.
        if (ownLiveTVHelper != null) {
            ownLiveTVHelper.destroy();
            if (liveTVHelper == ownLiveTVHelper)
                liveTVHelper = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses whichever helper the static field holds, which may not be this instance's own.
        if (liveTVHelper != null)
            liveTVHelper.pause();
    }

    /**
     * Unlike onPause, this releases the player instead of pausing it.
     */
    public void pause() {
        if (liveTVHelper != null)
            liveTVHelper.releasePlayer();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Applies a fade animation each time the screen resumes.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        if (liveTVHelper != null)
            liveTVHelper.resume();
    }

    //region openApplication
    private void openApplication(LiveTVButton liveTVButton) {
        Logger.e("openApplication -> " + liveTVButton);

        // Marks the app as paused before control passes to another app.
        MyApplication.mAppPause = true;

        // Amazon devices use the Amazon package and deep link, other devices the Google ones. An
        // app that is not installed opens its store page instead.
        if (checkAmazonDevice(this)) {
            if (appInstalledOrNot(liveTVButton.getAmazonPackage())) {
                startAppForAmazon(liveTVButton.getAmazonPackage(), liveTVButton.getDeepLinkAmazon(), null);
            } else {
                moveToAmazonStore(liveTVButton.getAmazonPackage());
            }
        } else {
            if (appInstalledOrNot(liveTVButton.getGooglePackage())) {
                startAppForPlayStore(liveTVButton.getGooglePackage(), liveTVButton.getDeepLink(), null);
            } else {
                moveToPlayStore(liveTVButton.getGooglePackage());
            }

        }

    }
    //endregion openApplication

    public class PausePlayerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Intents without an action are ignored.
            if (intent != null && intent.getAction() != null) {
                if (intent.getAction().equals("ACTION_EPG_PLAYER_PAUSE")) {
                    release();
                } else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                    Logger.d("Received =>" + intent.getAction());
                    // Any open watch-feature dialog is closed before the player is released when
                    // the screen turns off.
                    if (liveTVHelper != null && liveTVHelper.getWatchFeatureHelper() != null)
                        liveTVHelper.getWatchFeatureHelper().closeDialog();
                    release();
                }
            }
        }
    }
}
