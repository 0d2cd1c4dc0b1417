/*
 * Receives broadcasts and routes them by action: a registration intent hands its deviceId extra to
 * onNewToken, a message intent is wrapped in a RemoteMessage for onMessageReceived, and any other
 * action is ignored. Subclasses supply both callbacks.
 */
package com.amazon.A3L.messaging;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public abstract class A3LMessagingService extends BroadcastReceiver {

    /**
     * Called on new FCM / ADM token is available
     */
    public abstract void onNewToken(Context context, String deviceId);

    /**
     * Called when a new message is received
     */
    public abstract void onMessageReceived(Context context, RemoteMessage message);

    private final String TAG = "A3LMessagingService";

    @Override
    public void onReceive(Context context, Intent intent) {

        if ("com.amazon.A3L.messaging.intent.REGISTRATION".equals(intent.getAction())) {
            Log.d(TAG, "Received token:");
            // getExtras() is dereferenced directly, so a registration intent must carry extras
            // before it reaches this call.
            onNewToken(context, intent.getExtras().getString("deviceId"));

        } else if ("com.amazon.A3L.messaging.intent.MESSAGE".equals(intent.getAction())) {
            Log.d(TAG, "Received Message:");
            final RemoteMessage remoteMessage = RemoteMessage.createRemoteMessage(intent);
            onMessageReceived(context, remoteMessage);
        }

    }
}
