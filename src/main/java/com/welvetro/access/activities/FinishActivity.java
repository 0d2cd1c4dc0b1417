/*
 * Shows a leanback guided-step exit confirmation as the screen's only content and treats BACK the
 * same as its Cancel action.
 */
package com.welvetro.access.activities;

import android.os.Bundle;

import androidx.leanback.app.GuidedStepSupportFragment;

import com.welvetro.access.fragment.FinishFragment;

/**
 * Exit confirmation, opened by BACK on the home screens. It only hosts FinishFragment, whose Exit
 * action ends the program and whose Cancel action closes this screen.
 */
public class FinishActivity extends MasterActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the framework restores the fragment itself.
        if (savedInstanceState == null) {
            // addAsRoot places FinishFragment in the content view without a back-stack entry, so
            // BACK reaches handleOnBackPressed below.
            GuidedStepSupportFragment.addAsRoot(this, new FinishFragment(), android.R.id.content);
        }
    }

    /**
     * BACK is the same as Cancel: back to the home screen below.
     */
    @Override
    public void handleOnBackPressed() {
        // Reverses the scene transition HomeActivity opened this screen with, then finishes.
        finishAfterTransition();
    }
}
