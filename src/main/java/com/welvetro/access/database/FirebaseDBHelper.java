/*
 * A mutable holder of account, device and version strings. It can print them all through toString
 * or give them as a name-to-value map through getValues.
 */
package com.welvetro.access.database;

import java.util.HashMap;

public class FirebaseDBHelper {

    /**
     * All public and null until set; nothing here checks or fills them.
     */
    public String userId,password,init_zip,init_id,middleWare,epgVersion,channelVersion,lastEPGUpdatedTime,appVersion,deviceId,currentTimeZone;


    public FirebaseDBHelper() {
    }

    @Override
    public String toString() {
        return "FirebaseDBHelper{" +
                "userId='" + userId + '\'' +
                ", password='" + password + '\'' +
                ", init_zip='" + init_zip + '\'' +
                ", init_id='" + init_id + '\'' +
                ", middleWare='" + middleWare + '\'' +
                ", epgVersion='" + epgVersion + '\'' +
                ", channelVersion='" + channelVersion + '\'' +
                ", lastEPGUpdatedTime='" + lastEPGUpdatedTime + '\'' +
                ", appVersion='" + appVersion + '\'' +
                ", deviceId='" + deviceId + '\'' +
                ", currentTimeZone='" + currentTimeZone + '\'' +
                '}';
    }

    /**
     * Builds a new map on each call, keyed by the field names. Ten of the eleven fields are
     * included, and middleWare is not. Null fields are put in as null values.
     */
    public HashMap<String, String> getValues() {
        HashMap<String, String> hashMap=new HashMap<>();
        hashMap.put("userId",userId);
        hashMap.put("password",password);
        hashMap.put("init_zip",init_zip);
        hashMap.put("init_id",init_id);
        hashMap.put("epgVersion",epgVersion);
        hashMap.put("channelVersion",channelVersion);
        hashMap.put("lastEPGUpdatedTime",lastEPGUpdatedTime);
        hashMap.put("appVersion",appVersion);
        hashMap.put("deviceId",deviceId);
        hashMap.put("currentTimeZone",currentTimeZone);
        return hashMap;
    }

}
