/*
 * A single app-wide holder shares UI state between screens: the focused channel number and a
 * channel filter flag, exposed as LiveData, plus a plain ChannelInfo reference. The instance is
 * created on the first getInstance call and reused after that.
 */
package com.welvetro.access.comman;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.welvetro.access.model.epg.ChannelInfo;

public  class DataUtils {
    static DataUtils instance=null;
    MutableLiveData<Integer> focusedChannel = new MutableLiveData<>();
    MutableLiveData<Boolean> channelFilterLiveData = new MutableLiveData<>();
    ChannelInfo channelInfo=null;

    public static DataUtils getInstance(){
        if (instance==null){
             instance = new DataUtils();
        }
        return instance;
    }
    public LiveData<Boolean> getFilterStatus(){
        return channelFilterLiveData;
    }
    public void setFilterStatus(boolean status){
          // postValue hands the value to the main thread, so observers are notified later rather
          // than during this call. If two values are posted before delivery, only the last one
          // arrives. The same applies to setFocusedChannel.
          channelFilterLiveData.postValue(status);
    }


    public LiveData<Integer> getFocusedChannel(){
        return focusedChannel;
    }

    public void setFocusedChannel(int channelNumber){
        focusedChannel.postValue(channelNumber);
    }
public void setChannelInfo(ChannelInfo data){
    channelInfo = data;
}
/**
 * This returns a plain field rather than LiveData, so callers are not notified
 * when it changes; it is null until setChannelInfo runs.
 */
public ChannelInfo getChannelInfo(){
        return channelInfo;
}
}
