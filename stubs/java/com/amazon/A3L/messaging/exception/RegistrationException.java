/*
 * Stand-in for com.amazon.A3L.messaging.exception.RegistrationException of Amazon's A3L
 * messaging SDK (not served by any registry here): its error for a failed ADM/FCM device registration.
 * Unchecked, as the SDK's callers throw it without a throws clause.
 */
package com.amazon.A3L.messaging.exception;

public class RegistrationException extends RuntimeException {

    public RegistrationException(String message) {
        super(message);
    }
}
