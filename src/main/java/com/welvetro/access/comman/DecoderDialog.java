/*
 * Manages the media decoder choice. setDefaultDecoder writes an initial MEDIA_DECODER preference
 * based on the device brand. showDecoderChoiceDialog reads that preference to preselect a radio
 * button, then reports the user's pick through DecoderChoiceListener. The dialog itself never
 * writes MEDIA_DECODER, so the listener is responsible for persisting the choice.
 */
package com.welvetro.access.comman;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Paint;
import android.os.Build;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;

import androidx.appcompat.app.AlertDialog;

import com.welvetro.access.R;
import com.welvetro.access.preference.AppPreferences;

public class DecoderDialog {
    private static boolean isHardwareSupportedBrand() {
        String brand = Build.BRAND;
        // This is a case-insensitive exact match on Build.BRAND, so a brand that only contains
        // this text does not qualify.
        return brand.equalsIgnoreCase("TRANSLITE_GLOBAL");
    }

    public static void setDefaultDecoder(Context context) {

        // On a matching brand the second entry of listDecoder is stored; on any other brand the
        // first entry is stored.
        if (isHardwareSupportedBrand()) {
            AppPreferences.savePrefs(context, Constants.MEDIA_DECODER, context.getResources().getStringArray(R.array.listDecoder)[1]);
        } else {
            AppPreferences.savePrefs(context, Constants.MEDIA_DECODER, context.getResources().getStringArray(R.array.listDecoder)[0]);

        }
    }

    /**
     * Callback interface to handle the decoder selection event.
     */
    public interface DecoderChoiceListener {
        void onDefaultDecoderSelected();

        void onSoftwareDecoderSelected();

        void onHardwareDecoderSelected();
    }

    public static Dialog showDecoderChoiceDialog(Context context, DecoderChoiceListener decoderChoiceListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.SmallDialogTheme);
        View inflate = View.inflate(context, R.layout.dialog_decoder_selection, null);
        builder.setView(inflate);
        RadioGroup rgDecoder = inflate.findViewById(R.id.rgDecoder);
        // The value is trimmed, so a whitespace-only preference counts as empty and selects the
        // system-default button.
        String decoder = AppPreferences.getPrefs(context, Constants.MEDIA_DECODER).trim();

        if (decoder.isEmpty()) {
            rgDecoder.check(R.id.rbSystemDefaultDecoder);
        } else {
            // A value equal to the second listDecoder entry, ignoring case, checks the software
            // button. Any other non-empty value, including the first entry, checks the hardware
            // button.
            rgDecoder.check(decoder.equalsIgnoreCase(context.getResources().getStringArray(R.array.listDecoder)[1]) ? R.id.rbSoftwareDecoder : R.id.rbHardwareDecoder);
        }

        builder.setCancelable(true);
        // The dialog's content views are available only after show() creates it, so the
        // findViewById lookups below must follow this call.
        Dialog dialog = builder.show();
        dialog.findViewById(R.id.dialogSelect).setOnClickListener(view -> {
            // -1 is the RadioGroup "nothing checked" id. When nothing is checked, no listener
            // method runs, but the dialog is still dismissed.
            if (rgDecoder.getCheckedRadioButtonId() != -1) {
                if (rgDecoder.getCheckedRadioButtonId() == R.id.rbSoftwareDecoder) {
                    decoderChoiceListener.onSoftwareDecoderSelected();
                } else if (rgDecoder.getCheckedRadioButtonId() == R.id.rbHardwareDecoder) {
                    decoderChoiceListener.onHardwareDecoderSelected();
                } else if (rgDecoder.getCheckedRadioButtonId() == R.id.rbSystemDefaultDecoder) {
                    decoderChoiceListener.onDefaultDecoderSelected();
                }
            }
            dialog.dismiss();
        });

        dialog.findViewById(R.id.dialogCancel).setOnClickListener(view -> dialog.dismiss());


        // Underlines whichever button has focus. OR sets the underline bit and AND-NOT clears it,
        // so other paint flags are left as they were.
        View.OnFocusChangeListener onFocusChangeListener = (view, b) -> {
            Button button = (Button) view;
            if (b) {
                button.setPaintFlags(button.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            } else {
                button.setPaintFlags(button.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);

            }
        };

        dialog.findViewById(R.id.dialogCancel).setOnFocusChangeListener(onFocusChangeListener);
        dialog.findViewById(R.id.dialogSelect).setOnFocusChangeListener(onFocusChangeListener);

        // Focus goes to the group first and then to the checked button, so the preselected option
        // starts with focus.
        dialog.findViewById(R.id.rgDecoder).requestFocus();
        if (rgDecoder.getCheckedRadioButtonId() != -1) {
            dialog.findViewById(rgDecoder.getCheckedRadioButtonId()).requestFocus();
        }

        return dialog;
    }
}
