/*
 * Shows up to four live channels at once as tiles in a MultiPlayerLayout, and lets a remote's
 * D-pad choose, add, swap, replace and remove them. Each slot 1–4 pairs a player field with a
 * static channel-model field. The indexMap array maps a 0-based slot to a child index in the
 * layout, so after a swap, add or removal the player fields are read back from the layout with
 * getChildAt(indexMap[i]). Channels are picked in a ChannelFragment laid over the tiles, whose
 * choice comes back as a ".channelSelected" broadcast. The fields isReplace, isSwapping,
 * selectedPlayer and swappingPlayer carry the state of the current flow between key presses, tile
 * presses and broadcasts, and leaving the screen hands all four models to the full-screen player.
 */
package com.welvetro.access.multiplayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.media3.ui.PlayerView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.welvetro.access.R;
import com.welvetro.access.activities.FullScreenEPGPlayerActivity;
import com.welvetro.access.activities.MasterActivity;
import com.welvetro.access.comman.ExceptionHandler;
import com.welvetro.access.comman.Logger;
import com.welvetro.access.comman.SearchChannelNumberHelper;
import com.welvetro.access.database.DbManager;
import com.welvetro.access.model.epg.ChannelDataModel;
import com.welvetro.access.model.epg.ChannelEvent;
import com.welvetro.access.model.epg.StreamDataModel;
import com.welvetro.access.preference.AppPreferences;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The activity is itself the click listener for the two layout-choice images; the add button and
 * the tiles use their own listeners.
 */
public class MultiPlayerActivity extends MasterActivity implements View.OnClickListener {
    private RelativeLayout container;
    private View btnAddChannel;
    private View infoView;
    /**
     * Channel shown in each slot, null when the slot is empty. Being static, these outlive one
     * activity instance, which is why onCreate and moveToPlayerActivity reset all four to null.
     */
    public static ChannelDataModel channelDataModel1 = null, channelDataModel2 = null, channelDataModel3 = null, channelDataModel4 = null;
    private MultiPlayerLayout multiPlayerLayout;
    private View layoutSelection;
    private View imgLayout1_1;
    private View imgLayout2_1;
    private TextView mTxtChannelChanger;
    private TextView txtDateTime;
    /**
     * Slot-to-child lookup: entry i is the layout child index that plays slot i+1. It starts as
     * the identity, is handed to swapViews and resize, and removeWithOutAnimate resets it to the
     * identity after a tile is removed.
     */
    private int[] indexMap = new int[]{0, 1, 2, 3};

