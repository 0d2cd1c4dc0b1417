/*
 * Stand-in for com.amazon.device.messaging.ADM, the entry point of Amazon Device Messaging (the
 * Fire TV push service; its SDK is not served by any registry here). On Fire OS the platform's own
 * ADM class is put on the app's class path ahead of the APK when the manifest enables the
 * com.amazon.device.messaging feature, so this class only runs where ADM is absent: it answers as
 * such a device does. isSupported() is false, so A3L's ADMMessagingHelper.isADMAvailable reports
 * ADM as unavailable and A3L falls back to FCM (or PlatformNotSupportedException).
 */
package com.amazon.device.messaging;

import android.content.Context;

public class ADM {

    private final Context context;

    public ADM(Context context) {
        this.context = context;
    }

    /**
     * Whether the device runs the ADM service. There is no ADM service behind this stand-in.
     *
     * @return false
     */
    public boolean isSupported() {
        return false;
    }

    /**
     * The registration id issued by ADM to this app, or null when the app is not registered.
     * Without an ADM service no id is ever issued.
     *
     * @return null
     */
    public String getRegistrationId() {
        return null;
    }

    /**
     * Asks ADM for a registration id. Not possible without the ADM service.
     *
     * @throws UnsupportedOperationException always; callers must check isSupported() first
     */
    public void startRegister() {
        throw new UnsupportedOperationException(
                "ADM is not supported on this device (" + context.getPackageName() + ")");
    }
}
