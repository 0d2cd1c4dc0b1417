/*
 * Stand-in for androidx.leanback.preference.LeanbackSettingsFragment of androidx
 * leanback-preference (no version of it is served by any registry here). Like the original it is
 * a framework android.app.Fragment: its callers (fragment/ProfileFragment, AllDeviceFragment) work
 * with androidx.preference.PreferenceFragment, which is a framework fragment, so the preference
 * screens live in this fragment's child FragmentManager.
 * It shows one preference fragment at a time; each startPreferenceFragment after the first goes on
 * the back stack, and BACK pops it before the activity sees the key.
 */
package androidx.leanback.preference;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.preference.PreferenceFragment;

public abstract class LeanbackSettingsFragment extends Fragment
        implements PreferenceFragment.OnPreferenceStartFragmentCallback,
        PreferenceFragment.OnPreferenceStartScreenCallback {

    /**
     * Id of the container of the preference fragments, a frame inside the root view (the root's
     * own id is replaced by the layout's when the fragment comes from a fragment tag). Child
     * fragments are looked up from this fragment's root view, which answers first, so the id only
     * has to be fixed (to survive re-creation), not unique in the app. Kept clear of aapt ids
     * (0x7f......, 0x01......).
     */
    private static final int PREFERENCE_CONTAINER_ID = 0x00fe0001;

    /**
     * Called when the fragment is first shown (not when it is restored): the subclass builds its
     * first preference fragment and passes it to {@link #startPreferenceFragment}.
     */
    public abstract void onPreferenceStartInitialScreen();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        FrameLayout root = new SettingsRootView(inflater.getContext());
        root.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        FrameLayout screens = new FrameLayout(inflater.getContext());
        screens.setId(PREFERENCE_CONTAINER_ID);
        root.addView(screens, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (savedInstanceState == null) {
            onPreferenceStartInitialScreen();
        }
    }

    /**
     * Shows the given preference fragment in this settings fragment. The first one becomes the
     * root screen; later ones replace the shown screen and go on the back stack.
     *
     * @param fragment the preference fragment to show
     */
    public void startPreferenceFragment(Fragment fragment) {
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (fragmentManager.findFragmentById(PREFERENCE_CONTAINER_ID) != null) {
            transaction.addToBackStack(null).replace(PREFERENCE_CONTAINER_ID, fragment);
        } else {
            transaction.add(PREFERENCE_CONTAINER_ID, fragment);
        }
        transaction.commit();
    }

    /**
     * Root view that takes BACK while a sub-screen is shown: the key goes back one screen and the
     * activity does not get it. On the root screen BACK passes on to the activity.
     */
    private class SettingsRootView extends FrameLayout {

        SettingsRootView(Context context) {
            super(context);
        }

        @Override
        public boolean dispatchKeyEvent(KeyEvent event) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && isAdded()
                    && getChildFragmentManager().getBackStackEntryCount() > 0) {
                if (event.getAction() == KeyEvent.ACTION_UP && !event.isCanceled()) {
                    getChildFragmentManager().popBackStack();
                }
                return true;
            }
            return super.dispatchKeyEvent(event);
        }
    }
}
