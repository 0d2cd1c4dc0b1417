/*
 * Picks the ADM or FCM registrar from a platform string and starts it on a new thread. It also
 * wraps registration outcomes into an InitCallbackResponse and passes them to the caller's
 * callback.
 */
package com.amazon.A3L.messaging.registration;

import android.content.Context;

import com.amazon.A3L.messaging.ADM.registration.ADMRegistrar;
import com.amazon.A3L.messaging.FCM.registration.FCMRegistrar;
import com.amazon.A3L.messaging.util.A3LMessagingConstants;

/**
 * Device registration task to be running in the background
 */
public class DeviceRegistrar {

    private final String TAG = "DeviceRegistrar";

    /**
     * call the registration task.
     *
     * @param context A3L context
     * @param onInitCallback callback to be called upon completion
     * @param currentPlatform current platform
     */
    public void startDeviceRegistration(final Context context, final OnInitCallback onInitCallback,
                                        final String currentPlatform) {

        // The thread only starts registration; for FCM the result arrives later from the token
        // task, so this thread can end before the callback runs.
        Thread registrationThread = new Thread() {
            public void run() {
                // A platform string other than the two constants, including null, starts no
                // registration, and the callback is never invoked.
                if(A3LMessagingConstants.ADM_PLATFORM.equals(currentPlatform)){
                    new ADMRegistrar().registerDevice(context, onInitCallback);
                } else if(A3LMessagingConstants.FCM_PLATFORM.equals(currentPlatform)){
                    new FCMRegistrar().registerDevice(onInitCallback);
                }
            }
        };
        registrationThread.start();
    }

    public void sendCallBackResponse(final OnInitCallback onInitCallback,
                                     String status,
                                     String errorMessage,
                                     Exception exception,
                                     String token) {
        // A null callback silently drops the outcome.
        if(onInitCallback != null){
            InitCallbackResponse initCallbackResponse = new InitCallbackResponse(
                    status,
                    errorMessage,
                    exception,
                    token);
            // onReady runs on whatever thread calls this method, such as the FCM completion
            // listener.
            onInitCallback.onReady(initCallbackResponse);
        }
    }
}
