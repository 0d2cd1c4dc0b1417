/*
 * Shows every channel from DbManager as one headerless row in a BrowseSupportFragment, used to
 * pick channels for the multi-player. onCreate builds the adapter through refreshUI and registers
 * a receiver for the package's ".remove_channel" action; onActivityCreated installs the focus-up
 * exit and records the row view of item 0. Card callbacks become package-only ".channelSelected"
 * and ".channelRemoved" broadcasts carrying the channel reloaded from DbManager by id. The row
 * adapter is also exposed through the static mRowsAdapter.
 */
package com.welvetro.access.multiplayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.fragment.app.Fragment;
import androidx.leanback.app.BrowseSupportFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.BrowseFrameLayout;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;

import com.welvetro.access.R;
import com.welvetro.access.activities.MasterActivity;
import com.welvetro.access.comman.ExceptionHandler;
import com.welvetro.access.comman.Logger;
import com.welvetro.access.database.DbManager;
import com.welvetro.access.model.epg.ChannelDataModel;

import java.util.List;
import java.util.Locale;

public class ChannelFragment extends BrowseSupportFragment {

    /**
     * Static; cleared when the fragment that set it is destroyed. setupAdapter replaces it on every
     * refreshUI call.
     */
    public static ArrayObjectAdapter mRowsAdapter;
    /**
     * Set in onActivityCreated; the card callbacks and upFocus depend on it.
     */
    private MultiPlayerActivity mainActivity;
    /**
     * The view of the whole row whose item 0 was last selected, not the card itself; used by
     * setFirstPosterView.
     */
    private View firstPosterView = null;
    /**
     * The card last clicked for removal; it gets focus again when ".remove_channel" arrives.
     */
    private View selectedView = null;
    /**
     * The position of lastChannelModel in the channel list; it stays 0, or keeps its previous
     * value, when nothing matches, and becomes the row's initial selection.
     */
    private int lastSelectedIndex=0;
    /**
     * Registered in onCreate and unregistered in onDestroy, where a failure to unregister is only
     * logged.
     */
    private RemoveChannelReceiver removeChannelReceiver=new RemoveChannelReceiver();
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mainActivity = ((MultiPlayerActivity) getActivity());
        // upFocus does nothing unless the fragment's view already exists.
        upFocus();

