/*
 * Stand-in for com.amazon.alexa.router.common.utils.LogTag of the Alexa Video Skill Kit agent
 * client library (not served by any registry here): makes android.util.Log tags from classes.
 */
package com.amazon.alexa.router.common.utils;

public final class LogTag {
    /**
     * Longest tag that android.util.Log accepts before API 26.
     */
    private static final int MAX_TAG_LENGTH = 23;

    private LogTag() {
    }

    /**
     * Returns the simple name of the class, cut to the longest length a log tag may have.
     *
     * @param clazz the class that logs
     * @return the log tag
     */
    public static String forClass(Class<?> clazz) {
        String tag = clazz.getSimpleName();
        if (tag.isEmpty()) {
            // Anonymous classes have no simple name.
            tag = clazz.getName().substring(clazz.getName().lastIndexOf('.') + 1);
        }
        return tag.length() > MAX_TAG_LENGTH ? tag.substring(0, MAX_TAG_LENGTH) : tag;
    }
}
