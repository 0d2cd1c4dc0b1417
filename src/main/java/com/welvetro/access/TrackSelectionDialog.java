/*
 * Lets the user pick, for each track type, which track a media3 Player plays. It builds radio
 * lists from the player's current tracks and writes the pick back as track selection parameters.
 * createForPlayer stores the player and the dismiss listener, and onCreateDialog asks buildContent
 * for the view. buildContent fills typeChoices with one TypeChoices per shown type, each mapping
 * its generated button ids to Choice entries. The OK button runs applySelection, which looks up
 * each group's checked id in that map. The player lives only in a field, so an instance the system
 * recreates has none and closes itself in onCreate.
 */
package com.welvetro.access;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.media3.common.C;
import androidx.media3.common.Player;
import androidx.media3.common.TrackSelectionOverride;
import androidx.media3.common.TrackSelectionParameters;
import androidx.media3.common.Tracks;
import androidx.media3.ui.DefaultTrackNameProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * Player settings dialog: one list per track type (video, audio, subtitles) of the tracks the
 * player can play. "Auto" leaves the choice to the player, a track becomes an override of its
 * type, and for subtitles "None" turns the type off. OK applies the choice to the player.
 */
public final class TrackSelectionDialog extends DialogFragment {

    /**
     * The lists appear in this order; a type the current tracks do not contain gets no list at
     * all.
     */
    private static final int[] TRACK_TYPES = {C.TRACK_TYPE_VIDEO, C.TRACK_TYPE_AUDIO, C.TRACK_TYPE_TEXT};

    /**
     * Set only by createForPlayer and never saved with the fragment's state, so it is null after
     * the system recreates the dialog.
     */
    private Player player;
    private DialogInterface.OnDismissListener onDismissListener;
    /**
     * Written by buildContent and read by applySelection. It is cleared at each build, so OK never
     * applies entries that belong to an older view.
     */
    private final List<TypeChoices> typeChoices = new ArrayList<>();

    /**
     * One entry of a list: a track of a group, "None" (type off) or, with neither, "Auto".
     */
    private static final class Choice {
        /**
         * Null for the Auto and None entries; trackIndex is read only when a group is set.
         */
        final Tracks.Group group;
        final int trackIndex;
        /**
         * True only for the None entry of the subtitle list, where applySelection turns it into a
         * disabled track type.
         */
        final boolean none;

        Choice(Tracks.Group group, int trackIndex, boolean none) {
            this.group = group;
            this.trackIndex = trackIndex;
            this.none = none;
        }
    }

    private static final class TypeChoices {
        final int trackType;
        final RadioGroup radioGroup;
        /**
         * Keys are ids from View.generateViewId, unique across all types, so applySelection can
         * map a group's checked id straight to its Choice.
         */
        final SparseArray<Choice> choices = new SparseArray<>();

        TypeChoices(int trackType, RadioGroup radioGroup) {
            this.trackType = trackType;
            this.radioGroup = radioGroup;
        }
    }

    /**
     * The only way to hand over a player. Dialogs made with the plain constructor, or recreated by
     * the system, have no player and close at once.
     */
    public static TrackSelectionDialog createForPlayer(Player player, DialogInterface.OnDismissListener onDismissListener) {
        TrackSelectionDialog dialog = new TrackSelectionDialog();
        dialog.player = player;
        dialog.onDismissListener = onDismissListener;
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreated by the system (e.g. after a configuration change) the dialog has no player:
        // it closes instead of showing empty lists.
        if (player == null) {
            // setShowsDialog(false) keeps the fragment from building and showing a dialog for this
            // instance; the state-loss variant is used because state may already be saved at this
            // point.
            setShowsDialog(false);
            dismissAllowingStateLoss();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Context context = requireContext();
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(R.string.track_selection_title)
                .setNegativeButton(android.R.string.cancel, null);
        View content = buildContent(context);
        // No player, no track command or none of the three types: only a message and Cancel are
        // shown, so nothing can be applied.
        if (content == null) {
            builder.setMessage(R.string.track_selection_empty);
        } else {
            builder.setView(content)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> applySelection());
        }
        return builder.create();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // Forwarded after the fragment's own handling; it is null when the dialog was recreated by
        // the system.
        if (onDismissListener != null) {
            onDismissListener.onDismiss(dialog);
        }
    }

