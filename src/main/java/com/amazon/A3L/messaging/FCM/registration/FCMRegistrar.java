/*
 * Fetches the Firebase Cloud Messaging registration token asynchronously and hands the outcome to
 * an OnInitCallback through DeviceRegistrar.sendCallBackResponse. A failed fetch reports the
 * task's own exception and message, or a RegistrationException with the unknown-error text when
 * the task carries none; a successful fetch reports the token with null error fields.
 */
package com.amazon.A3L.messaging.FCM.registration;

import android.util.Log;

import com.amazon.A3L.messaging.exception.RegistrationException;
import com.amazon.A3L.messaging.registration.DeviceRegistrar;
import com.amazon.A3L.messaging.registration.OnInitCallback;
import com.amazon.A3L.messaging.util.A3LMessagingConstants;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

/**
 * FCM device registration
 */
public class FCMRegistrar {
    private static final String TAG = "FCMMessagingHelper";

    /**
     * Register device with Firebase.
     *
     * @param onInitCallback callback to be called upon completion.
     */
    public void registerDevice(final OnInitCallback onInitCallback) {
        // getToken returns at once, so registerDevice returns before the token is known; the
        // result only reaches the caller inside the completion listener.
        Task<String> task = FirebaseMessaging.getInstance().getToken();
        task.addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                DeviceRegistrar deviceRegistrar = new DeviceRegistrar();
                if (!task.isSuccessful()) {
                    Log.w(TAG, "Fetching FCM registration token failed", task.getException());

                    // A failed task can still have a null exception, so a substitute exception is
                    // built to keep the failure response's exception populated.
                    if(task.getException() != null){
                        deviceRegistrar.sendCallBackResponse(
                                onInitCallback,
                                A3LMessagingConstants.FAILED_RESPONSE,
                                task.getException().getMessage(),
                                task.getException(),
                                null);
                    } else {
                        Exception registrationException =
                                new RegistrationException(A3LMessagingConstants.UNKNOWN_ERROR);
                        deviceRegistrar.sendCallBackResponse(
                                onInitCallback,
                                A3LMessagingConstants.FAILED_RESPONSE,
                                A3LMessagingConstants.UNKNOWN_ERROR,
                                registrationException,
                                null);
                    }
                    // Returning here stops the success callback below from also firing for the
                    // same fetch.
                    return;
                }

                // The token goes in the last argument; isSuccessFul on the response tests only the
                // status string.
                deviceRegistrar.sendCallBackResponse(
                        onInitCallback,
                        A3LMessagingConstants.SUCCESS_RESPONSE,
                        null,
                        null,
                        task.getResult());
            }
        });
    }
}
