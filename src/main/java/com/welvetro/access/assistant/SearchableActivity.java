/*
 * Opens the movie details for a search-result URI and then closes itself. The movie id is the
 * URI's last path segment. The lookup and launch run only when the loaded preference equals 1 and
 * the intent carries data, and finish runs in every case, so nothing stays on screen.
 */
package com.welvetro.access.assistant;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

import com.welvetro.access.activities.YFDetailsActivity;
import com.welvetro.access.fragment.YFFragment;
import com.welvetro.access.model.yondoo.YondooResultModel;
import com.welvetro.access.preference.AppPreferences;

public class SearchableActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(AppPreferences.loadPrefs(this) == 1 && getIntent() != null && getIntent().getData() != null) {
            Uri uri = getIntent().getData();

            String id = uri.getLastPathSegment();
            YondooResultModel model = YFFragment.findMovieWithId(id);

            startActivity(YFDetailsActivity.createIntentYondooForSearch(this, model.getId(),model.getProvider(), 0));
        }
        finish();
    }


}
