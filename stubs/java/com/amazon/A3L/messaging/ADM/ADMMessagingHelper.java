/*
 * Stand-in for com.amazon.A3L.messaging.ADM.ADMMessagingHelper of Amazon's A3L messaging SDK
 * (not served by any registry here): tells whether Amazon Device Messaging can be used on this
 * device and hands out the ADM instance. Only the members that the A3L code calls.
 */
package com.amazon.A3L.messaging.ADM;

import android.content.Context;

import com.amazon.A3L.messaging.util.A3LMessagingConstants;
import com.amazon.device.messaging.ADM;

public class ADMMessagingHelper {

    /**
     * Returns whether ADM can be used with the given context: the ADM class must be loadable and
     * the device must report ADM as supported.
     *
     * @param context the Context on which the check is performed
     * @return true when ADM is available on this device
     */
    public boolean isADMAvailable(Context context) {
        try {
            Class.forName(A3LMessagingConstants.ADM_CLASSNAME);
        } catch (ClassNotFoundException e) {
            return false;
        }
        return getADMInstance(context).isSupported();
    }

    /**
     * Returns a new ADM instance bound to the given context.
     *
     * @param context the Context used by ADM
     * @return ADM instance
     */
    public ADM getADMInstance(Context context) {
        return new ADM(context);
    }
}
