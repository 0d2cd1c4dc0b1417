package com.welvetro.access;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.tv.TvContract;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the device's TV provider (TvContract, authority "android.media.tv"), which
 * Robolectric lacks; Host registers it. It keeps the channels and programmes that it is given, in
 * a database of its own with every column they bring, and answers queries on them:
 * {@code channel}, {@code channel/<id>}, {@code program}, {@code program/<id>} and
 * {@code program?channel=<id>} (TvContract.buildProgramsUriForChannel).
 */
public class StandInTvProvider extends ContentProvider {
    private static final List<String> TABLES = Arrays.asList("channel", "program");
    private final Map<String, Set<String>> columns = new HashMap<>();
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        for (String table : TABLES) {
            db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY AUTOINCREMENT)");
            columns.put(table, new HashSet<>(List.of("_id")));
        }
        return true;
    }

    private static String table(Uri uri) {
        String table = uri.getPathSegments().isEmpty() ? "" : uri.getPathSegments().get(0);
        if (!TABLES.contains(table)) {
            throw new IllegalArgumentException("Not a channel or programme URI: " + uri);
        }
        return table;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        String table = table(uri);
        for (String column : values.keySet()) {
            if (columns.get(table).add(column)) {
                db.execSQL("ALTER TABLE " + table + " ADD COLUMN " + column);
            }
        }
        return ContentUris.withAppendedId(uri, db.insert(table, null, values));
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> where = new ArrayList<>();
        List<String> args = new ArrayList<>();
        if (uri.getPathSegments().size() > 1) {
            where.add("_id = CAST(? AS INTEGER)");
            args.add(uri.getLastPathSegment());
        }
        if (uri.getQueryParameter("channel") != null) {
            where.add(TvContract.Programs.COLUMN_CHANNEL_ID + " = CAST(? AS INTEGER)");
            args.add(uri.getQueryParameter("channel"));
        }
        if (selection != null) {
            where.add("(" + selection + ")");
            args.addAll(selectionArgs == null ? List.of() : Arrays.asList(selectionArgs));
        }
        return db.query(table(uri), projection, where.isEmpty() ? null : String.join(" AND ", where),
                args.toArray(new String[0]), null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("The program only inserts and queries: " + uri);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("The program only inserts and queries: " + uri);
    }
}
