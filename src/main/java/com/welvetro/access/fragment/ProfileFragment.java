/*
 * Builds the settings screen of a Leanback TV app. The outer fragment creates PrefFragment
 * instances from one XML resource and passes an optional root key, so the same resource serves
 * both the top-level list and each sub-screen. Every PrefFragment styles its entries from the
 * style model loaded at startup (SplashActivity.mStyleModel) and falls back to resource strings
 * when that model is absent. Clicks open other activities, ask for a PIN, sign out through the
 * middleware API, or check guide versions. Static fields hold preference references, dialogs and
 * the PIN buffer, so all fragment instances share them. A guide refresh finishes later, when a
 * "refreshGuideTiming" broadcast arrives.
 */
package com.welvetro.access.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.leanback.preference.LeanbackPreferenceFragment;
import androidx.leanback.preference.LeanbackSettingsFragment;
import androidx.preference.DialogPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragment;
import androidx.preference.PreferenceScreen;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.Gson;
import com.welvetro.access.ImageLoader;
import com.welvetro.access.R;
import com.welvetro.access.activities.FullScreenVideoPlayerActivity;
import com.welvetro.access.activities.HomeActivity;
import com.welvetro.access.activities.MarketPlaceActivity;
import com.welvetro.access.activities.MasterActivity;
import com.welvetro.access.activities.ProfileActivity;
import com.welvetro.access.activities.SplashActivity;
import com.welvetro.access.activities.TutorialsActivity;
import com.welvetro.access.activities.YFActivity;
import com.welvetro.access.comman.ExceptionHandler;
import com.welvetro.access.comman.Logger;
import com.welvetro.access.comman.MyApplication;
import com.welvetro.access.hospitality.FreeAccessActivity;
import com.welvetro.access.model.Franchise;
import com.welvetro.access.model.device.MyDeviceModelData;
import com.welvetro.access.model.epg.EPGVersionModel;
import com.welvetro.access.model.style.StyleBody;
import com.welvetro.access.model.style.StyleGlobal;
import com.welvetro.access.model.style.StyleHeader;
import com.welvetro.access.model.style.StyleSettings;
import com.welvetro.access.model.style.StyleSkin;
import com.welvetro.access.model.style.navigation.StyleHospitalityNavigation;
import com.welvetro.access.model.style.navigation.StyleNavigation;
import com.welvetro.access.model.style.navigation.StyleSideNavigation;
import com.welvetro.access.network.APIClient;
import com.welvetro.access.network.APIInterface;
import com.welvetro.access.preference.AppPreferences;
import com.welvetro.access.snavigation.SNavigationActivity;

import java.io.Reader;
import java.io.StringReader;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.Executors;

import retrofit2.Call;

/**
 * Settings host that answers the Leanback navigation callbacks by building a new PrefFragment for
 * each screen. It also acts as the DialogPreference target, resolving keys through the root
 * fragment kept in mPreferenceFragment.
 */
