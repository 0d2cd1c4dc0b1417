/*
 * Stand-in for com.amazon.alexa.router.common.BinderConverter of the Alexa Video Skill Kit agent
 * client library (not served by any registry here): turns the IBinder a bound service hands to
 * BaseClient into the client's AIDL interface (usually SomeInterface.Stub::asInterface).
 */
package com.amazon.alexa.router.common;

import android.os.IBinder;
import android.os.IInterface;

public interface BinderConverter<T extends IInterface> {

    /**
     * @param binder the binder received in onServiceConnected
     * @return the service interface backed by that binder
     */
    T convertBinderToService(IBinder binder);
}
