/*
 * Holds the display fields of a push notification as a value object that is built field by field
 * through the nested NotificationBuilder and read back through getters. The builder collects
 * values in mutable fields, and createNotification passes them all to the constructor in one call.
 * After that call the Notification's fields cannot be reassigned. Every field is a reference type,
 * so any value never set on the builder reaches the Notification as null, and callers of the
 * getters must handle that.
 */
package com.amazon.A3L.messaging;

import android.net.Uri;

/**
 * Each field is final and set once in the constructor, and there are no setters, so a changed
 * value means building a new Notification.
 */
public class Notification {
    private final String title;
    private final String body;
    private final String icon;
    private final String color;
    private final String sound;
    private final String tag;
    private final String clickAction;
    private final String channelId;
    /**
     * The boxed Boolean, Long and Integer fields let null stand for a value the builder never
     * received, which differs from false or zero; unboxing a null getter result into a primitive
     * throws NullPointerException.
     */
    private final Boolean sticky;
    private final Long eventTime;
    private final Boolean localOnly;
    /**
     * notificationPriority, visibility and notificationCount keep whatever Integer they are given,
     * with no range checking here.
     */
    private final Integer notificationPriority;
    private final Boolean defaultSound;
    private final Integer visibility;
    private final Integer notificationCount;
    private final Uri image;
    private final String titleLocKey;
    /**
     * titleLocArgs and bodyLocArgs hold the arrays passed in, not copies, so later changes to
     * those arrays are visible through the getters.
     */
    private final String[] titleLocArgs;
    private final String bodyLocKey;
    private final String[] bodyLocArgs;

