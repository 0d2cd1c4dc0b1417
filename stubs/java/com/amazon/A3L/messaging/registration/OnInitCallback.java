/*
 * Stand-in for com.amazon.A3L.messaging.registration.OnInitCallback of Amazon's A3L messaging
 * SDK (not served by any registry here): the callback that receives the result of a device
 * registration started by A3LMessaging.init/getToken.
 */
package com.amazon.A3L.messaging.registration;

public interface OnInitCallback {

    /**
     * Called once the ADM or FCM registration has finished, on the thread that finished it.
     *
     * @param initCallbackResponse status, token on success, error message and exception on failure
     */
    void onReady(InitCallbackResponse initCallbackResponse);
}