        setOnItemViewSelectedListener((itemViewHolder, item, rowViewHolder, row) -> {
            ListRow listRow = (ListRow) row;
            ArrayObjectAdapter arrayObjectAdapter = (ArrayObjectAdapter) listRow.getAdapter();
            int selectedItemPosition = arrayObjectAdapter.indexOf(item);
            // Only position 0 is recorded.
            if (selectedItemPosition == 0) {
                firstPosterView = rowViewHolder.view;
            }
        });

    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the static adapter only when it still belongs to this fragment, so an adapter set
        // by a newer instance is left alone.
        if (mRowsAdapter == getAdapter()) {
            mRowsAdapter = null;
        }
        try{
            getContext().unregisterReceiver(removeChannelReceiver);
        }catch (Exception e){
            Logger.e(e);
        }
    }
    public void upFocus(){

        if (getView() != null) {
            View viewToFocusUp = mainActivity.findViewById(R.id.contentContainer);
            BrowseFrameLayout frameLayout = getView().findViewById(androidx.leanback.R.id.browse_frame);
            frameLayout.setOnFocusSearchListener((focused, direction) -> {
                // Pressing up closes the picker: it removes the fragment in fragment_container,
                // plays zoom_out on the content container, gives that container focus and runs
                // handleBackKey.
                if (direction == View.FOCUS_UP) {
                    Fragment myFragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.fragment_container);
                    mainActivity.removeFragment(myFragment);

                    Animation fadeAnimation = AnimationUtils.loadAnimation(mainActivity, R.anim.zoom_out);
                    viewToFocusUp.setAnimation(fadeAnimation);
                    viewToFocusUp.requestFocus();
                    mainActivity.handleBackKey();
                    return viewToFocusUp;
                }
                return focused;
            });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHeadersTransitionOnBackEnabled(true);
        setHeadersState(HEADERS_HIDDEN);
        // The entrance transition is prepared only on a fresh start; refreshUI starts it at the
        // end.
        if (savedInstanceState == null) {
            prepareEntranceTransition();
        }
        refreshUI();
        MasterActivity.registerBroadcastReceiver(getContext(),removeChannelReceiver,new IntentFilter(getContext().getPackageName()+".remove_channel"));
    }

    /**
     * A new row presenter is made with the current lastSelectedIndex, so refreshUI must compute
     * the index before calling this.
     */
    private void setupAdapter() {
        ListRowPresenter mListRowPresenter = new ChannelSelectionListRowPresenter((MasterActivity) getActivity(),lastSelectedIndex);
        ChannelFragment.mRowsAdapter = new ArrayObjectAdapter(mListRowPresenter);
        setAdapter(mRowsAdapter);
    }


    /**
     * Linear search by channel number. channelFound stays true when nothing matches, so the true
     * branch shows the "not found" message. Example: with channels 101, 102 and 105, searching 102
     * selects index 1, and searching 103 shows the message.
     */
    public void searchChannel(int selectedChannelNumber) {
        List<ChannelDataModel> channels = DbManager.getInstance().getChannels();
        boolean channelFound=true;
        int selectedIndex=0;
        int count=0;
        for (ChannelDataModel channelDataModel: channels) {
            if(channelDataModel.getChannel_number().equals(selectedChannelNumber)) {
                selectedIndex=count;
                channelFound=false;
                break;
            }
            count++;
        }
        if(channelFound){
            ((MultiPlayerActivity)getActivity()).showMessageToUser(String.format(Locale.ENGLISH,getString(R.string.channel_not_found), "" + selectedChannelNumber));
        }else{
            moveToSelectedIndex(false,selectedIndex);
        }
    }

    /**
     * Selects row 0, then the task selects the item at selectedIndex inside that row.
     */
    private void moveToSelectedIndex(boolean smoothScroll,int selectedIndex) {
        ListRowPresenter.SelectItemViewHolderTask task = new ListRowPresenter.SelectItemViewHolderTask(selectedIndex);
        task.setSmoothScroll(smoothScroll);
        getRowsSupportFragment().setSelectedPosition(0, smoothScroll,task);
    }

    public void refreshUI() {
        List<ChannelDataModel> channels = DbManager.getInstance().getChannels();
        // An exception during the index search is recorded, and the adapter is still rebuilt.
        try {
            if(MultiPlayerActivity.lastChannelModel!=null){
                int indexCount=0;
                for (ChannelDataModel channelDataModel: channels) {
                    if(channelDataModel.getChannelId().equals(MultiPlayerActivity.lastChannelModel.getChannelId())){
                        lastSelectedIndex=indexCount;
                        break;
                    }
                    indexCount++;
                }
            }

        } catch (Exception e) {
          ExceptionHandler.recordException(e);
        }
        setupAdapter();
        CardPresenter mGridPresenter = new CardPresenter(getActivity(),(MasterActivity)getActivity());
        mGridPresenter.setOnChannelSelectedListener(new CardPresenter.OnChannelSelectedListener() {

            @Override
            public void onChannelSelected(ChannelDataModel channelInfoHelper) {
                Logger.e("Multiplayer ChannelFragment onChannelSelected()->"+channelInfoHelper);
                ChannelDataModel channelInfo = DbManager.getInstance().getChannelFromId(channelInfoHelper.getChannelId());
                mainActivity.sendBroadcast(new Intent(mainActivity.getPackageName()+".channelSelected").putExtra("channel",channelInfo).setPackage(mainActivity.getPackageName()));
            }

            @Override
            public void onRemoveChannel(ChannelDataModel channelInfoHelper, View view) {
                selectedView=view;
                ChannelDataModel channelInfo = DbManager.getInstance().getChannelFromId(channelInfoHelper.getChannelId());
                Logger.e("Multiplayer ChannelFragment onRemoveChannel()->"+channelInfo);
                mainActivity.sendBroadcast(new Intent(mainActivity.getPackageName()+".channelRemoved").putExtra("channel",channelInfo).setPackage(mainActivity.getPackageName()));
            }
        });
        // Every channel goes into one row, in the order DbManager returns them.
        ArrayObjectAdapter gridRowAdapter = new ArrayObjectAdapter(mGridPresenter);
        for (ChannelDataModel channelDataModel : channels) {
            gridRowAdapter.add(channelDataModel);
        }
        // The header has id 0 and an empty name; headers are hidden anyway.
        HeaderItem header1 = new HeaderItem(0, "");
        ChannelFragment.mRowsAdapter.add(new ListRow(header1, gridRowAdapter));
        startEntranceTransition();
    }

    public void setFirstPosterView() {
        if (firstPosterView != null) {
            firstPosterView.requestFocus();
        }
    }

    public void requestFocus() {

        // Selects item 0 of row 0, then waits 200 ms for the selection to settle before giving
        // focus to the recorded row view, if there is one.
        getRowsSupportFragment().setSelectedPosition(0, true, new ListRowPresenter.SelectItemViewHolderTask(0));

        new Handler().postDelayed(this::setFirstPosterView, 200);
    }
    public class RemoveChannelReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the ".remove_channel" action, prefixed with the package name, moves focus back
            // to the card that was removed.
            if(intent.getAction().equals(getContext().getPackageName()+".remove_channel")){
                if (selectedView!=null) selectedView.requestFocus();
            }
        }
    }
}
