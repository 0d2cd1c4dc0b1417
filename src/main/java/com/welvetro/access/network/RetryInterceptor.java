/*
 * Retries an OkHttp request within one interceptor pass: intercept loops over chain.proceed,
 * decides after each attempt whether to stop, and otherwise closes the failed answer, waits
 * through waitBeforeRetry and announces the next attempt through onRetry. The wait length and the
 * announcement are protected hooks, so a subclass changes the pacing or the notice without
 * touching the loop. The retry count lives in a local variable, so one instance can serve several
 * calls at once without shared state.
 */
package com.welvetro.access.network;

import android.content.Context;
import android.content.Intent;

import com.welvetro.access.comman.Constants;
import com.welvetro.access.comman.Logger;
import com.welvetro.access.comman.MyApplication;

import java.io.IOException;
import java.io.InterruptedIOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sends a request again when it fails to connect or the server answers 5xx, up to MAX_RETRY_COUNT
 * more times with a short wait. Each retry is announced by the "UpdateRetryCount" broadcast whose
 * "RetryCount" is the number of the attempt (the first attempt is 1, shown by the screen itself).
 * The last failure or answer is handed on unchanged, so APIClient.callAPI handles it as usual.
 */
public class RetryInterceptor implements Interceptor {
    /**
     * Counts retries after the first attempt, so one request is sent at most four times.
     */
    private static final int MAX_RETRY_COUNT = 3;
    private static final long RETRY_DELAY_MILLIS = 1000;
    private static final long WAIT_STEP_MILLIS = 100;

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        int retry = 0;
        while (true) {
            Response response = null;
            IOException failure = null;
            try {
                response = chain.proceed(request);
            } catch (IOException e) {
                failure = e;
            }
            // response is null only when proceed threw, and then failure is set, so
            // response.code() is read only on a real answer; a 4xx answer counts as success and is
            // returned at once.
            boolean failed = failure != null || response.code() >= 500;
            // Cancellation is checked here as well, so a call cancelled while the request was in
            // flight is not retried.
            if (!failed || retry >= MAX_RETRY_COUNT || chain.call().isCanceled()) {
                if (failure != null) {
                    throw failure;
                }
                return response;
            }
            if (response != null) {
                // Closing the discarded 5xx answer releases its body and connection before the
                // same request is sent again.
                response.close();
            }
            retry++;
            Logger.api("Retry " + retry + "/" + MAX_RETRY_COUNT + " for " + request.url()
                    + (failure != null ? " after " + failure : " after code " + response.code()));
            // The delay is asked for with the already incremented count, so the first retry passes
            // 1.
            waitBeforeRetry(chain, getRetryDelayMillis(retry));
            // Announces the attempt about to start: after the first failure retry is 1 and the
            // broadcast carries 2, and the third retry carries 4.
            onRetry(retry + 1);
        }
    }

    /**
     * Wait before the given retry (1 for the first).
     */
    protected long getRetryDelayMillis(int retry) {
        return RETRY_DELAY_MILLIS;
    }

    /**
     * Tells the screens that the given attempt starts.
     */
    protected void onRetry(int attempt) {
        MyApplication application = MyApplication.getInstance();
        if (application == null) {
            return;
        }
        Context context = application.getApplicationContext();
        context.sendBroadcast(new Intent(Constants.RECEIVER_RETRY_COUNT)
                .putExtra(Constants.PARAM_RETRY_COUNT, attempt)
                .setPackage(context.getPackageName()));
    }

    /**
     * Sleeps in short steps so that a cancelled call (or its call timeout) ends the wait.
     */
    private static void waitBeforeRetry(Chain chain, long delayMillis) throws IOException {
        // Measured against the wall clock; each sleep is at most 100 ms, so a 1000 ms wait checks
        // for cancellation about ten times.
        long end = System.currentTimeMillis() + delayMillis;
        try {
            long left;
            while ((left = end - System.currentTimeMillis()) > 0) {
                if (chain.call().isCanceled()) {
                    throw new InterruptedIOException("Canceled");
                }
                Thread.sleep(Math.min(left, WAIT_STEP_MILLIS));
            }
        } catch (InterruptedException e) {
            // Restores the interrupt flag so code further up the stack still sees the
            // interruption.
            Thread.currentThread().interrupt();
            throw new InterruptedIOException("Interrupted while waiting to retry");
        }
        // Checked once more so that a call cancelled during the last sleep does not send another
        // request.
        if (chain.call().isCanceled()) {
            throw new InterruptedIOException("Canceled");
        }
    }
}
