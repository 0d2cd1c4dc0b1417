/*
 * Runs the TV provider's tables as an in-memory SQLite database that holds whatever channel and
 * programme rows the program writes. onCreate builds both tables from the column constants that
 * TvContract.Channels and TvContract.Programs declare. insert and update first add any column
 * their values bring and then write. query and update turn the URI's id or channel parameter, plus
 * the caller's selection, into one WHERE clause through where(). The mutating and reading methods
 * are synchronized because they share db and the columns map.
 */
package com.welvetro.access;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.tv.TvContract;
import android.net.Uri;

import java.lang.reflect.Field;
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
 * a database of its own with TvContract's columns (numeric where the value reads as a number) and
 * every other column they bring, and answers queries and updates on them: {@code channel},
 * {@code channel/<id>}, {@code program}, {@code program/<id>} and {@code program?channel=<id>}
 * (TvContract.buildProgramsUriForChannel).
 */
public class StandInTvProvider extends ContentProvider {
    /**
     * These names are the SQL table names and also the only first path segments that table(uri)
     * accepts.
     */
    private static final List<String> TABLES = Arrays.asList("channel", "program");
    /**
     * Per table, the columns the SQL table already has; a true result from Set.add is what
     * triggers the ALTER, so each column is added only once.
     */
    private final Map<String, Set<String>> columns = new HashMap<>();
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        // A null path gives an in-memory database, so nothing outlives the provider instance.
        db = SQLiteDatabase.create(null);
        for (String table : TABLES) {
            // AUTOINCREMENT gives the ids that insert returns and that a channel/<id> or
            // program/<id> URI matches.
            db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY AUTOINCREMENT)");
            columns.put(table, new HashSet<>(List.of("_id")));
            // Reflection over the contract class's public fields; only names starting with COLUMN_
            // are taken, and their static String values are the column names.
            for (Field field : (table.equals("channel") ? TvContract.Channels.class : TvContract.Programs.class).getFields()) {
                if (field.getName().startsWith("COLUMN_")) {
                    try {
                        field.setAccessible(true);
                        // The fields are static, so get(null) reads them without an instance.
                        addColumns(table, List.of((String) field.get(null)));
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
        return true;
    }

    private void addColumns(String table, Iterable<String> names) {
        for (String column : names) {
            if (columns.get(table).add(column)) {
                // NUMERIC affinity stores text that reads as a number as a number (e.g. "42"
                // becomes 42) and leaves other text as text.
                db.execSQL("ALTER TABLE " + table + " ADD COLUMN " + column + " NUMERIC");
            }
        }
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
        addColumns(table, values.keySet());
        // The new row id is appended to the caller's URI, e.g. channel becomes channel/3.
        return ContentUris.withAppendedId(uri, db.insert(table, null, values));
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // where() fills args in the same order as it writes the placeholders, so the two stay
        // aligned.
        List<String> args = new ArrayList<>();
        return db.query(table(uri), projection, where(uri, selection, selectionArgs, args), args.toArray(new String[0]),
                null, null, sortOrder);
    }

    /** The rows that the URI and the selection name; their arguments go into args. */
    private static String where(Uri uri, String selection, String[] selectionArgs, List<String> args) {
        // Clauses are ANDed in a fixed order. For program/7?channel=2 with selection "title = ?"
        // and args ["News"], this gives "_id = CAST(? AS INTEGER) AND channel_id = CAST(? AS
        // INTEGER) AND (title = ?)" with args ["7", "2", "News"].
        List<String> where = new ArrayList<>();
        // More than one segment means the last one is a row id.
        if (uri.getPathSegments().size() > 1) {
            where.add("_id = CAST(? AS INTEGER)");
            args.add(uri.getLastPathSegment());
        }
        // Bound arguments are text, so they are cast to compare as numbers against the numeric id
        // columns.
        if (uri.getQueryParameter("channel") != null) {
            where.add(TvContract.Programs.COLUMN_CHANNEL_ID + " = CAST(? AS INTEGER)");
            args.add(uri.getQueryParameter("channel"));
        }
        if (selection != null) {
            where.add("(" + selection + ")");
            // A selection without arguments adds no arguments.
            args.addAll(selectionArgs == null ? List.of() : Arrays.asList(selectionArgs));
        }
        // No clauses means null, so SQLite matches every row of the table.
        return where.isEmpty() ? null : String.join(" AND ", where);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String table = table(uri);
        // As with insert, keys the table lacks become columns before the update runs, so the write
        // does not fail on them.
        addColumns(table, values.keySet());
        List<String> args = new ArrayList<>();
        return db.update(table, values, where(uri, selection, selectionArgs, args), args.toArray(new String[0]));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("The program only inserts, queries and updates: " + uri);
    }
}
