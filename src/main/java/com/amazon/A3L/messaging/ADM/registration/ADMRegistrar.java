package com.amazon.A3L.messaging.ADM.registration;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.amazon.A3L.messaging.ADM.ADMMessagingHelper;
import com.amazon.A3L.messaging.exception.RegistrationException;
import com.amazon.A3L.messaging.registration.DeviceRegistrar;
import com.amazon.A3L.messaging.registration.OnInitCallback;
import com.amazon.device.messaging.ADM;

/**
 * Class used to register with ADM.
 */
public class ADMRegistrar {
    private static final String TAG = "ADMRegistrar";


    /**
     * Registers the device with ADM. If the device already has a registrationId it will return that
     * otherwise it will request a registrationId, wait for it and return the token in the
     * callback.
     *
     * @param context the context associated with the component that's registering
     * @param onInitCallback the callback that receives the registration result
     */
    public void registerDevice(Context context, OnInitCallback onInitCallback) {
        // A registration id that is already stored is reported at once, without registering the
        // receiver or waiting.
        DeviceRegistrar deviceRegistrar = new DeviceRegistrar();
        ADMMessagingHelper admMessagingHelper = new ADMMessagingHelper();
        ADM admInstance = admMessagingHelper.getADMInstance(context);
        String registrationId = admInstance.getRegistrationId();
        if (registrationId != null) {
            deviceRegistrar.sendCallBackResponse(onInitCallback, "SUCCESS", null, null,
                    registrationId);
            return;
        }

        RegistrationReceiver registrationReceiver = new RegistrationReceiver();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.amazon.device.messaging.intent.REGISTRATION");
        // The category is the app's package, so only registration broadcasts addressed to this app
        // match.
        intentFilter.addCategory(context.getPackageName());
        // Register the BroadcastReceiver on the main thread.
        context.registerReceiver(registrationReceiver,intentFilter,
                "com.amazon.device.messaging.permission.SEND", new Handler(Looper.getMainLooper()));

        // The receiver is registered before registration starts so an immediate reply is not
        // missed.
        admInstance.startRegister();

        // Wait for the registration to occur.
        try {
            // Blocks for up to 60 seconds, or returns at once if a broadcast already arrived; the
            // fields are read only after that.
            registrationReceiver.awaitRegistration();
        } catch (InterruptedException ie) {
            // This early return skips unregisterReceiver, so the receiver stays registered.
            deviceRegistrar.sendCallBackResponse(onInitCallback, "FAIL", "ADM registration interrupted",
                    new RegistrationException("ADM registration interrupted"),null);
            return;
        }
        context.unregisterReceiver(registrationReceiver);
        // An error reply takes precedence; no error and no token means the wait ran out before any
        // usable reply.
        if (registrationReceiver.error != null) {
            deviceRegistrar.sendCallBackResponse(onInitCallback, "FAIL", registrationReceiver.error,
                    new RegistrationException(registrationReceiver.error),null);
            return;
        }
        else if (registrationReceiver.registrationToken == null) {
            deviceRegistrar.sendCallBackResponse(onInitCallback, "FAIL", "Registration time out",
                    new RegistrationException("Registration time out"),null);
            return;
        }
        deviceRegistrar.sendCallBackResponse(onInitCallback, "SUCCESS", null, null,
                registrationReceiver.registrationToken);
    }

    private static class RegistrationReceiver extends BroadcastReceiver {
        private String registrationToken;
        // If registration does not happen in 60 seconds, a
        // timeout occurs.
        private static final long REGISTRATION_TIMEOUT_MS = 60000;
        private String error;
        private boolean received;

        @Override
        public void onReceive(Context context, Intent intent) {
            // Intents with no extras or another action still reach the notifyAll below and wake
            // the waiter, leaving both fields null, which is then reported as a timeout.
            if (intent != null && intent.getExtras() != null &&
                    "com.amazon.device.messaging.intent.REGISTRATION".equals(intent.getAction())) {
                if (intent.getExtras().containsKey("error")) {
                    Log.e(TAG, String.format("ADM error occurred: %s",
                            intent.getExtras().getString("error")));
                    error = intent.getExtras().getString("error");
                } else {
                    registrationToken = intent.getStringExtra("registration_id");
                }
            }
            // setResultCode is only valid for ordered broadcasts.
            if (isOrderedBroadcast()) {
                setResultCode(Activity.RESULT_OK);
            }
            synchronized (this) {
                received = true;
                notifyAll();
            }
        }
        void awaitRegistration() throws InterruptedException {
            synchronized (this) {
                long deadline = SystemClock.elapsedRealtime() + REGISTRATION_TIMEOUT_MS;
                long remaining = REGISTRATION_TIMEOUT_MS;
                while (!received && remaining > 0) {
                    wait(remaining);
                    remaining = deadline - SystemClock.elapsedRealtime();
                }
            }
        }
    }
}
