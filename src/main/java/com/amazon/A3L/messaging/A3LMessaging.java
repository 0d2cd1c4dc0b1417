package com.amazon.A3L.messaging;

import android.content.Context;
import android.util.Log;

import com.amazon.A3L.messaging.ADM.ADMMessagingHelper;
import com.amazon.A3L.messaging.FCM.FCMMessagingHelper;
import com.amazon.A3L.messaging.registration.DeviceRegistrar;
import com.amazon.A3L.messaging.registration.OnInitCallback;
import com.amazon.A3L.messaging.util.A3LMessagingHelper;
import com.amazon.device.messaging.ADM;
import com.google.firebase.messaging.FirebaseMessaging;

/**
 * Holds the platform chosen at startup in a static field, so every call in the process shares one
 * value; it stays null until init or getCurrentPlatform resolves it.
 */
public class A3LMessaging {
    private static final String TAG = "A3LMessaging";
    private static String currentPlatform = null;

    /**
     * This method initialized the A3L Messaging.
     * After Device registration is done A3L messaging process messages received from ADM/FCM
     *
     * @param context the <code>Context</code> whose lifetime is used for association with the provided
     *                onInitCallback
     * @param onInitCallback a OnInitCallback to receive callbacks
     */
    public static void init(Context context, OnInitCallback onInitCallback) {
        final ADMMessagingHelper admMessagingHelper = new ADMMessagingHelper();
        final FCMMessagingHelper fcmMessagingHelper = new FCMMessagingHelper();
        final A3LMessagingHelper a3LMessagingHelper =
                new A3LMessagingHelper(admMessagingHelper, fcmMessagingHelper);
        // Runs before getPlatform so the service class name is already in place once messages
        // start arriving.
        a3LMessagingHelper.populateA3LMessagingServiceClassName(context);
        // init always resolves the platform again and overwrites any value cached by an earlier
        // getCurrentPlatform call.
        currentPlatform = a3LMessagingHelper.getPlatform(context);
        Log.d(TAG,"Current platform: "+currentPlatform);
        //Start device registration
        final DeviceRegistrar deviceRegistrar = new DeviceRegistrar();
        // Registration gets the platform that was just resolved, so a token is requested from that
        // same service.
        deviceRegistrar.startDeviceRegistration(context, onInitCallback, currentPlatform);
    }

    /**
     * Returns the current platform, resolving it through A3LMessagingHelper.getPlatform if not yet known
     * @param context the <code>Context</code> whose lifetime is used for association with currentPlatform
     * @return current platform
     */
    public static String getCurrentPlatform(Context context) {
        // The helpers are built on every call even when the cached platform is returned and they
        // go unused.
        final ADMMessagingHelper admMessagingHelper = new ADMMessagingHelper();
        final FCMMessagingHelper fcmMessagingHelper = new FCMMessagingHelper();
        final A3LMessagingHelper a3LMessagingHelper =
                new A3LMessagingHelper(admMessagingHelper, fcmMessagingHelper);
        // Only the first call resolves the platform; later calls return the cached value even if a
        // different context is passed.
        if (currentPlatform == null) {
            currentPlatform = a3LMessagingHelper.getPlatform(context);
        }
        return currentPlatform;
    }
    /**
     * This method should be used only when the app needs to explicitly trigger
     * Device Registration to manually refresh the token.
     *
     * @param context the <code>Context</code> whose lifetime is used for association with the provided
     *                onInitCallback
     * @param onInitCallback a OnInitCallback to receive callbacks
     */
    public static void getToken(Context context, OnInitCallback onInitCallback) {
        // This local variable hides the static field but comes from getCurrentPlatform, so it
        // matches the cached platform and resolves it only if init never ran.
        String currentPlatform = getCurrentPlatform(context);
        // start device registration
        final DeviceRegistrar deviceRegistrar = new DeviceRegistrar();
        deviceRegistrar.startDeviceRegistration(context, onInitCallback, currentPlatform);
    }

    /**
     * This method should be used to retrieve the ADM Instance from A3L
     * @param context the <code>Context</code> used to obtain the ADM instance
     * @return ADM instance
     */
    public static ADM getADMInstance(Context context) {
        // A new helper is made on each call, and the ADM instance comes from whatever that helper
        // returns for this context.
        final ADMMessagingHelper admMessagingHelper = new ADMMessagingHelper();
        return admMessagingHelper.getADMInstance(context);
    }

    /**
     * This method should be used to retrieve the FCM Instance from A3L
     *
     * @return FCM instance
     */
    public static FirebaseMessaging getFCMInstance() {
        // Goes straight to the Firebase singleton without checking the current platform, so it
        // returns even on a device that uses ADM.
        return FirebaseMessaging.getInstance();
    }

}
