package com.amazon.A3L.messaging.util;

/**
 * Constants class for A3L messaging
 */
public class A3LMessagingConstants {

    /**
     * ADM class name.
     */
    public static final String ADM_CLASSNAME = "com.amazon.device.messaging.ADM";

    /**
     * ADM Handler class name.
     */
    public static final String ADM_V2_HANDLER_CLASSNAME =
            "com.amazon.device.messaging.ADMMessageHandlerJobBase";

    /**
     * Log tag.
     */
    public static final String LOG_TAG = "ADM";

    /**
     * Permission required to send ADM messages.
     */
    public static final String AMAZON_SEND_PERMISSION =
            "com.amazon.device.messaging.permission.SEND";

    /**
     * Meta-data key of the A3L messaging service class name.
     */
    public static final String A3L_IMPLEMENTATION_CLASS_KEY = "com.a3l.clsName";

    /**
     * A3L Services class not found exception.
     */
    public static final String A3L_CLASS_NOT_FOUND_MSG = "A3L class  not found.";

    /**
     * ADM remote message intent
     */
    public static final String ADM_REMOTE_MESSAGE = "ADM_REMOTE_MESSAGE";

    /**
     * FCM remote message intent
     */
    public static final String FCM_REMOTE_MESSAGE = "FCM_REMOTE_MESSAGE";

    /**
     * Remote message intent
     */
    public static final String ORIGINAL_FCM_REMOTE_MESSAGE = "ORIGINAL_FCM_REMOTE_MESSAGE";

    /**
     * FCM Platform type
     */
    public static final String FCM_PLATFORM = "FCM_PLATFORM";

    /**
     * ADM Platform type
     */
    public static final String ADM_PLATFORM = "ADM_PLATFORM";

    /**
     * No platform available
     */
    public static final String PLATFORM_UNAVAILABLE =
            "None of the valid platforms available.";

    /**
     * Invalid message platform type.
     */
    public static final String INVALID_MESSAGE_PLATFORM_TYPE =
            "Invalid Message Platform Type";

    /**
     * Success response
     */
    public static final String SUCCESS_RESPONSE = "SUCCESS";

    /**
     * Failure Response
     */
    public static final String FAILED_RESPONSE = "FAIL";

    /**
     * Unknown error
     */
    public static final String UNKNOWN_ERROR = "Unknown error occurred";

    /**
     * Registration timeout
     */
    public static final String REGISTRATION_TIME_OUT = "Registration time out";

    /**
     * ADM registration interrupted
     */
    public static final String ADM_REGISTRATION_INTERRUPTED =
            "ADM registration interrupted";

    /**
     * Both platform unexpectedly present
     */
    public static final String BOTH_PLATFORM_AVAILABLE =
            "Unexpected behavior. Both ADM and FCM platforms present.";

    /**
     * Intent message event for A3L Messaging Service registration
     */
    public static final String REGISTRATION_EVENT =
            "com.amazon.A3L.messaging.intent.REGISTRATION";

    /**
     * Intent extra key for device id
     */
    public static final String A3L_DEVICE_ID_KEY = "deviceId";

    /**
     * Intent message event for A3L Messaging Service
     */
    public static final String MESSAGE_EVENT =
            "com.amazon.A3L.messaging.intent.MESSAGE";

    /**
     * Intent message platform type
     */
    public static final String MESSAGE_PLATFORM_TYPE =
            "MESSAGE_PLATFORM_TYPE";

    /**
     * These are the bundle keys for notification fields. Every key except the suffixes begins with
     * NOTIFICATION_PREFIX, so stripping the prefix yields the field name.
     */
    public static class NotificationKeys {

        /**
         * The notification message's title.
         */
        public static final String TITLE = "a3l.notification.title";

        /**
         * The notification message's body text.
         */
        public static final String BODY = "a3l.notification.body";

        /**
         * The action associated with a user click on the notification.
         */
        public static final String CLICK_ACTION = "a3l.notification.click_action";

        /**
         * The notification message's icon.
         */
        public static final String ICON = "a3l.notification.icon";
        /**
         * The sound to play when the device receives the notification.
         */
        public static final String SOUND = "a3l.notification.sound";
        /**
         * The notification message's notification priority.
         */
        public static final String NOTIFICATION_PRIORITY = "a3l.notification.notification_priority";
        /**
         * The notification's channel id.
         */
        public static final String CHANNEL_ID = "a3l.notification.channel_id";
        /**
         * If set to true, use the Android framework's default sound for the notification.
         */
        public static final String DEFAULT_SOUND = "a3l.notification.default_sound";
        /**
         * The notification message's tag.
         */
        public static final String TAG = "a3l.notification.tag";
        /**
         * The notification message's color.
         */
        public static final String COLOR = "a3l.notification.color";
        /**
         * If set to true, sets the notification to be ongoing
         */
        public static final String STICKY = "a3l.notification.sticky";
        /**
         * The notification event time
         */
        public static final String EVENT_TIME = "a3l.notification.event_time";
        /**
         * Sets if this is a local only notification
         */
        public static final String LOCAL_ONLY = "a3l.notification.local_only";
        /**
         * Sets the notification message notification count
         */
        public static final String NOTIFICATION_COUNT = "a3l.notification.notification_count";
        /**
         * Sets the notification message visibility
         */
        public static final String VISIBILITY = "a3l.notification.visibility";

        /**
         * The notification message prefix
         */
        public static final String NOTIFICATION_PREFIX = "a3l.notification.";

        /**
         * The notification message's body localization key.
         *
         */
        public static final String TEXT_RESOURCE_SUFFIX = "_loc_key";
        /**
         * The notification message's body localization args.
         *
         */
        public static final String TEXT_ARGS_SUFFIX = "_loc_args";

        /**
         * Image key
         */
        public static final String IMAGE = "a3l.notification.image";
    }
}
