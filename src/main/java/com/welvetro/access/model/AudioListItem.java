/*
 * Holds one name/URL pair as two final strings set once in the constructor; neither is checked for
 * null or for being empty.
 */
package com.welvetro.access.model;

/**
 * One entry of the hospitality background-audio or screensaver-image list. APIClient builds it from
 * a style object like {"Jazz":"http://…/jazz.mp3"}: the key is the name shown in the list and the
 * value is the media URL.
 */
public class AudioListItem {

    private final String key;
    private final String value;

    public AudioListItem(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
