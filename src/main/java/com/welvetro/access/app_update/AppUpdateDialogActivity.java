/*
 * Shows the update prompt as a dialog over this activity, built from the extras isForceUpdate,
 * title and message that VersionCheckUtil.showAppUpdateDialog puts in the intent. Showing the
 * dialog stores the current time under KEY_LAST_APP_UPDATE_SHOW, which VersionCheckUtil reads so
 * an optional prompt appears at most once per calendar day. The update button opens the store page
 * for this package and then ends the process. Cancelling or pressing Later clears
 * KEY_CHECK_FOR_APP_UPDATE, starts the activity returned by MyApplication.checkFranchiseSetIntent
 * and finishes this one.
 */
package com.welvetro.access.app_update;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvetro.access.R;
import com.welvetro.access.activities.MasterActivity;
import com.welvetro.access.activities.SplashActivity;
import com.welvetro.access.comman.Logger;
import com.welvetro.access.comman.MyApplication;
import com.welvetro.access.comman.OneShotClickListener;
import com.welvetro.access.model.style.StyleHeader;
import com.welvetro.access.model.style.navigation.StyleNavigation;
import com.welvetro.access.preference.AppPreferences;

import java.util.Calendar;
import java.util.List;

public class AppUpdateDialogActivity extends MasterActivity {
    /**
     * Static, so every instance of this activity shares it: while it is non-null,
     * showAppUpdateDialog does nothing. It is reset to null on cancel, on Later and in onDestroy
     * so that a later launch can build a new dialog.
     */
    private static Dialog appUpdateDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        showAppUpdateDialog(intent);
    }

    private void showAppUpdateDialog(Intent intent) {
        if (appUpdateDialog == null) {
            // Save last show
            Calendar calendar = Calendar.getInstance();
            long currentTimeInMillis = calendar.getTimeInMillis();
            // The time is saved before the dialog is built, so the day counts as shown for
            // VersionCheckUtil.isAppUpdateVisibleToday even if a later step throws.
            AppPreferences.savePrefs(activity, "KEY_LAST_APP_UPDATE_SHOW", currentTimeInMillis);

            // Extract extra data
            boolean isForceUpdate = intent.getBooleanExtra("isForceUpdate", false);
            String title = intent.getStringExtra("title");
            String message = intent.getStringExtra("message");

            // Dialog init
            appUpdateDialog = new Dialog(activity, R.style.SmallDialogTheme);
            appUpdateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A forced update cannot be dismissed with back or an outside touch, and the Later
            // button is hidden below, so the update button is the only way out.
            appUpdateDialog.setCancelable(!isForceUpdate);

            // Set layout
            View appUpdateView = LayoutInflater.from(activity).inflate(R.layout.dialog_app_update, null);
            appUpdateDialog.setContentView(appUpdateView);

            // Handle dialog cancel
            appUpdateDialog.setOnCancelListener(dialogInterface -> {
                appUpdateDialog = null;
                AppPreferences.savePrefs(activity, "KEY_CHECK_FOR_APP_UPDATE", false);

                try {
                    Intent intent1 = MyApplication.checkFranchiseSetIntent(activity);
                    startActivity(intent1);
                    getGenre();

                    finish();
                } catch (Exception e) {
                    Logger.e(e);
                }
            });

            try {
                final ImageView actionLogo = appUpdateView.findViewById(R.id.logo);

                try {
                    StyleHeader styleHeader = SplashActivity.mStyleModel.getGlobals().getHeader();
                    // The header image height arrives as a string such as "48px": splitting on
                    // "px" and parsing the first piece gives 48, which getViewHeight converts. An
                    // empty string falls back to 60. A parse error or a missing style is logged
                    // and leaves the layout height as inflated.
                    if (styleHeader.getImageHeight().length() > 0) {
                        int imageHeight = Integer.parseInt(styleHeader.getImageHeight().split("px")[0]);
                        actionLogo.getLayoutParams().height = getViewHeight(imageHeight);
                    } else {
                        int imageHeight = 60;
                        actionLogo.getLayoutParams().height = getViewHeight(imageHeight);
                    }

                } catch (Exception e) {
                    Logger.e(e);
                }

                // The logo image is loaded only when the style header carries a navigation list.
                // Any failure in this block leaves the dialog without a logo, but it is still
                // shown.
                final List<StyleNavigation> styleNavigation = SplashActivity.mStyleModel.getGlobals().getHeader().getNavigation();
                if (styleNavigation != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadLogoImage(AppUpdateDialogActivity.this, actionLogo, styleNavigation);
                        }
                    });
                }

            } catch (Exception e) {
                Logger.e(e);
            }

            // Set texts
            TextView titleView = appUpdateView.findViewById(R.id.dialogTitle);
            titleView.setText(title);
            TextView messageView = appUpdateView.findViewById(R.id.dialogMessage);
            messageView.setText(message);

            // Update now onclick
            Button updateBtn = appUpdateView.findViewById(R.id.dialogUpdate);
            updateBtn.setText((isForceUpdate) ? R.string.force_update : R.string.update);
            updateBtn.requestFocus();
            updateBtn.setOnClickListener(new OneShotClickListener() {
                @Override
                public void onClicked(View v) {
                    try {
                        // When checkAmazonDevice is true, the amzn scheme link is opened;
                        // otherwise the market details link is opened. Both are addressed by this
                        // package name. A failing start, such as no app handling the link, is
                        // logged and the exit below still runs.
                        if (checkAmazonDevice(activity)) {
                            String url = "amzn://apps/android?p=" + getPackageName();
                            Intent intent1 = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(intent1);
                        } else {
                            String url = "market://details?id=" + getPackageName();
                            Intent intent1 = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(intent1);
                        }
                    } catch (Exception e) {
                        Logger.e(e);
                    }

                    // Exit app after user click on update
                    try {
                        // System.exit ends the whole process right after the store link is
                        // launched, so no screen of the app stays in use once the user chooses to
                        // update.
                        finishActivity(1);
                        System.exit(1);
                    } catch (Exception e) {
                        Logger.e(e);
                    }
                }
            });

            // Later on click
            appUpdateView.findViewById(R.id.dialogLater).setVisibility((isForceUpdate) ? View.GONE : View.VISIBLE);
            Button laterBtn = appUpdateView.findViewById(R.id.dialogLater);
            laterBtn.setOnClickListener(new OneShotClickListener() {
                @Override
                public void onClicked(View v) {
                    // Follows the same path as cancel, but the dialog is dismissed explicitly
                    // because dismiss does not fire the cancel listener.
                    appUpdateDialog.dismiss();
                    appUpdateDialog = null;
                    AppPreferences.savePrefs(activity, "KEY_CHECK_FOR_APP_UPDATE", false);

                    try {
                        Intent intent1 = MyApplication.checkFranchiseSetIntent(activity);
                        startActivity(intent1);
                        getGenre();

                        finish();
                    } catch (Exception e) {
                        Logger.e(e);
                    }
                }
            });

            // A fully transparent window background, so only the inflated layout's own shape is
            // visible.
            appUpdateDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.parseColor("#00000000")));
            appUpdateDialog.show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static reference so that a dialog tied to a destroyed activity is not kept
        // and the next instance can show again.
        appUpdateDialog = null;
    }
}
