package com.amazon.A3L.messaging;

import android.content.Intent;

import com.amazon.A3L.messaging.ADM.messaging.ADMRemoteMessage;
import com.amazon.A3L.messaging.FCM.FCMMessagingHelper;
import com.amazon.A3L.messaging.exception.InvalidConfigException;

import java.util.Map;

/**
 * Wraps either an ADM or an FCM message. remoteMessageType decides which field is set; the other
 * one stays null.
 */
public class RemoteMessage {
    private String remoteMessageType;
    private ADMRemoteMessage admRemoteMessage;
    private com.google.firebase.messaging.RemoteMessage fcmRemoteMessage;

    /**
     * Creates a remote message object from intent received
     *
     * @param intent
     *      intent object received remote message
     * @return RemoteMessage object which wraps ADM or FCM remote message based on platform
     */
    public static RemoteMessage createRemoteMessage(Intent intent) {
        // Needs the intent to carry extras; with none, getExtras returns null and this line
        // throws.
        final String messagePlatformType = intent.getExtras().getString("MESSAGE_PLATFORM_TYPE");

        if ("ADM_REMOTE_MESSAGE".equals(messagePlatformType)) {
            return createRemoteMessageFromADMIntent(intent);

        } else if ("FCM_REMOTE_MESSAGE".equals(messagePlatformType)) {
            // The FCM message must have been put into the intent as a parcelable under this key;
            // if it is missing, the wrapper holds null and its getters fail later.
            return createRemoteMessageFromFCMRemoteMessage(
                    (com.google.firebase.messaging.RemoteMessage)
                            intent.getParcelableExtra("ORIGINAL_FCM_REMOTE_MESSAGE"));
        }
        // Any other platform type, including a missing one, is rejected here so that no wrapper
        // exists without a known type.
        throw new InvalidConfigException("Invalid Message Platform Type");
    }

    /**
     * Creates a remote message object from intent sent from ADM service
     * @param intent
     *      intent object received remote message
     * @return New RemoteMessage object which wraps ADM remote message
     */
    private static RemoteMessage createRemoteMessageFromADMIntent(Intent intent) {
        final RemoteMessage remoteMessage = new RemoteMessage();
        // This string has to match the case labels in the getters, or every getter falls through
        // to the default branch and throws.
        remoteMessage.remoteMessageType = "ADM_REMOTE_MESSAGE";
        remoteMessage.admRemoteMessage = new ADMRemoteMessage.ADMRemoteMessageBuilder(intent.getExtras())
                .build();
        return remoteMessage;
    }

    /**
     * Creates a remote message object from FCM remote message received from FCM
     *
     * @param fcmRemoteMessage
     *      FCM remote message received from FCM
     * @return New RemoteMessage object which wrapper around FCM remote message object
     */
    private static RemoteMessage createRemoteMessageFromFCMRemoteMessage(
            com.google.firebase.messaging.RemoteMessage fcmRemoteMessage) {
        final RemoteMessage remoteMessage = new RemoteMessage();
        // This string has to match the case labels in the getters, or every getter falls through
        // to the default branch and throws.
        remoteMessage.remoteMessageType = "FCM_REMOTE_MESSAGE";
        remoteMessage.fcmRemoteMessage = fcmRemoteMessage;
        return remoteMessage;
    }

    /**
     * Determines the remote message type i.e. FCM or ADM remote message
     *
     * @return String value of message ADM or FCM remote message
     */
    public String getRemoteMessageType() {
        return remoteMessageType;
    }

    /**
     * Returns <code>Map</code> payload of the remote message
     *
     * @return <code>Map</code> payload of remote message
     */
    public Map<String, String> getData() {
        // The type is set by both factories; a switch on a null string would throw
        // NullPointerException, but the private constructor path never leaves it null.
        switch (remoteMessageType) {
            case "ADM_REMOTE_MESSAGE":
                return admRemoteMessage.getData();
            case "FCM_REMOTE_MESSAGE":
                return fcmRemoteMessage.getData();
            default:
                throw new InvalidConfigException("Invalid Message Platform Type");
        }
    }

    /**
     * Returns <code>notification</code> payload of the remote message.
     *
     * @return <code>Notification</code> payload of remote message
     */
    public Notification getNotification() {
        switch (remoteMessageType) {
            case "ADM_REMOTE_MESSAGE":
                return admRemoteMessage.getNotification();
            case "FCM_REMOTE_MESSAGE":
                // The FCM notification is turned into the shared Notification type, so callers get
                // the same shape on both platforms.
                return FCMMessagingHelper.transformFCMNotificationToA3LNotification(
                        fcmRemoteMessage.getNotification());
            default:
                throw new InvalidConfigException("Invalid Message Platform Type");
        }
    }

