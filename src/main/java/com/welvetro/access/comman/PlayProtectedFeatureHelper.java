/*
 * Gates playback of a channel behind a PIN. When the channel's pin-protected value equals "true",
 * ignoring case, isPlayProtectedRequired shows a modal dialog and returns true so the caller can
 * hold off playback. The dialog checks the typed PIN against the PIN in the saved user data and
 * reports success or cancel through the listener. The dialog reference is static, so one dialog is
 * shared by all helper instances, and a request made while it is showing is ignored.
 */
package com.welvetro.access.comman;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.welvetro.access.R;
import com.welvetro.access.model.epg.ChannelDataModel;
import com.welvetro.access.model.login.LoginUserDatum;
import com.welvetro.access.preference.AppPreferences;

public class PlayProtectedFeatureHelper {

    private final Activity activity;
    private final ChannelDataModel channelDataModel;
    /**
     * Static, so the is-showing check in showDialog covers every helper instance; it keeps the
     * last dialog shown even after dismissal.
     */
    private static Dialog playProtectedDialog = null;
    private EditText edtPin = null;
    private TextView txtResult = null;
    /**
     * Optional; when null, a correct PIN or cancel still closes the dialog but no one is notified.
     */
    private PlayProtectListener playProtectListener = null;

    public PlayProtectedFeatureHelper(Activity activity, ChannelDataModel channelDataModel) {
        this.activity = activity;
        this.channelDataModel = channelDataModel;
    }

    public void setPlayProtectListener(PlayProtectListener playProtectListener) {
        this.playProtectListener = playProtectListener;
    }

    /**
     * Any exception while reading the flag, such as a null value, is logged and treated as
     * unprotected, so no dialog appears and false is returned.
     */
    public boolean isPlayProtectedRequired() {
        try {
            if (channelDataModel.getPinProtected().equalsIgnoreCase("true")) {
                showDialog();
                return true;
            }
        } catch (Exception e) {
            Logger.e(e);
        }
        return false;
    }

    public void showDialog() {
        // Stops a second dialog from stacking on the first, for example after repeated key
        // presses.
        if (playProtectedDialog != null && playProtectedDialog.isShowing())
            return;

        Logger.e("Pin Protected dialog visible");
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity, R.style.SmallDialogTheme);

        @SuppressLint("InflateParams") final View playPinProtectedDialogView = View.inflate(activity, R.layout.dialog_play_pin_protected, null);
        TextView txtMsg = playPinProtectedDialogView.findViewById(R.id.txtMessage);
        txtResult = playPinProtectedDialogView.findViewById(R.id.txtResult);
        txtMsg.setText("Enter PIN to access this channel");

        edtPin = playPinProtectedDialogView.findViewById(R.id.edtPin);
        edtPin.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit clears the previous error message.
                txtResult.setText("");
            }

            @Override
            public void afterTextChanged(Editable s) {
                // At exactly four characters, focus moves to the submit button and the soft
                // keyboard closes; this code does not cap the length.
                if (edtPin.getText().toString().length() == 4) {
                    playPinProtectedDialogView.findViewById(R.id.dialogSubmit).requestFocus();

                    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(edtPin.getWindowToken(), 0);
                }
            }
        });

        playPinProtectedDialogView.findViewById(R.id.dialogSubmit).setOnClickListener(v -> {
            if (edtPin.getText().toString().isEmpty()) {
                txtResult.setText("Please enter PIN");
            } else {
                LoginUserDatum loginUserDatum = AppPreferences.getUserData(activity);
                // The comparison ignores case.
                if (edtPin.getText().toString().equalsIgnoreCase(loginUserDatum.getPin())) {
                    if (playProtectListener != null) {
                        // The listener runs before the dialog is dismissed, the reverse of the
                        // cancel path below.
                        playProtectListener.onCorrectPin();
                    }
                    playProtectedDialog.dismiss();
                } else {
                    txtResult.setText("Incorrect PIN. Try again.");
                }
            }
        });

        playPinProtectedDialogView.findViewById(R.id.dialogCancel).setOnClickListener(v -> {
            playProtectedDialog.dismiss();
            if (playProtectListener != null) {
                playProtectListener.onCancelPlayProtected();
            }
        });


        // Not cancelable, so back or an outside touch cannot close it without one of the two
        // buttons firing its callback.
        alertDialog.setCancelable(false);
        alertDialog.setView(playPinProtectedDialogView);
        playProtectedDialog = alertDialog.show();
        // Makes the window background transparent, so only what the inflated layout draws is
        // visible.
        playProtectedDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * One callback for each way the dialog closes.
     */
    public interface PlayProtectListener {
        void onCorrectPin();

        void onCancelPlayProtected();
    }

}
