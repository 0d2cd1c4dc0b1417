/*
 * Stand-in for androidx.leanback.preference.LeanbackPreferenceFragment of androidx
 * leanback-preference (no version of it is served by any registry here). Like the original it is
 * an androidx.preference.PreferenceFragment (a framework fragment; its callers assign it to that
 * type) that shows its preference screen under a title, and sends preference-fragment and
 * nested-screen clicks to the LeanbackSettingsFragment that holds it.
 * The decor comes from the app's layout "leanback_preference_fragment" when the app has one (as
 * with the original library, whose layout of that name apps override): its "main_frame" group
 * receives the preference list and its "decor_title" text view shows the screen title. Without
 * that layout a plain title is put above the list.
 */
package androidx.leanback.preference;

import android.app.Fragment;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.preference.PreferenceFragment;
import androidx.preference.PreferenceScreen;

public abstract class LeanbackPreferenceFragment extends PreferenceFragment {

    private TextView decorTitle;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Context context = inflater.getContext();
        Resources resources = context.getResources();
        String packageName = context.getPackageName();
        int layoutId = resources.getIdentifier("leanback_preference_fragment", "layout", packageName);
        if (layoutId != 0) {
            View view = inflater.inflate(layoutId, container, false);
            View mainFrame = findViewByName(view, "main_frame");
            if (mainFrame instanceof ViewGroup) {
                View list = super.onCreateView(inflater, (ViewGroup) mainFrame, savedInstanceState);
                if (list != null) {
                    ((ViewGroup) mainFrame).addView(list);
                }
                View title = findViewByName(view, "decor_title");
                decorTitle = title instanceof TextView ? (TextView) title : null;
                return view;
            }
        }

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24,
                resources.getDisplayMetrics());
        decorTitle = new TextView(context);
        decorTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        decorTitle.setPadding(padding, padding, padding, padding / 2);
        layout.addView(decorTitle, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        View list = super.onCreateView(inflater, layout, savedInstanceState);
        if (list != null) {
            layout.addView(list, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        }
        return layout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        PreferenceScreen screen = getPreferenceScreen();
        if (decorTitle != null && screen != null) {
            decorTitle.setText(screen.getTitle());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        decorTitle = null;
    }

    /**
     * Preference-fragment, nested-screen and dialog requests go to the parent fragment (the
     * LeanbackSettingsFragment), then to the activity.
     */
    @Override
    public Fragment getCallbackFragment() {
        return getParentFragment();
    }

    private static View findViewByName(View root, String idName) {
        Context context = root.getContext();
        int id = context.getResources().getIdentifier(idName, "id", context.getPackageName());
        return id == 0 ? null : root.findViewById(id);
    }
}
