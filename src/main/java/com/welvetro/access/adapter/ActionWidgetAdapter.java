/*
 * Fills a leanback horizontal row with top navigation actions and routes clicks on them to other
 * screens. Each ActionModel's style screen supplies the title, image, id, margins and focus flag
 * used when binding. The constructor binds the adapter to the grid itself, and addActions then
 * appends items. A click dispatches by id: "1" search, "2" YFActivity, "3" live TV, "4" apps.
 * Title matches then open "On Demand" in a web screen or "toaster" in an info dialog; anything
 * else shows a coming-soon message. Colors, margins and fonts come from the static style model
 * loaded by SplashActivity.
 */
package com.welvetro.access.adapter;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.leanback.widget.HorizontalGridView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.welvetro.access.ImageLoader;
import com.welvetro.access.R;
import com.welvetro.access.activities.AppActivity;
import com.welvetro.access.activities.LiveTVActivity;
import com.welvetro.access.activities.MasterActivity;
import com.welvetro.access.activities.SearchActivity;
import com.welvetro.access.activities.SplashActivity;
import com.welvetro.access.activities.WebActivity;
import com.welvetro.access.activities.YFActivity;
import com.welvetro.access.comman.OneShotClickListener;
import com.welvetro.access.model.login.LoginUserDatum;
import com.welvetro.access.model.style.StyleHeader;
import com.welvetro.access.model.style.navigation.ActionModel;
import com.welvetro.access.preference.AppPreferences;

import java.util.ArrayList;

public class ActionWidgetAdapter extends RecyclerView.Adapter {
    private final ArrayList<ActionModel> mActionsList;
    private MasterActivity mCtx;
    /**
     * Id of the highlighted action, compared case-insensitively against each item's id while
     * binding; it starts as the navigation type passed in and changes on clicks.
     */
    private String selectedId;

    /**
     * Delegates with an empty list, so the grid is bound with no items. mCtx is assigned only
     * after that, which works because no holder is created before addActions adds items.
     */
    public ActionWidgetAdapter(MasterActivity context, HorizontalGridView inputHorizontalGridView, String navigationType) {
        this(inputHorizontalGridView, new ArrayList<ActionModel>());
        mCtx = context;
        selectedId = navigationType;
    }

    public ActionWidgetAdapter(HorizontalGridView inputHorizontalGridView, ArrayList<ActionModel> actions) {
        // Window alignment on both edges keeps the focused item positioned against the row's edges
        // when scrolling reaches either end.
        inputHorizontalGridView.setWindowAlignment(HorizontalGridView.WINDOW_ALIGN_BOTH_EDGE);
        inputHorizontalGridView.setAdapter(this);
        mActionsList = new ArrayList<>();
        // A null list is tolerated and leaves the adapter empty.
        if (actions != null) {
            addActions(actions);
        }

    }

    /**
     * Appends rather than replaces, so calling it twice with the same list shows every action
     * twice; notifyDataSetChanged then rebinds all rows.
     */
    public void addActions(ArrayList<ActionModel> inputActions) {
        mActionsList.addAll(inputActions);
        notifyDataSetChanged();
    }