    /**
     * Builds the lists of the track types the current media has; null when it has none.
     */
    private View buildContent(Context context) {
        typeChoices.clear();
        // Without COMMAND_GET_TRACKS the player's track list cannot be relied on, so the dialog
        // shows the empty message instead of building lists.
        if (player == null || !player.isCommandAvailable(Player.COMMAND_GET_TRACKS)) {
            return null;
        }
        Tracks tracks = player.getCurrentTracks();
        TrackSelectionParameters parameters = player.getTrackSelectionParameters();
        DefaultTrackNameProvider trackNameProvider = new DefaultTrackNameProvider(context.getResources());
        // 16 dp in pixels, e.g. 32 at density 2; the top padding is half of it and the titles use
        // halves and quarters.
        int padding = dp(context, 16);

        LinearLayout lists = new LinearLayout(context);
        lists.setOrientation(LinearLayout.VERTICAL);
        lists.setPadding(padding, padding / 2, padding, 0);

        for (int trackType : TRACK_TYPES) {
            if (!tracks.containsType(trackType)) {
                continue;
            }
            RadioGroup radioGroup = new RadioGroup(context);
            TypeChoices typeChoice = new TypeChoices(trackType, radioGroup);
            // A disabled type starts with None checked for subtitles. Video and audio have no None
            // entry, so a disabled type shows Auto, and its overrides are ignored for the checked
            // state.
            boolean typeDisabled = parameters.disabledTrackTypes.contains(trackType);
            // Auto is added first and checked by default; a None entry or a matching override
            // replaces checkedId further down.
            int checkedId = addChoice(context, typeChoice, context.getString(androidx.media3.ui.R.string.exo_track_selection_auto),
                    new Choice(null, 0, false));
            if (trackType == C.TRACK_TYPE_TEXT) {
                int noneId = addChoice(context, typeChoice, context.getString(androidx.media3.ui.R.string.exo_track_selection_none),
                        new Choice(null, 0, true));
                if (typeDisabled) {
                    checkedId = noneId;
                }
            }
            for (Tracks.Group group : tracks.getGroups()) {
                if (group.getType() != trackType) {
                    continue;
                }
                // Overrides are keyed by the media TrackGroup; null means the user has set no
                // override for this group.
                TrackSelectionOverride override = parameters.overrides.get(group.getMediaTrackGroup());
                for (int i = 0; i < group.length; i++) {
                    // Unsupported tracks get no button, so an override is never made for a track
                    // the player reports it cannot play.
                    if (!group.isTrackSupported(i)) {
                        continue;
                    }
                    int id = addChoice(context, typeChoice, trackNameProvider.getTrackName(group.getTrackFormat(i)),
                            new Choice(group, i, false));
                    // When an override lists several indices, the last supported one listed ends
                    // up checked. For example, an override of {0, 2} checks the button of track 2.
                    if (!typeDisabled && override != null && override.trackIndices.contains(i)) {
                        checkedId = id;
                    }
                }
            }
            // Checked only after every button is in the group, because RadioGroup.check needs the
            // id of a child it already holds.
            radioGroup.check(checkedId);

            TextView title = new TextView(context);
            title.setText(titleOf(trackType));
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            title.setPadding(0, padding / 2, 0, padding / 4);
            lists.addView(title);
            lists.addView(radioGroup);
            typeChoices.add(typeChoice);
        }
        // The player reported tracks, but none of video, audio or text, so the caller shows the
        // empty message.
        if (typeChoices.isEmpty()) {
            return null;
        }
        ScrollView scrollView = new ScrollView(context);
        scrollView.addView(lists);
        return scrollView;
    }

    private static int addChoice(Context context, TypeChoices typeChoice, String label, Choice choice) {
        RadioButton button = new RadioButton(context);
        // View.generateViewId never repeats within the process, so ids from different types cannot
        // collide in the shared SparseArray lookups.
        int id = View.generateViewId();
        button.setId(id);
        button.setText(label);
        // Focusable so the D-pad can move between entries on a TV remote.
        button.setFocusable(true);
        typeChoice.radioGroup.addView(button);
        typeChoice.choices.put(id, choice);
        return id;
    }

    /**
     * Every type other than video and audio gets the subtitle title; only the three types of
     * TRACK_TYPES reach here.
     */
    private static int titleOf(int trackType) {
        if (trackType == C.TRACK_TYPE_VIDEO) {
            return R.string.track_selection_video;
        } else if (trackType == C.TRACK_TYPE_AUDIO) {
            return R.string.track_selection_audio;
        }
        return R.string.track_selection_text;
    }

    private static int dp(Context context, int value) {
        // Rounds to whole pixels, e.g. 16 at density 1.5 gives 24.
        return Math.round(value * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Replaces the overrides of each listed type with the checked entry.
     */
    private void applySelection() {
        // Reached only from the OK button, which exists only when content was built; the check
        // still covers a cleared player.
        if (player == null) {
            return;
        }
        TrackSelectionParameters.Builder builder = player.getTrackSelectionParameters().buildUpon();
        for (TypeChoices typeChoice : typeChoices) {
            // getCheckedRadioButtonId gives -1 when nothing is checked, which maps to no Choice,
            // so that type keeps its current parameters.
            Choice choice = typeChoice.choices.get(typeChoice.radioGroup.getCheckedRadioButtonId());
            if (choice == null) {
                continue;
            }
            // Clearing first also drops overrides on groups of this type that have no list. Auto
            // then leaves none, and a track adds exactly one.
            builder.clearOverridesOfType(typeChoice.trackType);
            // Every choice except None turns the type back on. Picking Auto for subtitles
            // therefore also re-enables a type that None had disabled.
            builder.setTrackTypeDisabled(typeChoice.trackType, choice.none);
            if (choice.group != null) {
                // The override names a single index of the group, so the player is pinned to
                // exactly that track of the type.
                builder.addOverride(new TrackSelectionOverride(choice.group.getMediaTrackGroup(), choice.trackIndex));
            }
        }
        // All types are written in one build, so the player receives a single parameter change.
        player.setTrackSelectionParameters(builder.build());
    }
}