public class ProfileFragment extends LeanbackSettingsFragment
        implements DialogPreference.TargetFragment {
    /**
     * Root fragment built by onPreferenceStartInitialScreen. findPreference reads from it, so it
     * must be assigned before any dialog preference asks for a key. Being static, the most
     * recently created host overwrites it.
     */
    private static PreferenceFragment mPreferenceFragment;
    /**
     * Argument keys written by buildPreferenceFragment and read back in
     * PrefFragment.onCreatePreferences; both sides must use the same constants.
     */
    private static final String PREFERENCE_ROOT = "root";
    private static final String PREFERENCE_RESOURCE_ID = "preferenceResource";
    /**
     * Digits entered on the PIN pad by clicking. The buffer is static, so every PrefFragment
     * shares it. It is emptied by the delete button, by the PIN dialog's dismiss listener and by
     * the host's onStart, so a new PIN entry starts empty.
     */
    private static final StringBuilder sb = new StringBuilder();
    /**
     * Both dialogs are static so that click handlers, the background callbacks posted to the main
     * thread and the broadcast receiver can reach whichever instance was shown last.
     */
    private static Dialog numberPadDialog = null;
    private static Dialog refreshEPGDialog = null;
    /**
     * Preference references set by the show* methods. The image-loading callbacks read these
     * static fields when a bitmap arrives, so if another fragment reassigns a field in the
     * meantime, the icon goes to that fragment's preference.
     */
    private static PreferenceScreen keyProfile, keyProtected, keySpeed, keyRefresh;
    private static ListPreference keySkin, keyMediaDecoder;
    private static PreferenceScreen keyCheckEPGVersion, keyUserGuide, keyMarketPlace;
    /**
     * On-screen digit buttons of the PIN dialog. They are looked up again each time the dialog
     * opens in dialogInitSetData.
     */
    private static TextView mPin0, mPin1, mPin2, mPin3, mPin4, mPin5, mPin6, mPin7, mPin8, mPin9;

    /**
     * Builds the top-level screen with a null root, which makes PrefFragment inflate the whole
     * resource and apply every style option. The fragment is kept as the target for
     * findPreference.
     */
    @Override
    public void onPreferenceStartInitialScreen() {
        mPreferenceFragment = buildPreferenceFragment(R.xml.profile, null);
        startPreferenceFragment(mPreferenceFragment);
    }

    /**
     * Opens a sub-screen by inflating the same XML again with the clicked preference's key as
     * root. Returning true tells the framework that navigation was handled here.
     */
    @Override
    public boolean onPreferenceStartFragment(PreferenceFragment caller, Preference pref) {
        PreferenceFragment fragment = buildPreferenceFragment(R.xml.profile, pref.getKey());
        startPreferenceFragment(fragment);
        return true;
    }

    /**
     * Same as onPreferenceStartFragment but for nested PreferenceScreen entries. Their key becomes
     * the root, and onCreatePreferences uses it to pick which sub-screen content to add.
     */
    @Override
    public boolean onPreferenceStartScreen(PreferenceFragment caller, PreferenceScreen pref) {
        PreferenceFragment fragment = buildPreferenceFragment(R.xml.profile, pref.getKey());
        startPreferenceFragment(fragment);
        return true;
    }

    /**
     * Looks keys up only in the top-level fragment, not in the currently shown sub-screen.
     */
    @Override
    public Preference findPreference(CharSequence prefKey) {
        return mPreferenceFragment.findPreference(prefKey);
    }

    /**
     * Packs the XML resource id and the optional root key into arguments, because PrefFragment is
     * created by class and reads its setup from getArguments in onCreatePreferences.
     */
    private PreferenceFragment buildPreferenceFragment(int preferenceResId, String root) {
        PreferenceFragment fragment = new PrefFragment();
        Bundle args = new Bundle();
        args.putInt(PREFERENCE_RESOURCE_ID, preferenceResId);
        args.putString(PREFERENCE_ROOT, root);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * One settings screen (root or sub-screen). It styles entries from the style model, handles
     * clicks through onPreferenceTreeClick, runs a PIN pad through onClick and keyListener, and
     * listens for guide-refresh broadcasts while its view exists.
     */
    public static class PrefFragment extends LeanbackPreferenceFragment implements View.OnClickListener {
        private ImageView imgDelete, imgOK;
        private EditText mEditText;
        private ProfileActivity activity;
        /**
         * Tracks whether broadcastReceiver is registered. onCreatePreferences and onViewCreated
         * may both try to register it, and onDestroyView uses this flag to decide whether to
         * unregister.
         */
        private boolean receiverRegistered = false;

        /**
         * Lets the remote's number keys type into the PIN field. These digits are appended
         * straight to mEditText and not to sb. The next on-screen digit click therefore replaces
         * the field with sb's content, and only what the field shows when OK is pressed gets
         * checked.
         */
        View.OnKeyListener keyListener = new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    String number = "";
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_0:
                            number = "0";
                            break;
                        case KeyEvent.KEYCODE_1:
                            number = "1";
                            break;
                        case KeyEvent.KEYCODE_2:
                            number = "2";
                            break;
                        case KeyEvent.KEYCODE_3:
                            number = "3";
                            break;
                        case KeyEvent.KEYCODE_4:
                            number = "4";
                            break;
                        case KeyEvent.KEYCODE_5:
                            number = "5";
                            break;
                        case KeyEvent.KEYCODE_6:
                            number = "6";
                            break;
                        case KeyEvent.KEYCODE_7:
                            number = "7";
                            break;
                        case KeyEvent.KEYCODE_8:
                            number = "8";
                            break;
                        case KeyEvent.KEYCODE_9:
                            number = "9";
                            break;
                        default:
                            break;
                    }
                    // Any key other than 0-9 leaves number empty, so nothing is appended and the
                    // event still passes through.
                    if (!number.trim().isEmpty()) {
                        mEditText.append(number);
                    }
                }
                // Returns false for every key, so the focused view also gets its normal handling,
                // such as a centre press triggering onClick.
                return false;
            }
        };
        /**
         * Style options kept from onCreatePreferences so that broadcastReceiver can redraw the
         * refresh and version entries with the same titles and icons. They stay null when the
         * style model has no such option, which gives the resource defaults.
         */
        private StyleSettings.RefreshEpg refreshEpg = null;
        private StyleSettings.EpgVersionInformation epgVersionInformation = null;

        /**
         * Shows the "refreshing" dialog during a guide refresh. It is stored in the static field
         * so that hideProgressDialog and updateProgressDialog, called later from the main-thread
         * handler or the receiver, act on it.
         */
        private void showProgressDialog() {
            refreshEPGDialog = new Dialog(activity);
            refreshEPGDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            refreshEPGDialog.setContentView(R.layout.dialog_refreshing);
            refreshEPGDialog.show();
        }

        private void hideProgressDialog() {
            if (refreshEPGDialog != null)
                refreshEPGDialog.dismiss();
        }

        /**
         * Takes a string resource id, not text, and writes it into the txtRefresh view of the
         * dialog_refreshing layout. It does nothing when no dialog has been shown.
         */
        private void updateProgressDialog(int message) {
            if (refreshEPGDialog != null) {
                TextView txtRefresh = refreshEPGDialog.findViewById(R.id.txtRefresh);
                txtRefresh.setText(message);
            }
        }

        /**
         * Re-registers the guide broadcast receiver when the view is rebuilt after onDestroyView,
         * then fills the decor summary and sizes and loads the header logo.
         */
        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            activity = (ProfileActivity) getActivity();
            // Skipped when onCreatePreferences has already registered the receiver for this view;
            // this avoids a second registration of the same receiver.
            if (!receiverRegistered) {
                MasterActivity.registerBroadcastReceiver(activity, broadcastReceiver, new IntentFilter("refreshGuideTiming"));
                receiverRegistered = true;
            }
            TextView txtDecorSummary = view == null ? null : view.findViewById(R.id.decor_summary);
            if (txtDecorSummary != null) {
                txtDecorSummary.setText("1.8.81-debug");
            }

            final ImageView appPoster = view == null ? null : view.findViewById(R.id.appPoster);
            if (appPoster != null) {
                try {
                    // A missing style model or header throws here. The outer catch only prints the
                    // stack trace, so the poster keeps its layout height.
                    StyleHeader styleHeader = SplashActivity.mStyleModel.getGlobals().getHeader();

                    // A header height such as "120px" is split on "px", giving "120", which is
                    // parsed to 120 and converted with activity.getViewHeight. An empty value uses
                    // 60 instead. A value that is not numeric throws NumberFormatException and
                    // reaches the outer catch.
                    if (styleHeader.getImageHeight().length() > 0) {
                        int headerImageHeight = Integer.parseInt(styleHeader.getImageHeight().split("px")[0]);
                        appPoster.getLayoutParams().height = activity.getViewHeight(headerImageHeight);
                    } else {
                        appPoster.getLayoutParams().height = activity.getViewHeight(60);
                    }

                    try {
                        // Picks the logo source by skin family. Each check gets the provisioned
                        // franchise, the selected skin id and the trimmed layout, and the first
                        // match wins. Top navigation passes the whole navigation list to
                        // ProfileActivity.loadLogoImage. Side navigation uses the entry whose id
                        // equals "8", and hospitality or residential uses the entry whose id
                        // equals "0".
                        if (MyApplication.isWelveTroFranchise(AppPreferences.loadProvision(activity).getFranchise(), MyApplication.getSelectedSkinId(), MyApplication.getSelectedSkinLayout().trim())) {
                            List<StyleNavigation> styleNavigationList = styleHeader.getNavigation();
                            if (styleNavigationList != null) {
                                ProfileActivity.loadLogoImage(activity, appPoster, styleNavigationList);
                            }
                        } else if (MyApplication.isSNavigationFranchise(AppPreferences.loadProvision(activity).getFranchise(), MyApplication.getSelectedSkinId(), MyApplication.getSelectedSkinLayout().trim())) {
                            List<StyleSideNavigation> styleNavigationList = styleHeader.getSideNavigation();
                            if (styleNavigationList != null) {
                                for (StyleSideNavigation styleNavigation : styleNavigationList) {
                                    // Stops at the first matching entry; if none matches, the
                                    // poster keeps whatever image the layout declares.
                                    if (styleNavigation.getId().equalsIgnoreCase("8")) {
                                        ImageLoader.loadImage(activity, styleNavigation.getNav_logo_expand(), null, null, appPoster);
                                        break;
                                    }
                                }
                            }
                        } else if (MyApplication.isHospitalityFranchise(AppPreferences.loadProvision(activity).getFranchise(), MyApplication.getSelectedSkinId(), MyApplication.getSelectedSkinLayout().trim())
                                || MyApplication.isResidentialFranchise(AppPreferences.loadProvision(activity).getFranchise(), MyApplication.getSelectedSkinId(), MyApplication.getSelectedSkinLayout().trim())) {
                            List<StyleHospitalityNavigation> styleNavigationList = styleHeader.getHospitalityNavigation();
                            if (styleNavigationList != null) {
                                for (StyleHospitalityNavigation styleNavigation : styleNavigationList) {
                                    if (styleNavigation.getId().equalsIgnoreCase("0")) {
                                        ImageLoader.loadImage(activity, styleNavigation.getTop_left_logo(), null, null, appPoster);
                                        break;
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        Logger.e(e);
                        ExceptionHandler.recordException(e);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Inflates either the whole resource (root null) or one sub-screen (root set), then
         * applies the style options. Every path that has no usable style model falls back to calls
         * with null arguments, which use resource titles.
         */
        @Override
        public void onCreatePreferences(Bundle bundle, String s) {
            activity = (ProfileActivity) getActivity();
            // The receiver is registered each time preferences are created. onDestroyView
            // unregisters it, and onViewCreated registers it again when the view is rebuilt.
            MasterActivity.registerBroadcastReceiver(activity, broadcastReceiver, new IntentFilter("refreshGuideTiming"));
            receiverRegistered = true;
            // The root key and resource id come from buildPreferenceFragment. Fragments created
            // without those arguments would fail here.
            final String root = getArguments().getString(PREFERENCE_ROOT, null);
            final int prefResId = getArguments().getInt(PREFERENCE_RESOURCE_ID);
            if (root == null) {
                addPreferencesFromResource(prefResId);

                // If the model exists but its globals or settings are null, neither the option
                // loop nor showDefaultPage runs, so the entries keep what the XML declares.
                if (SplashActivity.mStyleModel != null) {
                    if (SplashActivity.mStyleModel.getGlobals() != null) {
                        StyleGlobal styleGlobal = SplashActivity.mStyleModel.getGlobals();
                        if (styleGlobal.getSettings() != null) {
                            StyleSettings styleSettings = styleGlobal.getSettings();
                            try {
                                // Styles the title of the keyMyProfile screen. If that key is
                                // missing or is not a PreferenceScreen, the exception skips the
                                // options and showDefaultPage runs instead.
                                PreferenceScreen keyMyProfile = (PreferenceScreen) findPreference("keyMyProfile");
                                keyMyProfile.setTitle(setPrefTitleStyle(activity, styleSettings.getTitle()));

                                // Each option is expected to carry one section. The else-if chain
                                // applies only the first non-null section in this order, so an
                                // option holding two sections applies only one. A section that no
                                // option carries is never called, so its entry keeps its XML
                                // settings rather than the defaults.
                                for (int k = 0; k < styleSettings.getOptions().size(); k++) {
                                    StyleSettings.Option options = styleSettings.getOptions().get(k);
                                    if (options.getChooseSkin() != null) {
                                        showSkin(options.getChooseSkin());
                                    } else if (options.getUserInformation() != null) {
                                        // One userInformation section styles both the PIN-guarded
                                        // entry and the hidden profile screen it unlocks.
                                        showProfile(options.getUserInformation());
                                        showProtected(options.getUserInformation());
                                    } else if (options.getBandwidthTest() != null) {
                                        showSpeed(options.getBandwidthTest());
                                    } else if (options.getRefreshEpg() != null) {
                                        // Kept in a field before use so the broadcast receiver can
                                        // redraw with it later.
                                        refreshEpg = options.getRefreshEpg();
                                        showKeyRefresh(options.getRefreshEpg());
                                    } else if (options.getEpgVersionInformation() != null) {
                                        epgVersionInformation = options.getEpgVersionInformation();
                                        showCheckEPGVersion(options.getEpgVersionInformation());
                                    } else if (options.getShowDevices() != null) {
                                        showAllDevices(options.getShowDevices());
                                    } else if (options.getSignOutAllDevice() != null) {
                                        signOutAllDevices(options.getSignOutAllDevice());
                                    } else if (options.getSignOut() != null) {
                                        showSignOut(options.getSignOut());
                                    }
                                }

                                // These three entries have no style options, so they run once
                                // after the loop whatever the options list contains.
                                showUserGuide();
                                showMarketPlace();
                                showMediaDecoder();
                            } catch (Exception e) {
                                Logger.e(e);
                                showDefaultPage();
                            }
                        }
                    }
                } else {
                    showDefaultPage();
                }
            } else {
                // Shows only the subtree under root, so only entries inside that sub-screen can be
                // found from here on.
                setPreferencesFromResource(prefResId, root);

                if (SplashActivity.mStyleModel != null) {
                    if (SplashActivity.mStyleModel.getGlobals() != null) {
                        StyleGlobal styleGlobal = SplashActivity.mStyleModel.getGlobals();
                        if (styleGlobal.getSettings() != null) {
                            StyleSettings styleSettings = styleGlobal.getSettings();
                            try {
                                PreferenceScreen keyMyProfile = (PreferenceScreen) findPreference("keyMyProfile");
                                keyMyProfile.setTitle(setPrefTitleStyle(activity, styleSettings.getTitle()));

                                for (int k = 0; k < styleSettings.getOptions().size(); k++) {
                                    StyleSettings.Option options = styleSettings.getOptions().get(k);
                                    // Only two sub-screens get runtime content: the device list
                                    // and the user-information list. Any other root shows exactly
                                    // what the XML declares apart from the keyMyProfile title.
                                    if (root.equals("keyShowAllDevices")) {
                                        if (options.getShowDevices() != null) {
                                            showAllDevices(options.getShowDevices());
                                        }
                                    } else if (root.equals("keyProfile")) {
                                        if (options.getUserInformation() != null) {
                                            showProfile(options.getUserInformation());
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                // When styling fails inside a sub-screen, its content is built
                                // again with null options. Children added before the failure stay
                                // in place.
                                Logger.e(e);
                                if (root.equals("keyShowAllDevices")) {
                                    showAllDevices(null);
                                } else if (root.equals("keyProfile")) {
                                    showProfile(null);
                                }
                            }
                        }
                    }
                } else {
                    if (root.equals("keyShowAllDevices")) {
                        showAllDevices(null);
                    } else if (root.equals("keyProfile")) {
                        showProfile(null);
                    }
                }
            }
        }

        /**
         * Fallback for every entry, used when the style model is missing or failed. Null arguments
         * make each method use resource titles and apply only the hospitality hiding, while
         * visibility and icons keep their XML values.
         */
        private void showDefaultPage() {
            showProtected(null);
            showSkin(null);
            showProfile(null);
            signOutAllDevices(null);
            showAllDevices(null);
            showKeyRefresh(null);
            showSpeed(null);
            showCheckEPGVersion(null);
            showSignOut(null);

            showUserGuide();
            showMarketPlace();
            showMediaDecoder();
        }

        /**
         * Each show* method with a style argument follows this pattern. Hospitality skins hide the
         * entry. A style option sets visibility, title and icon: a URL image is loaded
         * asynchronously with a local drawable as fallback, and an absent image uses the local
         * drawable directly. A null option only sets the resource title.
         */
        private void showSignOut(StyleSettings.SignOut signOut) {
            PreferenceScreen keyLogout = (PreferenceScreen) findPreference("keyLogout");
            if (keyLogout != null) {
                if (MyApplication.isSkinTypeHospitality(activity)) {
                    keyLogout.setVisible(false);
                } else {
                    if (signOut != null) {
                        keyLogout.setVisible(signOut.getVisible());
                        keyLogout.setTitle(setPrefTitleStyle(activity, signOut.getTitle()));

                        if (signOut.getImg() != null && !signOut.getImg().isEmpty()) {
                            // Image loads start only while the activity is running. Otherwise the
                            // icon stays as declared in the XML, and nothing retries later.
                            if (activity.isActivityRunning) {
                                ImageLoader.loadImageBitmap(activity, signOut.getImg(), R.drawable.ic_action_logout, null, null,
                                        new CustomTarget<Bitmap>() {
                                            @Override
                                            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                                keyLogout.setIcon(new BitmapDrawable(activity.getResources(), resource));
                                            }

                                            @Override
                                            public void onLoadCleared(@Nullable Drawable placeholder) {
                                                keyLogout.setIcon(placeholder);
                                            }
                                        });
                            }
                        } else {
                            keyLogout.setIcon(R.drawable.ic_action_logout);
                        }
                    } else {
                        keyLogout.setTitle(setPrefTitleStyle(activity, activity.getString(R.string.logout)));
                    }
                }
            }
        }

        /**
         * Shown in every skin type, hospitality included. It is called again by broadcastReceiver
         * after a refresh, which is why the summary below is rebuilt on every call.
         */
        private void showCheckEPGVersion(StyleSettings.EpgVersionInformation epgVersionInformation) {
            keyCheckEPGVersion = (PreferenceScreen) findPreference("keyCheckEPGVersion");
            if (keyCheckEPGVersion != null) {
                if (epgVersionInformation != null) {
                    keyCheckEPGVersion.setVisible(epgVersionInformation.getVisible());
                    keyCheckEPGVersion.setTitle(setPrefTitleStyle(activity, epgVersionInformation.getTitle()));

                    if (epgVersionInformation.getImg() != null && !epgVersionInformation.getImg().isEmpty()) {
                        if (activity.isActivityRunning) {
                            ImageLoader.loadImageBitmap(activity, epgVersionInformation.getImg(), R.drawable.ic_action_guide_info, null, null,
                                    new CustomTarget<Bitmap>() {
                                        @Override
                                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                            keyCheckEPGVersion.setIcon(new BitmapDrawable(activity.getResources(), resource));
                                        }

                                        @Override
                                        public void onLoadCleared(@Nullable Drawable placeholder) {
                                            keyCheckEPGVersion.setIcon(placeholder);
                                        }
                                    });
                        }
                    } else {
                        keyCheckEPGVersion.setIcon(R.drawable.ic_action_guide_info);
                    }
                } else {
                    keyCheckEPGVersion.setTitle(setPrefTitleStyle(activity, activity.getString(R.string.guide_version_information)));
                }

                // Shows the stored guide and channel versions. Both read "-" after checkEPGVersion
                // resets them, until the download code stores new values.
                keyCheckEPGVersion.setSummary(setPrefSummaryStyle(activity, "EPG Version: "+ AppPreferences.getPrefs(activity,"EPG_VERSION_PREF")+", Channel Version: "+AppPreferences.getPrefs(activity,"CHANNEL_VERSION_PREF")));
            }
        }

        /**
         * Only the title is set; the click is handled in onPreferenceTreeClick.
         */
        private void showUserGuide() {
            keyUserGuide = (PreferenceScreen) findPreference("keyUserGuide");
            if (keyUserGuide != null) {
                keyUserGuide.setTitle(setPrefTitleStyle(activity, activity.getString(R.string.tutorials_user_guide_setting)));
            }
        }

        /**
         * Visible in every skin except hospitality, and re-shown explicitly so a reused entry does
         * not stay hidden.
         */
        private void showMarketPlace() {
            keyMarketPlace = (PreferenceScreen) findPreference("keyMarketPlace");
            if (keyMarketPlace != null) {
                keyMarketPlace.setTitle(setPrefTitleStyle(activity, activity.getString(R.string.market_place)));
                if (MyApplication.isSkinTypeHospitality(getActivity())) {
                    keyMarketPlace.setVisible(false);
                } else {
                    keyMarketPlace.setVisible(true);
                }
            }
        }

        /**
         * Speed-test entry. The click starts playback of a test stream in onPreferenceTreeClick.
         */
        private void showSpeed(StyleSettings.BandwidthTest bandwidthTest) {
            keySpeed = (PreferenceScreen) findPreference("keySpeed");
            if (keySpeed != null) {
                if (MyApplication.isSkinTypeHospitality(activity)) {
                    keySpeed.setVisible(false);
                } else {
                    if (bandwidthTest != null) {
                        keySpeed.setTitle(setPrefTitleStyle(activity, bandwidthTest.getTitle()));
                        keySpeed.setVisible(bandwidthTest.getVisible());

                        if (bandwidthTest.getImg() != null && !bandwidthTest.getImg().isEmpty()) {
                            if (activity.isActivityRunning) {
                                ImageLoader.loadImageBitmap(activity, bandwidthTest.getImg(), R.drawable.ic_action_speed, null, null,
                                        new CustomTarget<Bitmap>() {
                                            @Override
                                            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                                keySpeed.setIcon(new BitmapDrawable(activity.getResources(), resource));
                                            }

                                            @Override
                                            public void onLoadCleared(@Nullable Drawable placeholder) {
                                                keySpeed.setIcon(placeholder);
                                            }
                                        });
                            }
                        } else {
                            keySpeed.setIcon(R.drawable.ic_action_speed);
                        }
                    } else {
                        keySpeed.setTitle(setPrefTitleStyle(activity, activity.getString(R.string.bandwidth_test)));
                    }
                }
            }
        }

        /**
         * Also shown for hospitality skins. The summary shows the stored last-sync text, which
         * checkEPGVersion sets to "-" when it starts a new download. broadcastReceiver calls this
         * again to show the new value.
         */
        private void showKeyRefresh(StyleSettings.RefreshEpg refreshEpg) {
            keyRefresh = (PreferenceScreen) findPreference("keyRefresh");
            if (keyRefresh != null) {
                if (refreshEpg != null) {
                    keyRefresh.setTitle(setPrefTitleStyle(activity, refreshEpg.getTitle()));
                    keyRefresh.setVisible(refreshEpg.getVisible());
                    if (refreshEpg.getImg() != null && !refreshEpg.getImg().isEmpty()) {
                        if (activity.isActivityRunning) {
                            ImageLoader.loadImageBitmap(activity, refreshEpg.getImg(), R.drawable.ic_action_refresh_guide, null, null,
                                    new CustomTarget<Bitmap>() {
                                        @Override
                                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                            keyRefresh.setIcon(new BitmapDrawable(activity.getResources(), resource));
                                        }

                                        @Override
                                        public void onLoadCleared(@Nullable Drawable placeholder) {
                                            keyRefresh.setIcon(placeholder);
                                        }
                                    });
                        }
                    } else {
                        keyRefresh.setIcon(R.drawable.ic_action_refresh_guide);
                    }
                } else {
                    keyRefresh.setTitle(setPrefTitleStyle(activity, activity.getString(R.string.refresh_guide)));
                }
                keyRefresh.setSummary(setPrefSummaryStyle(activity, AppPreferences.getPrefs(activity, "EPGLastSyncTimeShow")));
            }
        }

        /**
         * PIN-guarded entry for the user information. Its summary is "first last - initName" from
         * stored user data, and a correct PIN in onClick hides it and reveals keyProfile.
         */
        private void showProtected(StyleSettings.UserInformation userInformation) {
            keyProtected = (PreferenceScreen) findPreference("keyProtected");
            if (keyProtected != null) {
                if (MyApplication.isSkinTypeHospitality(activity)) {
                    keyProtected.setVisible(false);
                } else {
                    keyProtected.setSummary(setPrefSummaryStyle(activity, AppPreferences.getUserData(activity).getFirstname() + " " + AppPreferences.getUserData(activity).getLastname()
                            + " - " + AppPreferences.getInitName(activity)));

                    if (userInformation != null) {
                        keyProtected.setVisible(userInformation.getVisible());
                        keyProtected.setTitle(setPrefTitleStyle(activity, userInformation.getTitle()));
                        if (userInformation.getImg() != null && !userInformation.getImg().isEmpty()) {
                            if (activity.isActivityRunning) {
                                ImageLoader.loadImageBitmap(activity, userInformation.getImg(), R.drawable.ic_action_user, null, null,
                                        new CustomTarget<Bitmap>() {
                                            @Override
                                            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                                keyProtected.setIcon(new BitmapDrawable(activity.getResources(), resource));
                                            }

                                            @Override
                                            public void onLoadCleared(@Nullable Drawable placeholder) {
                                                keyProtected.setIcon(placeholder);
                                            }
                                        });
                            }
                        } else {
                            keyProtected.setIcon(R.drawable.ic_action_user);
                        }
                    } else {
                        keyProtected.setTitle(setPrefTitleStyle(activity, activity.getString(R.string.my_information)));
                    }
                }
            }
        }

        /**
         * Four parallel arrays: index i in each describes the same skin. skinIds are the
         * ListPreference values, so a selected value maps back to its layout and type through its
         * index. They are static and hold one empty slot until getScreenNames fills them.
         */
        private static String[] skinIds = new String[1], skinNames = new String[1], skinLayouts = new String[1], skinTypes = new String[1];

        /**
         * Fills the four parallel skin arrays from the style model in list order and returns the
         * display names. Without a style model, ids and names come from resources. In that case
         * skinLayouts and skinTypes are resized to match and filled with empty strings.
         */
        private String[] getScreenNames() {
            // The arrays are replaced rather than filled in place. showSkin must pass skinIds to
            // setEntryValues after calling getScreenNames, or the preference would keep the old
            // array.
            if (SplashActivity.mStyleModel != null &&
                    SplashActivity.mStyleModel.getSkins() != null) {
                skinIds = new String[SplashActivity.mStyleModel.getSkins().size()];
                skinNames = new String[SplashActivity.mStyleModel.getSkins().size()];
                skinLayouts = new String[SplashActivity.mStyleModel.getSkins().size()];
                skinTypes = new String[SplashActivity.mStyleModel.getSkins().size()];
                int i = 0;
                for (StyleSkin skin : SplashActivity.mStyleModel.getSkins()) {
                    skinNames[i] = skin.getSkin_name();
                    skinLayouts[i] = skin.getSkin_layout();
                    skinTypes[i] = skin.getSkin_type();
                    // The postfix increment advances i only after all four arrays are written for
                    // this skin; the log line then uses i - 1 to report the same index.
                    skinIds[i++] = skin.getSkin_id();
                    Logger.e("i=" + (i - 1) + " skinName=" + skin.getSkin_name() + " skinId=" + skin.getSkin_id() + " skin_layout=" + skin.getSkin_layout());
                }
                return skinNames;
            }
            // Resource fallback. Layouts and types become empty strings, which steers the change
            // listener to its id-based branch.
            skinIds = activity.getResources().getStringArray(R.array.listValues);
            skinNames = activity.getResources().getStringArray(R.array.listArray);
            skinLayouts = new String[skinIds.length];
            skinTypes = new String[skinIds.length];
            Arrays.fill(skinLayouts, "");
            Arrays.fill(skinTypes, "");
            return skinNames;
        }

        /**
         * Selects the stored skin in the list and returns its display name. It must run after
         * getScreenNames because it reads the arrays that call fills. The match ignores case: with
         * skinIds {"a","b"} and a stored "B", index 1 is selected and skinNames[1] returned.
         */
        private String getScreenName() {
            String skinId = AppPreferences.getPrefs(activity, "SkinId");
            for (int i = 0; i < skinIds.length; i++) {
                if (skinId.equalsIgnoreCase(skinIds[i])) {
                    keySkin.setValueIndex(i);
                    return skinNames[i];
                }
            }

            // No stored id matched, so the stored Franchise decides the selection: index 0 by
            // default, 1 for "snavigation", 2 for "hospitality". The list must therefore hold at
            // least two or three entries for those franchises.
            keySkin.setValueIndex(0);
            if (AppPreferences.getPrefs(activity, "Franchise").equalsIgnoreCase("snavigation")) {
                keySkin.setValueIndex(1);
            } else if (AppPreferences.getPrefs(activity, "Franchise").equalsIgnoreCase("hospitality")) {
                keySkin.setValueIndex(2);
            }

            // The summary then uses a fixed label for the franchise instead of a name from
            // skinNames.
            if (AppPreferences.getPrefs(activity, "Franchise").equalsIgnoreCase("snavigation")) {
                return "Side Navigation";
            } else if (AppPreferences.getPrefs(activity, "Franchise").equalsIgnoreCase("hospitality")) {
                return "Hospitality";
            } else {
                return "Top Navigation";
            }
        }

        /**
         * Skin chooser. Hidden for hospitality skins. Otherwise it gets the style title and icon,
         * then its entries, values and current summary, and a listener that restarts the app into
         * the chosen skin.
         */
        private void showSkin(StyleSettings.ChooseSkin chooseSkin) {
            keySkin = (ListPreference) findPreference("keySkin");
            if (keySkin != null) {
                if (MyApplication.isSkinTypeHospitality(activity)) {
                    keySkin.setVisible(false);
                } else {
                    if (chooseSkin != null) {
                        keySkin.setVisible(chooseSkin.getVisible());
                        keySkin.setTitle(setPrefTitleStyle(activity, chooseSkin.getTitle()));
                        if (chooseSkin.getImg() != null && !chooseSkin.getImg().isEmpty()) {
                            if (activity.isActivityRunning) {
                                ImageLoader.loadImageBitmap(activity, chooseSkin.getImg(), R.drawable.ic_action_skin, null, null,
                                        new CustomTarget<Bitmap>() {
                                            @Override
                                            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                                keySkin.setIcon(new BitmapDrawable(activity.getResources(), resource));
                                            }

                                            @Override
                                            public void onLoadCleared(@Nullable Drawable placeholder) {
                                                keySkin.setIcon(placeholder);
                                            }
                                        });
                            }
                        } else {
                            keySkin.setIcon(R.drawable.ic_action_skin);
                        }
                    } else {
                        keySkin.setTitle(setPrefTitleStyle(activity, activity.getString(R.string.choose_a_skin)));
                    }
                    // Entries, values, then summary, in this order: getScreenName reads the arrays
                    // that getScreenNames has just replaced.
                    keySkin.setEntries(getScreenNames()); // set entries of list preference
                    keySkin.setEntryValues(skinIds);
                    keySkin.setSummary(setPrefSummaryStyle(activity, getScreenName()));
                    // Finds the index of the chosen id by a case-insensitive scan. If the id is
                    // not in skinIds, i ends at skinIds.length, the array read throws, and the
                    // catch records it without switching skins.
                    keySkin.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                        @Override
                        public boolean onPreferenceChange(Preference preference, Object newValue) {
                            String selectedSkinId = newValue + "";
                            int i = 0;
                            for (String skinId : skinIds) {
                                if (skinId.equalsIgnoreCase(selectedSkinId)) {
                                    break;
                                }
                                i++;
                            }
                            try {
                                String skinLayout = skinLayouts[i];
                                String skinType = skinTypes[i];
                                String previousSkinId = AppPreferences.getPrefs(activity, "SkinId");

                                // Choosing the skin that is already active changes nothing and
                                // restarts nothing.
                                if (previousSkinId.equals(selectedSkinId)) {
                                    return true;
                                }

                                // The FranchiseChanged broadcast and the new SkinId are sent and
                                // saved before the task is finished, so the activity started below
                                // reads the new skin.
                                activity.generateClickEvent("Change Skin", "Settings");
                                activity.sendBroadcast(new Intent("FranchiseChanged").setPackage(activity.getPackageName()));
                                AppPreferences.savePrefs(activity, "SkinId", selectedSkinId);

                                // Pauses playback and, 200 ms later on this thread's looper,
                                // clears the static video state held by YFActivity so the new home
                                // screen does not reuse it.
                                activity.sendBroadcast(new Intent("ACTION_EPG_PLAYER_PAUSE").setPackage(activity.getPackageName()));
                                new Handler().postDelayed(() -> {
                                    YFActivity.videoCardView = null;
                                    YFActivity.videoUrl = null;
                                }, 200);

                                // Finishes every activity in the task before the chosen home
                                // activity is started. This activity's context remains usable for
                                // the startActivity calls that follow in the same method.
                                activity.finishAffinity();

                                // A non-empty layout means the list came from the style model:
                                // routing follows the layout, and layout and type are saved. An
                                // empty layout means resource data: routing follows the id and the
                                // Franchise preference is written. A layout matching none of the
                                // three starts no activity.
                                if (!skinLayout.isEmpty()) {
                                    AppPreferences.savePrefs(activity, "SkinLayout", skinLayout);
                                    AppPreferences.savePrefs(activity, "SkinType", skinType);

                                    if (skinLayout.equalsIgnoreCase(Franchise.WELVETRO.skinLayout)) {
                                        // KeyLastVisible is reset to 0 before each home activity
                                        // except the side-navigation one.
                                        AppPreferences.savePrefs(activity, "KeyLastVisible", 0);
                                        activity.startActivity(new Intent(activity, YFActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                                    } else if (skinLayout.equalsIgnoreCase(Franchise.SNAVIGATION.skinLayout)) {
                                        activity.startActivity(new Intent(activity, SNavigationActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                                    } else if (skinLayout.equalsIgnoreCase(Franchise.HOSPITALITY.skinLayout)) {
                                        AppPreferences.savePrefs(activity, "KeyLastVisible", 0);
                                        activity.startActivity(new Intent(activity, HomeActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                                    }
                                } else {
                                    // Default
                                    if (selectedSkinId.equalsIgnoreCase(Franchise.WELVETRO.skinId)) {
                                        AppPreferences.savePrefs(activity, "KeyLastVisible", 0);
                                        AppPreferences.savePrefs(activity, "Franchise", Franchise.WELVETRO.franchise);
                                        activity.startActivity(new Intent(activity, YFActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                                    } else if (selectedSkinId.equalsIgnoreCase(Franchise.SNAVIGATION.skinId)) {
                                        AppPreferences.savePrefs(activity, "Franchise", Franchise.SNAVIGATION.franchise);
                                        activity.startActivity(new Intent(activity, SNavigationActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                                    } else if (selectedSkinId.equalsIgnoreCase(Franchise.RESIDENTIAL.skinId)) {
                                        AppPreferences.savePrefs(activity, "KeyLastVisible", 0);
                                        AppPreferences.savePrefs(activity, "Franchise", Franchise.RESIDENTIAL.franchise);
                                        activity.startActivity(new Intent(activity, HomeActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                                    } else {
                                        AppPreferences.savePrefs(activity, "KeyLastVisible", 0);
                                        AppPreferences.savePrefs(activity, "Franchise", Franchise.HOSPITALITY.franchise);
                                        activity.startActivity(new Intent(activity, HomeActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                                    }
                                }
                            } catch (Exception e) {
                                ExceptionHandler.recordException(e);
                            }
                            // Returns true on every path, so the ListPreference stores the new
                            // value even when the catch ran.
                            return true;
                        }
                    });
                }
            }
        }

        /**
         * Media decoder entry. It gets a title, icon, value and listener but is hidden in both
         * branches, so users do not see it.
         */
        private void showMediaDecoder() {
            keyMediaDecoder = (ListPreference) findPreference("keyMediaDecoder");
            if (keyMediaDecoder != null) {
                if (MyApplication.isSkinTypeHospitality(activity)) {
                    keyMediaDecoder.setVisible(false);
                } else {
                    keyMediaDecoder.setTitle(setPrefTitleStyle(activity, "Media Decoder"));
                    keyMediaDecoder.setIcon(R.drawable.ic_action_decoder);
                    keyMediaDecoder.setVisible(false);

                    String savedPref = AppPreferences.getPrefs(activity, "MediaDecoder");
                    final String[] decoderChoice = activity.getResources().getStringArray(R.array.listDecoder);
                    // No saved choice yet uses the first item of listDecoder. The value set here
                    // is not written to "MediaDecoder" until the user changes it.
                    if (savedPref.isEmpty()) {
                        keyMediaDecoder.setValue(decoderChoice[0]);
                    } else {
                        keyMediaDecoder.setValue(savedPref);
                    }

                    // set entries of list preference
                    keyMediaDecoder.setEntries(decoderChoice);
                    keyMediaDecoder.setSummary(setPrefSummaryStyle(activity, "Set media decoder option for playback"));
                    // Saves the chosen decoder under "MediaDecoder" and returns true so the
                    // ListPreference keeps the new value.
                    keyMediaDecoder.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                        @Override
                        public boolean onPreferenceChange(Preference preference, Object newValue) {
                            AppPreferences.savePrefs(activity, "MediaDecoder", newValue.toString());
                            return true;
                        }
                    });
                }
            }
        }

        /**
         * Unregisters the guide receiver together with the view and clears the flag so
         * onViewCreated registers it again. The catch covers unregistering a receiver the activity
         * does not hold, which Android reports with an exception.
         */
        @Override
        public void onDestroyView() {
            super.onDestroyView();
            try {
                if (receiverRegistered) {
                    activity.unregisterReceiver(broadcastReceiver);
                    receiverRegistered = false;
                }
            } catch (Exception e) {
                Logger.e(e);
            }
        }

        /**
         * Device list. The summary shows the current user's device brand. The static
         * MasterActivity.myDeviceList is sorted in place with active devices first, and each
         * active device becomes a child entry. Every call adds new children, so calling it twice
         * on one screen lists devices twice.
         */
        private void showAllDevices(StyleSettings.ShowDevices showDevices) {
            PreferenceScreen keyDevices = (PreferenceScreen) findPreference("keyShowAllDevices");
            if (keyDevices != null) {
                if (MyApplication.isSkinTypeHospitality(activity)) {
                    keyDevices.setVisible(false);
                } else {
                    if (showDevices != null) {
                        keyDevices.setVisible(showDevices.getVisible());
                        keyDevices.setTitle(setPrefTitleStyle(activity, showDevices.getTitle()));
                        if (showDevices.getImg() != null && !showDevices.getImg().isEmpty()) {
                            if (activity.isActivityRunning) {
                                ImageLoader.loadImageBitmap(activity, showDevices.getImg(), R.drawable.ic_action_user, null, null,
                                        new CustomTarget<Bitmap>() {
                                            @Override
                                            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                                keyDevices.setIcon(new BitmapDrawable(activity.getResources(), resource));
                                            }

                                            @Override
                                            public void onLoadCleared(@Nullable Drawable placeholder) {
                                                keyDevices.setIcon(placeholder);
                                            }
                                        });
                            }
                        } else {
                            keyDevices.setIcon(R.drawable.ic_action_user);
                        }
                    } else {
                        keyDevices.setTitle(setPrefTitleStyle(activity, activity.getString(R.string.show_all_devices)));
                    }

                    keyDevices.setSummary(setPrefSummaryStyle(activity, AppPreferences.getUserData(activity).getDeviceBrand()));
                    Preference myPref = null;
                    Collections.sort(MasterActivity.myDeviceList, new BY_ACTIVE(true));
                    if (!MasterActivity.myDeviceList.isEmpty()) {
                        for (final MyDeviceModelData item : MasterActivity.myDeviceList) {
                            if (item.getDeviceActive()) {
                                myPref = new Preference(keyDevices.getContext());

                                // The 'Z' is quoted, so it is matched as a literal letter and the
                                // time is read in the default time zone, not as UTC. If parsing
                                // fails, the entry simply has no "Last login" summary.
                                SimpleDateFormat input = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                                Date lastLoginDate;
                                try {
                                    lastLoginDate = input.parse(item.getUpdatedAt());
                                    DateFormat output = new SimpleDateFormat("dd MMM, yyyy hh:mma");
                                    myPref.setSummary(setPrefSummaryStyle(activity, "Last login " + output.format(lastLoginDate)));
                                } catch (Exception e) {
                                    Logger.e(e);
                                }

                                // The current device is marked by appending " ◍ ".
                                // setPrefTitleStyle looks for that marker and colours its last two
                                // characters, the symbol and the trailing space, green.
                                boolean isCurrentDevice = AppPreferences.getUserData(activity).getDeviceId().equalsIgnoreCase(item.getDeviceId());
                                if (isCurrentDevice) {
                                    myPref.setTitle(setPrefTitleStyle(activity, item.getDeviceBrand() + " ◍ "));
                                } else {
                                    myPref.setTitle(setPrefTitleStyle(activity, item.getDeviceBrand()));
                                }

                                myPref.setIcon(R.drawable.ic_action_devices);
                                keyDevices.addPreference(myPref);
                            }
                        }
                    }
                }
            }
        }

        /**
         * Entry for signing out of all devices. The confirmation and API call start from
         * onPreferenceTreeClick with type 2.
         */
        private void signOutAllDevices(StyleSettings.SignOutAllDevice signOutAllDevice) {
            PreferenceScreen keySignOutAllDevices = (PreferenceScreen) findPreference("keySignOutAllDevices");
            if (keySignOutAllDevices != null) {
                if (MyApplication.isSkinTypeHospitality(activity)) {
                    keySignOutAllDevices.setVisible(false);
                } else {
                    if (signOutAllDevice != null) {
                        keySignOutAllDevices.setVisible(signOutAllDevice.getVisible());
                        keySignOutAllDevices.setTitle(setPrefTitleStyle(activity, signOutAllDevice.getTitle()));
                        if (signOutAllDevice.getImg() != null && !signOutAllDevice.getImg().isEmpty()) {
                            if (activity.isActivityRunning) {
                                ImageLoader.loadImageBitmap(activity, signOutAllDevice.getImg(), R.drawable.ic_action_logout, null, null,
                                        new CustomTarget<Bitmap>() {
                                            @Override
                                            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                                keySignOutAllDevices.setIcon(new BitmapDrawable(activity.getResources(), resource));
                                            }

                                            @Override
                                            public void onLoadCleared(@Nullable Drawable placeholder) {
                                                keySignOutAllDevices.setIcon(placeholder);
                                            }
                                        });
                            }
                        } else {
                            keySignOutAllDevices.setIcon(R.drawable.ic_action_logout);
                        }
                    } else {
                        keySignOutAllDevices.setTitle(setPrefTitleStyle(activity,
                                activity.getString(R.string.sign_out_of_all_devices)));
                    }
                }
            }
        }

        /**
         * Dispatches clicks by key, ignoring case. Every path still calls the superclass, so
         * sub-screen entries keep opening through onPreferenceStartScreen.
         */
        @Override
        public boolean onPreferenceTreeClick(Preference preference) {
            if (preference.getKey() != null) {
                if (preference.getKey().equalsIgnoreCase("keySignOutAllDevices")) {
                    activity.generateClickEvent("SingOutAllDevices", "Settings");
                    // Type 2 makes the confirmation run logoutAllDevices; type 1 below runs logout
                    // for this device only.
                    logoutConfirmation(activity.getString(R.string.are_you_sure_want_to_sign_out_from_all_the_devices), 2);
                } else if (preference.getKey().equalsIgnoreCase("keyLogout")) {
                    activity.generateClickEvent("SignOut", "Settings");
                    logoutConfirmation(activity.getString(R.string.are_you_sure_want_to_sign_out_from_this_device), 1);
                } else if (preference.getKey().equalsIgnoreCase("keyUserGuide")) {
                    // Debounce: pending launches are removed before a new one is posted 500 ms
                    // later, so quick repeated clicks open the target only once.
                    if (doubleClickHandler != null) {
                        doubleClickHandler.removeCallbacksAndMessages(null);
                    }
                    doubleClickHandler.postDelayed(() -> {
                        activity.generateClickEvent("Tutorial", "Settings");
                        activity.sendBroadcast(new Intent("ACTION_EPG_PLAYER_PAUSE").setPackage(activity.getPackageName()));
                        // The tutorial target depends on the skin family. Hospitality and side
                        // navigation open their own screens with SELECTED_ID "Tutorial", and
                        // anything else opens TutorialsActivity.
                        if (MyApplication.isWelveTroFranchise(AppPreferences.loadProvision(activity).getFranchise(), MyApplication.getSelectedSkinId(), MyApplication.getSelectedSkinLayout().trim())) {
                            activity.startActivity(new Intent(activity, TutorialsActivity.class));
                        } else if (MyApplication.isHospitalityFranchise(AppPreferences.loadProvision(activity).getFranchise(), MyApplication.getSelectedSkinId(), MyApplication.getSelectedSkinLayout().trim())) {
                            activity.startActivity(new Intent(activity, FreeAccessActivity.class).putExtra("SELECTED_ID", "Tutorial"));
                        } else if (MyApplication.isSNavigationFranchise(AppPreferences.loadProvision(activity).getFranchise(), MyApplication.getSelectedSkinId(), MyApplication.getSelectedSkinLayout().trim())) {
                            activity.startActivity(new Intent(activity, SNavigationActivity.class).putExtra("SELECTED_ID", "Tutorial"));
                        } else {
                            activity.startActivity(new Intent(activity, TutorialsActivity.class));
                        }
                    }, 500);
                } else if (preference.getKey().equalsIgnoreCase("keyMarketPlace")) {
                    if (doubleClickHandler != null) {
                        doubleClickHandler.removeCallbacksAndMessages(null);
                    }
                    doubleClickHandler.postDelayed(() -> {
                        activity.generateClickEvent("MarketPlace", "Settings");
                        activity.sendBroadcast(new Intent("ACTION_EPG_PLAYER_PAUSE").setPackage(activity.getPackageName()));
                        activity.startActivity(new Intent(activity, MarketPlaceActivity.class));
                    }, 500);
                } else if (preference.getKey().equalsIgnoreCase("keyCheckEPGVersion")) {
                    // Information entry only, no action on click
                } else if (preference.getKey().equalsIgnoreCase("keyProtected")) {
                    // Opens the PIN pad. The views are wired after show(), once the content view
                    // is in place. Dismissing the dialog by any means clears sb, so the next
                    // opening starts empty.
                    numberPadDialog = new Dialog(activity);
                    numberPadDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    numberPadDialog.setContentView(R.layout.dialog_number);
                    numberPadDialog.show();
                    dialogInitSetData(numberPadDialog);
                    numberPadDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (sb != null) {
                                sb.setLength(0);
                            }
                        }
                    });
                } else if (preference.getKey().equalsIgnoreCase("keyRefresh")) {
                    // The progress dialog is shown first. checkEPGVersion then works off the main
                    // thread and closes the dialog on no-update or failure, while after a started
                    // download broadcastReceiver closes it.
                    activity.generateClickEvent("RefreshGuide", "Settings");
                    showProgressDialog();
                    checkEPGVersion();
                } else if (preference.getKey().equalsIgnoreCase("keySpeed")) {
                    // Default test stream. A non-empty bandwidth URL from the style settings
                    // replaces it; a failure while reading the settings keeps the default.
                    String videoUrl = "http://stream.example/bwt/bwt.m3u8";

                    try {
                        if (SplashActivity.mStyleModel != null) {
                            StyleSettings styleSettings = SplashActivity.mStyleModel.getSettings();
                            if (styleSettings != null) {
                                String savedUrl = MasterActivity
                                        .checkStringIsNull(styleSettings.getVideoBandWidthUri());
                                if (savedUrl.length() > 0) {
                                    videoUrl = savedUrl;
                                }
                            }
                        }
                    } catch (Exception e) {
                        Logger.e(e);
                    }

                    activity.generateClickEvent("SpeedTest", "Settings");
                    activity.sendBroadcast(new Intent("ACTION_EPG_PLAYER_PAUSE").setPackage(activity.getPackageName()));
                    // The player is launched without history and this activity is finished, so
                    // leaving the player does not return to this settings screen.
                    activity.startActivity(new Intent(activity, FullScreenVideoPlayerActivity.class)
                            .putExtra("PLAYBACK_URL", videoUrl)
                            .putExtra("isHideController", true).addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY));
                    activity.finish();
                }
            }
            return super.onPreferenceTreeClick(preference);
        }

        /**
         * Binds the PIN pad views of the given dialog. Every digit, delete and OK view gets both
         * keyListener, for the remote's number keys, and this fragment as click listener, handled
         * in onClick.
         */
        private void dialogInitSetData(Dialog mDialog) {
            mEditText = mDialog.findViewById(R.id.editText);
            imgDelete = mDialog.findViewById(R.id.imgDelete);
            imgOK = mDialog.findViewById(R.id.imgOK);

            mPin0 = mDialog.findViewById(R.id.txt0);
            mPin1 = mDialog.findViewById(R.id.txt1);
            mPin2 = mDialog.findViewById(R.id.txt2);
            mPin3 = mDialog.findViewById(R.id.txt3);
            mPin4 = mDialog.findViewById(R.id.txt4);
            mPin5 = mDialog.findViewById(R.id.txt5);
            mPin6 = mDialog.findViewById(R.id.txt6);
            mPin7 = mDialog.findViewById(R.id.txt7);
            mPin8 = mDialog.findViewById(R.id.txt8);
            mPin9 = mDialog.findViewById(R.id.txt9);

            mPin0.setOnKeyListener(keyListener);
            mPin1.setOnKeyListener(keyListener);
            mPin2.setOnKeyListener(keyListener);
            mPin3.setOnKeyListener(keyListener);
            mPin4.setOnKeyListener(keyListener);
            mPin5.setOnKeyListener(keyListener);
            mPin6.setOnKeyListener(keyListener);
            mPin7.setOnKeyListener(keyListener);
            mPin8.setOnKeyListener(keyListener);
            mPin9.setOnKeyListener(keyListener);

            imgDelete.setOnKeyListener(keyListener);
            imgOK.setOnKeyListener(keyListener);

            imgDelete.setOnClickListener(this);
            imgOK.setOnClickListener(this);
            mPin0.setOnClickListener(this);
            mPin1.setOnClickListener(this);
            mPin2.setOnClickListener(this);
            mPin3.setOnClickListener(this);
            mPin4.setOnClickListener(this);
            mPin5.setOnClickListener(this);
            mPin6.setOnClickListener(this);
            mPin7.setOnClickListener(this);
            mPin8.setOnClickListener(this);
            mPin9.setOnClickListener(this);
        }

        /**
         * Reformats a timestamp shaped like yyyy-MM-ddTHH:mm:ss.000Z: "T" becomes a space and
         * ".000Z" is dropped. Parsing with "yyyy-MM-dd HH:mm" stops after the minutes and ignores
         * the seconds left in the text. The result is printed as a 12-hour time with AM/PM. If
         * parsing fails, the cleaned string is returned unchanged.
         */
        private String changeDateFormat(String dtDate) {
            dtDate = dtDate.replace("T", " ");
            dtDate = dtDate.replace(".000Z", "");
            try {
                SimpleDateFormat sourceDate = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                Date date = sourceDate.parse(dtDate);
                SimpleDateFormat targetDate = new SimpleDateFormat("yyyy-MM-dd hh:mm a");
                dtDate = targetDate.format(date);
            } catch (ParseException e) {
                Logger.e(e);
            }
            return dtDate;
        }

        /**
         * Signs out this device. The request runs on a single-thread executor, and both outcomes
         * are posted to the main thread because they touch dialogs. Success clears the login flag
         * and moves to login; failure shows the server's error text.
         */
        private void logout() {
            final Handler handler = new Handler(Looper.getMainLooper());
            Executors.newSingleThreadExecutor().execute(() -> {
                APIInterface apiInterface = APIClient.getClient(
                        AppPreferences.loadProvision(activity).getMiddleware()).create(APIInterface.class);
                // Uses the outer class's loadToken, which reads LOGIN_TOKEN from the default
                // shared preferences, together with the stored device id.
                Call<String> call = apiInterface.postLogoutRequest(loadToken(activity),
                        AppPreferences.getUserData(activity).getDeviceId());
                APIClient.callAPI(activity, call, new APIClient.APICallback() {
                    @Override
                    public void onSuccess(String response) {
                        handler.post(() -> {
                            activity.hideLoaderDialog();
                            responseLogout(R.string.logout_successfully);
                        });
                    }

                    @Override
                    public void onFailure(String gotErrorResponse, int responseCode, String url) {
                        handler.post(() -> {
                            activity.hideLoaderDialog();
                            activity.showMessageToUser(gotErrorResponse);
                        });
                    }
                });
            });
        }

        /**
         * Marks the user as logged out (LOGIN_PREF 0) before MasterActivity.moveToLogin shows the
         * given message. A null activity is recorded and nothing changes.
         */
        private void responseLogout(int message) {
            if (activity == null) {
                ExceptionHandler.recordException(new Exception("Activity is null"));
                return;
            }
            AppPreferences.savePrefs(activity, "LOGIN_PREF", 0);
            MasterActivity.moveToLogin(message);
        }

        /**
         * Asks before signing out. Type 1 signs out this device and type 2 all devices; any other
         * value only shows the loader and pauses playback. The loader is hidden by the API
         * callbacks.
         */
        private void logoutConfirmation(String confirmationMessage, int type) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                    activity, R.style.SmallDialogTheme);
            alertDialog.setMessage(confirmationMessage);
            alertDialog.setNegativeButton(R.string.no,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

            alertDialog.setPositiveButton(R.string.yes,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            activity.showLoaderDialog();
                            activity.sendBroadcast(new Intent("ACTION_EPG_PLAYER_PAUSE").setPackage(activity.getPackageName()));
                            if (type == 1) {
                                new Thread(new Runnable() {
                                    public void run() {
                                        logout();
                                    }
                                }).start();
                            } else if (type == 2) {
                                new Thread(new Runnable() {
                                    public void run() {
                                        logoutAllDevices();
                                    }
                                }).start();
                            }
                        }
                    });
            // getButton returns the button only after show(), so focus is moved afterwards, which
            // makes "No" the choice a quick confirm press hits.
            final AlertDialog dialog = alertDialog.show();

            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).requestFocus();
        }

        private void logoutAllDevices() {
            final Handler handler = new Handler(Looper.getMainLooper());
            Executors.newSingleThreadExecutor().execute(() -> {
                APIInterface apiInterface = APIClient.getClient(
                        AppPreferences.loadProvision(activity).getMiddleware()).create(APIInterface.class);
                Call<String> call = apiInterface.postLogoutAllRequest(loadToken(activity));
                APIClient.callAPI(activity, call, new APIClient.APICallback() {
                    @Override
                    public void onSuccess(String response) {
                        handler.post(() -> {
                            activity.hideLoaderDialog();
                            responseLogout(R.string.logout_successfully_from_all_device);
                        });
                    }

                    @Override
                    public void onFailure(String gotErrorResponse, int responseCode, String url) {
                        handler.post(() -> {
                            activity.hideLoaderDialog();
                            activity.showMessageToUser(gotErrorResponse);
                        });
                    }
                });
            });
        }

        /**
         * PIN pad clicks. Digits are appended to sb and mirrored into mEditText. Delete clears the
         * whole entry, not one digit. OK compares the field text with the stored PIN, ignoring
         * case: an empty field asks for a PIN, a match unlocks the profile, and a mismatch shows
         * an error.
         */
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.txt0) {
                sb.append("0");
                mEditText.setText(sb.toString());
            } else if (id == R.id.txt1) {
                sb.append("1");
                mEditText.setText(sb.toString());
            } else if (id == R.id.txt2) {
                sb.append("2");
                mEditText.setText(sb.toString());
            } else if (id == R.id.txt3) {
                sb.append("3");
                mEditText.setText(sb.toString());
            } else if (id == R.id.txt4) {
                sb.append("4");
                mEditText.setText(sb.toString());
            } else if (id == R.id.txt5) {
                sb.append("5");
                mEditText.setText(sb.toString());
            } else if (id == R.id.txt6) {
                sb.append("6");
                mEditText.setText(sb.toString());
            } else if (id == R.id.txt7) {
                sb.append("7");
                mEditText.setText(sb.toString());
            } else if (id == R.id.txt8) {
                sb.append("8");
                mEditText.setText(sb.toString());
            } else if (id == R.id.txt9) {
                sb.append("9");
                mEditText.setText(sb.toString());
            } else if (id == R.id.imgDelete) {
                sb.setLength(0);
                mEditText.setText(sb.toString());
            } else if (id == R.id.imgOK) {
                try {
                    String resultNumber = mEditText.getText().toString();
                    if (resultNumber.equalsIgnoreCase("")) {
                        activity.showMessageToUser(R.string.enter_pin);
                    } else {
                        if (AppPreferences.getUserData(activity).getPin().equalsIgnoreCase(resultNumber)) {
                            // A correct PIN shows keyProfile, which showProfile always leaves
                            // hidden, and hides keyProtected. performClick then opens the profile
                            // sub-screen directly.
                            if (keyProfile != null || keyProtected != null) {
                                keyProfile.setVisible(true);
                                keyProtected.setVisible(false);
                                keyProfile.performClick();
                            }
                            // Dismissing here also fires the dismiss listener, which empties sb.
                            numberPadDialog.dismiss();
                        } else {
                            activity.showMessageToUser(R.string.invalid_pin);
                        }
                    }
                } catch (NumberFormatException e) {
                    Logger.e(e);
                }
            }
        }

        /**
         * Builds the user-information sub-screen: summary, title and icon, then one child entry
         * per user or device fact. The entry is always hidden at the end; only a correct PIN in
         * onClick reveals it. Like showAllDevices, each call adds a new set of children.
         */
        private void showProfile(StyleSettings.UserInformation userInformation) {
            keyProfile = (PreferenceScreen) findPreference("keyProfile");
            if (keyProfile != null) {
                if (MyApplication.isSkinTypeHospitality(activity)) {
                    keyProfile.setVisible(false);
                } else {
                    keyProfile.setSummary(setPrefSummaryStyle(activity, AppPreferences.getUserData(activity).getFirstname() + " " + AppPreferences.getUserData(activity).getLastname())
                            + " - " + AppPreferences.getInitName(activity));

                    if (userInformation != null) {
                        keyProfile.setTitle(setPrefTitleStyle(activity, userInformation.getTitle()));
                        if (userInformation.getImg() != null && !userInformation.getImg().isEmpty()) {
                            if (activity.isActivityRunning) {
                                ImageLoader.loadImageBitmap(activity, userInformation.getImg(), R.drawable.ic_action_user, null, null,
                                        new CustomTarget<Bitmap>() {
                                            @Override
                                            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                                keyProfile.setIcon(new BitmapDrawable(activity.getResources(), resource));
                                            }

                                            @Override
                                            public void onLoadCleared(@Nullable Drawable placeholder) {
                                                keyProfile.setIcon(placeholder);
                                            }
                                        });
                            }
                        } else {
                            keyProfile.setIcon(R.drawable.ic_action_user);
                        }
                    } else {
                        keyProfile.setTitle(setPrefTitleStyle(activity, activity.getString(R.string.my_information)));
                    }

                    keyProfile.setVisible(false);

                    // [Start] User Information
                    Preference userId = new Preference(keyProfile.getContext());
                    // Child rows are only informational. User id, name, email, phone, IP, device
                    // id and timezone come from stored user data, and the hardware facts come from
                    // activity.deviceInfoHelper.
                    userId.setTitle(setPrefTitleStyle(activity, activity.getString(R.string.user_id)));
                    userId.setSummary(setPrefSummaryStyle(activity, AppPreferences.getUserData(activity).getUserId()));
                    userId.setIcon(R.drawable.ic_action_user);

                    Preference userName = new Preference(keyProfile.getContext());
                    userName.setTitle(setPrefTitleStyle(activity, activity.getString(R.string.name)));
                    userName.setSummary(setPrefSummaryStyle(activity, AppPreferences.getUserData(activity).getFirstname() + " " + AppPreferences.getUserData(activity).getLastname()));
                    userName.setIcon(R.drawable.ic_action_user);

                    Preference userEmailAddress = new Preference(keyProfile.getContext());
                    userEmailAddress.setTitle(setPrefTitleStyle(activity, activity.getString(R.string.email)));
                    userEmailAddress.setSummary(setPrefSummaryStyle(activity, AppPreferences.getUserData(activity).getEmail()));
                    userEmailAddress.setIcon(R.drawable.ic_action_user);

                    Preference mobileNumber = new Preference(keyProfile.getContext());
                    mobileNumber.setTitle(setPrefTitleStyle(activity, activity.getString(R.string.mobile)));
                    mobileNumber.setSummary(setPrefSummaryStyle(activity, AppPreferences.getUserData(activity).getTelephone()));
                    mobileNumber.setIcon(R.drawable.ic_action_user);

                    Preference deviceIP = new Preference(keyProfile.getContext());
                    deviceIP.setTitle(setPrefTitleStyle(activity, activity.getString(R.string.device_ip)));
                    deviceIP.setSummary(setPrefSummaryStyle(activity, AppPreferences.getUserData(activity).getDeviceIp()));
                    deviceIP.setIcon(R.drawable.ic_action_user);

                    Preference deviceId = new Preference(keyProfile.getContext());
                    deviceId.setTitle(setPrefTitleStyle(activity, activity.getString(R.string.device_id)));
                    deviceId.setSummary(setPrefSummaryStyle(activity, AppPreferences.getUserData(activity).getDeviceId()));
                    deviceId.setIcon(R.drawable.ic_action_user);

                    Preference wifiMacAddress = new Preference(keyProfile.getContext());
                    wifiMacAddress.setTitle(setPrefTitleStyle(activity, activity.getString(R.string.device_mac_address)));
                    wifiMacAddress.setSummary(setPrefSummaryStyle(activity, activity.deviceInfoHelper.getWifiMac()));
                    wifiMacAddress.setIcon(R.drawable.ic_action_user);

                    Preference ethernetMacAddress = new Preference(keyProfile.getContext());
                    ethernetMacAddress.setTitle(setPrefTitleStyle(activity, activity.getString(R.string.device_ethernet_address)));
                    ethernetMacAddress.setSummary(setPrefSummaryStyle(activity, activity.deviceInfoHelper.getEthernetMac()));
                    ethernetMacAddress.setIcon(R.drawable.ic_action_user);

                    Preference serialNumber = new Preference(keyProfile.getContext());
                    serialNumber.setTitle(setPrefTitleStyle(activity, activity.getString(R.string.device_serial_number)));
                    serialNumber.setSummary(setPrefSummaryStyle(activity, activity.deviceInfoHelper.getSerialNumber()));
                    serialNumber.setIcon(R.drawable.ic_action_user);

                    Preference deviceName = new Preference(keyProfile.getContext());
                    deviceName.setTitle(setPrefTitleStyle(activity, activity.getString(R.string.device_name)));
                    deviceName.setSummary(setPrefSummaryStyle(activity, activity.deviceInfoHelper.getDeviceName()));
                    deviceName.setIcon(R.drawable.ic_action_user);

                    Preference deviceBrand = new Preference(keyProfile.getContext());
                    deviceBrand.setTitle(setPrefTitleStyle(activity, activity.getString(R.string.device_brand)));
                    deviceBrand.setSummary(setPrefSummaryStyle(activity, activity.deviceInfoHelper.getDeviceBrand()));
                    deviceBrand.setIcon(R.drawable.ic_action_user);

                    // Get a Calendar object for the date and time.
                    Calendar calendar = GregorianCalendar.getInstance(TimeZone.getDefault());
                    // Daylight state at the current moment picks the summer or standard long
                    // display name for the zone below.
                    boolean inDaylight = TimeZone.getDefault().inDaylightTime(calendar.getTime());
                    TimeZone tz = TimeZone.getDefault();

                    // Format the offset value.
                    int calculatedOffset = tz.getOffset(calendar.getTimeInMillis());
                    // Formats the current UTC offset as hours.minutes. For +5:30, 19,800,000 ms
                    // gives 19800000/3600000 = 5 and (19800000/60000) % 60 = 30, so the text is
                    // "5.30" and then "+5.30". For -3:30, Math.abs turns -3 and -30 into "3.30",
                    // and the sign is added back as "-3.30".
                    String offsetText = String.format("%d.%02d",
                            Math.abs(calculatedOffset / (60 * 60 * 1000)),
                            Math.abs((calculatedOffset / (60 * 1000)) % 60));
                    offsetText = (calculatedOffset >= 0 ? "+" : "-") + offsetText;

                    Preference deviceTimeZone = new Preference(keyProfile.getContext());
                    deviceTimeZone.setTitle(setPrefTitleStyle(activity, activity.getString(R.string.device_timezone)));
                    // Shows the stored user timezone in parentheses, then the device's GMT offset
                    // and the long zone name, so a mismatch between the two is visible.
                    deviceTimeZone.setSummary(setPrefSummaryStyle(activity, "("+ AppPreferences.getUserData(activity).getTimezone() +") (GMT" + offsetText + ") "
                            + tz.getDisplayName(inDaylight, TimeZone.LONG)));
                    deviceTimeZone.setIcon(R.drawable.ic_action_user);
                    // [End] User Information

                    keyProfile.addPreference(userId);
                    keyProfile.addPreference(userName);
                    keyProfile.addPreference(userEmailAddress);
                    keyProfile.addPreference(mobileNumber);
                    keyProfile.addPreference(deviceIP);
                    // Children are added in this order, not the creation order: device name and
                    // brand come before device id and MAC rows.
                    keyProfile.addPreference(deviceName);
                    keyProfile.addPreference(deviceBrand);
                    keyProfile.addPreference(deviceId);
                    keyProfile.addPreference(wifiMacAddress);

                    // The Ethernet MAC row appears only when it differs from the MAC returned by
                    // getMacAddr.
                    if (!activity.deviceInfoHelper.getMacAddr().equalsIgnoreCase(activity.deviceInfoHelper.getEthernetMac())) {
                        keyProfile.addPreference(ethernetMacAddress);
                    }

                    // The serial number row appears only when it differs from
                    // MasterActivity.getDeviceID, so the same value is not listed twice.
                    if (!MasterActivity.getDeviceID().equalsIgnoreCase(activity.deviceInfoHelper.getSerialNumber())) {
                        keyProfile.addPreference(serialNumber);
                    }

                    keyProfile.addPreference(deviceTimeZone);
                }
            }
        }

        /**
         * Styles a title. When the body style has a non-empty background colour, it loads the font
         * asset named by the upper-cased family plus ".TTF" (family "roboto" gives "ROBOTO.TTF").
         * Only that typeface's style flags go into the StyleSpan, and the text colour comes from
         * the body style. A title containing the current-device marker gets green on its last two
         * characters instead. An empty background colour returns plain text.
         */
        public SpannableString setPrefTitleStyle(Context context, String str) {
            SpannableString ss1 = new SpannableString(str);
            try {
                if (SplashActivity.mStyleModel != null) {
                    StyleGlobal styleGlobal = SplashActivity.mStyleModel.getGlobals();
                    if (styleGlobal != null) {
                        StyleBody styleBody = styleGlobal.getBody();
                        if (styleBody != null) {
                            String backgroundColor = MasterActivity.checkStringIsNull(styleBody.getBackgroundColor());
                            if (backgroundColor.trim().length() > 0) {
                                Typeface tf = Typeface.createFromAsset(context.getAssets(), styleBody.getFontFamily().toUpperCase() + ".TTF");
                                StyleSpan boldSpan1 = new StyleSpan(tf.getStyle());
                                ss1.setSpan(boldSpan1, 0, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                if (str.contains(" ◍ ")) {
                                    ss1.setSpan(new ForegroundColorSpan(Color.GREEN), str.length() - 2, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                } else {
                                    ss1.setSpan(styleBody.getTextColor(), 0, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Any failure, such as a missing font asset or a null font family, falls back to
                // the ROBOTO.TTF asset's style.
                Typeface tf = Typeface.createFromAsset(context.getAssets(), "ROBOTO.TTF");
                StyleSpan boldSpan1 = new StyleSpan(tf.getStyle());
                ss1.setSpan(boldSpan1, 0, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                ss1.setSpan(Color.WHITE, 0, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                Logger.e(e);
            }
            return ss1;
        }

        /**
         * Same styling as setPrefTitleStyle without the device marker; its fallback uses gray
         * instead of white.
         */
        public SpannableString setPrefSummaryStyle(Context context, String str) {
            SpannableString ss1 = new SpannableString(str);
            try {
                if (SplashActivity.mStyleModel != null) {
                    StyleGlobal styleGlobal = SplashActivity.mStyleModel.getGlobals();
                    if (styleGlobal != null) {
                        StyleBody styleBody = styleGlobal.getBody();
                        if (styleBody != null) {
                            String backgroundColor = MasterActivity.checkStringIsNull(styleBody.getBackgroundColor());
                            if (backgroundColor.trim().length() > 0) {
                                Typeface tf = Typeface.createFromAsset(context.getAssets(), styleBody.getFontFamily().toUpperCase() + ".TTF");
                                StyleSpan boldSpan1 = new StyleSpan(tf.getStyle());
                                ss1.setSpan(boldSpan1, 0, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                ss1.setSpan(styleBody.getTextColor(), 0, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                Typeface tf = Typeface.createFromAsset(context.getAssets(), "ROBOTO.TTF");
                StyleSpan boldSpan1 = new StyleSpan(tf.getStyle());
                ss1.setSpan(boldSpan1, 0, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                ss1.setSpan(Color.GRAY, 0, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                Logger.e(e);
            }
            return ss1;
        }

        /**
         * Compares the server's guide and channel versions with the stored ones. A difference
         * starts a fresh download; equality reports the guide as current and closes the progress
         * dialog. The network call runs on a single-thread executor, and every UI or preference
         * step is posted to the main thread through handler.
         */
        private void checkEPGVersion() {
            final Handler handler = new Handler(Looper.getMainLooper());//Android MainThread
            Executors.newSingleThreadExecutor().execute(() -> {
                APIInterface apiInterface = APIClient.getClient(
                        AppPreferences.loadProvision(activity).getMiddleware())
                        .create(APIInterface.class);
                Call<String> call = apiInterface.version_data(AppPreferences.loadToken(activity));
                APIClient.callAPI(null, call, new APIClient.APICallback() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            Gson gson = new Gson();
                            Reader fileReader = new StringReader(response);
                            // The response body is parsed with Gson. A malformed body, a null
                            // field or a non-numeric version lands in the catch below, which
                            // records the raw response and closes the dialog.
                            EPGVersionModel epgVersionModel = gson.fromJson(fileReader, EPGVersionModel.class);
                            for (EPGVersionModel.ResponseObject responseObject : epgVersionModel.getResponseObject()) {
                                String API_EPGVersion = responseObject.getEpgVersion();
                                String API_ChannelVersion = responseObject.getChannelVersion();

                                // Dots are removed before comparing, so "2.1.5" becomes "215" and
                                // compares as the integer 215; stored values are treated the same
                                // way.
                                API_EPGVersion = API_EPGVersion.replace(".", "");
                                API_ChannelVersion = API_ChannelVersion.replace(".", "");

                                int intApiEpgVersion = Integer.parseInt(API_EPGVersion);
                                int intApiChannelVersion = Integer.parseInt(API_ChannelVersion);

                                String prefEpgVersion = AppPreferences
                                        .getPrefs(activity, "EPG_VERSION_PREF");
                                String prefChannelVersion = AppPreferences
                                        .getPrefs(activity, "CHANNEL_VERSION_PREF");

                                // An update is assumed unless both stored versions are known and
                                // parse. A stored "-", written after each reset, always forces a
                                // download.
                                boolean isEPGUpdate = true;

                                if (!prefEpgVersion.equalsIgnoreCase("-") &&
                                        !prefChannelVersion.equalsIgnoreCase("-")) {
                                    try {
                                        int intPrefEpgVersion = Integer.parseInt(prefEpgVersion
                                                .replace(".", ""));
                                        int intPrefChannelVersion = Integer.parseInt(prefChannelVersion
                                                .replace(".", ""));

                                        // An update is needed when either the channel or the guide
                                        // version differs from the server's.
                                        isEPGUpdate = (intPrefChannelVersion != intApiChannelVersion) ||
                                                (intPrefEpgVersion != intApiEpgVersion);
                                    } catch (Exception e) {
                                        Logger.e(e);
                                        ExceptionHandler.recordException(e);
                                        isEPGUpdate = true;
                                    }
                                }
                                Logger.firebaseLog("Settings Current -> EPG Version: " + prefEpgVersion +
                                        " Channel Version: " + prefChannelVersion +
                                        "\nAPI -> EPG Version: " + intApiEpgVersion +
                                        " Channel Version: " + intApiChannelVersion + "isEPGUpdate " + isEPGUpdate);

                                if(isEPGUpdate) {
                                    // Runs on the main thread because it writes preferences read
                                    // by the UI and updates the dialog. Setting both versions to
                                    // "-" before downloading means the next check also forces an
                                    // update if this download never stores new versions.
                                    handler.post(() -> {
                                        // Reset stored versions so the guide is downloaded again
                                        AppPreferences.savePrefs(activity, "EPG_VERSION_PREF", "-");
                                        AppPreferences.savePrefs(activity, "CHANNEL_VERSION_PREF", "-");
                                        AppPreferences.savePrefs(activity, "EPGLastSyncTimeShow", "-");
                                        AppPreferences.savePrefs(activity, "isEPGDownloaded", "");
                                        AppPreferences.savePrefs(activity, "isEPGDownloadStarted", false);

                                        // Start EPG data download.
                                        updateProgressDialog(R.string.refreshing_guide);
                                        // Any running download is cancelled before a new one
                                        // starts; the dialog then stays open until
                                        // broadcastReceiver hides it.
                                        MasterActivity.cancelEPGDownloading(activity);
                                        MasterActivity.downloadEPGData(activity);
                                    });
                                } else {
                                    handler.post(() -> {
                                        activity.showMessageToUser(R.string.you_have_updated_guide_data);
                                        hideProgressDialog();
                                    });
                                    // Stops at the first response object that matches the stored
                                    // versions. Objects that need an update do not stop the loop,
                                    // so several objects may each start a download.
                                    break;
                                }
                            }
                        } catch (Exception jsonException) {
                            Logger.e(jsonException);
                            ExceptionHandler.recordException(
                                    new Exception(jsonException + " Response:\n" + response));

                            handler.post(() -> {
                                activity.handleAPIFailure();
                                hideProgressDialog();
                            });
                        }
                    }

                    @Override
                    public void onFailure(String gotErrorResponse, int responseCode, String url) {
                        // Network failure only closes the dialog; no message is shown from here.
                        handler.post(() -> hideProgressDialog());
                    }
                });
            });
        }

        /**
         * Reacts to "refreshGuideTiming" after a guide download: it redraws the refresh and
         * version entries with the saved style options so their summaries show the new values,
         * closes the progress dialog, and shows an "error" extra when present.
         */
        private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("refreshGuideTiming")) {

                    showKeyRefresh(refreshEpg);
                    showCheckEPGVersion(epgVersionInformation);
                    hideProgressDialog();
                    if (intent.hasExtra("error")) {
                        String error = intent.getStringExtra("error");
                        activity.showMessageToUser(error);
                    }
                }
            }
        };

        /**
         * Orders devices by their active flag. With desc set, mod is -1: comparing an active
         * device with an inactive one gives true.compareTo(false) = 1, times -1 = -1, so active
         * devices sort first.
         */
        public class BY_ACTIVE implements Comparator<MyDeviceModelData> {
            private int mod = 1;

            public BY_ACTIVE(boolean desc) {
                if (desc)
                    mod = -1;
            }

            public int compare(MyDeviceModelData arg0, MyDeviceModelData arg1) {
                return mod * arg0.getDeviceActive().compareTo(arg1.getDeviceActive());
            }
        }

        /**
         * Created with the fragment on the thread that constructs it, and used to delay the
         * user-guide and market-place launches by 500 ms so repeated clicks collapse into one.
         */
        private Handler doubleClickHandler = new Handler();
    }

    /**
     * Reads the login token from the default shared preferences and returns null when none is
     * stored. logout and logoutAllDevices send it with their requests.
     */
    public static String loadToken(Context mContext) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        String token = preferences.getString("LOGIN_TOKEN", null);
        return token;
    }

    /**
     * Clears the shared PIN buffer whenever the settings host starts, so digits from an earlier
     * visit are not carried into a new PIN entry.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (sb != null) {
            sb.setLength(0);
        }
    }
}
