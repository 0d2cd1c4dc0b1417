/*
 * Hosts the settings screen and, on creation, checks this device's login against the account's
 * device list. If the current device id is not among the active devices, it broadcasts a logout.
 * Otherwise, if the reported device count exceeds the stored limit, it broadcasts a max-device
 * message. It also broadcasts an EPG player pause on pause, records the "KeyLastVisible" extra on
 * BACK, and offers a single non-cancelable loader dialog.
 */
package com.welvetro.access.activities;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;

import com.welvetro.access.R;
import com.welvetro.access.model.device.MyDeviceModelData;
import com.welvetro.access.preference.AppPreferences;

public class ProfileActivity extends MasterActivity {
    /**
     * At most one loader dialog exists at a time; null means none is showing.
     */
    private Dialog loaderDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        generateScreenOpen("Settings",getClass().getSimpleName());
        setContentView(R.layout.activity_profile);

        getAllDevices(new DEVICE_CALLBACK() {
            @Override
            public void checkForDeviceLimit(int deviceCount, boolean isCurrentDeviceFound) {
                // Starts true and becomes false only when an active device's id equals the stored
                // current device id. An inactive entry with the same id still counts as logged
                // out.
                boolean isLogoutRequired = true;
                String currentDeviceId = AppPreferences.getUserData(getApplicationContext()).getDeviceId();
                String deviceName = "";
                for (MyDeviceModelData device : myDeviceList) {
                    deviceName += device.toLog() + ", ";
                    if (device.getDeviceActive()) {
                        if (device.getDeviceId().equals(currentDeviceId) && isLogoutRequired) {
                            isLogoutRequired = false;
                        }
                    }
                }

                final boolean isNeedToLogout = isLogoutRequired;
                int maxDeviceCount = AppPreferences.getUserData(getApplicationContext()).getMaxLoginLimit();
                // The logout check comes before the limit check. Example: a limit of 3 with 4
                // devices and the current device active sends maxDeviceReach. A count of exactly 3
                // sends nothing.
                if (isNeedToLogout) {
                    // setPackage limits delivery to receivers in this app's own package.
                    sendBroadcast(new Intent("com.welvetro.access.logout").setPackage(getPackageName()));
                } else if (deviceCount > maxDeviceCount) {
                    sendBroadcast(
                            new Intent("com.welvetro.access.maxDeviceReach")
                                    .putExtra("msg", getString(R.string.reach_to_max_device))
                                    .setPackage(getPackageName())
                    );
                }
            }

            @Override
            public void onFailure() {

            }
        }, true);

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Every pause, including leaving for another screen, asks the EPG player to pause.
        sendBroadcast(new Intent("ACTION_EPG_PLAYER_PAUSE").setPackage(getPackageName()));
    }

    public void showLoaderDialog() {
        // Any existing dialog is dismissed and cleared first. The next check then always passes,
        // so a second call replaces the dialog instead of stacking another one.
        if (loaderDialog != null) {
            hideLoaderDialog();
        }
        if (loaderDialog == null) {
            loaderDialog = new Dialog(activity);
            loaderDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            loaderDialog.setContentView(R.layout.dialog_loader);
            // Non-cancelable, so BACK does not dismiss it; only hideLoaderDialog does.
            loaderDialog.setCancelable(false);
            loaderDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
            loaderDialog.show();
        }
    }

    public void hideLoaderDialog() {
        if (loaderDialog != null) {
            loaderDialog.dismiss();
            loaderDialog = null;
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // -1 means the extra was absent. Only a real value is saved to preferences, and the
            // normal back handling then continues through super.
            int lastVisible = getIntent().getIntExtra("KeyLastVisible", -1);
            if (lastVisible != -1) {
                AppPreferences.savePrefs(this, "KeyLastVisible", lastVisible);
            }
            SubscriptionActivity.isRequiredToPause = true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
