/*
 * Relays Firebase Cloud Messaging callbacks as app broadcasts: a new token goes out in an intent
 * built by A3LMessagingServiceHelper, and each incoming message is first packed into an intent
 * marked with the FCM platform type, then wrapped by that helper before broadcasting.
 */
package com.amazon.A3L.messaging.FCM.messaging;

import android.content.Intent;

import com.amazon.A3L.messaging.FCM.FCMMessagingHelper;
import com.amazon.A3L.messaging.util.A3LMessagingServiceHelper;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class A3LMessagingFCMPlatformListener extends FirebaseMessagingService {
    private static final String TAG = "A3LFCMPlatformListener";

    /**
     * Handle new FCM device tokens.
     *
     * @param deviceToken a new device token
     */
    @Override
    public void onNewToken(String deviceToken) {
        sendBroadcast(A3LMessagingServiceHelper.getDeviceIdIntent(this, deviceToken));
    }

    /**
     * Handle incoming messages.
     *
     * @param remoteMessage the new message
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        FCMMessagingHelper helper = new FCMMessagingHelper();
        // The RemoteMessage itself rides along as the ORIGINAL_FCM_REMOTE_MESSAGE extra.
        Intent baseRemoteMessageIntent = helper.transformFCMMessageIntoIntent(remoteMessage);
        sendBroadcast(A3LMessagingServiceHelper.createMessageIntent(this, baseRemoteMessageIntent));
    }

}
