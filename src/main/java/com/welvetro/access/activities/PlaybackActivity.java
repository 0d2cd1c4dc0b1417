/*
 * Shows the playback layout and logs a "Playback" screen open. On back it either just finishes or,
 * for an NPR provider, first opens the details screen for the same id and provider.
 */
package com.welvetro.access.activities;

import android.os.Bundle;

import com.welvetro.access.R;

public class PlaybackActivity extends MasterActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_playback);

        generateScreenOpen("Playback", getClass().getSimpleName());

    }

    @Override
    public void handleOnBackPressed() {
        // Missing flags default to false and fall to a plain finish. When both flags are set, the
        // favourites check wins.
        if (getIntent().getBooleanExtra("isFavoriteList", false)) {
            finish();
        } else if (getIntent().getBooleanExtra("isNPRProvider", false)) {
            // Passes the "_Id" and "provider" extras through unchanged, then finishes so that this
            // screen is not left under the details screen.
            startActivity(YFDetailsActivity.createIntentYondoo(
                    getApplicationContext(), getIntent().getStringExtra("_Id"), getIntent().getStringExtra("provider")));
            finish();
        } else {
            finish();
        }
    }
}
