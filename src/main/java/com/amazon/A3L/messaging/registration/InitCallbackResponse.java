package com.amazon.A3L.messaging.registration;

import com.amazon.A3L.messaging.util.A3LMessagingConstants;

/**
 * This is an immutable result passed to OnInitCallback. On failure the token is null. On success
 * the error message and exception are null.
 */
public class InitCallbackResponse {

    /**
     * Status of the registration result.
     */
    private final String status;

    /**
     * Error message.
     */
    private final String errorMessage;

    /**
     * Exception.
     */
    private final Exception exception;

    /**
     * Device id from underlying implementation
     */
    private final String token;

    /**
     * Gets the registration status message.
     *
     * @return the status
     */
    public String getStatus() {
        return status;
    }

    /**
     * Gets the error message associated with an unsuccessful invocation.
     *
     * @return the error message
     */
    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * Gets the exception associated with the unsuccessful invocation.
     *
     * @return the exception
     */
    public Exception getException() {
        return exception;
    }

    /**
     * Returns the token.
     *
     * @return the token.
     */
    public String getToken() {
        return this.token;
    }

    /**
     * Construct a registration result.
     *
     * @param status registration status in the form of string
     * @param errorMessage error message, if any
     * @param exception exception, if any
     * @param token device id
     */
    public InitCallbackResponse(String status,
                         String errorMessage,
                         Exception exception,
                         String token) {

        this.status = status;
        this.errorMessage = errorMessage;
        this.exception = exception;
        this.token = token;
    }

    /**
     * Determines if the registration was successful.
     *
     * @return true, if successful, or false otherwise
     */
    public boolean isSuccessFul() {
        // Only the exact SUCCESS_RESPONSE string counts as success, so a null or any other status
        // reads as failure.
        return A3LMessagingConstants.SUCCESS_RESPONSE.equals(this.status);
    }
}
