package com.amazon.A3L.messaging.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.amazon.A3L.messaging.ADM.ADMMessagingHelper;
import com.amazon.A3L.messaging.FCM.FCMMessagingHelper;

/**
 * Builds the intents delivered to the A3L messaging service.
 */
public class A3LMessagingServiceHelper {

    /**
     * This static state is shared by every caller in the process. The fields are written by
     * populateA3LMessagingServiceClassName and are not synchronized.
     */
    private static String a3LMessagingServiceClassName;
    private static String appPackageName;

    /**
     * Get the application package name.
     *
     * @return A3L application package name
     */
    public static String getAppPackageName() {
        return appPackageName;
    }

    /**
     * Set the application package name.
     *
     * @param appPackageName A3L application package name
     */
    public static void setAppPackageName(String appPackageName) {
        A3LMessagingServiceHelper.appPackageName = appPackageName;
    }

    /**
     * Fetch the messaging service class name.
     *
     * @return A3L messaging service class name
     */
    public static String getA3LMessagingServiceClassName() {
        return a3LMessagingServiceClassName;
    }

    /**
     * Set the messaging service class name.
     *
     * @param a3LMessagingServiceClassName A3L messaging service class name
     */
    public static void setA3LMessagingServiceClassName(String a3LMessagingServiceClassName) {
        A3LMessagingServiceHelper.a3LMessagingServiceClassName = a3LMessagingServiceClassName;
    }

    /**
     * Serve the intent in general depending on specified platform type.
     *
     * @param context A3L context
     * @param messageIntent Intent referring to the message processing
     * @return intent for the specified package
     */
    public static Intent createMessageIntent(Context context, Intent messageIntent) {
        //Initialize all the parameters here.
        initialize(context);

        // Set up the intent
        final Intent intent = messageIntent;
        // The caller's intent is changed in place and returned, not copied, so its earlier action
        // and component are overwritten.
        intent.setAction(A3LMessagingConstants.MESSAGE_EVENT);
        // Include the following line to avoid stopped state issue for backgrounded applications.
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);

        // Set the component so only the developer's app can receive the intent.
        intent.setComponent(new ComponentName(
                appPackageName,
                a3LMessagingServiceClassName));
        return intent;
    }

    /**
     * Create a new intent which has device id as one of its extra.
     *
     * @param context A3L context
     * @param deviceId required by the underlying service expecting the update
     *                 whenever message delivery platform's device id changes.
     * @return an intent which is associated with device id
     */
    public static Intent getDeviceIdIntent(Context context, String deviceId) {
        //Initialize all the parameters here.
        initialize(context);
        // Set up the intent
        final Intent intent = new Intent();
        // A null deviceId is still added as an extra under the same key.
        intent.setAction(A3LMessagingConstants.REGISTRATION_EVENT);
        intent.putExtra(
                A3LMessagingConstants.A3L_DEVICE_ID_KEY,
                deviceId);
        // Include the following line to avoid stopped state issue for backgrounded applications.
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        // Set the component so only the developer's app can receive the intent.
        intent.setComponent(new ComponentName(
                appPackageName,
                a3LMessagingServiceClassName));

        return intent;
    }

    /**
     * Initialize all the helper classes
     *
     * @param context context
     */
    private static void initialize(Context context) {
        // Each call builds fresh helpers, but the metadata lookup is skipped once the static
        // fields are set. If the lookup fails, InvalidConfigException propagates to the intent
        // builders.
        ADMMessagingHelper admMessagingHelper =
                new ADMMessagingHelper();
        FCMMessagingHelper fcmMessagingHelper =
                new FCMMessagingHelper();

        A3LMessagingHelper a3LMessagingHelper =
                new A3LMessagingHelper(
                        admMessagingHelper,
                        fcmMessagingHelper
                );

        //Initialize all the parameters here.
        a3LMessagingHelper.populateA3LMessagingServiceClassName(context);
    }
}