    /**
     * Arguments are assigned positionally with no checks, so null and empty values are kept as
     * given. Many neighbouring parameters share the String type, so a reordered argument still
     * compiles without error.
     */
    public Notification(String title, String body, String icon, String color, String sound, String tag,
                         String clickAction, String channelId, Boolean sticky, Long eventTime,
                         Boolean localOnly, Integer notificationPriority, Boolean defaultSound,
                         Integer visibility, Integer notificationCount, Uri image, String titleLocKey,
                         String[] titleLocArgs, String bodyLocKey, String[] bodyLocArgs) {
        this.title = title;
        this.body = body;
        this.icon = icon;
        this.color = color;
        this.sound = sound;
        this.tag = tag;
        this.clickAction = clickAction;
        this.channelId = channelId;
        this.sticky = sticky;
        this.eventTime = eventTime;
        this.localOnly = localOnly;
        this.notificationPriority = notificationPriority;
        this.defaultSound = defaultSound;
        this.visibility = visibility;
        this.notificationCount = notificationCount;
        this.image = image;
        this.titleLocKey = titleLocKey;
        this.titleLocArgs = titleLocArgs;
        this.bodyLocKey = bodyLocKey;
        this.bodyLocArgs = bodyLocArgs;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    public String getIcon() {
        return icon;
    }

    public String getColor() {
        return color;
    }

    public String getSound() {
        return sound;
    }

    public String getTag() {
        return tag;
    }

    public String getClickAction() {
        return clickAction;
    }

    public String getChannelId() {
        return channelId;
    }

    public Boolean getSticky() {
        return sticky;
    }

    public Long getEventTime() {
        return eventTime;
    }

    public Boolean getLocalOnly() {
        return localOnly;
    }

    public Integer getNotificationPriority() {
        return notificationPriority;
    }

    public Boolean getDefaultSound() {
        return defaultSound;
    }

    public Integer getVisibility() {
        return visibility;
    }

    public Integer getNotificationCount() {
        return notificationCount;
    }

    public Uri getImage() {
        return image;
    }

    public String getTitleLocKey() {
        return titleLocKey;
    }

    /**
     * Returns the stored array itself, so a caller that modifies it changes what this Notification
     * reports.
     */
    public String[] getTitleLocArgs() {
        return titleLocArgs;
    }

    public String getBodyLocKey() {
        return bodyLocKey;
    }

    /**
     * Like getTitleLocArgs, hands back the stored array without copying.
     */
    public String[] getBodyLocArgs() {
        return bodyLocArgs;
    }

    /**
     * Gathers notification values before construction. Every field starts as null, and each setter
     * overwrites the previous value and returns the builder so calls can be chained, for example
     * new NotificationBuilder().setTitle(t).setBody(b).createNotification().
     */
    public static class NotificationBuilder {
        private String title;
        private String body;
        private String icon;
        private String color;
        private String sound;
        private String tag;
        private String clickAction;
        private String channelId;
        private Boolean sticky;
        private Long eventTime;
        private Boolean localOnly;
        private Integer notificationPriority;
        private Boolean defaultSound;
        private Integer visibility;
        private Integer notificationCount;
        private Uri image;
        private String titleLocKey;
        private String[] titleLocArgs;
        private String bodyLocKey;
        private String[] bodyLocArgs;

        public NotificationBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public NotificationBuilder setBody(String body) {
            this.body = body;
            return this;
        }

        public NotificationBuilder setIcon(String icon) {
            this.icon = icon;
            return this;
        }

        public NotificationBuilder setColor(String color) {
            this.color = color;
            return this;
        }

        public NotificationBuilder setSound(String sound) {
            this.sound = sound;
            return this;
        }

        public NotificationBuilder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public NotificationBuilder setClickAction(String clickAction) {
            this.clickAction = clickAction;
            return this;
        }

        public NotificationBuilder setChannelId(String channelId) {
            this.channelId = channelId;
            return this;
        }

        public NotificationBuilder setSticky(Boolean sticky) {
            this.sticky = sticky;
            return this;
        }

        public NotificationBuilder setEventTime(Long eventTime) {
            this.eventTime = eventTime;
            return this;
        }

        public NotificationBuilder setLocalOnly(Boolean localOnly) {
            this.localOnly = localOnly;
            return this;
        }

        public NotificationBuilder setNotificationPriority(Integer notificationPriority) {
            this.notificationPriority = notificationPriority;
            return this;
        }

        public NotificationBuilder setDefaultSound(Boolean defaultSound) {
            this.defaultSound = defaultSound;
            return this;
        }

        public NotificationBuilder setVisibility(Integer visibility) {
            this.visibility = visibility;
            return this;
        }

        public NotificationBuilder setNotificationCount(Integer notificationCount) {
            this.notificationCount = notificationCount;
            return this;
        }

        public NotificationBuilder setImage(Uri image) {
            this.image = image;
            return this;
        }

        public NotificationBuilder setTitleLocKey(String titleLocKey) {
            this.titleLocKey = titleLocKey;
            return this;
        }

        /**
         * The array reference is kept as given and is later handed to every Notification this
         * builder creates.
         */
        public NotificationBuilder setTitleLocArgs(String[] titleLocArgs) {
            this.titleLocArgs = titleLocArgs;
            return this;
        }

        public NotificationBuilder setBodyLocKey(String bodyLocKey) {
            this.bodyLocKey = bodyLocKey;
            return this;
        }

        public NotificationBuilder setBodyLocArgs(String[] bodyLocArgs) {
            this.bodyLocArgs = bodyLocArgs;
            return this;
        }



        /**
         * Passes the twenty current builder values in constructor order, and fields never set
         * arrive as null. The builder stays usable afterwards, so calling this again yields a
         * separate Notification with the same values, sharing any argument arrays.
         */
        public Notification createNotification() {
            return new Notification(title, body, icon, color, sound, tag, clickAction, channelId, sticky,
                    eventTime, localOnly, notificationPriority, defaultSound, visibility,notificationCount,
                    image, titleLocKey, titleLocArgs, bodyLocKey, bodyLocArgs);
        }

    }
}
