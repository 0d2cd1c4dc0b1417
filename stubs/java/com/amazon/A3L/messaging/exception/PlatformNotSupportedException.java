/*
 * Stand-in for com.amazon.A3L.messaging.exception.PlatformNotSupportedException of Amazon's A3L
 * messaging SDK (not served by any registry here): its error for a device that has neither ADM nor FCM.
 * Unchecked, as the SDK's callers throw it without a throws clause.
 */
package com.amazon.A3L.messaging.exception;

public class PlatformNotSupportedException extends RuntimeException {

    public PlatformNotSupportedException(String message) {
        super(message);
    }
}
