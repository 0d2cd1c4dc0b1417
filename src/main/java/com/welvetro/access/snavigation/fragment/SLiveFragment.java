/*
 * Hosts the live TV screen. It inflates the live TV layout, hides its top header and hands
 * playback and buttons to a LiveTVHelper. The helper's listener maps its events onto the host
 * navigation activity: returning to the free-access screen, forwarding focus changes to the
 * RowListener, opening third-party apps, and opening the EPG guide or the no-subscription screen.
 * One receiver, registered for three actions, releases the player. Lifecycle callbacks forward
 * pause, resume and destroy to the helper.
 */
package com.welvetro.access.snavigation.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.welvetro.access.LiveTVHelper;
import com.welvetro.access.R;
import com.welvetro.access.activities.MasterActivity;
import com.welvetro.access.comman.Logger;
import com.welvetro.access.comman.MyApplication;
import com.welvetro.access.listener.RowListener;
import com.welvetro.access.model.HeaderItem;
import com.welvetro.access.model.livetv.LiveTVButton;
import com.welvetro.access.preference.AppPreferences;
import com.welvetro.access.snavigation.SNavigationActivity;

public class SLiveFragment extends Fragment {

    private LiveTVHelper liveTVHelper;
    private final PausePlayerReceiver receiver = new PausePlayerReceiver();
    private SNavigationActivity activity;
    private RowListener rowListener = null;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The context must be an SNavigationActivity and the activity must implement RowListener,
        // otherwise these casts throw.
        activity = (SNavigationActivity) context;
        rowListener = (RowListener) getActivity();
    }

    @Override
    public void onDetach() {
        rowListener = null;
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_livetv, container, false);

        if (rowListener != null) {
            // Runs on every view creation, unlike the free-access fragment, which signals this in
            // onAttach.
            rowListener.viewLoaded();
        }

        // The same receiver is registered three times. Only the pause and screen-off actions are
        // handled in onReceive.
        MasterActivity.registerBroadcastReceiver(getActivity(), receiver, new IntentFilter("ACTION_EPG_PLAYER_PAUSE"));
        MasterActivity.registerBroadcastReceiver(getActivity(), receiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
        MasterActivity.registerBroadcastReceiver(getActivity(), receiver, new IntentFilter(Intent.ACTION_SCREEN_ON));
        view.findViewById(R.id.topHeader).setVisibility(View.GONE);


        liveTVHelper = new LiveTVHelper(view, (MasterActivity) getActivity(), new LiveTVHelper.LiveTVHelperListener() {
            @Override
            public void launchFreeAccessScreen() {
                // popFragment is run on the UI thread because the helper may call this from a
                // worker thread.
                activity.runOnUiThread(() -> {
                    activity.popFragment();
                });
            }

            @Override
            public void yondooIconFocusChange(boolean isFocused) {
                try {
                    // Exceptions from the host's focus handling are printed and sent to
                    // Crashlytics instead of crashing the screen.
                    if (rowListener != null) {
                        rowListener.changeFocus(isFocused);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }

            @Override
            public void moveFocusUpDirection() {

            }


            @Override
            public void launchThirdPartyApplication(int position, LiveTVButton liveTVButton) {
                openApplication(liveTVButton);
            }

            @Override
            public void launchEPGGuideScreen() {
                // Subscribers get a fragment loaded for a header whose string id is "10"; all
                // others are sent to the no-subscription screen.
                if (activity.isSubscribed()) {
                    HeaderItem headerItem = new HeaderItem();
                    headerItem.setStrId("10");
                    ((SNavigationActivity) getActivity()).loadFragment(headerItem, false);
                } else {
                    ((SNavigationActivity) getActivity()).openNoSubscriptionScreen();
                }
            }
        });


        return view;
    }

    public boolean performKeyEvent() {
        // Returns false while the buttons are already visible, leaving the key to the caller;
        // otherwise it shows them and reports the key as consumed.
        if (liveTVHelper.isLiveTVButtonVisible()) {
            return false;
        }
        liveTVHelper.showButtons();
        return true;
    }

    public void backFocusFromSideMenu() {
        if (liveTVHelper != null)
            liveTVHelper.backFocusFromSideMenu();
    }

    public void setFocus() {

        if (liveTVHelper != null) {

            liveTVHelper.setFocus();

        }


    }

    private void openApplication(LiveTVButton model) {
        // Sets the application-wide pause flag before leaving for another app.
        MyApplication.mAppPause = true;
        // On Amazon devices the Amazon package and deep link are used, elsewhere the Google ones.
        // An installed app is launched; a missing one opens its store page.
        if (MasterActivity.checkAmazonDevice(getActivity())) {
            if (activity.appInstalledOrNot(model.getAmazonPackage()))
                activity.startAppForAmazon(model.getAmazonPackage(), model.getDeepLinkAmazon(), null);
            else
                activity.moveToAmazonStore(model.getAmazonPackage());
        } else {
            if (activity.appInstalledOrNot(model.getGooglePackage()))
                activity.startAppForPlayStore(model.getGooglePackage(), model.getDeepLink(), null);
            else
                activity.moveToPlayStore(model.getGooglePackage());
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        int lastVisible = AppPreferences.getIntPrefs(getActivity(), "KeyLastVisible");
        // The helper resumes only when the stored "KeyLastVisible" value is 0.
        if (lastVisible == 0) {

            liveTVHelper.resume();

        }


    }


    public class PausePlayerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals("ACTION_EPG_PLAYER_PAUSE")) {
                liveTVHelper.releasePlayer();
            } else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                Logger.d("Received =>" + intent.getAction());
                // Before the player is released on screen-off, any open watch-feature dialog is
                // closed.
                if (liveTVHelper != null && liveTVHelper.getWatchFeatureHelper() != null) {
                    liveTVHelper.getWatchFeatureHelper().closeDialog();
                }
                liveTVHelper.releasePlayer();
            }

        }
    }


    @Override
    public void onPause() {
        super.onPause();
        if (liveTVHelper != null) {
            liveTVHelper.pause();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver registered in onCreateView, then tears down the helper.
        if (receiver != null)
            activity.unregisterReceiver(receiver);
        if (liveTVHelper != null) {
            liveTVHelper.destroy();
        }
    }

    public void releasePlayer() {
        liveTVHelper.releasePlayer();
    }
}
