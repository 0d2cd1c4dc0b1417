/*
 * Declares the ChannelMaster data operations that callers reach through AppDB.dbChannelMethods(),
 * which AppDB_Impl serves with one shared DbChannelMethods_Impl.
 */
package com.welvetro.access.database;

import com.welvetro.access.model.epg.ChannelDataModel;

import java.util.List;

@SuppressWarnings({"unused", "RedundantSuppression"})
public interface DbChannelMethods {
    // Writes come in varargs and List overloads over the same ChannelDataModel rows, whose
    // channel_id is the table's primary key.
    void addData(ChannelDataModel... dataObjects);

    void addData(List<ChannelDataModel> dataObjects);

    void updateData(ChannelDataModel... dataObjects);

    void updateData(List<ChannelDataModel> dataObjects);

    List<ChannelDataModel> getChannels();

    List<ChannelDataModel> getAscChannels();

    List<ChannelDataModel> getDescChannels();

    List<ChannelDataModel> getAllChannels();

    List<ChannelDataModel> getSubscribedChannels();

    List<Integer> getChannelList();

    List<ChannelDataModel> getChannels(String str);

    List<ChannelDataModel> getLiveChannels(String str);

    List<ChannelDataModel> getFavoriteChannels();

    ChannelDataModel getSelectedChannel(int id);

    void deleteChannel(int id);

    ChannelDataModel getChannelFromId(int id);

    void deleteData();

    int getChannelsCount();

    void updateChannelUrl(String old, String replacer);
}