    /**
     * Returns the Collapse key or null if none has been set
     *
     * @return collapse key
     */
    public String getCollapseKey() {
        switch (remoteMessageType) {
            case "ADM_REMOTE_MESSAGE":
                // ADM carries no collapse key here, so null stands for "not set", the same as on
                // FCM.
                return null;
            case "FCM_REMOTE_MESSAGE":
                return fcmRemoteMessage.getCollapseKey();
            default:
                throw new InvalidConfigException("Invalid Message Platform Type");
        }
    }

    /**
     * Returns the sender application id or null if none has been set
     *
     * @return sender id
     */
    public String getFrom() {
        switch (remoteMessageType) {
            case "ADM_REMOTE_MESSAGE":
                return null;
            case "FCM_REMOTE_MESSAGE":
                return fcmRemoteMessage.getFrom();
            default:
                throw new InvalidConfigException("Invalid Message Platform Type");
        }
    }

    /**
     * Returns the message ID or null if none has been set
     *
     * @return message id
     */
    public String getMessageId() {
        switch (remoteMessageType) {
            case "ADM_REMOTE_MESSAGE":
                return null;
            case "FCM_REMOTE_MESSAGE":
                return fcmRemoteMessage.getMessageId();
            default:
                throw new InvalidConfigException("Invalid Message Platform Type");
        }
    }

    /**
     * Returns the message type or null if none has been set
     *
     * @return message type
     */
    public String getMessageType() {
        switch (remoteMessageType) {
            case "ADM_REMOTE_MESSAGE":
                return null;
            case "FCM_REMOTE_MESSAGE":
                return fcmRemoteMessage.getMessageType();
            default:
                throw new InvalidConfigException("Invalid Message Platform Type");
        }
    }

    /**
     * Get the original message priority as defined by the sender. This may be different from
     * {@link #getPriority()} as that value can sometimes be adjusted.
     *
     * @return original priority for the message
     */
    public int getOriginalPriority() {
        switch (remoteMessageType) {
            case "ADM_REMOTE_MESSAGE":
                // ADM carries no priority here; 0 is returned as the fixed value for that
                // platform.
                return 0;
            case "FCM_REMOTE_MESSAGE":
                return fcmRemoteMessage.getOriginalPriority();
            default:
                throw new InvalidConfigException("Invalid Message Platform Type");
        }
    }

    /**
     * Returns the processed message priority for the notification.
     *
     * @return current priority for the message
     */
    public int getPriority() {
        switch (remoteMessageType) {
            case "ADM_REMOTE_MESSAGE":
                return 0;
            case "FCM_REMOTE_MESSAGE":
                return fcmRemoteMessage.getPriority();
            default:
                throw new InvalidConfigException("Invalid Message Platform Type");
        }
    }

    /**
     * Returns the sender id or null if none has been set
     *
     * @return sender id
     */
    public String getSenderId() {
        switch (remoteMessageType) {
            case "ADM_REMOTE_MESSAGE":
                return null;
            case "FCM_REMOTE_MESSAGE":
                return fcmRemoteMessage.getSenderId();
            default:
                throw new InvalidConfigException("Invalid Message Platform Type");
        }
    }

    /**
     * Get the time the message was sent.
     *
     * @return sent time
     */
    public long getSentTime() {
        switch (remoteMessageType) {
            case "ADM_REMOTE_MESSAGE":
                // 0 is returned for ADM messages, so callers cannot tell an ADM message apart from
                // an FCM message whose sent time is 0.
                return 0;
            case "FCM_REMOTE_MESSAGE":
                return fcmRemoteMessage.getSentTime();
            default:
                throw new InvalidConfigException("Invalid Message Platform Type");
        }
    }

    /**
     * Get the receiver application id or null if none has been set
     *
     * @return receiver id
     */
    public String getTo() {
        switch (remoteMessageType) {
            case "ADM_REMOTE_MESSAGE":
                return null;
            case "FCM_REMOTE_MESSAGE":
                return fcmRemoteMessage.getTo();
            default:
                throw new InvalidConfigException("Invalid Message Platform Type");
        }
    }

    /**
     * Get the Time to Live of the message in seconds or zero if one has not been set
     *
     * @return time to live
     */
    public int getTtl() {
        switch (remoteMessageType) {
            case "ADM_REMOTE_MESSAGE":
                // ADM carries no TTL here; 0 matches the documented "not set" value.
                return 0;
            case "FCM_REMOTE_MESSAGE":
                return fcmRemoteMessage.getTtl();
            default:
                throw new InvalidConfigException("Invalid Message Platform Type");
        }
    }

}
