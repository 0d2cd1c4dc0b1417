/*
 * Builds and drives an on-screen caption settings panel for a Media3 SubtitleView, letting the
 * user pick one of three sizes and one of four colour styles. The constructor wires click, focus
 * and key listeners onto seven option rows inside closedCaptionController, then applies the
 * choices stored in AppPreferences. Focusing a row previews its option on both the player and a
 * sample caption label without saving it, while clicking applies and saves it. The panel hides
 * itself after fifteen seconds without key input, and applyCustomCues restacks cues when the saved
 * size is Large.
 */
package com.welvetro.access.utils;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Handler;
import android.text.Layout;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.media3.common.text.Cue;
import androidx.media3.common.text.CueGroup;
import androidx.media3.ui.CaptionStyleCompat;
import androidx.media3.ui.PlayerView;
import androidx.media3.ui.SubtitleView;

import com.welvetro.access.R;
import com.welvetro.access.activities.MasterActivity;
import com.welvetro.access.comman.Logger;
import com.welvetro.access.preference.AppPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ClosedCaptionStyleHelper {
    /**
     * Used whenever no size is stored yet; the size name is later mapped to a fraction of the view
     * height by getScaleFromName.
     */
    private final String DEFAULT_SIZE = "Small";
    private final String DEFAULT_STYLE = "Dark";

    /**
     * The three views only switch visibility: closedCaptionController is the style panel,
     * controller is hidden while it shows, and epgController's visibility only moves the Large cue
     * baseline.
     */
    private View closedCaptionController, controller, epgController;
    private OnCallBackListener callBackListener;
    private SubtitleView subtitleView;
    private PlayerView mPlayerView;
    /**
     * Handler for the auto-hide timer; startHandler clears all its pending callbacks before
     * posting a new one, so at most one hide is queued.
     */
    private Handler closedCaptionStyleHandler = new Handler();

    /**
     * Lets the owner react after the panel closes, whether by Back, timeout or a direct call.
     */
    public interface OnCallBackListener {
        void hideClosedCaptionStyleController();
    }

    /**
     * The panel view must contain all seven option rows, the radio buttons and the labelSize,
     * labelStyle and labelCaption views, because init, showSelected and the setSubtitle methods
     * look them up without null checks.
     */
    public ClosedCaptionStyleHelper(PlayerView mPlayerView, SubtitleView subtitleView, View closedCaptionController, View controller, View epgController, OnCallBackListener callBackListener) {
        this.mPlayerView = mPlayerView;
        this.subtitleView = subtitleView;
        this.closedCaptionController = closedCaptionController;
        this.controller = controller;
        this.epgController = epgController;
        this.callBackListener = callBackListener;
        init();

        //for display saved settings
        String style = AppPreferences.getPrefs(subtitleView.getContext(), "KEY_CLOSED_CAPTION_STYLE");
        String size = AppPreferences.getPrefs(subtitleView.getContext(), "KEY_CLOSED_CAPTION_SIZE");
        Logger.e(subtitleView + "style=" + style + " size=" + size);
        // The size goes through checkValueIsNull with DEFAULT_SIZE as the fallback. Size is set
        // before style, and both also refresh the sample caption in the panel.
        setSubtitleSize(subtitleView, MasterActivity.checkValueIsNull(size, DEFAULT_SIZE));
        setSubtitleStyle(subtitleView, MasterActivity.checkValueIsNull(style, DEFAULT_STYLE));
        showSelected();
    }

    /**
     * Syncs the radio buttons with the stored choices, not with whatever option is being
     * previewed. Each button is set by a case-insensitive match, so a stored name that matches
     * nothing leaves every button in that group unchecked.
     */
    private void showSelected() {
        String style = MasterActivity.checkValueIsNull(AppPreferences.getPrefs(subtitleView.getContext(), "KEY_CLOSED_CAPTION_STYLE"), DEFAULT_STYLE);
        String size = MasterActivity.checkValueIsNull(AppPreferences.getPrefs(subtitleView.getContext(), "KEY_CLOSED_CAPTION_SIZE"), DEFAULT_SIZE);
        Logger.e("showSelected for Closed Caption Style " + style + " size=" + size);
        RadioButton radioDropShadow = closedCaptionController.findViewById(R.id.radioDropShadow);
        RadioButton radioDark = closedCaptionController.findViewById(R.id.radioDark);
        RadioButton radioContrast = closedCaptionController.findViewById(R.id.radioContrast);
        RadioButton radioLight = closedCaptionController.findViewById(R.id.radioLight);

        RadioButton radioSmall = closedCaptionController.findViewById(R.id.radioSmall);
        RadioButton radioMedium = closedCaptionController.findViewById(R.id.radioMedium);
        RadioButton radioLarge = closedCaptionController.findViewById(R.id.radioLarge);

        radioDropShadow.setChecked(style.equalsIgnoreCase("Drop Shadow"));
        radioDark.setChecked(style.equalsIgnoreCase("Dark"));
        radioContrast.setChecked(style.equalsIgnoreCase("Contrast"));
        radioLight.setChecked(style.equalsIgnoreCase("Light"));

        radioSmall.setChecked(size.equalsIgnoreCase("Small"));
        radioMedium.setChecked(size.equalsIgnoreCase("Medium"));
        radioLarge.setChecked(size.equalsIgnoreCase("Large"));
    }

    /**
     * The seven rows share one click, one focus and one key listener, and each listener tells the
     * rows apart by view id. A new option row needs its own branch in the click and focus
     * listeners and must also be registered here.
     */
    private void init() {
        closedCaptionController.findViewById(R.id.linearSmall).setOnClickListener(closedCaptionStyleClickListener);
        closedCaptionController.findViewById(R.id.linearMedium).setOnClickListener(closedCaptionStyleClickListener);
        closedCaptionController.findViewById(R.id.linearLarge).setOnClickListener(closedCaptionStyleClickListener);
        closedCaptionController.findViewById(R.id.linearDropShadow).setOnClickListener(closedCaptionStyleClickListener);
        closedCaptionController.findViewById(R.id.linearDark).setOnClickListener(closedCaptionStyleClickListener);
        closedCaptionController.findViewById(R.id.linearContrast).setOnClickListener(closedCaptionStyleClickListener);
        closedCaptionController.findViewById(R.id.linearLight).setOnClickListener(closedCaptionStyleClickListener);

        closedCaptionController.findViewById(R.id.linearSmall).setOnFocusChangeListener(closedCaptionStyleFocusListener);
        closedCaptionController.findViewById(R.id.linearMedium).setOnFocusChangeListener(closedCaptionStyleFocusListener);
        closedCaptionController.findViewById(R.id.linearLarge).setOnFocusChangeListener(closedCaptionStyleFocusListener);
        closedCaptionController.findViewById(R.id.linearDropShadow).setOnFocusChangeListener(closedCaptionStyleFocusListener);
        closedCaptionController.findViewById(R.id.linearDark).setOnFocusChangeListener(closedCaptionStyleFocusListener);
        closedCaptionController.findViewById(R.id.linearContrast).setOnFocusChangeListener(closedCaptionStyleFocusListener);
        closedCaptionController.findViewById(R.id.linearLight).setOnFocusChangeListener(closedCaptionStyleFocusListener);

        closedCaptionController.findViewById(R.id.linearSmall).setOnKeyListener(onKeyListener);
        closedCaptionController.findViewById(R.id.linearMedium).setOnKeyListener(onKeyListener);
        closedCaptionController.findViewById(R.id.linearLarge).setOnKeyListener(onKeyListener);
        closedCaptionController.findViewById(R.id.linearDropShadow).setOnKeyListener(onKeyListener);
        closedCaptionController.findViewById(R.id.linearDark).setOnKeyListener(onKeyListener);
        closedCaptionController.findViewById(R.id.linearContrast).setOnKeyListener(onKeyListener);
        closedCaptionController.findViewById(R.id.linearLight).setOnKeyListener(onKeyListener);
    }

    /**
     * Each branch applies the option and then saves it. The save must come before showSelected,
     * because showSelected rereads the preferences to set the radio buttons.
     */
    private View.OnClickListener closedCaptionStyleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Logger.e("closedCaptionStyleClickListener -> " + view);

            // Size options
            if (view.getId() == R.id.linearSmall) {
                setSubtitleSize(subtitleView, "Small");
                AppPreferences.savePrefs(view.getContext(), "KEY_CLOSED_CAPTION_SIZE", "Small");
            }
            if (view.getId() == R.id.linearMedium) {
                setSubtitleSize(subtitleView, "Medium");
                AppPreferences.savePrefs(view.getContext(), "KEY_CLOSED_CAPTION_SIZE", "Medium");

            }
            if (view.getId() == R.id.linearLarge) {
                setSubtitleSize(subtitleView, "Large");
                AppPreferences.savePrefs(view.getContext(), "KEY_CLOSED_CAPTION_SIZE", "Large");
            }

            // Style options
            if (view.getId() == R.id.linearDropShadow) {
                setSubtitleStyle(subtitleView, "Drop Shadow");
                AppPreferences.savePrefs(view.getContext(), "KEY_CLOSED_CAPTION_STYLE", "Drop Shadow");
            }
            if (view.getId() == R.id.linearDark) {
                setSubtitleStyle(subtitleView, "Dark");
                AppPreferences.savePrefs(view.getContext(), "KEY_CLOSED_CAPTION_STYLE", "Dark");
            }
            if (view.getId() == R.id.linearContrast) {
                setSubtitleStyle(subtitleView, "Contrast");
                AppPreferences.savePrefs(view.getContext(), "KEY_CLOSED_CAPTION_STYLE", "Contrast");
            }
            if (view.getId() == R.id.linearLight) {
                setSubtitleStyle(subtitleView, "Light");
                AppPreferences.savePrefs(view.getContext(), "KEY_CLOSED_CAPTION_STYLE", "Light");
            }
            showSelected();
        }
    };

    /**
     * On focus, a row's radio tint and some of its labels turn black, and they turn back to white
     * when focus leaves. Only textSmall, textMedium, textLarge and textDropShadow are recoloured.
     */
    private View.OnFocusChangeListener closedCaptionStyleFocusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            int color = hasFocus ? Color.BLACK : Color.WHITE;
            Logger.e("closedCaptionStyleFocusListener " + view);

            if (view instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup) view;

                for (int i = 0; i < vg.getChildCount(); i++) {
                    View child = vg.getChildAt(i);

                    if (child instanceof TextView) {
                        int childId = child.getId();

                        if (childId == R.id.textSmall ||
                                childId == R.id.textMedium ||
                                childId == R.id.textLarge ||
                                childId == R.id.textDropShadow) {
                            ((TextView) child).setTextColor(color);
                        }
                    }

                    if (child instanceof RadioButton) {
                        ((RadioButton) child).setButtonTintList(ColorStateList.valueOf(color));
                    }
                }
            }


            // First the saved settings are restored, then the focused row's option is applied on
            // top of them. So a preview never carries over to another row. For example, with Small
            // and Dark saved, moving focus from Large to Contrast puts the size back to Small and
            // previews Contrast.
            if (hasFocus) {
                String style = MasterActivity.checkValueIsNull(AppPreferences.getPrefs(subtitleView.getContext(), "KEY_CLOSED_CAPTION_STYLE"), DEFAULT_STYLE);
                String size = MasterActivity.checkValueIsNull(AppPreferences.getPrefs(subtitleView.getContext(), "KEY_CLOSED_CAPTION_SIZE"), DEFAULT_SIZE);
                setSubtitleSize(subtitleView, MasterActivity.checkValueIsNull(size, size));
                setSubtitleStyle(subtitleView, MasterActivity.checkValueIsNull(style, style));

                // Preview the focused option without saving it
                if (view.getId() == R.id.linearSmall) {
                    setSubtitleSize(subtitleView, "Small");
                }
                if (view.getId() == R.id.linearMedium) {
                    setSubtitleSize(subtitleView, "Medium");
                }
                if (view.getId() == R.id.linearLarge) {
                    setSubtitleSize(subtitleView, "Large");
                }
                if (view.getId() == R.id.linearDropShadow) {
                    setSubtitleStyle(subtitleView, "Drop Shadow");
                }
                if (view.getId() == R.id.linearDark) {
                    setSubtitleStyle(subtitleView, "Dark");
                }
                if (view.getId() == R.id.linearContrast) {
                    setSubtitleStyle(subtitleView, "Contrast");
                }
                if (view.getId() == R.id.linearLight) {
                    setSubtitleStyle(subtitleView, "Light");
                }
            }
        }
    };

    /**
     * Every key event on a row restarts the 15-second auto-hide timer, including the up events and
     * keys that are not handled.
     */
    private final View.OnKeyListener onKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
            startHandler();

            // Back is handled only on the down event and only while the panel is on screen.
            // Returning true there keeps the key from reaching other handlers.
            if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                switch (keyEvent.getKeyCode()) {
                    case KeyEvent.KEYCODE_BACK:
                        Logger.e("Back key pressed -> " + isClosedCaptionStyleControllerVisible());
                        if (isClosedCaptionStyleControllerVisible()) {
                            hideClosedCaptionStyleController();
                            return true;
                        }
                        break;
                }
            }

            // Returning false lets D-pad and centre keys go on to the default focus movement and
            // click handling.
            return false;
        }
    };

    // Auto-hides the style panel after a period of inactivity
    private void startHandler() {
        // Clears the pending hide so that each key press pushes the deadline 15 seconds past the
        // latest input, instead of stacking up several hides.
        if (closedCaptionStyleHandler != null) closedCaptionStyleHandler.removeCallbacksAndMessages(null);
        closedCaptionStyleHandler.postDelayed(new Runnable() {
            public void run() {
                hideClosedCaptionStyleController();
            }
        }, 15_000);
    }

    /**
     * Hides the main controller while the panel shows. Focus goes to the Small row, so the focus
     * listener at once previews Small over the saved settings until the user moves on.
     */
    public void showClosedCaptionStyleController() {
        closedCaptionController.setVisibility(View.VISIBLE);
        controller.setVisibility(View.GONE);
        closedCaptionController.findViewById(R.id.linearSmall).requestFocus();
        startHandler();
        showSelected();
    }

    public void hideClosedCaptionStyleController() {
        // The timer is cancelled first so that a queued hide cannot fire again after this explicit
        // hide.
        if (closedCaptionStyleHandler != null) closedCaptionStyleHandler.removeCallbacksAndMessages(null);
        closedCaptionController.setVisibility(View.GONE);
        controller.setVisibility(View.VISIBLE);

        //for display saved settings on real time
        String style = AppPreferences.getPrefs(subtitleView.getContext(), "KEY_CLOSED_CAPTION_STYLE");
        String size = AppPreferences.getPrefs(subtitleView.getContext(), "KEY_CLOSED_CAPTION_SIZE");
        // Reapplies the stored size and style, which discards any option still being previewed
        // from focus. DEFAULT_SIZE and DEFAULT_STYLE are the fallbacks given to checkValueIsNull.
        setSubtitleSize(subtitleView, MasterActivity.checkValueIsNull(size, DEFAULT_SIZE));
        setSubtitleStyle(subtitleView, MasterActivity.checkValueIsNull(style, DEFAULT_STYLE));

        if (callBackListener != null) {
            callBackListener.hideClosedCaptionStyleController();
        }
    }

    /**
     * isShown is true only while the panel and all of its ancestors are visible and attached to a
     * window, not just when its own visibility is VISIBLE.
     */
    public boolean isClosedCaptionStyleControllerVisible() {
        return closedCaptionController.isShown();
    }

    /**
     * The size is first set as a fraction of the view height. Then, once the player view reports a
     * height, it is replaced by the same value as a fixed pixel size.
     */
    private void setSubtitleSize(SubtitleView subtitleView, String sizeName) {
        if (subtitleView == null) return;
        float textSize = getScaleFromName(sizeName);
        subtitleView.setFractionalTextSize(textSize);
        // Canvas view type draws the cues directly, so the chosen style and size take effect
        // without a web-based renderer.
        subtitleView.setViewType(SubtitleView.VIEW_TYPE_CANVAS);

        // UI preview update
        TextView textSize_ = closedCaptionController.findViewById(R.id.labelSize);
        TextView textCaption_ = closedCaptionController.findViewById(R.id.labelCaption);
        textSize_.setText(String.format("Size: %s", sizeName));
        // The height is read in a posted task on the player view's queue. If the height is still 0
        // when the task runs, no pixel size is set and only the fractional size applies.
        mPlayerView.post(() -> {
            int containerHeight = mPlayerView.getHeight();
            if (containerHeight > 0) {
                // Example: a 1080-pixel-tall player with Large gives 1080 × 0.08 = 86.4 px, which
                // is used for both the sample caption and the subtitles.
                float pixelSize = containerHeight * textSize;
                textCaption_.setTextSize(TypedValue.COMPLEX_UNIT_PX, pixelSize);
                subtitleView.setFixedTextSize(TypedValue.COMPLEX_UNIT_PX, pixelSize);
            }
        });
    }

    /**
     * Takes each cue group from the player. Only when the saved size is Large are the cues
     * repositioned; for any other size they pass through unchanged.
     */
    public void applyCustomCues(CueGroup cueGroup) {
        if (subtitleView == null) return;
        // An empty group clears the captions on screen, so old text does not stay behind.
        if (cueGroup.cues.isEmpty()) {
            subtitleView.setCues(Collections.emptyList());
            return;
        }
        String sizeName = MasterActivity.checkValueIsNull(AppPreferences.getPrefs(subtitleView.getContext(), "KEY_CLOSED_CAPTION_SIZE"), DEFAULT_SIZE);
        if (sizeName.equalsIgnoreCase("Large")) {
            // Stack large cues upwards from a bottom line so they do not overlap
            ArrayList<Cue> wrappedCuesTemp = new ArrayList<>();
            wrappedCuesTemp.addAll(cueGroup.cues);
            // After the reverse, the last cue of the group is placed first and sits on the bottom
            // line, keeping the original top-to-bottom reading order.
            Collections.reverse(wrappedCuesTemp);
            List<Cue> wrappedCues = new ArrayList<>();
            int index = 0;
            // The baseline is raised while the EPG view is showing, so the captions sit above it.
            float bottomLine = epgController.isShown() ? 0.6f : 0.95f;
            final float verticalPaddingFraction = 0.08f;
            for (Cue originalCue : wrappedCuesTemp) {
                // Cues with no text, such as bitmap cues, are kept as they are and do not use up a
                // line slot.
                if (originalCue.text == null) {
                    wrappedCues.add(originalCue);
                    continue;
                }
                // Non-breaking spaces pad each side so the cue background extends a little beyond
                // the text.
                String caption = "\u00a0\u00a0" + originalCue.text + "\u00a0\u00a0";
                Cue.Builder builder = originalCue.buildUpon()
                        .setText(caption)
                        .setLine(bottomLine - (index * verticalPaddingFraction), Cue.LINE_TYPE_FRACTION)
                        .setLineAnchor(Cue.ANCHOR_TYPE_END)
                        .setPosition(0.5f)
                        .setPositionAnchor(Cue.ANCHOR_TYPE_MIDDLE)
                        .setTextAlignment(Layout.Alignment.ALIGN_CENTER);

                wrappedCues.add(builder.build());
                index++;
            }
            subtitleView.setCues(wrappedCues);
        } else {
            subtitleView.setCues(cueGroup.cues);
        }
    }

    /**
     * Returns a fraction of the view height. "small" gives 0.03 and "large" gives 0.08; "Medium",
     * null and any other name all give 0.05.
     */
    private float getScaleFromName(String sizeName) {
        if (sizeName == null) return 0.05f;
        switch (sizeName.toLowerCase().trim()) {
            case "small":
                return 0.03f;
            case "medium (default)":
                return 0.05f;
            case "large":
                return 0.08f;
            default:
                return 0.05f;
        }
    }

    /**
     * Applies the style to the player's subtitles and copies its colours, typeface and edge to the
     * sample caption, so the panel shows a matching preview.
     */
    private void setSubtitleStyle(SubtitleView subtitleView, String styleName) {
        if (subtitleView == null) return;
        CaptionStyleCompat style = getStyleFromName(styleName);
        subtitleView.setStyle(style);
        subtitleView.setViewType(SubtitleView.VIEW_TYPE_CANVAS);

        // UI preview update
        TextView titleStyle_ = closedCaptionController.findViewById(R.id.labelStyle);
        TextView textCaption_ = closedCaptionController.findViewById(R.id.labelCaption);
        titleStyle_.setText(String.format("Style: %s", styleName));
        textCaption_.setTextColor(style.foregroundColor);
        textCaption_.setBackgroundColor(style.backgroundColor);
        textCaption_.setTypeface(style.typeface);
        applyEdgeToTextView(textCaption_, style.edgeType, style.edgeColor);
    }

    private CaptionStyleCompat getStyleFromName(String styleName) {
        // Names are compared trimmed and in lower case. Null becomes an empty string, which
        // matches no case and so yields CaptionStyleCompat.DEFAULT.
        String style = styleName != null ? styleName.toLowerCase().trim() : "";
        switch (style) {
            case "drop shadow":
                return new CaptionStyleCompat(
                        Color.WHITE,                    // foreground
                        Color.TRANSPARENT,              // background
                        Color.TRANSPARENT,              // windowColor
                        CaptionStyleCompat.EDGE_TYPE_DROP_SHADOW,
                        Color.BLACK,
                        null
                );
            case "dark":
                return new CaptionStyleCompat(
                        Color.WHITE,
                        Color.BLACK,
                        Color.TRANSPARENT,
                        CaptionStyleCompat.EDGE_TYPE_NONE,
                        Color.BLACK,
                        null
                );
            case "contrast":
                return new CaptionStyleCompat(
                        Color.YELLOW,
                        Color.BLACK,
                        Color.TRANSPARENT,
                        CaptionStyleCompat.EDGE_TYPE_OUTLINE,
                        Color.BLACK,
                        null
                );
            case "light":
                return new CaptionStyleCompat(
                        Color.BLACK,                    // foreground
                        Color.WHITE,                    // background
                        Color.TRANSPARENT,              // windowColor
                        CaptionStyleCompat.EDGE_TYPE_NONE,
                        Color.TRANSPARENT,
                        null
                );
            default:
                return CaptionStyleCompat.DEFAULT;
        }
    }

    /**
     * A TextView has no caption edge types, so each edge is approximated with a shadow layer given
     * by blur radius, x offset and y offset.
     */
    private void applyEdgeToTextView(TextView textView, int edgeType, int edgeColor) {
        switch (edgeType) {
            case CaptionStyleCompat.EDGE_TYPE_DROP_SHADOW:
                textView.setShadowLayer(4, 2, 2, edgeColor);
                break;
            case CaptionStyleCompat.EDGE_TYPE_OUTLINE:
                textView.setShadowLayer(1, 0, 0, edgeColor);
                break;
            case CaptionStyleCompat.EDGE_TYPE_RAISED:
                textView.setShadowLayer(1, -1, -1, edgeColor);
                break;
            case CaptionStyleCompat.EDGE_TYPE_DEPRESSED:
                textView.setShadowLayer(1, 1, 1, edgeColor);
                break;
            case CaptionStyleCompat.EDGE_TYPE_NONE:
            default:
                // A zero radius removes any shadow left from an earlier style.
                textView.setShadowLayer(0, 0, 0, 0);
                break;
        }
    }

}
