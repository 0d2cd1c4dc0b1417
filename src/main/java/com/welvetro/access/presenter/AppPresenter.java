/*
 * Shows app entries as focusable poster cards in a Leanback row and lets the user open, reorder
 * and favorite apps from them. Binding attaches focus, long-press, click and key listeners to each
 * poster. Focus enlarges and colors the poster, and a long press opens a dimmed popup menu. When
 * AppActivity.mSelectedIndex is 0, a selected poster can be moved within the first row of
 * AppFragment.mRowsAdapter with the D-pad, and the next click sends the new order. requestAPI
 * sends the favorite change on a background executor, rebuilds the favorites row from the reply
 * and posts UI updates to the main thread, where refreshUI rebinds every row.
 */
package com.welvetro.access.presenter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.BaseCardView;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.Presenter;

import com.bumptech.glide.GenericTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.welvetro.access.ImageLoader;
import com.welvetro.access.R;
import com.welvetro.access.activities.AppActivity;
import com.welvetro.access.activities.AppDetailActivity;
import com.welvetro.access.activities.MasterActivity;
import com.welvetro.access.activities.SplashActivity;
import com.welvetro.access.comman.ExceptionHandler;
import com.welvetro.access.comman.Logger;
import com.welvetro.access.comman.MyApplication;
import com.welvetro.access.comman.OneShotClickListener;
import com.welvetro.access.fragment.AppFragment;
import com.welvetro.access.model.apps.ApplicationAppModel;
import com.welvetro.access.model.apps.ApplicationDefaultModel;
import com.welvetro.access.model.apps.ApplicationFavoriteModel;
import com.welvetro.access.model.apps.ApplicationModel;
import com.welvetro.access.model.style.StyleApps;
import com.welvetro.access.model.style.StyleBody;
import com.welvetro.access.network.APIClient;
import com.welvetro.access.network.APIInterface;
import com.welvetro.access.preference.AppPreferences;

import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import retrofit2.Call;

public class AppPresenter extends Presenter {
    /**
     * Each instance keeps the context passed to its own constructor.
     */
    private MasterActivity mContext;
    /**
     * Row position passed on to each AppPresenter that requestAPI creates for a rebuilt favorites
     * row.
     */
    private final int mSelectedRowPosition;
    /**
     * Wobble animation loaded once per presenter and shared by all of its cards; it starts on a
     * poster when "Move" is picked from the popup, which shows that the poster is in move mode.
     */
    private final Animation animation;
    /**
     * App ids of the favorites in the latest successful reply; each reply that has favorites
     * replaces the whole list.
     */
    private List<String> mFavoriteExist;
    /**
     * Optional focus callback; while it is null, focus changes are not reported.
     */
    AppListener appListener = null;

    /**
     * Loads the wobble animation straight away, so the activity passed in must already be usable
     * as a Context.
     */
    public AppPresenter(MasterActivity context, int selectedPosition) {
        mContext = context;
        mSelectedRowPosition = selectedPosition;
        animation = AnimationUtils.loadAnimation(mContext, R.anim.wobble);
    }

    // Notified when an app item gains focus
    public interface AppListener {
        /**
         * Receives the poster view that has just gained focus, before that poster is enlarged.
         */
        void itemFocusChanged(View view);
    }
    /**
     * Replaces any earlier listener; passing null stops the notifications.
     */
    public void setAppListener(AppListener listener) {
        appListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        // The inflated item_app layout must contain the appPoster view, because ViewHolder looks
        // it up by that id.
        BaseCardView mCardView = new BaseCardView(mContext, null, R.style.SideInfoCardStyle);
        mCardView.addView(LayoutInflater.from(mContext).inflate(R.layout.item_app, null));
        return new ViewHolder(mCardView);
    }

