/*
 * Declares the EventMaster data operations reached through AppDB.dbEventMethods(), which
 * AppDB_Impl serves with one shared instance.
 */
package com.welvetro.access.database;

import androidx.sqlite.db.SupportSQLiteQuery;

import com.welvetro.access.model.epg.ChannelEvent;

import java.util.List;

@SuppressWarnings({"unused", "RedundantSuppression"})
public interface DbEventMethods {
    void addData(List<ChannelEvent> dataObjects);

    void addData(ChannelEvent... dataObjects);

    List<ChannelEvent> getEvents(int id);

    List<ChannelEvent> getEvents(int id, String str);

    // These two methods take a caller-built SupportSQLiteQuery. Their SQL and arguments are
    // therefore assembled at run time, not fixed in this interface.
    List<ChannelEvent> getTestEvent(SupportSQLiteQuery dataQuery);

    ChannelEvent getCurrentEvent(SupportSQLiteQuery dataQuery);

    void deleteData();

    long getMaxStartTime(int id);

    long getMaxStartTime();

    long getMinStartTime();

    void updateData(int oldId, int newId);

    void deleteOldEvents(long millis);

    int countEvents(int id);

    int countEvents(int id, long currentTime);
}
