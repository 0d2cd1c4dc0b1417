package com.amazon.A3L.messaging.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.amazon.A3L.messaging.ADM.ADMMessagingHelper;
import com.amazon.A3L.messaging.FCM.FCMMessagingHelper;
import com.amazon.A3L.messaging.exception.InvalidConfigException;
import com.amazon.A3L.messaging.exception.PlatformNotSupportedException;

/**
 * Helper class for determining the device platform and retrieving
 * the A3L services class name.
 */
public class A3LMessagingHelper {

    private final ADMMessagingHelper admMessagingHelper;
    private final FCMMessagingHelper fcmMessagingHelper;

    /**
     * Creates the helper with the platform specific helpers.
     *
     * @param admMessagingHelper ADM Helper
     * @param fcmMessagingHelper FCM Helper
     */
    public A3LMessagingHelper(
            ADMMessagingHelper admMessagingHelper,
            FCMMessagingHelper fcmMessagingHelper) {
        this.admMessagingHelper = admMessagingHelper;
        this.fcmMessagingHelper = fcmMessagingHelper;
    }

    /**
     * For default A3L FCM based messaging service.
     *
     *  Reads the A3L messaging implementation/service class name from the
     *  {@link android.content.pm.ApplicationInfo#metaData} under the
     *  {@link A3LMessagingConstants#A3L_IMPLEMENTATION_CLASS_KEY} key.
     */
    public void populateA3LMessagingServiceClassName(Context context) {
        // The values are cached in static fields and read from metadata only once per process,
        // unless either is still null.
        if(A3LMessagingServiceHelper.getAppPackageName() != null &&
                A3LMessagingServiceHelper.getA3LMessagingServiceClassName() != null){
            return;
        }

        try {
            PackageManager manager = context.getPackageManager();
            Bundle metaData = manager.getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;

            // A missing metadata bundle and a missing class key both fail the same way, so the
            // caller cannot tell which one occurred.
            if (metaData == null
                    || metaData.getString(A3LMessagingConstants.A3L_IMPLEMENTATION_CLASS_KEY) == null) {
                //Class name not set in the manifest
                throw new InvalidConfigException(
                        A3LMessagingConstants.A3L_CLASS_NOT_FOUND_MSG
                );
            }
            // The package name is stored only after the class name is known to exist, so the
            // early-return check never sees a half-filled pair.
            A3LMessagingServiceHelper.setAppPackageName(context.getPackageName());
            A3LMessagingServiceHelper.setA3LMessagingServiceClassName(
                    metaData.getString(A3LMessagingConstants.A3L_IMPLEMENTATION_CLASS_KEY));
        } catch (PackageManager.NameNotFoundException e) {
            // A NameNotFoundException is rethrown as InvalidConfigException, so callers deal with
            // a single exception type.
            throw new InvalidConfigException(
                    e.getMessage()
            );
        }
    }

    /**
     * Fetch the platform type
     *
     * @param context A3L context
     * @return the type of platform
     */
    public String getPlatform(Context context){
        //Fetch platform
        boolean isFCM = fcmMessagingHelper.isFCMAvailable(context);
        // Both platforms are probed on every call even though ADM takes precedence.
        boolean isADM = admMessagingHelper.isADMAvailable(context);

        // ADM wins when both platforms are present, so BOTH_PLATFORM_AVAILABLE is never raised
        // here.
        if(isADM)
            return A3LMessagingConstants.ADM_PLATFORM;
        else if(isFCM)
            return A3LMessagingConstants.FCM_PLATFORM;
        else
            throw new PlatformNotSupportedException(A3LMessagingConstants.PLATFORM_UNAVAILABLE);
    }
}