    @Override
    public void onBindViewHolder(final Presenter.ViewHolder holder, Object item) {
        // The cast holds because onCreateViewHolder always returns this inner ViewHolder; the item
        // must be an ApplicationAppModel.
        final ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.setMovie((ApplicationAppModel) item);
        final ApplicationAppModel appResult = viewHolder.getMovie();
        // Base poster size is read once per bind and captured by the focus listener, so gaining
        // and losing focus both scale from the same values.
        final int width = mContext.getResources().getDimensionPixelSize(R.dimen.app_item_poster_width);
        final int height = mContext.getResources().getDimensionPixelSize(R.dimen.app_item_poster_height);
        viewHolder.appPoster.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
        // Dark gray is the unfocused look; losing focus restores this size and color.
        viewHolder.appPoster.setBackgroundColor(mContext.getResources().getColor(R.color.colorDarkGray, mContext.getTheme()));
        // Set focus listener
        viewHolder.appPoster.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if(appListener!=null)appListener.itemFocusChanged(v);

                    // Grows the poster by 10% on each side, and the int cast truncates: a 200x112
                    // poster becomes 220x123, since 112 * 1.1 = 123.2.
                    viewHolder.appPoster.setLayoutParams(new RelativeLayout.LayoutParams((int) (width * 1.1), (int) (height * 1.1)));
                    // A selected poster is in move mode, so it keeps a transparent background
                    // instead of the focus color, which matches what "Move" sets.
                    if (viewHolder.appPoster.isSelected()) {
                        viewHolder.appPoster.setBackgroundColor(mContext.getResources().getColor(R.color.colorTransparent, mContext.getTheme()));
                    } else {
                        // Focus color comes from the style body, with "#ec7a08" when its focus
                        // color is null and the accent color when there is no body; if globals are
                        // missing, no color is set here but the animation still runs.
                        if (SplashActivity.mStyleModel != null) {
                            if (SplashActivity.mStyleModel.getGlobals() != null) {
                                StyleBody body = SplashActivity.mStyleModel.getGlobals().getBody();
                                if (body != null) {
                                    viewHolder.appPoster.setBackgroundColor(Color.parseColor(MasterActivity.checkValueIsNull(body.getFocusColor(), "#ec7a08")));
                                } else {
                                    viewHolder.appPoster.setBackgroundColor(mContext.getResources().getColor(R.color.colorAccent, mContext.getTheme()));
                                }
                            }

                            Animation myAnim = AnimationUtils.loadAnimation(mContext, R.anim.list_item);
                            viewHolder.appPoster.startAnimation(myAnim);
                            // Fill-after keeps the poster at the animation's final frame instead
                            // of snapping back when the animation ends.
                            myAnim.setFillAfter(true);
                        } else {
                            viewHolder.appPoster.setBackgroundColor(mContext.getResources().getColor(R.color.colorAccent, mContext.getTheme()));
                        }
                    }
                } else {
                    // Losing focus always returns to the base size and dark gray, including for a
                    // poster that is still selected.
                    viewHolder.appPoster.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
                    viewHolder.appPoster.setBackgroundColor(mContext.getResources().getColor(R.color.colorDarkGray, mContext.getTheme()));
                }
            }
        });

        // A long press offers a different menu per view: with AppActivity.mSelectedIndex 0 the
        // menu has Open, Move and Remove; with any other value it has Open and a favorite toggle.
        viewHolder.appPoster.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View baseView) {
                if (AppActivity.mSelectedIndex == 0) {
                    View popupView = mContext.getLayoutInflater().inflate(R.layout.pop_layout, null);
                    // Popup is half the screen width, for example 960 px on a 1920 px wide
                    // display, and as tall as its content.
                    final PopupWindow popupWindow = new PopupWindow(popupView, (int) (mContext.getResources().getDisplayMetrics().widthPixels * 0.5), ViewGroup.LayoutParams.WRAP_CONTENT);

                    final TextView appOpen = popupView.findViewById(R.id.txt1);
                    final TextView appMove = popupView.findViewById(R.id.txt2);
                    final TextView appRemove = popupView.findViewById(R.id.txt3);
                    // In this branch the third entry always reads as a removal and shows the
                    // filled favorite icon.
                    appRemove.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_favorite, 0, 0, 0);

                    appOpen.setOnClickListener(new OneShotClickListener() {
                        @Override
                        public void onClicked(View v) {
                            mContext.generateClickEvent("Open App", "App", appResult.getAppName());
                            // Opens the app first and only then dismisses the popup.
                            openApplication(appResult);
                            popupWindow.dismiss();

                        }
                    });
                    appMove.setOnClickListener(new OneShotClickListener() {
                        @Override
                        public void onClicked(View v) {
                            mContext.generateClickEvent("Move App", "App");
                            // The selected state is the move-mode flag that the key listener and
                            // click listener read, so toggling it turns D-pad reordering on or off
                            // for this poster.
                            viewHolder.appPoster.setSelected(!viewHolder.appPoster.isSelected());
                            popupWindow.dismiss();
                            viewHolder.appPoster.startAnimation(animation);
                            viewHolder.appPoster.setBackgroundColor(mContext.getResources().getColor(R.color.colorTransparent, mContext.getTheme()));
                        }
                    });
                    appRemove.setOnClickListener(new OneShotClickListener() {
                        @Override
                        public void onClicked(View v) {
                            mContext.generateClickEvent("Remove Favorite", "App", appResult.getAppName());
                            // Removal needs only the app id, so the reorder argument is empty.
                            requestAPI(appResult, "fav_remove", "");
                            popupWindow.dismiss();
                        }
                    });
                    // With the hospitality skin only Open stays visible.
                    if (MyApplication.isSkinTypeHospitality(mContext)) {
                        appMove.setVisibility(View.GONE);
                        appRemove.setVisibility(View.GONE);
                    }
                    // A focusable popup takes key input, so the D-pad moves between its entries
                    // instead of the row behind it.
                    popupWindow.setFocusable(true);
                    popupWindow.setBackgroundDrawable(new ColorDrawable());
                    final int[] location = new int[2];
                    baseView.getLocationOnScreen(location);
                    // Places the popup just under the pressed poster, with its left edge at the
                    // poster's left edge: y is the poster's top on screen plus its height.
                    popupWindow.showAtLocation(baseView, Gravity.NO_GRAVITY, location[0], location[1] + baseView.getHeight());

                    // The content's root view carries the popup's window parameters; setting
                    // FLAG_DIM_BEHIND with a dim amount of 0.7 darkens everything behind the
                    // popup.
                    View container = popupWindow.getContentView().getRootView();
                    if (container != null) {
                        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
                        WindowManager.LayoutParams p = (WindowManager.LayoutParams) container.getLayoutParams();
                        p.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
                        p.dimAmount = 0.7f;
                        if (wm != null) {
                            wm.updateViewLayout(container, p);
                        }
                    }
                } else {

                    // first retrieve the row by its index
                    final ListRow listRow = (ListRow) AppFragment.mRowsAdapter.get(0);

                    // get a reference to its adapter
                    final ArrayObjectAdapter listRowAdapter = (ArrayObjectAdapter) listRow.getAdapter();
                    // Snapshot of the ids in the first row, taken when the long press happens; it
                    // decides whether the third entry adds or removes, and its click handler
                    // reuses the same snapshot.
                    final List<String> newListIds = new ArrayList<>();
                    for (int i = 0; i < listRowAdapter.size(); i++) {
                        ApplicationAppModel data = (ApplicationAppModel) listRowAdapter.get(i);
                        newListIds.add(data.getAppId());
                    }
                    View popupView = mContext.getLayoutInflater().inflate(R.layout.pop_layout, null);
                    final PopupWindow popupWindow = new PopupWindow(popupView, (int) (mContext.getResources().getDisplayMetrics().widthPixels * 0.5), ViewGroup.LayoutParams.WRAP_CONTENT);

                    final TextView appOpen = popupView.findViewById(R.id.txt1);
                    final TextView appMove = popupView.findViewById(R.id.txt2);
                    final TextView appRemove = popupView.findViewById(R.id.txt3);
                    // Move is hidden here because reordering is only handled in the view where
                    // AppActivity.mSelectedIndex is 0.
                    appMove.setVisibility(View.GONE);

                    appOpen.setOnClickListener(new OneShotClickListener() {
                        @Override
                        public void onClicked(View v) {
                            mContext.generateClickEvent("Open App", "App", appResult.getAppName());
                            openApplication(appResult);
                            popupWindow.dismiss();

                        }
                    });

                    // Label and icon reflect whether this app is already in the first row.
                    if (newListIds.contains(appResult.getAppId())) {
                        appRemove.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_favorite, 0, 0, 0);
                        appRemove.setText(R.string.remove_from_favorites);
                    } else {
                        appRemove.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_favorite_off, 0, 0, 0);
                        appRemove.setText(R.string.add_to_favorites);
                    }
                    // The hospitality skin hides the favorite toggle, which leaves only Open.
                    if (MyApplication.isSkinTypeHospitality(mContext)) {
                        appRemove.setVisibility(View.GONE);
                    }
                    appRemove.setOnClickListener(new OneShotClickListener() {
                        @Override
                        public void onClicked(View v) {
                            // Uses the snapshot taken at long-press time, and the icon is flipped
                            // right away, before the server replies.
                            if (newListIds.contains(appResult.getAppId())) {
                                mContext.generateClickEvent("Remove Favorite", "App", appResult.getAppName());
                                appRemove.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_favorite_off, 0, 0, 0);
                                requestAPI(appResult, "fav_remove", "");
                            } else {
                                mContext.generateClickEvent("Add Favorite", "App", appResult.getAppName());
                                appRemove.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_favorite, 0, 0, 0);
                                requestAPI(appResult, "fav_add", "");
                            }
                            popupWindow.dismiss();
                        }
                    });

                    popupWindow.setFocusable(true);
                    popupWindow.setBackgroundDrawable(new ColorDrawable());
                    final int[] location = new int[2];
                    baseView.getLocationOnScreen(location);
                    popupWindow.showAtLocation(baseView, Gravity.NO_GRAVITY, location[0], location[1] + baseView.getHeight());

                    View container = popupWindow.getContentView().getRootView();
                    if (container != null) {
                        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
                        WindowManager.LayoutParams p = (WindowManager.LayoutParams) container.getLayoutParams();
                        p.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
                        p.dimAmount = 0.7f;
                        if (wm != null) {
                            wm.updateViewLayout(container, p);
                        }
                    }
                }
                // Returning true consumes the long press.
                return true;
            }
        });

        viewHolder.appPoster.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When AppActivity.mSelectedIndex is 0, a click on a poster in move mode ends move
                // mode and sends the order; any other click opens the app.
                if (AppActivity.mSelectedIndex == 0) {
                    if (viewHolder.appPoster.isSelected()) {
                        viewHolder.appPoster.setSelected(false);
                        // Stops the wobble and brings back the focus color, using the same color
                        // rules as the focus listener.
                        viewHolder.appPoster.clearAnimation();
                        // Restore focus color
                        if (SplashActivity.mStyleModel != null) {
                            if (SplashActivity.mStyleModel.getGlobals() != null) {
                                StyleBody body = SplashActivity.mStyleModel.getGlobals().getBody();
                                if (body != null) {
                                    viewHolder.appPoster.setBackgroundColor(Color.parseColor(MasterActivity.checkValueIsNull(body.getFocusColor(), "#ec7a08")));
                                } else {
                                    viewHolder.appPoster.setBackgroundColor(mContext.getResources().getColor(R.color.colorAccent, mContext.getTheme()));
                                }
                            }
                        } else {
                            viewHolder.appPoster.setBackgroundColor(mContext.getResources().getColor(R.color.colorAccent, mContext.getTheme()));
                        }
                        // first retrieve the row by its index
                        final ListRow listRow = (ListRow) AppFragment.mRowsAdapter.get(0);

                        // get a reference to its adapter
                        final ArrayObjectAdapter listRowAdapter = (ArrayObjectAdapter) listRow.getAdapter();
                        // The order is read from the adapter, which already holds any moves made
                        // with the D-pad while this poster was selected.
                        final List<String> newListIds = new ArrayList<>();
                        for (int i = 0; i < listRowAdapter.size(); i++) {
                            ApplicationAppModel data = (ApplicationAppModel) listRowAdapter.get(i);
                            newListIds.add(data.getAppId());
                        }
                        // Turns the list into a plain comma list by removing ", " spacing and
                        // every '[', ']' and '.' character: ids [12, 7, 30] become "12,7,30".
                        String newOrderList = newListIds.toString().replace(", ", ",").replaceAll("[\\[.\\]]", "");

                        // The reorder branch of requestAPI sends only this order string, not the
                        // clicked app's id.
                        requestAPI(appResult, "fav_reorder", newOrderList);

                    } else {
                        openApplication(appResult);
                    }
                } else {
                    openApplication(appResult);
                }
            }
        });
        viewHolder.appPoster.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only key-down events are handled, so a single press moves the poster once rather
                // than on both down and up.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {

                    if (keyCode == KeyEvent.KEYCODE_MENU) {
                        // Menu key opens the detail screen for this app, with "0" as its third
                        // argument.
                        mContext.startActivity(AppDetailActivity.createIntent(mContext, appResult, "0"));
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                        if (viewHolder.appPoster.isSelected()) {
                            final ListRow listRow = (ListRow) AppFragment.mRowsAdapter.get(0);   // first retrieve the row by its index
                            final ArrayObjectAdapter listRowAdapter = (ArrayObjectAdapter) listRow.getAdapter();  // get a reference to its adapter
                            // Looks up the bound item's current position, since earlier moves may
                            // have changed it.
                            int selectedIndex = listRowAdapter.indexOf(item);
                            // A poster at index 0 cannot move further left.
                            if (selectedIndex != 0) {
                                listRowAdapter.move(selectedIndex, selectedIndex - 1);
                            }
                        }
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                        if (viewHolder.appPoster.isSelected()) {
                            final ListRow listRow = (ListRow) AppFragment.mRowsAdapter.get(0);   // first retrieve the row by its index
                            final ArrayObjectAdapter listRowAdapter = (ArrayObjectAdapter) listRow.getAdapter();  // get a reference to its adapter
                            int selectedIndex = listRowAdapter.indexOf(item);
                            // Guards the right edge: with 5 items, a poster at index 4 stays put
                            // because 4 + 1 is not less than 5.
                            if (selectedIndex + 1 < listRowAdapter.size()) {
                                listRowAdapter.move(selectedIndex, selectedIndex + 1);
                            }
                        }
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                        // Up or down ends move mode without sending a reorder request; the local
                        // order in the adapter stays as moved.
                        if (viewHolder.appPoster.isSelected()) {
                            viewHolder.appPoster.setSelected(false);
                        }
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                        if (viewHolder.appPoster.isSelected()) {
                            viewHolder.appPoster.setSelected(false);
                        }
                    }
                }
                // Returns false so the key event still reaches the default handling, such as focus
                // navigation.
                return false;
            }
        });

        // Placeholder is shown until the poster image has loaded.
        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.ic_action_bird_no_image);
        try {
            // An empty button URL falls back to the style model's default poster; images load only
            // while the activity reports it is running, and any exception is logged so binding
            // still completes.
            if (appResult.getAppButton().equalsIgnoreCase("")) {
                StyleApps appsModel = SplashActivity.mStyleModel.getApps();
                if (appsModel != null && mContext.isActivityRunning) {
                    ImageLoader.loadImagecenterCrop(mContext, appsModel.getDefault_poster(), GenericTransitionOptions.with(R.anim.fade_in), options, viewHolder.appPoster);
                }
            } else {
                if (mContext.isActivityRunning) {
                    ImageLoader.loadImagecenterCrop(mContext, appResult.getAppButton(), GenericTransitionOptions.with(R.anim.fade_in), options, viewHolder.appPoster);
                }
            }
        } catch (Exception e) {
            Logger.e(e);
        }
    }

    /**
     * Holds the poster view and the app model from the most recent bind.
     */
    public class ViewHolder extends Presenter.ViewHolder {
        private final ImageView appPoster;
        private ApplicationAppModel appResult;

        public ViewHolder(View view) {
            super(view);
            appPoster = view.findViewById(R.id.appPoster);
            // Focusable in touch mode as well, so the poster can take focus and its focus listener
            // runs for both D-pad and touch input.
            appPoster.setFocusable(true);
            appPoster.setFocusableInTouchMode(true);
        }

        public ApplicationAppModel getMovie() {
            return appResult;
        }

        public void setMovie(ApplicationAppModel r) {
            appResult = r;
        }
    }

    /**
     * Sets MyApplication.mAppPause before handing the app to the activity's deep-link launcher; a
     * null app instead shows "application not found" and records an exception.
     */
    private void openApplication(ApplicationAppModel appResult) {
        if (appResult != null) {
            MyApplication.mAppPause = true;
            mContext.deepLinkingWinAppModel(appResult, null, true);
        } else {
            if (appResult == null)
                mContext.showMessageToUser(R.string.application_not_found);
            ExceptionHandler.recordException(new Exception("OpenApplication - AppResult is null"));
        }
    }

    /**
     * Each call creates its own single-thread executor for the network request; the handler on the
     * main looper is how results reach the UI thread.
     */
    private void requestAPI(final ApplicationAppModel applicationAppModel, final String appType, final String appReorder) {
        final Handler handler = new Handler(Looper.getMainLooper());
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            // "fav_reorder" sends the order string; every other type sends the app's id with the
            // type, through a different endpoint.
            if (appType.equalsIgnoreCase("fav_reorder")) {
                // The client, token, user id, region and device values are all read inside the
                // worker task, so provision and user data must already be stored.
                APIInterface apiInterface = APIClient.getClient(AppPreferences.loadProvision(mContext).getControl()).create(APIInterface.class);
                Call<String> appCall = apiInterface.postFavoriteReorder(mContext.loadToken(), AppPreferences.getUserData(mContext).getUserId(),
                        MasterActivity.getDeviceID(), appReorder, appType, AppPreferences.loadProvision(mContext).getRegionId(), MasterActivity.getDeviceType());
                APIClient.callAPI(mContext.activity,appCall, new APIClient.APICallback() {
                    @Override
                    public void onSuccess(String rawJsonString) {
                        try {
                            Gson gson = new Gson();
                            Reader reader = new StringReader(rawJsonString);
                            // The reply is read as an ApplicationModel from the raw JSON string.
                            ApplicationModel applicationModel = gson.fromJson(reader, ApplicationModel.class);

                            // Defaults are read by position: index 0 holds favorites, 1 categories
                            // and 2 the full app list; the favorites row is rebuilt only when
                            // categories are not empty.
                            ApplicationDefaultModel categoryDefaults = applicationModel.getDefaults().get(1);
                            if (categoryDefaults.getCategories().size() > 0) {
                                // The rebuilt row gets a new presenter, which has no AppListener
                                // set.
                                final AppPresenter mGridPresenter = new AppPresenter(mContext, mSelectedRowPosition);
                                final ArrayObjectAdapter gridRowAdapter = new ArrayObjectAdapter(mGridPresenter);

                                ApplicationDefaultModel favoriteDefaults = applicationModel.getDefaults().get(0);
                                // Rebuild the favorites row from the full app list
                                if (favoriteDefaults.getFavorites().size() > 0) {
                                    mFavoriteExist = new ArrayList<>();
                                    // Row order follows the favorites list, and each favorite id
                                    // is matched case-insensitively against the full app list:
                                    // favorites [b, a] with apps [a, b, c] give a row of b then a.
                                    for (ApplicationFavoriteModel appResult : favoriteDefaults.getFavorites()) {
                                        mFavoriteExist.add(appResult.getAppId());
                                        for (ApplicationAppModel model : applicationModel.getDefaults().get(2).getApps()) {
                                            if (model.getAppId().equalsIgnoreCase(appResult.getAppId())) {
                                                gridRowAdapter.add(model);
                                            }
                                        }
                                    }
                                    // The first row is replaced only when at least one favorite
                                    // matched; otherwise the old row stays.
                                    if (gridRowAdapter.size() > 0) {
                                        handler.post(() -> {
                                            HeaderItem cardPresenterHeader = new HeaderItem(0, "My Favorites - Apps");
                                            // The row is swapped and refreshed on the main thread,
                                            // because the adapters drive visible views.
                                            AppFragment.mRowsAdapter.replace(0, new ListRow(cardPresenterHeader, gridRowAdapter));
                                            refreshUI();
                                        });
                                    }
                                }
                            }
                            // If the rows adapter is empty after parsing, a "no data" message is
                            // posted to the main thread.
                            if (AppFragment.mRowsAdapter.size() == 0) {
                                handler.post(() -> mContext.showMessageToUser(R.string.no_data_found));
                            }
                        } catch (Exception e) {
                            Logger.e(e);
                        }
                    }
                    @Override
                    public void onFailure(String errorMessage, int statusCode, String fileUrl) {
                        // A failed reorder request is handed to the activity's API failure
                        // handling on the main thread.
                        handler.post(() -> mContext.handleAPIFailure());
                    }
                });
            } else {
                APIInterface apiInterface = APIClient.getClient(AppPreferences.loadProvision(mContext).getControl()).create(APIInterface.class);
                Call<String> appCall = apiInterface.postAppFavorite(mContext.loadToken(), AppPreferences.getUserData(mContext).getUserId(),
                        MasterActivity.getDeviceID(), applicationAppModel.getAppId(), appType, AppPreferences.loadProvision(mContext).getRegionId(), MasterActivity.getDeviceType());
                APIClient.callAPI(mContext.activity,appCall, new APIClient.APICallback() {
                    @Override
                    public void onSuccess(String rawJsonString) {
                        try {
                            Gson gson = new Gson();
                            Reader reader = new StringReader(rawJsonString);
                            ApplicationModel applicationModel = gson.fromJson(reader, ApplicationModel.class);

                            ApplicationDefaultModel categoryDefaults = applicationModel.getDefaults().get(1);
                            if (categoryDefaults.getCategories().size() > 0) {
                                // Same parsing and rebuild as the reorder branch, with a
                                // confirmation message added for add and remove.
                                final AppPresenter mGridPresenter = new AppPresenter(mContext, mSelectedRowPosition);
                                final ArrayObjectAdapter gridRowAdapter = new ArrayObjectAdapter(mGridPresenter);

                                ApplicationDefaultModel favoriteDefaults = applicationModel.getDefaults().get(0);
                                // Rebuild the favorites row from the full app list
                                if (favoriteDefaults.getFavorites().size() > 0) {
                                    mFavoriteExist = new ArrayList<>();
                                    for (ApplicationFavoriteModel appResult : favoriteDefaults.getFavorites()) {
                                        mFavoriteExist.add(appResult.getAppId());
                                        for (ApplicationAppModel model : applicationModel.getDefaults().get(2).getApps()) {
                                            if (model.getAppId().equalsIgnoreCase(appResult.getAppId())) {
                                                gridRowAdapter.add(model);
                                            }
                                        }
                                    }
                                    // The add or remove confirmation is posted only inside the
                                    // non-empty favorites branch, and it shows the app's name.
                                    handler.post(() -> {
                                        if (appType.equalsIgnoreCase("fav_add")) {
                                            mContext.showMessageToUser(String.format(Locale.ENGLISH, mContext.getString(R.string.application_added_to_favorites), applicationAppModel.getAppName()));
                                        } else if (appType.equalsIgnoreCase("fav_remove")) {
                                            mContext.showMessageToUser(String.format(Locale.ENGLISH, mContext.getString(R.string.application_removed_from_favorites), applicationAppModel.getAppName()));
                                        }
                                    });
                                    if (gridRowAdapter.size() > 0) {
                                        handler.post(() -> {
                                            HeaderItem cardPresenterHeader = new HeaderItem(0, "My Favorites - Apps");
                                            // Replaces the first row with the rebuilt favorites
                                            // row; refreshUI runs only when
                                            // AppFragment.selectedRowPosition is 0.
                                            AppFragment.mRowsAdapter.replace(0, new ListRow(cardPresenterHeader, gridRowAdapter));
                                            try {
                                                if (AppFragment.selectedRowPosition == 0) {
                                                    refreshUI();
                                                }
                                            } catch (Exception e) {
                                                Logger.e(e);
                                            }
                                        });
                                    }
                                }
                            }
                        } catch (Exception e) {
                            Logger.e(e);
                        }
                    }
                    @Override
                    public void onFailure(String errorMessage, int statusCode, String fileUrl) {

                    }
                });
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
     * Marks every item of every non-empty row as changed, so the row adapters rebind all visible
     * posters.
     */
    private void refreshUI() {
        for (int i = 0; i < AppFragment.mRowsAdapter.size(); i++) {
            ListRow row = (ListRow) AppFragment.mRowsAdapter.get(i);
            ArrayObjectAdapter rowAdapter = (ArrayObjectAdapter) row.getAdapter();
            if (rowAdapter.size() > 0) {
                rowAdapter.notifyArrayItemRangeChanged(0, rowAdapter.size());
            }
        }
        // Shows "no data found" when no rows are left.
        if(AppFragment.mRowsAdapter.size()==0) {
            mContext.showMessageToUser(R.string.no_data_found);

        }
    }
}
