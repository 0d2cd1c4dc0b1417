/*
 * Pairs one channel's data model with one of its events so both can be passed as a single object,
 * with no logic beyond the getters and setters.
 */
package com.welvetro.access.model.epg;

public class ChannelInfo {

    private ChannelDataModel channelDataModel;
    private ChannelEvent channelEvent;

    public ChannelDataModel getChannelDataModel() {
        return channelDataModel;
    }

    public void setChannelDataModel(ChannelDataModel channelDataModel) {
        this.channelDataModel = channelDataModel;
    }

    public ChannelEvent getChannelEvent() {
        return channelEvent;
    }

    public void setChannelEvent(ChannelEvent channelEvent) {
        this.channelEvent = channelEvent;
    }
}
