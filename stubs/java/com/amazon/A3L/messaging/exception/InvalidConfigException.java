/*
 * Stand-in for com.amazon.A3L.messaging.exception.InvalidConfigException of Amazon's A3L
 * messaging SDK (not served by any registry here): its configuration error (the com.a3l.clsName
 * meta-data is missing or unreadable, or a message has an unknown platform type).
 * Unchecked, as the SDK's callers throw it without a throws clause.
 */
package com.amazon.A3L.messaging.exception;

public class InvalidConfigException extends RuntimeException {

    public InvalidConfigException(String message) {
        super(message);
    }
}
