/*
 * Declares the stream-table calls that DbManager reaches through appDB.dbStreamMethods();
 * updateData comes in a varargs form and a list form.
 */
package com.welvetro.access.database;

import com.welvetro.access.model.epg.StreamDataModel;

import java.util.List;

@SuppressWarnings({"unused", "RedundantSuppression"})
public interface DbStreamMethods {
    void addData(List<StreamDataModel> data);

    void updateData(StreamDataModel... data);

    void updateData(List<StreamDataModel> data);

    List<StreamDataModel> getCatchUpStreams(int channelId);

    StreamDataModel getHLS_LIVE_Stream(int channelId);

    StreamDataModel getDASH_LIVE_Stream(int channelId);

    StreamDataModel getLIVE_Stream(int channelId);

    // Mode and format must be passed upper-cased; the query upper-cases only the column side.
    int isAlreadyInserted(int channelId, String streamMode, String streamFormat);

    int getStreamCount();

    void deleteData();

    // DbManager.deleteStreamData passes a channel id here, while deleteChannelsData uses the form
    // without arguments.
    void deleteData(int channelId);
}
