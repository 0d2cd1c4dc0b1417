/*
 * Shows a modal logout dialog when the device time zone differs from the one stored at the last
 * EPG sync. It styles the popup, names both zones by their short display names, and logs the user
 * out on OK. Back presses are swallowed, so OK is the only way out.
 */
package com.welvetro.access.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;

import com.welvetro.access.R;
import com.welvetro.access.comman.Logger;
import com.welvetro.access.preference.AppPreferences;

import java.util.TimeZone;

public class TimeZoneMismatchDialogActivity extends MasterActivity {

    private TextView dialogTitle, dialogMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_timezone_mismatch);
        // Logo and background styling are optional; failures are logged so the dialog still
        // appears.
        try {
            ImageView actionLogo = findViewById(R.id.logo);
            setLogoInPopup(actionLogo);
        } catch (Exception e) {
            Logger.e(e);
        }
        try {
            View popupBackground = findViewById(R.id.popupBackground);
            setPopupBackground(popupBackground);
        } catch (Exception e) {
            Logger.e(e);
        }

        // Must run before the texts are set, since it binds the two fields.
        Init();
        dialogTitle.setText("Logout");

        Logger.e("TimeZoneMismatched ->" + TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT));
        // TimeZone.getTimeZone returns GMT for an unknown id, so the message then names GMT as the
        // EPG zone.
        TimeZone timeZone = TimeZone.getTimeZone(AppPreferences.getPrefs(this, "EPGLastSyncTimeZone"));
        Logger.e("TimeZoneMismatched EPG ->" + timeZone.getDisplayName(false, TimeZone.SHORT));

        dialogMessage.setText("Your current time zone (" + TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT) + ") does not match the time zone (" + timeZone.getDisplayName(false, TimeZone.SHORT) + ") for which the EPG data was downloaded. As a result, the application is automatically logging you out.");

        findViewById(R.id.dialogOkay).setOnClickListener(view -> {
            logout();
        });

        // The enabled callback consumes Back and only logs it, so the dialog cannot be dismissed
        // without logging out.
        getOnBackPressedDispatcher().addCallback(this, new androidx.activity.OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                Logger.d("EAS handleOnBackPressed");
            }
        });
    }

    private void Init() {
        dialogTitle = findViewById(R.id.dialogTitle);
        dialogMessage = findViewById(R.id.dialogMessage);
    }
}
