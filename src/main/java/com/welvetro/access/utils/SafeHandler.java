/*
 * Delivers messages on the main thread to a callback, passing along a target that is held only
 * through a weak reference. Once the target has been garbage collected, any messages that are
 * still pending are dropped.
 */
package com.welvetro.access.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

public class SafeHandler<T> extends Handler {
    private final WeakReference<T> targetRef;
    private final Callback<T> callback;

    public interface Callback<T> {
        void handleMessage(T target, Message msg);
    }

    public SafeHandler(T target, Callback<T> callback) {
        super(Looper.getMainLooper());
        this.targetRef = new WeakReference<>(target);
        this.callback = callback;
    }

    @Override
    public void handleMessage(Message msg) {
        // The callback receives the target only when it is still reachable; otherwise the message
        // is ignored.
        T target = targetRef.get();
        if (target != null) {
            callback.handleMessage(target, msg);
        }
    }
}
