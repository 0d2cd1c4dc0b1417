/*
 * Changes only the delay hook of RetryInterceptor, so the retry loop, the cancellation checks and
 * the broadcasts stay the same.
 */
package com.welvetro.access.network;

/**
 * Same retries as RetryInterceptor, but the wait doubles before each one (1 s, 2 s, 4 s), capped
 * at MAX_DELAY_MILLIS.
 */
public class RetryInterceptorExponentialBackOff extends RetryInterceptor {
    private static final long INITIAL_DELAY_MILLIS = 1000;
    private static final long MAX_DELAY_MILLIS = 8000;

    @Override
    protected long getRetryDelayMillis(int retry) {
        // Retry 1 shifts by 0 for 1000 ms and retry 3 by 2 for 4000 ms; the shift is held at 16 so
        // large counts still end at the 8000 ms cap.
        return Math.min(INITIAL_DELAY_MILLIS << Math.min(retry - 1, 16), MAX_DELAY_MILLIS);
    }
}