    /**
     * Inflates with mCtx, so it depends on the activity given to the first constructor.
     */
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mCtx);
        // Inflate the layout
        View contactView = inflater.inflate(R.layout.action_item, parent, false);
        // Return a new holder instance
        RecyclerView.ViewHolder viewHolder = new ViewHolder(contactView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder baseHolder, final int position) {
        final ActionModel action = mActionsList.get(position);
        ((ViewHolder) baseHolder).actionButton.setText(action.getStyleScreen().getTitle());
        ((ViewHolder) baseHolder).actionLayout.setTag(action);
        // An empty image string shows the text label only. Otherwise the label is hidden, and the
        // image shows only for id "1", sized with the navigation icon dimensions.
        if (action.getStyleScreen().getImg().equalsIgnoreCase("")) {
            ((ViewHolder) baseHolder).actionButton.setVisibility(View.VISIBLE);
            ((ViewHolder) baseHolder).actionImage.setVisibility(View.GONE);
        } else {
            if (action.getStyleScreen().getId().equals("1")) {
                ((ViewHolder) baseHolder).actionImage.getLayoutParams().width = mCtx.getResources().getDimensionPixelSize(R.dimen.top_naviagation_icon_width);
                ((ViewHolder) baseHolder).actionImage.getLayoutParams().height = mCtx.getResources().getDimensionPixelSize(R.dimen.top_naviagation_icon_height);
                ((ViewHolder) baseHolder).actionImage.setVisibility(View.VISIBLE);
            } else {
                ((ViewHolder) baseHolder).actionImage.setVisibility(View.GONE);
            }
            ((ViewHolder) baseHolder).actionButton.setVisibility(View.GONE);
            // Falls back to the search icon when the load fails; DiskCacheStrategy.ALL caches both
            // the original and the transformed image.
            RequestOptions options = new RequestOptions()
                    .error(R.drawable.ic_action_search)
                    .diskCacheStrategy(DiskCacheStrategy.ALL);
            // Skips the load while the activity isn't running, since Glide refuses to start a load
            // for a destroyed activity.
            if (mCtx.isActivityRunning) {
                ImageLoader.loadImage(mCtx, action.getStyleScreen().getImg(), null, options, ((ViewHolder) baseHolder).actionImage);
            }
        }
        // Prefixing "" makes a null id compare as "null" instead of throwing. A match shows the
        // label as selected in white, and every other item in mid gray.
        if (("" + action.getStyleScreen().getId()).equalsIgnoreCase(selectedId)) {
            ((ViewHolder) baseHolder).actionButton.setSelected(true);
            ((ViewHolder) baseHolder).actionButton.setTextColor(mCtx.getResources().getColor(R.color.colorWhite, mCtx.getTheme()));
        } else {
            ((ViewHolder) baseHolder).actionButton.setSelected(false);
            ((ViewHolder) baseHolder).actionButton.setTextColor(mCtx.getResources().getColor(R.color.colorMidGray, mCtx.getTheme()));
        }
        // Sets where D-pad down goes from the bar on each host screen, e.g. the watch-now button
        // on YFActivity; other hosts keep Android's default focus search.
        String currentActivity = mCtx.getCurrentActivity();
        if (currentActivity.equals(YFActivity.class.getCanonicalName())) {
            ((ViewHolder) baseHolder).actionLayout.setNextFocusDownId(R.id.btnWatchNow);
        } else if (currentActivity.equals(LiveTVActivity.class.getCanonicalName())) {
            ((ViewHolder) baseHolder).actionLayout.setNextFocusDownId(R.id.lnrYondoo);
        } else if (currentActivity.equals(AppActivity.class.getCanonicalName())) {
            ((ViewHolder) baseHolder).actionLayout.setNextFocusDownId(R.id.btnAppWatchNow);
        }
        ((ViewHolder) baseHolder).actionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Positions 0 and 8 never take the highlight. For other positions, every row is
                // rebound so the old and new selected labels swap colors.
                if (position != 0 && position != 8) {
                    selectedId = "" + action.getStyleScreen().getId();
                    notifyItemRangeChanged(0, getItemCount());
                }
                // The pause broadcast is limited to this app's package. Search is started for a
                // result with request code 2, then the trailer is stopped.
                if (action.getStyleScreen().getId().equalsIgnoreCase("1")) {
                    mCtx.sendBroadcast(new Intent("ACTION_EPG_PLAYER_PAUSE")
                            .setPackage(mCtx.getPackageName()));
                    Intent intent = new Intent(mCtx, SearchActivity.class);
                    mCtx.startActivityForResult(intent, 2);
                    YFActivity.stopTrailer();
                } else if (action.getStyleScreen().getId().equalsIgnoreCase("2")) {
                    // Already on YFActivity, so nothing happens; this early return also skips
                    // pausePlayer at the end of the click.
                    String currentActivity = mCtx.getCurrentActivity();
                    if (currentActivity.equals(YFActivity.class.getCanonicalName())) {
                        return;
                    }
                    mCtx.sendBroadcast(new Intent("ACTION_EPG_PLAYER_PAUSE")
                            .setPackage(mCtx.getPackageName()));
                    Intent intent = new Intent(mCtx, YFActivity.class);
                    // MODE 1 is passed to the target screen; this branch and the live TV branch
                    // set it the same way.
                    intent.putExtra("MODE", 1);
                    mCtx.startActivity(intent);
                } else if (action.getStyleScreen().getId().equalsIgnoreCase("3")) {
                    String currentActivity = mCtx.getCurrentActivity();
                    // Same guard as above: clicking live TV while on live TV neither reopens it
                    // nor pauses the player.
                    if (currentActivity.equals(LiveTVActivity.class.getCanonicalName())) {
                        return;
                    }
                    mCtx.sendBroadcast(new Intent("ACTION_EPG_PLAYER_PAUSE")
                            .setPackage(mCtx.getPackageName()));
                    Intent intent = new Intent(mCtx, LiveTVActivity.class);
                    intent.putExtra("MODE", 1);
                    mCtx.startActivity(intent);
                    YFActivity.realeseTrailer();
                } else if (action.getStyleScreen().getTitle().contains("On Demand")) {
                    Intent intent = new Intent(mCtx, WebActivity.class);
                    // String.valueOf turns a null URL into the text "null" rather than throwing.
                    intent.putExtra("URL", String.valueOf(action.getStyleScreen().getUrl()));
                    mCtx.startActivity(intent);
                    YFActivity.realeseTrailer();
                } else if (action.getStyleScreen().getId().equalsIgnoreCase("4")) {
                    String currentActivity = mCtx.getCurrentActivity();
                    if (currentActivity.equals(AppActivity.class.getCanonicalName())) {
                        return;
                    }
                    mCtx.sendBroadcast(new Intent("ACTION_EPG_PLAYER_PAUSE")
                            .setPackage(mCtx.getPackageName()));
                    Intent intent = new Intent(mCtx, AppActivity.class);
                    mCtx.startActivity(intent);
                    YFActivity.realeseTrailer();
                } else if (action.getStyleScreen().getTitle().contains("toaster")) { /*Display Dialog*/
                    final Dialog dialog = new Dialog(mCtx);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.dialog_info);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
                    dialog.show();
                    final TextView username = (TextView) dialog.findViewById(R.id.username);
                    final TextView txtVersion = (TextView) dialog.findViewById(R.id.txt_version_info);
                    Button dialogOK = (Button) dialog.findViewById(R.id.dialogOK);
                    dialogOK.setOnClickListener(new OneShotClickListener() {
                        @Override
                        public void onClicked(View v) {
                            dialog.dismiss();
                        }
                    });

                    // The full name is the first and last names joined with a single space.
                    LoginUserDatum loginUserDatum = AppPreferences.getUserData(mCtx);
                    username.setText(loginUserDatum.getFirstname()+" "+loginUserDatum.getLastname());
                    // The colors are inserted as the signed int returned by getColor. Opaque
                    // black, for example, goes in as -16777216, not as a hex string.
                    String info = "<font color=" + mCtx.getResources().getColor(R.color.colorBlack, mCtx.getTheme()) + ">Version: </font><font color="+mCtx.getResources().getColor(R.color.colorDarkGray, mCtx.getTheme())+">1.8.81-debug</font>" +
                            "<br><font color=" + mCtx.getResources().getColor(R.color.colorBlack, mCtx.getTheme()) + "> Date: </font><font color="+mCtx.getResources().getColor(R.color.colorDarkGray, mCtx.getTheme())+">"+mCtx.getString(R.string.release_date)+"</font>" +
                            "<br><font color=" + mCtx.getResources().getColor(R.color.colorBlack, mCtx.getTheme()) + "> Release Notes: </font>" +
                            "<br><font color="+mCtx.getResources().getColor(R.color.colorDarkGray, mCtx.getTheme())+">" + mCtx.getString(R.string.release_notes_info) + "</font>";
                    txtVersion.setText(Html.fromHtml(info));
                    YFActivity.stopTrailer();
                } else {
                    mCtx.showMessageToUser(R.string.coming_soon);
                }
                // Runs after every branch that didn't return early, releasing the live TV player
                // only when it is the host.
                pausePlayer();
            }
        });

        // Gives the search icon the same mid-gray tint it gets when unfocused, so it matches
        // before the first focus change.
        if (action.getStyleScreen().getTitle().contains("Search")) {
            int colorFocus = mCtx.getResources().getColor(R.color.colorMidGray, mCtx.getTheme());
            ((ViewHolder) baseHolder).actionImage.setImageTintList(ColorStateList.valueOf(colorFocus));
        }
        // An action value of "0" makes the item unfocusable, so D-pad navigation skips it even
        // though its click listener stays attached.
        if(action.getStyleScreen().getAction().equalsIgnoreCase("0")){
            ((ViewHolder) baseHolder).actionLayout.setFocusable(false);
            ((ViewHolder) baseHolder).actionLayout.setFocusableInTouchMode(false);

        } else {
            ((ViewHolder) baseHolder).actionLayout.setFocusable(true);
            ((ViewHolder) baseHolder).actionLayout.setFocusableInTouchMode(true);
        }

        /*********************** Design **********************/
        if (SplashActivity.mStyleModel != null) {
            // With no globals nothing here runs, and the recycled view keeps its previous selector
            // color. With globals but no header, the accent color is used.
            if (SplashActivity.mStyleModel.getGlobals() != null) {
                StyleHeader header = SplashActivity.mStyleModel.getGlobals().getHeader();
                if (header != null) {
                    ((ViewHolder) baseHolder).actionSelector.setBackgroundColor(Color.parseColor(mCtx.checkValueIsNull(header.getFocusColor(), "#ffffff")));
                    // Margins use the "top right bottom left" order with px units. For example,
                    // "10px 20px 10px 5px" gives top 10, right 20, bottom 10 and left 5, each
                    // scaled by getViewHeight. Fewer than four tokens or a non-number throws.
                    String margin = action.getStyleScreen().getTextMargin();
                    if (margin.length() > 0) {
                        int top = mCtx.getViewHeight(Integer.parseInt(margin.split(" ")[0].replace("px", "")));
                        int right = mCtx.getViewHeight(Integer.parseInt(margin.split(" ")[1].replace("px", "")));
                        int bottom = mCtx.getViewHeight(Integer.parseInt(margin.split(" ")[2].replace("px", "")));
                        int left = mCtx.getViewHeight(Integer.parseInt(margin.split(" ")[3].replace("px", "")));
                        LinearLayout.LayoutParams lpText = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        lpText.setMargins(left, top, right, bottom);
                        ((ViewHolder) baseHolder).actionLayout.setLayoutParams(lpText);
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        lp.setMargins(left, top, right, bottom);
                        ((ViewHolder) baseHolder).actionImage.setLayoutParams(lp);
                        ((ViewHolder) baseHolder).actionButton.setPadding(0, top, 0, bottom);
                    }
                    // Only the first token is used, so "24px 30px" becomes 24, scaled by
                    // getMultiplierSize; setTextSize reads the result as sp.
                    String fontSize = header.getFontSize();
                    if (fontSize.length() > 0) {
                        String size = fontSize.split(" ")[0].replace("px", "");
                        ((ViewHolder) baseHolder).actionButton.setTextSize(mCtx.getMultiplierSize(Float.parseFloat(size)));
                    }
                    mCtx.getCustomFont(((ViewHolder) baseHolder).actionButton, header.getFontFamily());
                } else {
                    ((ViewHolder) baseHolder).actionSelector.setBackgroundColor(mCtx.getResources().getColor(R.color.colorAccent, mCtx.getTheme()));
                }
            }
        } else {
            ((ViewHolder) baseHolder).actionSelector.setBackgroundColor(mCtx.getResources().getColor(R.color.colorAccent, mCtx.getTheme()));
        }
        ((ViewHolder) baseHolder).actionLayout.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            // The selector is visible only while the item is focused; the search icon turns white
            // on focus and mid gray otherwise.
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    int colorFocus = v.getContext().getResources().getColor(R.color.colorWhite, mCtx.getTheme());
                    ((ViewHolder) baseHolder).actionSelector.setVisibility(View.VISIBLE);
                    if (action.getStyleScreen().getTitle().contains("Search")) {
                        ((ViewHolder) baseHolder).actionImage.setImageTintList(ColorStateList.valueOf(colorFocus));
                    }

                } else {
                    int colorNotFocus = v.getContext().getResources().getColor(R.color.colorMidGray, mCtx.getTheme());
                    ((ViewHolder) baseHolder).actionSelector.setVisibility(View.INVISIBLE);
                    if (action.getStyleScreen().getTitle().contains("Search")) {
                        ((ViewHolder) baseHolder).actionImage.setImageTintList(ColorStateList.valueOf(colorNotFocus));
                    }
                }
            }
        });
    }

    /**
     * LiveTVActivity.release is static, so this acts only when the host is live TV and leaves
     * other screens' players alone.
     */
    public void pausePlayer() {
        String currentActivity = mCtx.getCurrentActivity();
        if (currentActivity.equals(LiveTVActivity.class.getCanonicalName())) {
            LiveTVActivity.release();
        }
    }

    @Override
    public int getItemCount() {
        return mActionsList.size();
    }


    /**
     * Holds the views of one action item. The layout is made focusable at creation, and each bind
     * then applies the item's own action flag.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        protected View actionSelector;
        protected TextView actionButton;
        protected ImageView actionImage;
        protected LinearLayout actionLayout;

        public ViewHolder(View v) {
            super(v);
            actionSelector = itemView.findViewById(R.id.action_selector);
            actionButton = itemView.findViewById(R.id.action_button);
            actionImage = itemView.findViewById(R.id.action_image);
            actionLayout = itemView.findViewById(R.id.action_layout);
            actionLayout.setFocusable(true);
            actionLayout.setFocusableInTouchMode(true);
        }

    }


}