    private final EPGDataReceiver epgDataReceiver = new EPGDataReceiver();
    private final PowerOnOffReceiver powerOnOffReceiver = new PowerOnOffReceiver();
    /**
     * Runs the once-a-second clock. onPause and onDestroy clear every callback on this handler
     * only; the delayed tasks posted on fresh Handler instances elsewhere are not affected by
     * that.
     */
    private final Handler mHandler = new Handler();
    /**
     * Tile views for slots 1–4; each stays null until addPlayer creates enough tiles, and
     * getChildAt past the child count also yields null here.
     */
    private MyExoPlayer player1 = null, player2 = null, player3 = null, player4 = null;
    /**
     * Last channel the user picked, or the starting CHANNEL extra. handleOnBackPressed opens it
     * when no tile is selected.
     */
    public static ChannelDataModel lastChannelModel = null;
    /**
     * In replace mode, the channel waiting to go into a full tile; in swap mode, the channel of
     * the tile the swap started from.
     */
    private ChannelDataModel replaceChannelModel = null;
    private ChannelFragment channelFragment = null;
    /**
     * Slot number as text, "1" to "4", or empty when no slot is pending. Up-key handling can also
     * store "0" when neither of two tiles was selected.
     */
    private String selectedPlayer = "";
    private String swappingPlayer = "";
    private boolean isReplace = false;
    private boolean isSwapping = false;
    private boolean is2PlayerSameHeight = true;
    /**
     * 0-based slot where the current swap started; swapViews pairs it with the slot pressed next.
     */
    int swapWithIndex = -1;
    private SearchChannelNumberHelper searchChannelNumberHelper = null;
    /**
     * Tints whichever layout-choice image it is attached to white while focused and gray
     * otherwise.
     */
    private final View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (imgLayout1_1.getId() == v.getId()) {
                ((ImageView) v).setColorFilter(ContextCompat.getColor(activity, hasFocus ? R.color.colorWhite : R.color.colorGray_20));
            } else if (imgLayout2_1.getId() == v.getId()) {
                ((ImageView) v).setColorFilter(ContextCompat.getColor(activity, hasFocus ? R.color.colorWhite : R.color.colorGray_20));
            }
        }
    };

    /**
     * Updates the clock and posts itself again one second later, so it keeps running until the
     * handler's callbacks are cleared.
     */
    private final Runnable mUpdateClockTask = new Runnable() {
        @Override
        public void run() {
            MultiPlayerActivity.this.setCurrentDateTime();
            MultiPlayerActivity.this.mHandler.postDelayed(this, 1000);
        }
    };
    private SelectionReceiver selectionReceiver = new SelectionReceiver();
    /**
     * Greatest number of tiles; it stays 4 when the stored preference is not a number.
     */
    private int PLAYER_COUNT = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        generateScreenOpen("MultiView", this.getClass().getSimpleName());

        setContentView(R.layout.activity_multi_player);
        // All three package-scoped actions go to the same receiver; SelectionReceiver tells them
        // apart by action name.
        MasterActivity.registerBroadcastReceiver(this, selectionReceiver, new IntentFilter(getPackageName() + ".channelSelected"));
        MasterActivity.registerBroadcastReceiver(this, selectionReceiver, new IntentFilter(getPackageName() + ".channelRemoved"));
        MasterActivity.registerBroadcastReceiver(this, selectionReceiver, new IntentFilter(getPackageName() + ".keyListener"));
        MasterActivity.registerBroadcastReceiver(this, epgDataReceiver, new IntentFilter("ACTION_EPG_CHANGED"));
        MasterActivity.registerBroadcastReceiver(this, epgDataReceiver, new IntentFilter("ACTION_EPG_PLAYER_PAUSE"));
        // Typed channel numbers end here: a number with exactly five digits (for example 12345)
        // goes to handleSpecialCode and returns before the typed buffer is cleared, while any
        // other number (for example 123) goes to the open channel chooser, if there is one.
        searchChannelNumberHelper = new SearchChannelNumberHelper() {
            @Override
            public void searchChannel(int number) {
                mTxtChannelChanger.animate().alpha(0).setDuration(300);
                if (String.valueOf(number).length() == 5) {
                    handleSpecialCode(number);
                    return;
                }
                if (channelFragment != null) {
                    channelFragment.searchChannel(number);
                }
                sbChannelChanger.setLength(0);

            }
        };

        //##### register screen power receiver
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(Intent.ACTION_USER_PRESENT);
        MasterActivity.registerBroadcastReceiver(this, powerOnOffReceiver, intentFilter);
        try {
            // Falls back to the default of 4 on a non-numeric preference; the parse error is only
            // logged.
            PLAYER_COUNT = Integer.parseInt(AppPreferences.getMultiPlayerCount(activity));
        } catch (NumberFormatException e) {
            Logger.e(e);
        }

        txtDateTime = findViewById(R.id.txtDateTime);
        btnAddChannel = findViewById(R.id.btnAddChannel);
        infoView = findViewById(R.id.infoTextView);
        layoutSelection = findViewById(R.id.layoutSelection);
        mTxtChannelChanger = findViewById(R.id.txtChannelChanger);

        imgLayout1_1 = findViewById(R.id.layout1_1);
        imgLayout2_1 = findViewById(R.id.layout2_1);

        imgLayout1_1.setOnFocusChangeListener(focusChangeListener);
        imgLayout2_1.setOnFocusChangeListener(focusChangeListener);
        imgLayout1_1.setOnClickListener(this);
        imgLayout2_1.setOnClickListener(this);
        // The layout choice is shown only while exactly two tiles exist (see onResume and
        // handleBackKey).
        layoutSelection.setVisibility(View.GONE);

        searchChannelNumberHelper.setmTxtChannelChanger(mTxtChannelChanger);

        // The statics may still hold a previous instance's channels, so they are cleared before
        // InitMenu reads the new ones from the intent.
        channelDataModel1 = null;
        channelDataModel2 = null;
        channelDataModel3 = null;
        channelDataModel4 = null;
        InitMenu();

        ((ImageView) imgLayout2_1).setColorFilter(ContextCompat.getColor(activity, R.color.colorGray_20));
        ((ImageView) imgLayout1_1).setColorFilter(ContextCompat.getColor(activity, R.color.colorGray_20));
        // Creates tiles up to the last filled slot, so a cleared middle slot keeps an empty tile.
        // addPlayer picks the next tile by child count, so tiles are created from slot 1 upward.
        if (channelDataModel1 != null) {
            addPlayer();
        }
        // Worked example: with slots 1 and 3 filled, the four checks give true, true, true, false,
        // so three tiles are made and tile 2 stays empty.
        if (channelDataModel2 != null || channelDataModel3 != null || channelDataModel4 != null) {
            addPlayer();
        }
        if (channelDataModel3 != null || channelDataModel4 != null) {
            addPlayer();
        }
        if (channelDataModel4 != null) {
            addPlayer();
        }
    }

    /**
     * Builds text such as "MON | 03:45": the weekday in upper case and a 12-hour time without
     * AM/PM, both in the device's default locale and time zone.
     */
    private void setCurrentDateTime() {
        Calendar c = Calendar.getInstance();
        DateFormat df = new SimpleDateFormat("EEE");
        DateFormat tf = new SimpleDateFormat("hh:mm");
        txtDateTime.setText(df.format(c.getTime()).toUpperCase() + " | " + tf.format(c.getTime()));
    }

    /**
     * Returns whatever the helper reports for the key, so callers learn whether the digit was
     * taken.
     */
    private boolean channelNumberInput(int keyCode) {
        return searchChannelNumberHelper.inputChannelNumber(keyCode);
    }

    @Override
    protected void onResume() {
        super.onResume();
        setCurrentDateTime();
        // Starts the repeating clock; onPause removes it again.
        mHandler.postDelayed(mUpdateClockTask, 1000);
        // onPause released every player, so each tile that holds a channel is started again here.
        // A non-null model assumes its tile exists, which onCreate sets up.
        if (channelDataModel1 != null)
            player1.initializePlayer(channelDataModel1);

        if (channelDataModel2 != null)
            player2.initializePlayer(channelDataModel2);

        if (channelDataModel3 != null)
            player3.initializePlayer(channelDataModel3);

        if (channelDataModel4 != null)
            player4.initializePlayer(channelDataModel4);

        // Exactly two tiles: the layout choice is shown, but its images are kept out of focus
        // until the up key hands focus to them.
        if (multiPlayerLayout.getChildCount() == 2) {
            layoutSelection.setVisibility(View.VISIBLE);
            imgLayout1_1.setFocusable(false);
            imgLayout2_1.setFocusable(false);
            imgLayout1_1.clearFocus();
            imgLayout2_1.clearFocus();
        }
        // Three or fewer tiles show the add button, but reaching PLAYER_COUNT hides it again; for
        // example PLAYER_COUNT 2 with two tiles ends hidden.
        if (multiPlayerLayout.getChildCount() <= 3) {
            btnAddChannel.setVisibility(View.VISIBLE);
        }
        if (multiPlayerLayout.getChildCount() == PLAYER_COUNT) {
            btnAddChannel.setVisibility(View.GONE);
        }
        showChannelInfo();
        // Half a second later slot 1 becomes the selected tile; updatePlayerVolume("1") then
        // deselects the others and gives slot 1 the true volume state. player1 must exist by then.
        new Handler().postDelayed(() -> {
            player1.setSelected(true);
            if (player2 != null) player2.setSelected(false);
            if (player3 != null) player3.setSelected(false);
            if (player4 != null) player4.setSelected(false);
            updatePlayerVolume("1");
        }, 500);
    }

    /**
     * Adds the fragment 200 ms later with an empty argument bundle and puts it on the back stack
     * under its class name. commitAllowingStateLoss lets the commit go through even after the
     * activity state has been saved.
     */
    public void addFragment(final Fragment fragment) {
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        Handler handler = new Handler();
        Runnable r = new Runnable() {
            public void run() {
                FragmentTransaction fragmentManager = getSupportFragmentManager().beginTransaction();
                fragmentManager.setCustomAnimations(R.anim.fade_out_multi_player, R.anim.fade_out_multi_player);
                fragmentManager.add(R.id.fragment_container, fragment);
                fragmentManager.addToBackStack(fragment.getClass().getName());
                fragmentManager.commitAllowingStateLoss();
            }
        };
        handler.postDelayed(r, 200);
    }

    /**
     * Detaches and removes the fragment 200 ms later. channelFragment is cleared only inside that
     * delayed task, so typed numbers still reach the old chooser until then.
     */
    public void removeFragment(final Fragment fragments) {
        Handler handler = new Handler();
        Runnable r = () -> {
            FragmentTransaction fragmentManager = getSupportFragmentManager().beginTransaction();
            fragmentManager.setCustomAnimations(R.anim.fade_in_multi_player, R.anim.fade_in_multi_player);
            fragmentManager.detach(fragments);
            fragmentManager.remove(fragments);
            fragmentManager.addToBackStack(null);
            fragmentManager.commitAllowingStateLoss();
            channelFragment = null;
        };
        handler.postDelayed(r, 200);

    }

    /**
     * Reports true only when the fragment in the chooser container is both added and visible;
     * onKeyDown uses it to decide which key map applies.
     */
    private boolean isChannelSelectionVisible() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        boolean isVisible;
        if (fragment != null) {
            isVisible = fragment.isVisible() && fragment.isAdded();
        } else {
            isVisible = false;
        }
        return isVisible;
    }

    /**
     * Clearing the layout makes addPlayer count from zero, so the first tile created becomes slot
     * 1.
     */
    private void InitMenu() {
        container = findViewById(R.id.contentContainer);
        multiPlayerLayout = findViewById(R.id.multiplayerLayout);
        multiPlayerLayout.removeAllViews();
        btnAddChannel.setOnClickListener(v -> channelSelectAddPlayer());

        // The CHANNEL extra fills slot 1 and is also the fallback channel for back presses.
        channelDataModel1 = (ChannelDataModel) getIntent().getSerializableExtra("CHANNEL");
        lastChannelModel = channelDataModel1;
        // The presence of selectedPlayer marks an intent that carries all four slot models under
        // the same names moveToPlayerActivity writes; those replace the CHANNEL value for slot 1.
        if (getIntent().hasExtra("selectedPlayer")) {
            channelDataModel1 = (ChannelDataModel) getIntent().getSerializableExtra("channelDataModel1");
            channelDataModel2 = (ChannelDataModel) getIntent().getSerializableExtra("channelDataModel2");
            channelDataModel3 = (ChannelDataModel) getIntent().getSerializableExtra("channelDataModel3");
            channelDataModel4 = (ChannelDataModel) getIntent().getSerializableExtra("channelDataModel4");
            handleDuplicateChannels();
        }
    }

    /**
     * Keeps the first model seen for each channel id and clears later repeats in slots 2–4,
     * matching by reference. Ids are compared as text, so a null id becomes "null". Example: ids
     * 7, 9, 7 in slots 1–3 clear slot 3. Slot 1 is never cleared, because when it is non-null it
     * is checked first.
     */
    private void handleDuplicateChannels() {
        List<ChannelDataModel> models = new ArrayList<>();
        if (channelDataModel1 != null) models.add(channelDataModel1);
        if (channelDataModel2 != null) models.add(channelDataModel2);
        if (channelDataModel3 != null) models.add(channelDataModel3);
        if (channelDataModel4 != null) models.add(channelDataModel4);
        Set<String> seenChannelIds = new HashSet<>();
        for (int i = 0; i < models.size(); i++) {
            ChannelDataModel current = models.get(i);
            String channelId = current.getChannelId() + "";

            if (seenChannelIds.contains(channelId)) {
                Logger.releaseLog("Duplicate channel found: " + channelId);
                if (current == channelDataModel2) channelDataModel2 = null;
                else if (current == channelDataModel3) channelDataModel3 = null;
                else if (current == channelDataModel4) channelDataModel4 = null;

            } else {
                seenChannelIds.add(channelId);
            }
        }
    }

    /**
     * Channel info is turned on with up to three tiles and off with four.
     */
    public boolean isChannelInfoVisible() {
        return multiPlayerLayout.getChildCount() <= 3;
    }

    /**
     * Only tiles with both a channel and a view are updated. With exactly three tiles, slots 2 and
     * 3 use setChannelInfoOnPlayer; in every other count they use setChannelInfo like slots 1 and
     * 4.
     */
    private void showChannelInfo() {
        boolean isShow = isChannelInfoVisible();
        if (channelDataModel1 != null) {
            if (player1 != null) player1.setChannelInfo(isShow);
        }
        if (multiPlayerLayout.getChildCount() == 3) {
            if (channelDataModel2 != null) {
                if (player2 != null) player2.setChannelInfoOnPlayer(isShow);
            }
        } else {
            if (channelDataModel2 != null) {
                if (player2 != null) player2.setChannelInfo(isShow);
            }
        }
        if (multiPlayerLayout.getChildCount() == 3) {
            if (channelDataModel3 != null) {
                if (player3 != null) player3.setChannelInfoOnPlayer(isShow);
            }
        } else {
            if (channelDataModel3 != null) {
                if (player3 != null) player3.setChannelInfo(isShow);
            }
        }
        if (channelDataModel4 != null) {
            if (player4 != null) player4.setChannelInfo(isShow);
        }
    }

    /**
     * Handles the two layout-choice images shown with two tiles: the first gives both tiles the
     * same height and the second does not; each passes its own pair of values to resize. Both then
     * restore the selection saved in selectedPlayer by the up key, lock the images out of focus
     * again, and clear the saved slot.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.layout1_1) {
            multiPlayerLayout.setBothPlayerSameHeight(true);
            multiPlayerLayout.resize((float) 2.1, (float) 2.2,indexMap);
            player1.setSelected(selectedPlayer.equalsIgnoreCase("1"));
            player2.setSelected(selectedPlayer.equalsIgnoreCase("2"));
            imgLayout1_1.setFocusable(false);
            imgLayout2_1.setFocusable(false);
            imgLayout1_1.clearFocus();
            imgLayout2_1.clearFocus();
            // When the saved slot is empty or "0", this leaves both tiles deselected with
            // updateVolume(false).
            updatePlayerVolume(selectedPlayer);
            selectedPlayer = "";
        } else
            if (v.getId() == R.id.layout2_1) {
            multiPlayerLayout.setBothPlayerSameHeight(false);
            multiPlayerLayout.resize((float) 2.3, (float) 2.4,indexMap);
            player1.setSelected(selectedPlayer.equalsIgnoreCase("1"));
            player2.setSelected(selectedPlayer.equalsIgnoreCase("2"));
            imgLayout1_1.setFocusable(false);
            imgLayout2_1.setFocusable(false);
            imgLayout1_1.clearFocus();
            imgLayout2_1.clearFocus();
            updatePlayerVolume(selectedPlayer);
            selectedPlayer = "";
        }
    }

    /**
     * Opens the full-screen player for one channel and finishes this screen. The current programme
     * comes from the database; when none is found, a no-broadcast event covering the DbManager
     * start and end time for now is generated instead.
     */
    private void moveToPlayerActivity(ChannelDataModel channelDataModel) {
        Intent moveToPlayerIntent = new Intent(activity, FullScreenEPGPlayerActivity.class);
        try {
            ChannelEvent event = DbManager.getInstance().getCurrentEvent(channelDataModel.getChannelId(), Calendar.getInstance().getTimeInMillis());
            if (event == null) {
                long currentTimeLong = Calendar.getInstance().getTimeInMillis();
                event = MasterActivity.generateNoBroadcastingEvent(activity, DbManager.getStartTime(currentTimeLong), DbManager.getEndTime(currentTimeLong), channelDataModel.getChannelId().intValue());
            }

            FirebaseCrashlytics.getInstance().setCustomKey("MoveToPlayer", true);
            moveToPlayerIntent.putExtra("EVENT", event);
            moveToPlayerIntent.putExtra("CHANNEL", channelDataModel);
            moveToPlayerIntent.putExtra("Source", "multiplayer");
            moveToPlayerIntent.putExtra("channelDataModel1", channelDataModel1);
            moveToPlayerIntent.putExtra("channelDataModel2", channelDataModel2);
            moveToPlayerIntent.putExtra("channelDataModel3", channelDataModel3);
            moveToPlayerIntent.putExtra("channelDataModel4", channelDataModel4);
            // Marks which slot holds the channel. The checks run in order 1 to 4, so if two slots
            // hold equal models, the higher slot number wins.
            if (channelDataModel1 != null && channelDataModel.equals(channelDataModel1)) {
                moveToPlayerIntent.putExtra("selectedPlayer", "1");
            }
            if (channelDataModel2 != null && channelDataModel.equals(channelDataModel2)) {
                moveToPlayerIntent.putExtra("selectedPlayer", "2");
            }
            if (channelDataModel3 != null && channelDataModel.equals(channelDataModel3)) {
                moveToPlayerIntent.putExtra("selectedPlayer", "3");
            }
            if (channelDataModel4 != null && channelDataModel.equals(channelDataModel4)) {
                moveToPlayerIntent.putExtra("selectedPlayer", "4");
            }
            moveToPlayerIntent.putExtra("INDEX", 1);
            moveToPlayerIntent.putExtra("MODE", 5);
            // Passes on the caller's parent extra unchanged, so it can be read after the round
            // trip.
            moveToPlayerIntent.putExtra("parent", getIntent().getStringExtra("parent"));
            moveToPlayerIntent.putExtra("COMEFROM", "MultiPlayerActivity");

            moveToPlayerIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(moveToPlayerIntent);
            // The statics are cleared only after startActivity succeeds. Any exception, including
            // a null channel failing at getChannelId, is logged and the screen stays open with its
            // slots unchanged.
            channelDataModel1 = null;
            channelDataModel2 = null;
            channelDataModel3 = null;
            channelDataModel4 = null;
            finish();
        } catch (Exception e) {
            Logger.e(e);
        }
    }

    /**
     * Empties the chooser container, then opens the channel of the first selected tile, checked in
     * slot order. lastChannelModel is used only when no tile with a channel is selected and it is
     * non-null; otherwise a null is passed on and moveToPlayerActivity logs the failure.
     */
    @Override
    public void handleOnBackPressed() {
        ViewGroup vg = (ViewGroup) findViewById(R.id.fragment_container);
        vg.removeAllViews();
        ChannelDataModel selectedChannelDataModel = null;
        if (player1 != null && player1.isSelected()) {
            selectedChannelDataModel = channelDataModel1;
        } else if (player2 != null && player2.isSelected()) {
            selectedChannelDataModel = channelDataModel2;
        } else if (player3 != null && player3.isSelected()) {
            selectedChannelDataModel = channelDataModel3;
        } else if (player4 != null && player4.isSelected()) {
            selectedChannelDataModel = channelDataModel4;
        }
        if (selectedChannelDataModel == null && lastChannelModel != null) {
            moveToPlayerActivity(lastChannelModel);
        } else {
            moveToPlayerActivity(selectedChannelDataModel);
        }
    }

    /**
     * Receives tile presses and double presses. A press either finishes a swap, confirms a
     * replace, opens the chooser for an empty tile, or starts a swap.
     */
    MyExoPlayer.OnChannelSelectionListener channelPlayerSelectionListener = new MyExoPlayer.OnChannelSelectionListener() {
        @Override
        public void onChannelSelection(PlayerView playerView) {
            // 0-based slot of the tile pressed to finish the swap; it stays -1 if no tile is
            // selected.
            int currentIndex=-1;
            if (isSwapping) {
                //Swap in progress
                selectedPlayer = "";
                if (player1 != null && player1.isSelected()) {
                    currentIndex=0;
                    selectedPlayer = "1";
                } else if (player2 != null && player2.isSelected()) {
                    currentIndex=1;
                    selectedPlayer = "2";
                } else if (player3 != null && player3.isSelected()) {
                    currentIndex=2;
                    selectedPlayer = "3";
                } else if (player4 != null && player4.isSelected()) {
                    currentIndex=3;
                    selectedPlayer = "4";
                }
                Logger.e("Swapping " + swappingPlayer + " selected=" + selectedPlayer);
                Logger.e("ReplaceChannel " + replaceChannelModel);
                // Pressing the same tile that started the swap cancels swap mode and leaves the
                // tiles in place.
                if (swappingPlayer.equalsIgnoreCase(selectedPlayer)) {
                    hideReplaceUIOnPlayer();
                    selectedPlayer = "";
                    swappingPlayer = "";
                    replaceChannelModel = null;
                    isSwapping = false;
                    return;
                }
                //swap channel
                multiPlayerLayout.swapViews(swapWithIndex,currentIndex,indexMap);
                if (swapWithIndex >= indexMap.length || currentIndex >= indexMap.length) {
                    return;
                }
                Logger.e("MPA ==> indexMap="+ Arrays.toString(indexMap));
                player1 = (MyExoPlayer) multiPlayerLayout.getChildAt(indexMap[0]);
                player2 = (MyExoPlayer) multiPlayerLayout.getChildAt(indexMap[1]);
                player3 = (MyExoPlayer) multiPlayerLayout.getChildAt(indexMap[2]);
                player4 = (MyExoPlayer) multiPlayerLayout.getChildAt(indexMap[3]);
                Logger.e("MPA ==> player1="+player1);
                Logger.e("MPA ==> player2="+player2);
                Logger.e("MPA ==> player3="+player3);
                Logger.e("MPA ==> player4="+player4);
                // Slot models are copied from the moved tiles so that the statics follow the
                // views. A slot whose tile is missing keeps its old model.
                if(player1 != null) channelDataModel1 = player1.channelDataModel;
                if(player2 != null) channelDataModel2 = player2.channelDataModel;
                if(player3 != null) channelDataModel3 = player3.channelDataModel;
                if(player4 != null) channelDataModel4 = player4.channelDataModel;
                Logger.e("MPA ==> channelDataModel1="+channelDataModel1);
                Logger.e("MPA ==> channelDataModel2="+channelDataModel2);
                Logger.e("MPA ==> channelDataModel3="+channelDataModel3);
                Logger.e("MPA ==> channelDataModel4="+channelDataModel4);
                // Swap mode is only entered with a non-null replaceChannelModel, so this branch
                // ends the swap: it reselects the tile that was pressed, gives it the audio,
                // clears every swap and replace field and refreshes channel info.
                if (replaceChannelModel != null) {
                    String lastSelectedPlayer = selectedPlayer;
                    if (lastSelectedPlayer.equalsIgnoreCase("4"))
                        player4.setSelected(true);
                    else if (lastSelectedPlayer.equalsIgnoreCase("3"))
                        player3.setSelected(true);
                    else if (lastSelectedPlayer.equalsIgnoreCase("2"))
                        player2.setSelected(true);
                    else if (lastSelectedPlayer.equalsIgnoreCase("1"))
                        player1.setSelected(true);
                    hideReplaceUIOnPlayer();
                    updatePlayerVolume(lastSelectedPlayer);
                    selectedPlayer = "";
                    swappingPlayer = "";
                    replaceChannelModel = null;
                    isReplace = false;
                    isSwapping = false;
                    showChannelInfo();
                    return;
                }
            }

            // In replace mode a tile press confirms which full tile receives the waiting channel.
            if (isReplace) {
                replaceChannel();
            } else {
                boolean isShownPlayerChannelSelection = false;
                if (player1 != null && player1.isSelected()) {
                    selectedPlayer = "1";
                    isShownPlayerChannelSelection = player1.selectChannelLayout.isShown();

                } else if (player2 != null && player2.isSelected()) {
                    selectedPlayer = "2";
                    isShownPlayerChannelSelection = player2.selectChannelLayout.isShown();
                } else if (player3 != null && player3.isSelected()) {
                    selectedPlayer = "3";
                    isShownPlayerChannelSelection = player3.selectChannelLayout.isShown();
                } else if (player4 != null && player4.isSelected()) {
                    selectedPlayer = "4";
                    isShownPlayerChannelSelection = player4.selectChannelLayout.isShown();
                }
                // A tile whose select-channel overlay is showing opens the chooser for that slot,
                // which selectedPlayer now names.
                if (isShownPlayerChannelSelection)
                    showChannelSelectionUI();
                else {
                    // With two or more tiles, pressing a tile that already holds a channel starts
                    // swap mode with that tile as the source; an empty tile starts nothing.
                    if (multiPlayerLayout.getChildCount() >= 2) {
                        swappingPlayer = "";
                        replaceChannelModel = null;
                        if (channelDataModel1 != null && player1.isSelected()) {
                            swappingPlayer = "1";
                            replaceChannelModel = channelDataModel1;
                            swapWithIndex=0;
                        } else if (channelDataModel2 != null && player2.isSelected()) {
                            swappingPlayer = "2";
                            replaceChannelModel = channelDataModel2;
                            swapWithIndex=1;
                        } else if (channelDataModel3 != null && player3.isSelected()) {
                            swappingPlayer = "3";
                            replaceChannelModel = channelDataModel3;
                            swapWithIndex=2;
                        } else if (channelDataModel4 != null && player4.isSelected()) {
                            swappingPlayer = "4";
                            replaceChannelModel = channelDataModel4;
                            swapWithIndex=3;
                        }

                        if (replaceChannelModel != null) {
                            isSwapping = true;
                            isReplace = false;
                            showSwapUIOnPlayer();
                        }
                    }
                }
            }
        }

        // Opens the selected tile's channel full-screen; nothing happens when that tile has no
        // channel or no tile is selected.
        @Override
        public void onDoubleClick() {
            ChannelDataModel selectedChannelDataModel = null;
            if (player1 != null && player1.isSelected()) {
                selectedChannelDataModel = channelDataModel1;
            } else if (player2 != null && player2.isSelected()) {
                selectedChannelDataModel = channelDataModel2;
            } else if (player3 != null && player3.isSelected()) {
                selectedChannelDataModel = channelDataModel3;
            } else if (player4 != null && player4.isSelected()) {
                selectedChannelDataModel = channelDataModel4;
            }
            if (selectedChannelDataModel != null) {
                moveToPlayerActivity(selectedChannelDataModel);
            }
        }

    };

    /**
     * Deselects every tile and hides the add button, the layout choice and the info text, then
     * zooms the tile area. The chooser is created 700 ms later and added after a further 200 ms in
     * addFragment, about 900 ms in all. It is kept in channelFragment so typed numbers can reach
     * it.
     */
    public void showChannelSelectionUI() {
        if (player1 != null) player1.setSelected(false);
        if (player2 != null) player2.setSelected(false);
        if (player3 != null) player3.setSelected(false);
        if (player4 != null) player4.setSelected(false);

        btnAddChannel.setVisibility(View.GONE);
        layoutSelection.setVisibility(View.GONE);
        infoView.setVisibility(View.GONE);
        Animation animationZoomIn = AnimationUtils.loadAnimation(this, R.anim.zoom_in);
        container.setAnimation(animationZoomIn);
        new Handler().postDelayed(() -> {
            channelFragment = new ChannelFragment();
            addFragment(channelFragment);
        }, 700);
    }

    /**
     * True when the first PLAYER_COUNT slots all hold channels; any count other than 1, 2 or 3 is
     * checked as 4. Example: PLAYER_COUNT 3 with slots 1–3 filled gives true even though slot 4 is
     * empty.
     */
    private boolean isAllPlayerSet() {
        if (PLAYER_COUNT == 1) {
            return channelDataModel1 != null;
        } else if (PLAYER_COUNT == 2) {
            return channelDataModel1 != null && channelDataModel2 != null;
        } else if (PLAYER_COUNT == 3) {
            return channelDataModel1 != null && channelDataModel2 != null && channelDataModel3 != null;
        } else {
            return channelDataModel1 != null && channelDataModel2 != null && channelDataModel3 != null && channelDataModel4 != null;
        }
    }

    /**
     * Handles the chooser's result. When every slot is full and no replace is pending, the chooser
     * stays open: replace mode starts with the picked channel waiting, each full tile shows the
     * replace overlay, and the last slot is preselected. The user then moves with the D-pad and
     * presses a tile to confirm.
     */
    private void hideChannelSelectionUI(ChannelDataModel channelDataModel) {
        Logger.e("hideChannelSelectionUI =>" + channelDataModel + " multiPlayerLayoutCount=" + multiPlayerLayout.getChildCount());
        if (channelDataModel != null && !isReplace && isAllPlayerSet()) {
            isReplace = true;
            replaceChannelModel = channelDataModel;
            showReplaceUIOnPlayer();
            if (PLAYER_COUNT == 4)
                player4.setSelected(true);
            else if (PLAYER_COUNT == 3)
                player3.setSelected(true);
            else if (PLAYER_COUNT == 2)
                player2.setSelected(true);
            else
                player1.setSelected(true);
            return;
        }
        // Otherwise the chooser closes. A picked channel becomes lastChannelModel and fills the
        // slot named in selectedPlayer and starts playing there; a null pick only closes the
        // chooser and restores the selection.
        onHideChannelSelection();
        if (multiPlayerLayout.getChildCount() == 2) {
            layoutSelection.setVisibility(View.VISIBLE);
        }
        if (channelDataModel != null) {
            lastChannelModel = channelDataModel;
            Logger.e("selectedPlayer =>" + selectedPlayer + " lastChannelModel=" + lastChannelModel);
            // If a replace is already pending, the new pick does not fill the slot here:
            // replaceChannel places the channel held in replaceChannelModel into the selected
            // tile.
            if (isReplace) {
                replaceChannel();
                return;
            }
            if (!selectedPlayer.isEmpty()) {
                if (selectedPlayer.equalsIgnoreCase("1")) {
                    if (player1 != null) {
                        channelDataModel1 = channelDataModel;
                        player1.initializePlayer(channelDataModel);
                    }
                } else if (selectedPlayer.equalsIgnoreCase("2")) {
                    if (player2 != null) {
                        channelDataModel2 = channelDataModel;
                        player2.initializePlayer(channelDataModel);
                    }
                } else if (selectedPlayer.equalsIgnoreCase("3")) {
                    if (player3 != null) {
                        channelDataModel3 = channelDataModel;
                        player3.initializePlayer(channelDataModel);
                    }
                } else if (selectedPlayer.equalsIgnoreCase("4")) {
                    if (player4 != null) {
                        channelDataModel4 = channelDataModel;
                        player4.initializePlayer(channelDataModel);
                    }
                }

            }
        }

        // Gives the selection back to the slot that was being filled, moves the audio state there,
        // and clears the pending slot.
        String lastSelectedPlayer = selectedPlayer;
        if (lastSelectedPlayer.equalsIgnoreCase("4")) {
            if (player4 != null)
                player4.setSelected(true);
        } else if (lastSelectedPlayer.equalsIgnoreCase("3")) {
            if (player3 != null)
                player3.setSelected(true);
        } else if (lastSelectedPlayer.equalsIgnoreCase("2")) {
            if (player2 != null)
                player2.setSelected(true);
        } else if (lastSelectedPlayer.equalsIgnoreCase("1")) {
            if (player1 != null)
                player1.setSelected(true);
        }
        updatePlayerVolume(lastSelectedPlayer);
        showChannelInfo();
        selectedPlayer = "";
    }

    /**
     * Cancels any swap or replace, picks the slot to fill and opens the chooser. With fewer tiles
     * than PLAYER_COUNT, the first existing empty tile is chosen, or else a new tile is added and
     * its number becomes the slot. Example: two full tiles add a third, so selectedPlayer is "3".
     * At the limit, selectedPlayer keeps its earlier value.
     */
    private void channelSelectAddPlayer() {
        if (isSwapping) {
            hideReplaceUIOnPlayer();
            selectedPlayer = "";
            swappingPlayer = "";
            replaceChannelModel = null;
            isSwapping = false;
        } else if (isReplace) {
            hideReplaceUIOnPlayer();
            selectedPlayer = "";
            swappingPlayer = "";
            replaceChannelModel = null;
            isReplace = false;
        }

        if (multiPlayerLayout.getChildCount() < PLAYER_COUNT) {
            if ((channelDataModel1 == null) && (multiPlayerLayout.getChildCount() >= 1)) {
                selectedPlayer = "1";
            } else if ((channelDataModel2 == null) && (multiPlayerLayout.getChildCount() >= 2)) {
                selectedPlayer = "2";
            } else if ((channelDataModel3 == null) && (multiPlayerLayout.getChildCount() >= 3)) {
                selectedPlayer = "3";
            } else if ((channelDataModel4 == null) && (multiPlayerLayout.getChildCount() >= 4)) {
                selectedPlayer = "4";
            } else {
                addPlayer();
                selectedPlayer = multiPlayerLayout.getChildCount() + "";
            }
        }
        showChannelInfo();
        // The add button leaves focus traversal while the chooser is open; the up key makes it
        // focusable again later.
        btnAddChannel.setFocusable(false);
        showChannelSelectionUI();
    }

    /**
     * Backing out of the chooser: closes it, ends replace mode and restores the pending slot's
     * selection and audio, with slot 1 when none is pending. With two or more tiles, a restored
     * slot 2, 3 or 4 also has its tile removed at once. Example: three tiles with "3" pending
     * remove the third tile, leaving two, so the layout choice appears.
     */
    public void handleBackKey() {
        hideReplaceUIOnPlayer();
        onHideChannelSelection();
        isReplace = false;
        String lastSelectedPlayer = selectedPlayer;
        if (lastSelectedPlayer.equalsIgnoreCase("4"))
            player4.setSelected(true);
        else if (lastSelectedPlayer.equalsIgnoreCase("3"))
            player3.setSelected(true);
        else if (lastSelectedPlayer.equalsIgnoreCase("2"))
            player2.setSelected(true);
        else if (lastSelectedPlayer.equalsIgnoreCase("1"))
            player1.setSelected(true);
        else if (lastSelectedPlayer.isEmpty()) {
            player1.setSelected(true);
            lastSelectedPlayer = "1";
        }

        updatePlayerVolume(lastSelectedPlayer);
        if (multiPlayerLayout.getChildCount() >= 2) {
            if (lastSelectedPlayer.equalsIgnoreCase("2") && PLAYER_COUNT >= 2) {
                removeWithOutAnimate(indexMap[1]);
            } else if (lastSelectedPlayer.equalsIgnoreCase("3") && PLAYER_COUNT >= 3) {
                removeWithOutAnimate(indexMap[2]);
            } else if (lastSelectedPlayer.equalsIgnoreCase("4") && PLAYER_COUNT >= 4) {
                removeWithOutAnimate(indexMap[3]);
            }
        }
        selectedPlayer = "";
        layoutSelection.setVisibility(View.GONE);
        if (multiPlayerLayout.getChildCount() == 2) {
            layoutSelection.setVisibility(View.VISIBLE);
            imgLayout1_1.setFocusable(false);
            imgLayout2_1.setFocusable(false);
            imgLayout1_1.clearFocus();
            imgLayout2_1.clearFocus();
        }
    }

    /**
     * Null-safe check used by the replace-mode key map, where higher slots may not exist.
     */
    private boolean checkPlayerSelected(MyExoPlayer player) {
        return player != null && player.isSelected();
    }

    /**
     * Keys follow three paths: while the chooser is visible, on a back press, and on any other key
     * press, which depends on the current tile count. A branch that returns true consumes the key;
     * all others fall through to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Logger.e("MultiPlayerActivity onKeyDown keyCode=" + keyCode + " > " + isChannelSelectionVisible() + " size=" + multiPlayerLayout.getChildCount());

        // With the chooser visible, back closes it and up also closes it, except in replace mode.
        // Other keys return false so the chooser can handle them.
        if (isChannelSelectionVisible()) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                handleBackKey();
                return true;
            } else if (isReplace) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    if (checkPlayerSelected(player1) && (PLAYER_COUNT >= 2)) {
                        player2.setSelected(true);
                        player1.setSelected(false);
                    } else if (checkPlayerSelected(player3) && (PLAYER_COUNT >= 4)) {
                        player4.setSelected(true);
                        player3.setSelected(false);
                    }
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                    if (checkPlayerSelected(player2) && (PLAYER_COUNT >= 2)) {
                        player1.setSelected(true);
                        player2.setSelected(false);
                    } else if (checkPlayerSelected(player3) && (PLAYER_COUNT >= 3)) {
                        player1.setSelected(true);
                        player3.setSelected(false);
                    } else if (checkPlayerSelected(player4) && (PLAYER_COUNT >= 4)) {
                        player3.setSelected(true);
                        player4.setSelected(false);
                    }
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                    if (checkPlayerSelected(player1) && (PLAYER_COUNT >= 4)) {
                        player3.setSelected(true);
                        player1.setSelected(false);
                    } else if (checkPlayerSelected(player2) && (PLAYER_COUNT >= 4)) {
                        player4.setSelected(true);
                        player2.setSelected(false);
                    } else if (checkPlayerSelected(player2) && (PLAYER_COUNT >= 3)) {
                        player3.setSelected(true);
                        player2.setSelected(false);
                    }
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                    if (checkPlayerSelected(player3) && (PLAYER_COUNT >= 4)) {
                        player1.setSelected(true);
                        player3.setSelected(false);
                    } else if (checkPlayerSelected(player3) && (PLAYER_COUNT >= 3)) {
                        player2.setSelected(true);
                        player3.setSelected(false);
                    } else if (checkPlayerSelected(player4) && (PLAYER_COUNT >= 4)) {
                        player2.setSelected(true);
                        player4.setSelected(false);
                    }
                }
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                handleBackKey();
                return true;
            }
            return false;
        } else if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (isSwapping) {
                hideReplaceUIOnPlayer();
                selectedPlayer = "";
                swappingPlayer = "";
                replaceChannelModel = null;
                isSwapping = false;
            } else if (isReplace) {
                hideReplaceUIOnPlayer();
                selectedPlayer = "";
                swappingPlayer = "";
                replaceChannelModel = null;
                isReplace = false;
            } else {
                handleOnBackPressed();
            }
            Logger.e("MultiPlayerActivity onKeyDown 1");
            return true;
        } else if (event.getAction() == KeyEvent.ACTION_DOWN) {
            // Down from the focused add button returns the selection and audio to slot 1.
            if (btnAddChannel.isFocused() && keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                btnAddChannel.setFocusable(false);
                btnAddChannel.clearFocus();
                player1.setSelected(true);
                updatePlayerVolume("1");
                Logger.e("MultiPlayerActivity onKeyDown 2");
                return true;
            } else if (multiPlayerLayout.getChildCount() == 1) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                    channelSelectAddPlayer();
                    Logger.e("MultiPlayerActivity onKeyDown 3");
                    return true;
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                    btnAddChannel.setFocusable(true);
                    player1.setSelected(false);
                    btnAddChannel.requestFocus();
                    Logger.e("MultiPlayerActivity onKeyDown 4");
                    return true;
                } else if ((keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) || (keyCode == KeyEvent.KEYCODE_DPAD_LEFT)) {
                    Logger.e("MultiPlayerActivity onKeyDown 5");
                    return true;
                }
            } else if (multiPlayerLayout.getChildCount() == 2) {
                Logger.e("MultiPlayerActivity onKeyDown 222222222");
                if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    if (player1.isSelected()) {
                        player2.setSelected(true);
                        player1.setSelected(false);
                        updatePlayerVolume("2");
                        Logger.e("MultiPlayerActivity onKeyDown 6");
                    } else if (imgLayout2_1.isFocused()) {
                        Logger.e("MultiPlayerActivity onKeyDown 7");
                        if (btnAddChannel.isShown()) {
                            btnAddChannel.setFocusable(true);
                            imgLayout2_1.clearFocus();
                            btnAddChannel.requestFocus();
                            Logger.e("MultiPlayerActivity onKeyDown 8");
                        } else {
                            btnAddChannel.setFocusable(false);
                            imgLayout1_1.setFocusable(true);
                            imgLayout2_1.setFocusable(true);
                            imgLayout1_1.requestFocus();
                            Logger.e("MultiPlayerActivity onKeyDown 9");
                        }
                        Logger.e("MultiPlayerActivity onKeyDown 10");
                        return true;
                    } else if (btnAddChannel.isFocused()) {
                        btnAddChannel.setFocusable(false);
                        imgLayout1_1.setFocusable(true);
                        imgLayout2_1.setFocusable(true);
                        imgLayout1_1.requestFocus();
                        btnAddChannel.clearFocus();
                        Logger.e("MultiPlayerActivity onKeyDown 11");
                        return true;
                    }
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {

                    if (player2.isSelected()) {
                        player1.setSelected(true);
                        player2.setSelected(false);
                        updatePlayerVolume("1");
                        Logger.e("MultiPlayerActivity onKeyDown 12");
                    } else if (imgLayout1_1.isFocused()) {

                        if (btnAddChannel.isShown()) {
                            btnAddChannel.setFocusable(true);
                            imgLayout2_1.clearFocus();
                            btnAddChannel.requestFocus();
                            Logger.e("MultiPlayerActivity onKeyDown 13");
                        } else {
                            player1.setSelected(true);
                            player2.setSelected(false);
                            updatePlayerVolume("1");
                            Logger.e("MultiPlayerActivity onKeyDown 14");
                        }
                        Logger.e("MultiPlayerActivity onKeyDown 15");
                        return true;
                    }
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                    // Down from a tile starts the add flow. Down from an image or the add button
                    // restores the tile saved by the up key, without changing the audio state.
                    if (player1.isSelected() || player2.isSelected()) {
                        channelSelectAddPlayer();
                        Logger.e("MultiPlayerActivity onKeyDown 16");
                        return true;
                    } else if (imgLayout1_1.isFocused() || imgLayout2_1.isFocused() || btnAddChannel.isFocused()) {
                        player1.setSelected(selectedPlayer.equalsIgnoreCase("1"));
                        player2.setSelected(selectedPlayer.equalsIgnoreCase("2"));
                        imgLayout1_1.setFocusable(false);
                        imgLayout2_1.setFocusable(false);
                        imgLayout1_1.clearFocus();
                        btnAddChannel.clearFocus();
                        imgLayout2_1.clearFocus();
                        selectedPlayer = "";
                        Logger.e("MultiPlayerActivity onKeyDown 17");
                    }
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {

                    // Up from a tile saves its slot ("1", "2" or "0") in selectedPlayer and
                    // deselects both tiles, then sends focus to the add button if it is shown, or
                    // else to the first layout image.
                    if (player1.isSelected() || player2.isSelected()) {
                        if (btnAddChannel.isShown()) {
                            selectedPlayer = player1.isSelected() ? "1" : player2.isSelected() ? "2" : "0";
                            player1.setSelected(false);
                            player2.setSelected(false);
                            btnAddChannel.setFocusable(true);
                            btnAddChannel.requestFocus();
                            Logger.e("MultiPlayerActivity onKeyDown 18");
                            return true;
                        } else {
                            selectedPlayer = player1.isSelected() ? "1" : player2.isSelected() ? "2" : "0";
                            player1.setSelected(false);
                            player2.setSelected(false);
                            btnAddChannel.setFocusable(false);
                            imgLayout1_1.setFocusable(true);
                            imgLayout2_1.setFocusable(true);
                            imgLayout1_1.requestFocus();
                            btnAddChannel.clearFocus();
                            Logger.e("MultiPlayerActivity onKeyDown 19");
                            return true;
                        }
                    }
                }
            } else if (multiPlayerLayout.getChildCount() == 3) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    if (player1.isSelected()) {
                        player2.setSelected(true);
                        player1.setSelected(false);
                        updatePlayerVolume("2");
                        Logger.e("MultiPlayerActivity onKeyDown 20");
                    }
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                    if (player2.isSelected()) {
                        player1.setSelected(true);
                        player2.setSelected(false);
                        updatePlayerVolume("1");
                        Logger.e("MultiPlayerActivity onKeyDown 21");
                    }
                    if (player3.isSelected()) {
                        player1.setSelected(true);
                        player3.setSelected(false);
                        updatePlayerVolume("1");
                        Logger.e("MultiPlayerActivity onKeyDown 22");
                    }
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                    if (player2.isSelected()) {
                        player3.setSelected(true);
                        player2.setSelected(false);
                        updatePlayerVolume("3");
                        Logger.e("MultiPlayerActivity onKeyDown 23");
                    } else if (player1.isSelected() || player3.isSelected()) {
                        channelSelectAddPlayer();
                        Logger.e("MultiPlayerActivity onKeyDown 24");
                        return true;
                    }
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                    if ((player1.isSelected() || player2.isSelected()) && btnAddChannel.isShown()) {
                        btnAddChannel.setFocusable(true);
                        btnAddChannel.requestFocus();
                        player1.setSelected(false);
                        player2.setSelected(false);
                        Logger.e("MultiPlayerActivity onKeyDown 25");
                        return true;
                    } else if (player3.isSelected()) {
                        player2.setSelected(true);
                        player3.setSelected(false);
                        updatePlayerVolume("2");
                        Logger.e("MultiPlayerActivity onKeyDown 26");
                        return true;
                    }
                }
            } else {
                if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    if (player1.isSelected()) {
                        player2.setSelected(true);
                        player1.setSelected(false);
                        updatePlayerVolume("2");
                        Logger.e("MultiPlayerActivity onKeyDown 27");
                    } else if (player3.isSelected()) {
                        player4.setSelected(true);
                        player3.setSelected(false);
                        updatePlayerVolume("4");
                        Logger.e("MultiPlayerActivity onKeyDown 28");
                    }
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                    if (player2.isSelected()) {
                        player1.setSelected(true);
                        player2.setSelected(false);
                        updatePlayerVolume("1");
                        Logger.e("MultiPlayerActivity onKeyDown 29");
                    } else if (player4.isSelected()) {
                        player3.setSelected(true);
                        player4.setSelected(false);
                        updatePlayerVolume("3");
                        Logger.e("MultiPlayerActivity onKeyDown 30");
                    }
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                    if (player1.isSelected()) {
                        player3.setSelected(true);
                        player1.setSelected(false);
                        updatePlayerVolume("3");
                        Logger.e("MultiPlayerActivity onKeyDown 31");
                    } else if (player2.isSelected()) {
                        player4.setSelected(true);
                        player2.setSelected(false);
                        updatePlayerVolume("4");
                        Logger.e("MultiPlayerActivity onKeyDown 32");
                    } else if (player3.isSelected() || player4.isSelected()) {
                        channelSelectAddPlayer();
                        Logger.e("MultiPlayerActivity onKeyDown 33");
                        return true;
                    }
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {

                    if (player3.isSelected()) {
                        player1.setSelected(true);
                        player3.setSelected(false);
                        updatePlayerVolume("1");
                        Logger.e("MultiPlayerActivity onKeyDown 34");
                    } else if (player4.isSelected()) {
                        player2.setSelected(true);
                        player4.setSelected(false);
                        updatePlayerVolume("2");
                        Logger.e("MultiPlayerActivity onKeyDown 35");
                    }
                }

            }
        }
        Logger.e("MultiPlayerActivity onKeyDown 40");
        return super.onKeyDown(keyCode, event);
    }

    /**
     * First calls setSelected(false) and updateVolume(false) on every tile, then setSelected(true)
     * and updateVolume(true) on the slot named. At most one tile gets true, and an empty, "0" or
     * unknown slot leaves none.
     */
    private void updatePlayerVolume(String lastSelectedPlayer) {
        Logger.e("MPA -> UpdatePlayerVolume -> " + lastSelectedPlayer);
        if (player3 != null) {
            player3.setSelected(false);
            player3.updateVolume(false);
        }
        if (player4 != null) {
            player4.setSelected(false);
            player4.updateVolume(false);
        }
        if (player2 != null) {
            player2.setSelected(false);
            player2.updateVolume(false);
        }
        if (player1 != null) {
            player1.setSelected(false);
            player1.updateVolume(false);
        }
        if (lastSelectedPlayer.equalsIgnoreCase("1") && player1 != null) {
            player1.setSelected(true);
            player1.updateVolume(true);
            Logger.e("MPA -> Update Volume for player 1 ");
        }
        if (lastSelectedPlayer.equalsIgnoreCase("2") && player2 != null) {
            player2.setSelected(true);
            player2.updateVolume(true);
            Logger.e("MPA -> Update Volume for player 2 ");
        }
        if (lastSelectedPlayer.equalsIgnoreCase("3") && player3 != null) {
            player3.setSelected(true);
            player3.updateVolume(true);
            Logger.e("MPA -> Update Volume for player 3 ");
        }
        if (lastSelectedPlayer.equalsIgnoreCase("4") && player4 != null) {
            player4.setSelected(true);
            player4.updateVolume(true);
            Logger.e("MPA -> Update Volume for player 4 ");
        }
    }


    /**
     * Closes the chooser: zooms the tile area back, moves focus to it, and removes the fragment in
     * the container 200 ms later. It then applies the same layout-choice, add-button and info
     * rules as onResume.
     */
    private void onHideChannelSelection() {
        ChannelFragment currentFragment = (ChannelFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        Animation animationZoomOut = AnimationUtils.loadAnimation(this, R.anim.zoom_out);
        container.setAnimation(animationZoomOut);
        container.requestFocus();
        removeFragment(currentFragment);
        if (multiPlayerLayout.getChildCount() == 2) {
            layoutSelection.setVisibility(View.VISIBLE);
        }

        if (multiPlayerLayout.getChildCount() <= 3) {
            btnAddChannel.setVisibility(View.VISIBLE);
        }
        if (multiPlayerLayout.getChildCount() == PLAYER_COUNT) {
            btnAddChannel.setVisibility(View.GONE);
        }

        showInfoView();
    }

    /**
     * Places replaceChannelModel into the first selected tile, checked in slot order: the old
     * stream is released, the slot model is replaced, and playback starts with the new channel. It
     * then clears the overlays and every replace field. With no tile selected, nothing is
     * replaced.
     */
    private void replaceChannel() {
        onHideChannelSelection();
        selectedPlayer = "";
        if (player1.isSelected()) {
            selectedPlayer = "1";
        } else if (player2.isSelected()) {
            selectedPlayer = "2";
        } else if (player3.isSelected()) {
            selectedPlayer = "3";
        } else if (player4.isSelected()) {
            selectedPlayer = "4";
        }
        if (replaceChannelModel != null && !selectedPlayer.isEmpty()) {
            if (selectedPlayer.equalsIgnoreCase("1")) {
                channelDataModel1 = replaceChannelModel;
                player1.releasePlayer();
                player1.initializePlayer(replaceChannelModel);
            } else if (selectedPlayer.equalsIgnoreCase("2")) {
                channelDataModel2 = replaceChannelModel;
                player2.releasePlayer();
                player2.initializePlayer(replaceChannelModel);
            } else if (selectedPlayer.equalsIgnoreCase("3")) {
                channelDataModel3 = replaceChannelModel;
                player3.releasePlayer();
                player3.initializePlayer(replaceChannelModel);
            } else if (selectedPlayer.equalsIgnoreCase("4")) {
                channelDataModel4 = replaceChannelModel;
                player4.releasePlayer();
                player4.initializePlayer(replaceChannelModel);
            }
        }

        String lastSelectedPlayer = selectedPlayer;
        if (lastSelectedPlayer.equalsIgnoreCase("4"))
            player4.setSelected(true);
        else if (lastSelectedPlayer.equalsIgnoreCase("3"))
            player3.setSelected(true);
        else if (lastSelectedPlayer.equalsIgnoreCase("2"))
            player2.setSelected(true);
        else if (lastSelectedPlayer.equalsIgnoreCase("1"))
            player1.setSelected(true);
        hideReplaceUIOnPlayer();
        updatePlayerVolume(lastSelectedPlayer);
        showChannelInfo();
        selectedPlayer = "";
        replaceChannelModel = null;
        isReplace = false;
    }

    /**
     * Hides the replace and swap overlays and the select-channel layout on every tile that exists.
     */
    private void hideReplaceUIOnPlayer() {
        if (player4 != null) {
            player4.hideReplaceUI();
            player4.selectChannelLayout.setVisibility(View.GONE);
        }
        if (player3 != null) {
            player3.hideReplaceUI();
            player3.selectChannelLayout.setVisibility(View.GONE);
        }
        if (player2 != null) {
            player2.hideReplaceUI();
            player2.selectChannelLayout.setVisibility(View.GONE);
        }
        if (player1 != null) {
            player1.hideReplaceUI();
            player1.selectChannelLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the swap overlay on each tile that holds a channel, passing whether that tile is
     * selected so showSwapUI can mark the source. With four tiles, clearMarginConstraint is called
     * on all of them.
     */
    private void showSwapUIOnPlayer() {
        if (channelDataModel1 != null) {
            player1.showSwapUI(player1.isSelected());
            player1.selectChannelLayout.setVisibility(View.VISIBLE);
        }
        if (channelDataModel2 != null) {
            player2.showSwapUI(player2.isSelected());
            player2.selectChannelLayout.setVisibility(View.VISIBLE);
        }
        if (channelDataModel3 != null) {
            player3.showSwapUI(player3.isSelected());
            player3.selectChannelLayout.setVisibility(View.VISIBLE);
        }
        if (channelDataModel4 != null) {
            player4.showSwapUI(player4.isSelected());
            player4.selectChannelLayout.setVisibility(View.VISIBLE);
        }
        if (multiPlayerLayout.getChildCount() == 4) {
            player1.clearMarginConstraint();
            player2.clearMarginConstraint();
            player3.clearMarginConstraint();
            player4.clearMarginConstraint();
        }
    }

    /**
     * Shows the replace overlay on each tile that holds a channel; only full tiles can be targets.
     * With four tiles, clearMarginConstraint is called on all of them.
     */
    private void showReplaceUIOnPlayer() {
        if (channelDataModel1 != null) {
            player1.showReplaceUI();
            player1.selectChannelLayout.setVisibility(View.VISIBLE);
        }
        if (channelDataModel2 != null) {
            player2.showReplaceUI();
            player2.selectChannelLayout.setVisibility(View.VISIBLE);
        }
        if (channelDataModel3 != null) {
            player3.showReplaceUI();
            player3.selectChannelLayout.setVisibility(View.VISIBLE);
        }
        if (channelDataModel4 != null) {
            player4.showReplaceUI();
            player4.selectChannelLayout.setVisibility(View.VISIBLE);
        }
        if (multiPlayerLayout.getChildCount() == 4) {
            player1.clearMarginConstraint();
            player2.clearMarginConstraint();
            player3.clearMarginConstraint();
            player4.clearMarginConstraint();
        }
    }

    /**
     * Fades the tile in from transparent over one second; setFillAfter keeps it at full opacity
     * after the fade.
     */
    public void addAnimate(final MyExoPlayer newView) {
        // Start with 0 opacity / transparent
        AlphaAnimation fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
        fadeInAnimation.setDuration(1000);
        fadeInAnimation.setFillAfter(true);
        newView.startAnimation(fadeInAnimation);

    }

    /**
     * The current child count picks the slot to create: 0 makes tile 1 and 3 makes tile 4. Each
     * new tile gets its slot number as view id and starts selected. At four children nothing is
     * added.
     */
    private void addPlayer() {
        if (multiPlayerLayout.getChildCount() == 0) {
            player1 = new MyExoPlayer(this);
            player1.setId(1);
            multiPlayerLayout.addView(player1);
            addAnimate(player1);
            player1.setOnChannelSelectionListener(channelPlayerSelectionListener);
            player1.setSelected(true);
        } else if (multiPlayerLayout.getChildCount() == 1) {
            player2 = new MyExoPlayer(this);
            player2.setId(2);
            multiPlayerLayout.addView(player2);
            addAnimate(player2);
            player2.setOnChannelSelectionListener(channelPlayerSelectionListener);
            player2.setSelected(true);
        } else if (multiPlayerLayout.getChildCount() == 2) {
            player3 = new MyExoPlayer(this);
            player3.setId(3);
            multiPlayerLayout.addView(player3);
            addAnimate(player3);
            player3.setOnChannelSelectionListener(channelPlayerSelectionListener);
            player3.clearMarginConstraint();
            player3.setSelected(true);
        } else if (multiPlayerLayout.getChildCount() == 3) {
            player4 = new MyExoPlayer(this);
            player4.setId(4);
            multiPlayerLayout.addView(player4);
            addAnimate(player4);
            // The fourth tile fills the grid, so the add button is hidden here.
            btnAddChannel.setVisibility(View.GONE);
            player4.setOnChannelSelectionListener(channelPlayerSelectionListener);
            player4.setSelected(true);
            player4.clearMarginConstraint();
        }
        Logger.e("MPA AddPlayer ==> indexMap="+ Arrays.toString(indexMap));
        // Swaps may have reordered the children, so all four fields are read back through
        // indexMap; the field assigned above can be replaced by whichever child its slot maps to.
        player1 = (MyExoPlayer) multiPlayerLayout.getChildAt(indexMap[0]);
        player2 = (MyExoPlayer) multiPlayerLayout.getChildAt(indexMap[1]);
        player3 = (MyExoPlayer) multiPlayerLayout.getChildAt(indexMap[2]);
        player4 = (MyExoPlayer) multiPlayerLayout.getChildAt(indexMap[3]);
        Logger.e("MPA AddPlayer ==> player1="+player1);
        Logger.e("MPA AddPlayer ==> player2="+player2);
        Logger.e("MPA AddPlayer ==> player3="+player3);
        Logger.e("MPA AddPlayer ==> player4="+player4);
        showInfoView();
        // The resize is posted 100 ms later on the tile area, after the new child has been added
        // to the layout.
        container.postDelayed(() -> multiPlayerLayout.resize(indexMap),100);

    }

    /**
     * The info text is shown only while fewer than two tiles exist.
     */
    private void showInfoView() {
        int totalAddedPlayer = multiPlayerLayout.getChildCount();
        if (totalAddedPlayer >= 2) {
            infoView.setVisibility(View.GONE);
        } else {
            infoView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each tile is released in its own try block, so a failure in one is logged and recorded
     * without skipping the others.
     */
    private void releasePlayers() {

        try {
            if (player1 != null) {
                player1.releasePlayer();
            }
        } catch (Exception e) {
            Logger.e(e);
            ExceptionHandler.recordException(e);
        }

        try {
            if (player2 != null) {
                player2.releasePlayer();
            }
        } catch (Exception e) {
            Logger.e(e);
            ExceptionHandler.recordException(e);
        }

        try {
            if (player3 != null) {
                player3.releasePlayer();
            }
        } catch (Exception e) {
            Logger.e(e);
            ExceptionHandler.recordException(e);
        }

        try {
            if (player4 != null) {
                player4.releasePlayer();
            }
        } catch (Exception e) {
            Logger.e(e);
            ExceptionHandler.recordException(e);
        }

    }

    /**
     * Stops the clock and every task on mHandler, then releases all streams; onResume starts them
     * again from the slot models.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        releasePlayers();

    }

    @Override
    protected void onDestroy() {
        // The selection and screen receivers are unregistered inside try blocks, so a failure
        // there is only logged.
        super.onDestroy();
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        try {
            unregisterReceiver(selectionReceiver);
        } catch (Exception e) {
            Logger.e(e);
        }
        //##### unregister screen  receiver
        try {
            unregisterReceiver(powerOnOffReceiver);
        } catch (Exception e) {
            Logger.e(e);
        }

        if (epgDataReceiver != null) {
            unregisterReceiver(epgDataReceiver);
        }
        releasePlayers();
    }
    /**
     * Removes the tile at a child index, renumbers the remaining view ids 1..n in child order, and
     * resets indexMap to the identity, so slot numbers now follow child order. Example: with four
     * tiles, removing child 1 leaves ids 1, 2, 3, while player4 and channelDataModel4 become null.
     */
    public void removeWithOutAnimate(int index) {
        Logger.e("MPA Remove ==>" + index+" Map="+ Arrays.toString(indexMap));
        multiPlayerLayout.removeViewAt(index);
        for(int i=0; i<multiPlayerLayout.getChildCount(); i++)
        {
            MyExoPlayer player=(MyExoPlayer)multiPlayerLayout.getChildAt(i);
            Logger.e("MPA Remove ==>" + i+" --> "+player+" Map");
            player.setId(i+1);
        }
        //Restore Index Map
        indexMap = new int[]{0, 1, 2, 3};
        Logger.e("MPA AfterRemove ==> Map=" + Arrays.toString(indexMap)+" count="+ multiPlayerLayout.getChildCount());
        if(multiPlayerLayout.getChildCount() <=4) {
            if ((channelDataModel1 == null) && (multiPlayerLayout.getChildCount() >= 1)) {
                selectedPlayer = "1";
            } else if ((channelDataModel2 == null) && (multiPlayerLayout.getChildCount() >= 2)) {
                selectedPlayer = "2";
            } else if ((channelDataModel3 == null) && (multiPlayerLayout.getChildCount() >= 3)) {
                selectedPlayer = "3";
            } else if ((channelDataModel4 == null) && (multiPlayerLayout.getChildCount() >= 4)) {
                selectedPlayer = "4";
            }
            // Slot fields and models are rebuilt from the remaining children; a slot past the
            // child count gets null for both.
            player1 = multiPlayerLayout.getChildCount() >= 1 ? (MyExoPlayer) multiPlayerLayout.getChildAt(indexMap[0]) : null;
            channelDataModel1 = player1 != null ? player1.channelDataModel : null;

            player2 = multiPlayerLayout.getChildCount() >= 2 ? (MyExoPlayer) multiPlayerLayout.getChildAt(indexMap[1]) : null;
            channelDataModel2 = player2 != null ? player2.channelDataModel : null;

            player3 = multiPlayerLayout.getChildCount() >= 3 ? (MyExoPlayer) multiPlayerLayout.getChildAt(indexMap[2]) : null;
            channelDataModel3 = player3 != null ? player3.channelDataModel : null;

            player4 = multiPlayerLayout.getChildCount() == 4 ? (MyExoPlayer) multiPlayerLayout.getChildAt(indexMap[3]) : null;
            channelDataModel4 = player4 != null ? player4.channelDataModel : null;
        }

        // The layout is redrawn and the chooser closed, even when the removal came from a
        // broadcast while no chooser was open.
        multiPlayerLayout.resize(indexMap);
        showChannelInfo();
        onHideChannelSelection();
        // If no tile remains, a new empty tile 1 is created. Otherwise the highest existing slot
        // is selected and gets the audio, which replaces the empty-slot choice made above.
        if(multiPlayerLayout.getChildCount() == 0)
        {
            addPlayer();
        }
        else {
            if (player4 != null) {
                selectedPlayer = "4";
                player4.setSelected(true);
            } else if (player3 != null) {
                selectedPlayer = "3";
                player3.setSelected(true);
            } else if (player2 != null) {
                selectedPlayer = "2";
                player2.setSelected(true);
            } else if (player1 != null) {
                selectedPlayer = "1";
                player1.setSelected(true);
            }

            updatePlayerVolume(selectedPlayer);
            selectedPlayer = "";
        }
    }

    /**
     * Fades the tile at the given child index out over one second, then removes it through
     * removeWithOutAnimate. The index is captured when the fade starts, so it must still point at
     * the same child when the fade ends.
     */
    public void removeAnimate(final int index) {
        AlphaAnimation fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
        fadeOutAnimation.setDuration(1000);
        fadeOutAnimation.setFillAfter(true);
        View child = multiPlayerLayout.getChildAt(index);
        child.startAnimation(fadeOutAnimation);
        fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Remove the player once it has faded out
                removeWithOutAnimate(index);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });


    }

    //==========================================EPG data receiver====================================
    public class EPGDataReceiver extends BroadcastReceiver {

        /**
         * On a pause broadcast all streams are released. On a changed broadcast whose result is
         * "success", each filled slot is re-read from the database and its stream data, and the
         * tile is told through updateChannelSubscription when the subscription flag or the stream
         * URL differs. Any other result shows the broadcast's message to the user.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("ACTION_EPG_PLAYER_PAUSE")) {
                releasePlayers();
            } else if (intent.getAction().equals("ACTION_EPG_CHANGED")) {

                if (intent.getStringExtra("result").equals("success")) {
                    try {
                        if (channelDataModel1 != null && player1 != null) {
                            ChannelDataModel newChannelModel=DbManager.getInstance().getChannelFromId(channelDataModel1.getChannelId());
                            if(newChannelModel !=null) {
                                StreamDataModel streamDataModel=activity.getStreamData(channelDataModel1.getChannelId());
                                Logger.e("MultiPlayer > Player 1 > EPG Update Received -> Old Value " + channelDataModel1 + " New Value={" + newChannelModel+" Stream Data="+streamDataModel+"}");
                                // Example: if the database still has the same subscription flag
                                // but the stream URL differs from the slot's playback URL, the
                                // slot takes the database model with the new URL set on it. If
                                // both match, the tile is left alone.
                                if (!newChannelModel.getSubscribed().equals(channelDataModel1.getSubscribed())
                                || !streamDataModel.getStream_url().equals(channelDataModel1.getPlaybackUrl())) {
                                    // This inner try only guards the update itself. An exception
                                    // from the lookups falls to the outer catch, which skips the
                                    // remaining slots.
                                    try {
                                        channelDataModel1 = newChannelModel;
                                        channelDataModel1.setPlayback_url(streamDataModel.getStream_url());
                                        player1.updateChannelSubscription(channelDataModel1);
                                    } catch (Exception e) {
                                        Logger.e(e);
                                    }
                                }

                            }
                        }
                        if (channelDataModel2 != null && player2 != null) {
                            ChannelDataModel newChannelModel=DbManager.getInstance().getChannelFromId(channelDataModel2.getChannelId());
                            if(newChannelModel !=null) {
                                StreamDataModel streamDataModel=activity.getStreamData(channelDataModel2.getChannelId());
                                Logger.e("MultiPlayer > Player 2 > EPG Update Received -> Old Value " + channelDataModel2 + " New Value={" + newChannelModel+" Stream Data="+streamDataModel+"}");
                                if (!newChannelModel.getSubscribed().equals(channelDataModel2.getSubscribed())
                                        || !streamDataModel.getStream_url().equals(channelDataModel2.getPlaybackUrl())) {
                                    try {
                                        channelDataModel2 = newChannelModel;
                                        channelDataModel2.setPlayback_url(streamDataModel.getStream_url());
                                        player2.updateChannelSubscription(channelDataModel2);
                                    } catch (Exception e) {
                                        Logger.e(e);
                                    }
                                }

                            }
                        }
                        if (channelDataModel3 != null && player3 != null) {
                            ChannelDataModel newChannelModel=DbManager.getInstance().getChannelFromId(channelDataModel3.getChannelId());
                            if(newChannelModel !=null) {
                                StreamDataModel streamDataModel=activity.getStreamData(channelDataModel3.getChannelId());
                                Logger.e("MultiPlayer > Player 3 > EPG Update Received -> Old Value " + channelDataModel3 + " New Value={" + newChannelModel+" Stream Data="+streamDataModel+"}");
                                if (!newChannelModel.getSubscribed().equals(channelDataModel3.getSubscribed())
                                        || !streamDataModel.getStream_url().equals(channelDataModel3.getPlaybackUrl())) {
                                    try {
                                        channelDataModel3 = newChannelModel;
                                        channelDataModel3.setPlayback_url(streamDataModel.getStream_url());
                                        player3.updateChannelSubscription(channelDataModel3);
                                    } catch (Exception e) {
                                        Logger.e(e);
                                    }
                                }

                            }
                        }
                        if (channelDataModel4 != null && player4 != null) {
                            ChannelDataModel newChannelModel=DbManager.getInstance().getChannelFromId(channelDataModel4.getChannelId());
                            if(newChannelModel !=null) {
                                StreamDataModel streamDataModel=activity.getStreamData(channelDataModel4.getChannelId());
                                Logger.e("MultiPlayer > Player 4 > EPG Update Received -> Old Value " + channelDataModel4 + " New Value={" + newChannelModel+" Stream Data="+streamDataModel+"}");
                                if (!newChannelModel.getSubscribed().equals(channelDataModel4.getSubscribed())
                                        || !streamDataModel.getStream_url().equals(channelDataModel4.getPlaybackUrl())) {
                                    try {
                                        channelDataModel4 = newChannelModel;
                                        channelDataModel4.setPlayback_url(streamDataModel.getStream_url());
                                        player4.updateChannelSubscription(channelDataModel4);
                                    } catch (Exception e) {
                                        Logger.e(e);
                                    }
                                }

                            }
                        }

                    } catch (Exception e) {
                        Logger.e(e);
                    }
                } else {
                    activity.showMessageToUser(intent.getStringExtra("message"));
                }
            }
        }
    }
    //==========================================EPG data receiver====================================

    //==========================================Power on/off receiver================================
    public class PowerOnOffReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            intent.getAction().equals(Intent.ACTION_SCREEN_OFF);
        }
    }
    //==========================================Power on/off receiver================================

    //=====================================Search channel event===========================================
    public class SelectionReceiver extends BroadcastReceiver {

        /**
         * Routes the three package-scoped actions registered in onCreate: key codes for typed
         * channel numbers, with DPAD_CENTER when the extra is missing; the chooser's picked
         * channel; and a channel to remove.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.e("Multiplayer onReceive()->" + intent.getAction());
            if (intent.getAction().equals(getPackageName() + ".keyListener")) {
                channelNumberInput(intent.getIntExtra("keyCode", KeyEvent.KEYCODE_DPAD_CENTER));
            } else if (intent.getAction().equals(getPackageName() + ".channelSelected")) {

                try {
                    // A missing channel extra passes null on, which only closes the chooser;
                    // exceptions are logged and recorded.
                    ChannelDataModel channelDataModel = (ChannelDataModel) intent.getSerializableExtra("channel");
                    hideChannelSelectionUI(channelDataModel);
                } catch (Exception e) {
                    Logger.e(e);
                    ExceptionHandler.recordException(e);
                }
            } else if (intent.getAction().equals(getPackageName() + ".channelRemoved")) {

                try {
                    ChannelDataModel channelDataModel = (ChannelDataModel) intent.getSerializableExtra("channel");
                    if (channelDataModel != null && multiPlayerLayout != null) {
                        // Remove a player slot that has no channel yet
                        if (multiPlayerLayout.getChildCount() >= 2) {
                            // Slot 1 is checked without a PLAYER_COUNT limit; slots 2–4 are only
                            // considered within PLAYER_COUNT.
                            if (channelDataModel1 == null) {
                                removeAnimate(indexMap[0]);
                            } else if ((channelDataModel2 == null) && (PLAYER_COUNT >= 2)) {
                                removeAnimate(indexMap[1]);
                            } else if ((channelDataModel3 == null) && (PLAYER_COUNT >= 3)) {
                                removeAnimate(indexMap[2]);
                            } else if ((channelDataModel4 == null) && (PLAYER_COUNT >= 4)) {
                                removeAnimate(indexMap[3]);
                            }
                        }
                        // The matching tile, compared by channel id in slot order, has its stream
                        // released and its slot cleared before it fades out. Only the first match
                        // is removed.
                        if (channelDataModel1 != null && channelDataModel.getChannelId().equals(channelDataModel1.getChannelId())) {
                            player1.releasePlayer();
                            channelDataModel1 = null;
                            removeAnimate(indexMap[0]);
                        } else if (channelDataModel2 != null && channelDataModel.getChannelId().equals(channelDataModel2.getChannelId())) {
                            player2.releasePlayer();
                            channelDataModel2 = null;
                            removeAnimate(indexMap[1]);
                        } else if (channelDataModel3 != null && channelDataModel.getChannelId().equals(channelDataModel3.getChannelId())) {
                            player3.releasePlayer();
                            channelDataModel3 = null;
                            removeAnimate(indexMap[2]);
                        } else if (channelDataModel4 != null && channelDataModel.getChannelId().equals(channelDataModel4.getChannelId())) {
                            player4.releasePlayer();
                            channelDataModel4 = null;
                            removeAnimate(indexMap[3]);
                        }
                    }
                } catch (Exception e) {
                    Logger.e(e);
                    ExceptionHandler.handleException(e);
                }

            }
        }


    }
    //=====================================Search channel event===========================================
}
