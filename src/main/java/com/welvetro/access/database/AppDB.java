/*
 * Declares the Room database that holds the channel, event and stream tables and exposes their
 * three DAOs.
 */
package com.welvetro.access.database;

import androidx.room.RoomDatabase;

@SuppressWarnings({"WeakerAccess"})
public abstract class AppDB extends RoomDatabase {
    public abstract DbChannelMethods dbChannelMethods();
    public abstract DbEventMethods dbEventMethods();
    public abstract DbStreamMethods dbStreamMethods();
}
