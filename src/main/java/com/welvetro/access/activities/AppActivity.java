/*
 * Hosts the apps browse screen. An AppFragment fills app_container, and this activity owns the
 * header bar and a details panel with a poster, texts and three action buttons. Init must run
 * first because setStyle, setData and setFont all use the views it looks up. When the fragment
 * reports a selection, onItemSelected stores the item in appResult, and the Watch Now and More
 * Info buttons act on that stored item. Styling comes from SplashActivity.mStyleModel and is
 * fetched again when it is missing, while D-pad events are split between the header grid, the
 * fragment and the buttons.
 */
package com.welvetro.access.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.leanback.widget.HorizontalGridView;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.Row;

import com.bumptech.glide.GenericTransitionOptions;
import com.welvetro.access.ImageLoader;
import com.welvetro.access.R;
import com.welvetro.access.comman.ExceptionHandler;
import com.welvetro.access.comman.Logger;
import com.welvetro.access.comman.MyApplication;
import com.welvetro.access.comman.OneShotClickListener;
import com.welvetro.access.fragment.AppFragment;
import com.welvetro.access.model.apps.ApplicationAppModel;
import com.welvetro.access.model.style.StyleBody;
import com.welvetro.access.model.style.StyleHeader;
import com.welvetro.access.model.style.navigation.StyleNavigation;
import com.welvetro.access.network.APIClient;
import com.welvetro.access.presenter.CustomRowHeaderPresenter;
import com.welvetro.access.videocard.VideoCardView;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AppActivity extends MasterActivity implements AppFragment.OnBrowseRowListener, CustomRowHeaderPresenter.OnHeaderRowListener {

    /**
     * Position last reported to onItemSelected. It is static, so it outlives this instance.
     */
    public static long mSelectedIndex = 0;
    /**
     * Assigned only when the activity starts without saved state. After recreation the fragment
     * manager restores its own fragment, and this static field is not reassigned here.
     */
    public static AppFragment mAppFragment;
    private RelativeLayout appContainer;
    private LinearLayout topHeader;
    private ImageView actionLogo;
    private ImageView menuButton;
    private View menuSelector;
    private HorizontalGridView mHorizontalGridView;
    private RelativeLayout mTop;
    private Button btnAppWatchNow,btnMoreInfo,btnMyFavorites;
    /**
     * Static handle to the poster card. Init reassigns it on each creation, and onItemSelected
     * loads posters into its main image.
     */
    public static VideoCardView videoCardView;
    public LinearLayout content_button;
    private ImageView content_image_shadow;
    private TextView content_type;
    private TextView content_name;
    private TextView content_info;
    private ImageView content_logo;
    public LinearLayout content_details, content_details_info;
    public Bundle bundle;
    /**
     * Whether the header grid had focus during the previous dispatchKeyEvent call. This lets the
     * event after focus leaves the grid still take the default path.
     */
    boolean oldFocus = false;
    /**
     * Item last selected in the fragment. It stays null until onItemSelected receives an
     * ApplicationAppModel, and the Watch Now and More Info handlers check it.
     */
    private ApplicationAppModel appResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app);
        // Clears keep-screen-on for this screen, so the display is allowed to sleep while
        // browsing.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        generateScreenOpen("Apps", this.getClass().getSimpleName());

        // Adding the fragment only on a fresh start avoids stacking a second AppFragment over the
        // one the fragment manager restores.
        if (savedInstanceState == null) {
            mAppFragment = new AppFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.app_container, mAppFragment).commit();
        }
        // Order matters: Init looks up every view that the following three calls touch.
        Init();
        setStyle();
        setData();
        setFont();
    }

    private void setData() {
        setNewButtonStyle(btnAppWatchNow);
        setNewButtonStyle(btnMoreInfo);
        setNewButtonStyle(btnMyFavorites);
        // Watch Now takes initial focus, so D-pad navigation starts on the first action.
        btnAppWatchNow.setFocusable(true);
        btnAppWatchNow.setFocusableInTouchMode(true);
        btnAppWatchNow.requestFocus();

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        int imageHeight = getResources().getDimensionPixelSize(R.dimen.yondoo_big_poster_width);
        int imageWidth = getResources().getDimensionPixelSize(R.dimen.yondoo_big_poster_height);
        // Integer division runs before the multiply. For example, a 1920-pixel-wide display gives
        // 1920 / 100 = 19, then 19 * 45 = 855 pixels for the info column.
        int detailsWidth = Math.round(width / 100 * 45);
        // The card, its shadow and the details block receive the same poster dimensions.
        videoCardView.setMainContainerDimensions(imageWidth, imageHeight);
        content_image_shadow.getLayoutParams().height = imageHeight;
        content_image_shadow.getLayoutParams().width = imageWidth;
        content_details.getLayoutParams().height = imageHeight;
        content_details_info.getLayoutParams().width = detailsWidth;

        btnAppWatchNow.setOnClickListener(new OneShotClickListener() {
            @Override
            public void onClicked(View view) {
                // With no selected app there is nothing to launch, so only a message is shown.
                // Otherwise mAppPause is set before deepLinkingWinAppModel is called.
                if (appResult != null) {
                    generateClickEvent("WatchNow", "App", appResult.getAppName());
                    MyApplication.mAppPause = true;
                    deepLinkingWinAppModel(appResult,null,false);
                } else {
                    generateClickEvent("WatchNow", "App");
                    showMessageToUser(getString(R.string.application_not_found));
                }
            }
        });

        btnMyFavorites.setOnClickListener(new OneShotClickListener() {
            @Override
            public void onClicked(View view) {
                generateClickEvent("My Favorite", "App");
                // Shows an informational dialog only. getButton returns the OK button only after
                // show(), so focus is requested afterwards, letting a remote dismiss the dialog at
                // once.
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(AppActivity.this, R.style.SmallDialogTheme);
                alertDialog.setMessage(R.string.app_landing_my_favorite_click_msg);
                alertDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
                AlertDialog dialog = alertDialog.show();
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).requestFocus();
            }
        });

        btnMoreInfo.setOnClickListener(new OneShotClickListener() {
            @Override
            public void onClicked(View view) {
                generateClickEvent("MoreInfo", "App");
                // Index "0" tells AppDetailActivity to read this app from the intent. Any other
                // index would leave it with its default empty model.
                if (appResult != null) {
                    startActivity(AppDetailActivity.createIntent(getApplicationContext(), appResult, "0"));
                }
            }
        });

        // Custom D-pad routing on More Info. Right goes to My Favorites when it is shown and
        // otherwise wraps to Watch Now, while Left returns to Watch Now. Returning true consumes
        // the key, so the default focus search does not move focus again.
        btnMoreInfo.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                        if (btnMyFavorites.isShown()) {
                            btnMyFavorites.requestFocus();
                        } else {
                            btnAppWatchNow.requestFocus();
                        }
                        return true;
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                        btnAppWatchNow.requestFocus();
                        return true;
                    }
                }
                return false;
            }
        });
    }

    private void setFont() {
        content_type.setTypeface(getInfoFontBold());
        content_name.setTypeface(getInfoFontBold());
        content_info.setTypeface(getInfoFontBold());
        btnAppWatchNow.setTypeface(getInfoFontBold());
        btnMoreInfo.setTypeface(getInfoFontBold());
        btnMyFavorites.setTypeface(getInfoFontBold());
    }

    private void setStyle() {
        // A new single-thread executor is created on each call, including every re-entry from
        // setStyleAgain. The style-model reads below therefore run off the main thread.
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        // The view colours are posted to the main thread here. The style values themselves are
        // applied through runOnUiThread.
        executorService.execute(() -> {
            runOnUiThread(() -> {
                appContainer.setBackgroundColor(getResources().getColor(R.color.colorPrimary, getTheme()));
                topHeader.setBackgroundColor(getResources().getColor(R.color.colorActionBackground, getTheme()));
            });

            // A missing style model or missing globals triggers setStyleAgain. When body or header
            // is null, nothing more is applied and the default colours set above remain.
            if(SplashActivity.mStyleModel != null){
                if(SplashActivity.mStyleModel.getGlobals() != null){
                    StyleBody body = SplashActivity.mStyleModel.getGlobals().getBody();
                    StyleHeader header = SplashActivity.mStyleModel.getGlobals().getHeader();
                    if(body != null && header != null){
                        runOnUiThread(() -> setAppStyle(body, header));
                    }
                }else{
                    setStyleAgain();
                }
            }else{
                setStyleAgain();
            }
        });
    }

    private void setStyleAgain(){
        // Refetches the style. On success the header menu style and this activity's style are
        // applied again; retries are ignored here.
        APIClient.getStyle(activity, new APIClient.StyleCallback() {
            @Override
            public void onSuccess() {
                setHeaderMenuStyle(mHorizontalGridView,"4");
                setStyle();
            }

            @Override
            public void onRetry(int retryCount) {

            }
        });
    }

    private void setAppStyle(StyleBody body, StyleHeader header){
        try{
            // Each colour is parsed from the value returned by checkValueIsNull, which is given a
            // fixed fallback colour string.
            appContainer.setBackgroundColor(Color.parseColor(checkValueIsNull(body.getBackgroundColor(), "#002856")));
            topHeader.setBackgroundColor(Color.parseColor(checkValueIsNull(header.getBackgroundColor(), "#33284282")));
            // Header height is the first space-separated token with "px" removed, then scaled by
            // getViewHeight. For example, "92px solid" gives "92px", then 92; an empty value uses
            // 92. A value that fails to parse throws into the outer catch, which skips every
            // styling step after it.
            if(header.getHeight().length() > 0){
                String strHeight = header.getHeight().split(" ")[0];
                strHeight = strHeight.replace("px", "");
                int height = Integer.parseInt(strHeight);
                topHeader.getLayoutParams().height = getViewHeight(height);
            }else{
                int height = 92;
                topHeader.getLayoutParams().height = getViewHeight(height);
            }
            GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                    new int[]{Color.parseColor(checkValueIsNull(body.getBackgroundColor(),"#002856")),
                            getResources().getColor(R.color.colorTransparent,getTheme()),
                            getResources().getColor(R.color.colorTransparent,getTheme())});
            gd.setGradientCenter(0.1f,0.0f);

            // Left-to-right fade from the body colour to transparent, set as the background of
            // content_image_shadow.
            GradientDrawable fromShadow = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                    new int[]{Color.parseColor(checkValueIsNull(body.getBackgroundColor(),"#002856")),
                            getResources().getColor(R.color.colorTransparent,getTheme()),
                            getResources().getColor(R.color.colorTransparent,getTheme())});
            fromShadow.setGradientCenter(0.15f,1.0f);
            content_image_shadow.setBackground(fromShadow);

            // Logo height is the text before the first "px", so "60px" gives 60; an empty value
            // uses 60.
            if(header.getImageHeight().length() > 0){
                String strHeight = header.getImageHeight().split("px")[0];
                int height = Integer.parseInt(strHeight);
                actionLogo.getLayoutParams().height = getViewHeight(height);
            }else{
                int height = 60;
                actionLogo.getLayoutParams().height = getViewHeight(height);
            }

            // A separate try, so a failure while loading the logo still lets the fonts below be
            // applied.
            try{
                List<StyleNavigation> lst = SplashActivity.mStyleModel.getGlobals().getHeader().getNavigation();
                if(lst != null){
                    loadLogoImage(this,actionLogo,lst);
                }
            }catch (Exception ex){
                Logger.e(ex);
                ExceptionHandler.recordException(ex);
            }

            getCustomFont(content_type, body.getFontFamily());
            getCustomFont(content_name, body.getFontFamily());
            getCustomFont(content_info, body.getFontFamily());
        }catch (Exception ex){
            Logger.e(ex);
            ExceptionHandler.recordException(ex);
        }
    }

    private void Init() {
        appContainer = findViewById(R.id.appContainer);
        topHeader = findViewById(R.id.topHeader);
        actionLogo = findViewById(R.id.actionLogo);
        menuButton = findViewById(R.id.menuButton);
        menuSelector = findViewById(R.id.menuSelector);
        mHorizontalGridView = findViewById(R.id.widget_grid_view);
        mTop = findViewById(R.id.top);

        // app fragment button
        btnAppWatchNow = findViewById(R.id.btnAppWatchNow);
        btnMoreInfo = findViewById(R.id.btnMoreInfo);
        btnMyFavorites = findViewById(R.id.btnMyFavorites);
        // end of app fragment button

        // app detail
        videoCardView = findViewById(R.id.videoCardView);
        content_button = findViewById(R.id.content_button);
        content_image_shadow = findViewById(R.id.content_image_shadow);
        content_type = findViewById(R.id.content_type);
        content_name = findViewById(R.id.content_name);
        content_info = findViewById(R.id.content_info);
        content_logo = findViewById(R.id.content_logo);
        content_details = findViewById(R.id.content_details);
        content_details_info = findViewById(R.id.content_details_info);

        // Styles the header menu with key "4" and wires the menu button and selector.
        // setStyleAgain repeats the first call after a style refetch.
        setHeaderMenuStyle(mHorizontalGridView,"4");
        setHeaderToasterStyle(menuButton, menuSelector);
    }

    @Override
    public void onItemSelected(Object item, long pos) {
        // Visibility is switched on for any item type, but texts and images change only for an
        // ApplicationAppModel.
        mSelectedIndex = pos;
        content_image_shadow.setVisibility(View.VISIBLE);
        videoCardView.setVisibility(View.VISIBLE);
        mTop.setVisibility(View.VISIBLE);

        if(item instanceof ApplicationAppModel){
            appResult = (ApplicationAppModel) item;
            content_type.setText(R.string.apps);
            // Position 0 shows the action buttons and limits the description to 3 lines; other
            // positions hide the buttons and allow 5. On the hospitality skin, position 0 shows
            // the category name instead of the favourites label.
            if(pos == 0){
                if(MyApplication.isSkinTypeHospitality(activity)){
                    content_name.setText(appResult.getAppCategoryName());
                }else{
                    content_name.setText(R.string.my_favorites_apps);
                }
                content_button.setVisibility(View.VISIBLE);
                content_info.setMaxLines(3);
            }else{
                content_name.setText(appResult.getAppCategoryName());
                content_button.setVisibility(View.GONE);
                content_info.setMaxLines(5);
            }

            // An empty description clears the text, so the previous item's description does not
            // remain. Any other description goes through stringDecode.
            if(appResult.getAppDescription().equalsIgnoreCase("")){
                content_info.setText("");
            }else{
                stringDecode(content_info, appResult.getAppDescription());
            }

            ImageLoader.loadImagecenterCrop(this, appResult.getAppPoster(), GenericTransitionOptions.with(R.anim.fade_in), null, videoCardView.getMainImageView());
            // With an empty logo, content_logo is not updated and keeps its current image.
            if(!appResult.getAppLogo().equalsIgnoreCase("")){
                ImageLoader.loadImage(this, appResult.getAppLogo(), GenericTransitionOptions.with(R.anim.fade_in), null, content_logo);
            }
        }


    }

    @Override
    protected void onResume() {
        super.onResume();
        // Applies the fade animation pair whenever the screen resumes, including on return from
        // another screen.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onItemClick(String HeaderTitle, long HeaderId, int PosterPosition, Row row) {
    }

    @Override
    public void handleOnBackPressed() {
        // Back first returns the current row to its first item. The activity closes only when the
        // row is already there, or when reading the row state throws.
        boolean isBackHandled = false;
        try {
            int rowIndex = mAppFragment.getRowsSupportFragment().getSelectedPosition();
            ListRowPresenter.ViewHolder rowViewHolder =
                    (ListRowPresenter.ViewHolder) mAppFragment.getRowsSupportFragment().getRowViewHolder(rowIndex);
            int selectedIndex = rowViewHolder.getSelectedPosition();
            if(selectedIndex == 0){
                isBackHandled = false;
            }else{
                isBackHandled = true;
                // Selection moves to position 0 with smooth scrolling, and setFirstPosterView runs
                // 200 ms later.
                mAppFragment.getRowsSupportFragment().setSelectedPosition(rowIndex, true, new ListRowPresenter.SelectItemViewHolderTask(0));
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mAppFragment.setFirstPosterView();
                    }
                }, 200);
            }
        } catch (Exception e) {
            // Any exception, for example a null row view holder, lands here and makes back fall
            // through to closing the screen.
            Logger.e(e);
            isBackHandled = false;
        }

        if (!isBackHandled) {
            MyApplication.checkFranchiseLoadScreen(this);
            finish();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean isFocused = mHorizontalGridView.hasFocus();
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.app_container);

        // Operator precedence makes this (focused && key down) || oldFocus. While the header grid
        // holds focus, or held it on the previous event, keys take the default path. Example:
        // focus leaves the grid during a key down, and the matching key up still sees oldFocus
        // true, so it also goes to default dispatch.
        if(isFocused && event.getAction() == KeyEvent.ACTION_DOWN || oldFocus){
            oldFocus = isFocused;
            return super.dispatchKeyEvent(event);
        }
        oldFocus = isFocused;

        // Outside the grid, DPAD_DOWN with either action is handed to AppFragment. DPAD_UP on key
        // down from one of the three buttons moves focus to the header grid and is consumed.
        if (fragment instanceof AppFragment && event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
            return ((AppFragment) fragment).dispatchKeyEvent(event);
        } else if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {
            View view = getCurrentFocus();
            if (view != null) {
                int id = view.getId();
                if (id == R.id.btnAppWatchNow || id == R.id.btnMoreInfo || id == R.id.btnMyFavorites) {
                    focusOnApp();
                    return true;
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    private void focusOnApp() {
        // Selects the header entry keyed "4", the same key Init passes to setHeaderMenuStyle.
        setHeaderSelection(mHorizontalGridView, "4");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes 1 and 2 restore focus to the fragment's focused view. Posting to the grid
        // defers the request to a later main-thread pass, and a failure there is only logged.
        if(requestCode == 1 || requestCode == 2){
            try{
                Fragment f = getSupportFragmentManager().findFragmentById(R.id.app_container);
                if(f instanceof AppFragment){
                    ((AppFragment) f).getVerticalGridView().post(() -> {
                        try{
                            ((AppFragment) f).getViewFocused().requestFocus();
                        } catch (Exception ex) {
                            Logger.e(ex);
                        }
                    });
                }
            }catch (Exception ex){
                Logger.e(ex);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
