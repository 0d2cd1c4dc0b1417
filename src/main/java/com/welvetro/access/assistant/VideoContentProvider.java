/*
 * Serves system search suggestions for movies and live channels as a read-only provider. query
 * resolves the search term from the URI, and search builds a MatrixCursor over queryProjection.
 * Movies come first: they are parsed from a JSON array kept in preferences under SEARCH_ARRAY and
 * matched on title. searchChannels then appends channels from DbManager that match on name. Each
 * result becomes a row through convertMovieIntoRow or convertChannelIntoRow, and the value order
 * of those rows must mirror queryProjection. Insert, delete and update all throw
 * UnsupportedOperationException.
 */
package com.welvetro.access.assistant;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.google.gson.Gson;
import com.welvetro.access.comman.ExceptionHandler;
import com.welvetro.access.comman.Logger;
import com.welvetro.access.comman.MyApplication;
import com.welvetro.access.database.DbManager;
import com.welvetro.access.model.epg.ChannelDataModel;
import com.welvetro.access.model.yondoo.YondooResultModel;
import com.welvetro.access.preference.AppPreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideoContentProvider extends ContentProvider {

    public static final String KEY_ICON = SearchManager.SUGGEST_COLUMN_RESULT_CARD_IMAGE;

    public static final String KEY_NAME = SearchManager.SUGGEST_COLUMN_TEXT_1;
    public static final String KEY_DESCRIPTION = SearchManager.SUGGEST_COLUMN_TEXT_2;
    public static final String KEY_DATA_TYPE = SearchManager.SUGGEST_COLUMN_CONTENT_TYPE;
    public static final String KEY_IS_LIVE = SearchManager.SUGGEST_COLUMN_IS_LIVE;
    public static final String KEY_VIDEO_WIDTH = SearchManager.SUGGEST_COLUMN_VIDEO_WIDTH;
    public static final String KEY_VIDEO_HEIGHT = SearchManager.SUGGEST_COLUMN_VIDEO_HEIGHT;
    public static final String KEY_AUDIO_CHANNEL_CONFIG = SearchManager.SUGGEST_COLUMN_AUDIO_CHANNEL_CONFIG;
    public static final String KEY_PURCHASE_PRICE = SearchManager.SUGGEST_COLUMN_PURCHASE_PRICE;
    public static final String KEY_RENTAL_PRICE = SearchManager.SUGGEST_COLUMN_RENTAL_PRICE;
    public static final String KEY_RATING_STYLE = SearchManager.SUGGEST_COLUMN_RATING_STYLE;
    public static final String KEY_RATING_SCORE = SearchManager.SUGGEST_COLUMN_RATING_SCORE;
    public static final String KEY_PRODUCTION_YEAR = SearchManager.SUGGEST_COLUMN_PRODUCTION_YEAR;
    public static final String KEY_COLUMN_DURATION = SearchManager.SUGGEST_COLUMN_DURATION;
    public static final String KEY_ACTION = SearchManager.SUGGEST_COLUMN_INTENT_ACTION;
    /**
     * Fixes the column order of every returned cursor. Both row builders supply 17 values in this
     * same order, and MatrixCursor.addRow throws IllegalArgumentException if a row has a different
     * length.
     */
    private final String[] queryProjection = new String[]{
            BaseColumns._ID,
            KEY_NAME,
            KEY_DESCRIPTION,
            KEY_ICON,
            KEY_DATA_TYPE,
            KEY_IS_LIVE,
            KEY_VIDEO_WIDTH,
            KEY_VIDEO_HEIGHT,
            KEY_AUDIO_CHANNEL_CONFIG,
            KEY_PURCHASE_PRICE,
            KEY_RENTAL_PRICE,
            KEY_RATING_STYLE,
            KEY_RATING_SCORE,
            KEY_PRODUCTION_YEAR,
            KEY_COLUMN_DURATION,
            KEY_ACTION,
            SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID};

    /**
     * All four URI patterns share this one code, so query treats them alike.
     */
    private static final int SEARCH_SUGGEST = 1;
    private UriMatcher mUriMatcher;

    @Override
    public boolean onCreate() {
        // The matcher is built once here and afterwards only read by query; returning true reports
        // a successful load.
        mUriMatcher = buildUriMatcher();
        return true;
    }


    private UriMatcher buildUriMatcher() {

        // Only URIs with this authority can match; package_name is used for logging alone.
        String authority = "com.catalinabb.streamtv";
        String package_name = "com.welvetro.access";


        UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);

        matcher.addURI(authority, "video", SEARCH_SUGGEST);
        matcher.addURI(authority, "video/*", SEARCH_SUGGEST);
        // For a URI ending in search/search_suggest_query/news, query takes "news" from the last
        // path segment.
        matcher.addURI(authority, "search/" + SearchManager.SUGGEST_URI_PATH_QUERY, SEARCH_SUGGEST);
        matcher.addURI(authority, "search/" + SearchManager.SUGGEST_URI_PATH_QUERY + "/*", SEARCH_SUGGEST);
        Logger.d("VideoContentProvider -> Package Name: " + package_name + " authority=" + authority);

        return matcher;
    }


    /**
     * Searches for channels based on the given query.
     *
     * @param mCursor     The MatrixCursor to add the search results to.
     * @param queryString The search query string.
     * @return The MatrixCursor containing the search results.
     */
    private Cursor searchChannels(MatrixCursor mCursor, String queryString) {
        // Lowercases both sides so matching ignores case, and appends to the cursor it receives,
        // which puts channel rows after any movie rows. An empty query matches every channel,
        // because every string contains the empty string.
        Logger.w("VideoContentProvider -> searchChannels Query: " + queryString + " +>" + Logger.TAG());

        // Convert the query string to lowercase for case-insensitive comparison
        queryString = queryString.toLowerCase();

        // Get all channels from the database
        List<ChannelDataModel> allChannels = DbManager.getInstance().getAllChannels();

        // Check if there are any channels
        if (!allChannels.isEmpty()) {
            // Iterate through each channel
            for (ChannelDataModel channel : allChannels) {
                // Check if the channel name contains the search query
                if (channel.getChannelName().toLowerCase().contains(queryString)) {
                    Logger.e("VideoContentProvider: " + channel.getChannelName());
                    // Add a row for the matching channel to the MatrixCursor
                    mCursor.addRow(convertChannelIntoRow(channel));
                }
            }
        }

        // Log the number of rows in the MatrixCursor
        Logger.w("VideoContentProvider -> searchChannels cursor: " + mCursor.getCount());

        return mCursor;
    }

    private Object[] convertChannelIntoRow(ChannelDataModel model) {

        Context context = MyApplication.getInstance().getApplicationContext();


        // The image base falls back in three steps: the image_cdn preference, then the middleware
        // CDN preference, then a fixed default.
        String imageCdn = AppPreferences.getPrefs(context, "image_cdn");
        if (imageCdn.isEmpty()) {
            imageCdn = AppPreferences.getMiddleWareCDN(context, "");
        }
        if (imageCdn == null || imageCdn.isEmpty()) {
            imageCdn = "https://control.videoapp-cdn.example";
        }

        // Without an EPG map id, the channel's own icon URL is used: whole if it is absolute,
        // appended to the base otherwise. With an id, the logo path is built from it; for example,
        // id 42 gives the base followed by /channel_logos/42.png.
        if (model.getEpg_map_id().isEmpty()){
            if(model.getIcon_url().startsWith("http://") || model.getIcon_url().startsWith("https://")){
                imageCdn = model.getIcon_url();
            } else {
                imageCdn += model.getIcon_url();
            }
        } else {
            imageCdn += "/channel_logos/" + model.getEpg_map_id() + ".png";
        }

        // Unused suggestion columns are filled with empty strings. The action value "global
        // search" marks channel rows, unlike the "GLOBALSEARCH" used for movie rows.
        return new Object[]{
                model.getChannelId(),                                // _ID
                model.getChannelName(),                              // KEY_NAME
                model.getChannel_name(),                             // KEY_DESCRIPTION
                imageCdn,                                             // KEY_ICON
                "",                                                  // KEY_DATA_TYPE
                "",                                                  // KEY_IS_LIVE
                "",                                                  // KEY_VIDEO_WIDTH
                "",                                                  // KEY_VIDEO_HEIGHT
                "",                                                  // KEY_AUDIO_CHANNEL_CONFIG
                "",                                                  // KEY_PURCHASE_PRICE
                "",                                                  // KEY_RENTAL_PRICE
                "",                                                  // KEY_RATING_STYLE
                "",                                                // KEY_RATING_SCORE
                "",                              // KEY_PRODUCTION_YEAR
                "",                                     // KEY_COLUMN_DURATION
                "global search",                                     // KEY_ACTION
                model.getChannel_id()                                // SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID
        };
    }


    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Logger.e("VideoContentProvider -> Query: " + uri + " projection: " + Arrays.toString(projection) + " selection: " + selection + " selectionArgs: " + Arrays.toString(selectionArgs) + " sortOrder: " + sortOrder);
        // The projection, selection and sort arguments never shape the result; every cursor uses
        // queryProjection.
        switch (mUriMatcher.match(uri)) {
            case SEARCH_SUGGEST:
                Logger.e("VideoContentProvider -> Query: URI is matched");
                return search(uri.getLastPathSegment());
            default:
                Logger.e("VideoContentProvider -> Query: URI is not matched");
                // Take the query from the path or the query parameter, otherwise reject the URI
                String query = null;
                // For example, a path of search_suggest_query/news%20live yields "news live". The
                // path form applies only when the first segment is exactly SUGGEST_URI_PATH_QUERY
                // and a second segment follows.
                List<String> pathSegments = uri.getPathSegments();
                if (pathSegments.size() > 1 && SearchManager.SUGGEST_URI_PATH_QUERY.equals(pathSegments.get(0))) {
                    query = Uri.decode(pathSegments.get(1));
                }
                if (query == null) {
                    query = uri.getQueryParameter("query");
                }
                if (query != null) {
                    return search(query);
                } else {
                    throw new IllegalArgumentException("Unknown Uri: " + uri);
                }
        }
    }

    private Cursor search(String query) {
        Logger.w("VideoContentProvider -> Search Query: " + query);

        // Create a MatrixCursor with the provided query projection
        MatrixCursor matrixCursor = new MatrixCursor(queryProjection);

        try {
            List<YondooResultModel> yondooResultModelArrayList = new ArrayList<>();

            // Retrieve the search array from preferences
            String searchArrayData = AppPreferences.getPrefs(getContext(), "SEARCH_ARRAY");
            // Without stored movie data the empty cursor returns at once, so channels are not
            // searched either.
            if (searchArrayData.isEmpty()) {
                return matrixCursor;
            }

            // Remove unnecessary words from the query
            query = query.replace(" movies", "");
            // " movies" is stripped before " movie"; in the reverse order "action movies" would
            // become "actions". Only words preceded by a space are removed, so "action movies"
            // becomes "action" while "play cats" stays as it is.
            query = query.replace(" movie", "");
            query = query.replace(" play", "");
            query = query.replace(" watch", "");

            // A malformed array or element is recorded and ends the movie scan. Matches found
            // before it are kept, and the channel search still runs.
            try {
                // Parse the JSON array from the search data
                JSONArray searchArray = new JSONArray(searchArrayData);

                // Iterate through each object in the JSON array
                for (int i = 0; i < searchArray.length(); i++) {
                    JSONObject obj = searchArray.getJSONObject(i);
                    // Each element is serialised back to JSON text and mapped by Gson; the title
                    // check below ignores case.
                    YondooResultModel model = new Gson().fromJson(obj.toString(), YondooResultModel.class);

                    // Check if the movie title contains the query
                    if (model.getTitle().toLowerCase().contains(query.toLowerCase())) {
                        Logger.w("VideoContentProvider -> movie found ");
                        yondooResultModelArrayList.add(model);
                    }
                }
            } catch (Exception e) {
                Logger.e(e);
                ExceptionHandler.recordException(e);
            }

            // Add movie results to the MatrixCursor
            if (!yondooResultModelArrayList.isEmpty()) {
                for (YondooResultModel model : yondooResultModelArrayList) {
                    matrixCursor.addRow(convertMovieIntoRow(model));
                }
            }

            // Channels are matched against the same stripped query.
            return searchChannels(matrixCursor, query);
        } catch (Exception e) {
            // Any other failure returns the cursor with whatever rows were added before it.
            e.printStackTrace();
        }

        return matrixCursor;
    }


    /**
     * Movie rows use the movie id both as _ID and as the intent data id. The poster URL joins the
     * poster CDN, a fixed size path and the poster path. Rating, release date and duration fill
     * their columns directly.
     */
    private Object[] convertMovieIntoRow(YondooResultModel model) {
        return new Object[]
                {model.getId(),
                        model.getTitle(),
                        model.getOverview(),
                        model.getPosterCDN() + "/t/p/w780" + model.getPosterPath(),
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        model.getRating(),
                        model.getReleaseDate(),
                        model.getDuration(),
                        "GLOBALSEARCH",
                        model.getId()};
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for any URI.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        throw new UnsupportedOperationException("Insert is not implemented.");
    }

    @Override
    public int delete(Uri uri, String s, String[] as) {
        throw new UnsupportedOperationException("Delete is not implemented.");
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String s, String[] as) {
        throw new UnsupportedOperationException("Update is not implemented.");
    }
}
