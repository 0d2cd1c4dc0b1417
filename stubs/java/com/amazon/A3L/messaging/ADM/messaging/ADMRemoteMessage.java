/*
 * Stand-in for com.amazon.A3L.messaging.ADM.messaging.ADMRemoteMessage (with its
 * ADMRemoteMessageBuilder) of Amazon's A3L messaging SDK (not served by any registry here): an ADM
 * message read from the extras of the intent that A3L delivers. The a3l.notification.* extras
 * become the Notification, every other extra becomes the data payload.
 */
package com.amazon.A3L.messaging.ADM.messaging;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.amazon.A3L.messaging.ADM.notification.NotificationParams;
import com.amazon.A3L.messaging.Notification;
import com.amazon.A3L.messaging.util.A3LMessagingConstants;
import com.amazon.A3L.messaging.util.A3LMessagingConstants.NotificationKeys;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ADMRemoteMessage {
    private final Map<String, String> data;
    private final Notification notification;

    private ADMRemoteMessage(Map<String, String> data, Notification notification) {
        this.data = data;
        this.notification = notification;
    }

    /**
     * Returns the data payload: every extra except the notification keys and the A3L platform
     * type marker, as strings. Never null.
     */
    public Map<String, String> getData() {
        return data;
    }

    /**
     * Returns the notification payload, or null when the message has no a3l.notification.* extra.
     */
    public Notification getNotification() {
        return notification;
    }

    /**
     * Builds an ADMRemoteMessage from the extras of the received intent.
     */
    public static class ADMRemoteMessageBuilder {
        private final Bundle extras;

        /**
         * @param extras the intent extras; null is read as an empty message
         */
        public ADMRemoteMessageBuilder(Bundle extras) {
            this.extras = extras == null ? new Bundle() : extras;
        }

        public ADMRemoteMessage build() {
            NotificationParams params = new NotificationParams(extras);
            return new ADMRemoteMessage(buildData(params), buildNotification(params));
        }

        private Map<String, String> buildData(NotificationParams params) {
            Bundle payload = params.bundleWithNotificationParametersRemoved();
            payload.remove(A3LMessagingConstants.MESSAGE_PLATFORM_TYPE);
            Map<String, String> map = new HashMap<>();
            for (String key : payload.keySet()) {
                Object value = payload.get(key);
                if (value != null) {
                    map.put(key, String.valueOf(value));
                }
            }
            return Collections.unmodifiableMap(map);
        }

        private Notification buildNotification(NotificationParams params) {
            if (!NotificationParams.isNotification(extras)) {
                return null;
            }
            String image = params.getString(NotificationKeys.IMAGE);
            return new Notification.NotificationBuilder()
                    .setTitle(params.getString(NotificationKeys.TITLE))
                    .setBody(params.getString(NotificationKeys.BODY))
                    .setIcon(params.getString(NotificationKeys.ICON))
                    .setColor(params.getString(NotificationKeys.COLOR))
                    .setSound(params.getString(NotificationKeys.SOUND))
                    .setTag(params.getString(NotificationKeys.TAG))
                    .setClickAction(params.getString(NotificationKeys.CLICK_ACTION))
                    .setChannelId(params.getString(NotificationKeys.CHANNEL_ID))
                    .setSticky(params.getBoolean(NotificationKeys.STICKY))
                    .setEventTime(params.getLong(NotificationKeys.EVENT_TIME))
                    .setLocalOnly(params.getBoolean(NotificationKeys.LOCAL_ONLY))
                    .setNotificationPriority(params.getNotificationPriority())
                    .setDefaultSound(params.getBoolean(NotificationKeys.DEFAULT_SOUND))
                    .setVisibility(params.getVisibility())
                    .setNotificationCount(params.getNotificationCount())
                    .setImage(TextUtils.isEmpty(image) ? null : Uri.parse(image))
                    .setTitleLocKey(params.getLocalizationResourceForKey(NotificationKeys.TITLE))
                    .setTitleLocArgs(params.getLocalizationArgs(NotificationKeys.TITLE))
                    .setBodyLocKey(params.getLocalizationResourceForKey(NotificationKeys.BODY))
                    .setBodyLocArgs(params.getLocalizationArgs(NotificationKeys.BODY))
                    .createNotification();
        }
    }
}
