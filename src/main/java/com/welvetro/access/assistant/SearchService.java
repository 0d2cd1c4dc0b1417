/*
 * Handles started-service search requests: only ACTION_SEARCH intents are acted on, and their
 * "query" extra is logged and passed to handleSearch. onBind returns null, so clients can start
 * this service but cannot bind to it.
 */
package com.welvetro.access.assistant;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class SearchService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // Check if the intent is the search intent
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            // Retrieve search query from the intent
            String searchQuery = intent.getStringExtra("query");
            Log.d("GlobalSearch", "Search query: " + searchQuery);

            handleSearch(searchQuery);
        }

        // Service will not be restarted if it's killed
        return Service.START_NOT_STICKY;
    }

    private void handleSearch(String query) {

    }
}
