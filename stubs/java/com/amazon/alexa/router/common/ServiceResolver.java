/*
 * Stand-in for com.amazon.alexa.router.common.ServiceResolver of the Alexa Video Skill Kit agent
 * client library (not served by any registry here): finds the installed service that a
 * BaseClient bind intent should go to, honouring the two permissions that BaseClient passes.
 */
package com.amazon.alexa.router.common;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.util.Log;

import com.amazon.alexa.router.common.utils.LogTag;

import java.util.List;

public final class ServiceResolver {

    private static final String TAG = LogTag.forClass(ServiceResolver.class);

    private ServiceResolver() {
    }

    /**
     * Resolves the bind intent to a service on this device. A service qualifies when
     * <ul>
     * <li>it is protected by {@code bindPermission} (when given), and this app holds that
     * permission, so the bind will be allowed;</li>
     * <li>its package holds {@code permissionHeldByService} (when given); for a signature
     * permission this means the service is signed like the app that defines it.</li>
     * </ul>
     *
     * @param context the calling context
     * @param bindIntent intent used to bind the service
     * @param bindPermission permission the service requires from its clients, or null
     * @param permissionHeldByService permission the service's package must hold, or null
     * @return the first qualifying service, or null when there is none
     */
    public static ResolveInfo resolveBindIntent(Context context, Intent bindIntent,
                                                String bindPermission,
                                                String permissionHeldByService) {
        if (context == null || bindIntent == null) {
            return null;
        }
        PackageManager packageManager = context.getPackageManager();
        if (bindPermission != null && packageManager.checkPermission(bindPermission,
                context.getPackageName()) != PackageManager.PERMISSION_GRANTED) {
            Log.w(TAG, "This app does not hold " + bindPermission + " needed to bind " + bindIntent);
            return null;
        }
        List<ResolveInfo> services = packageManager.queryIntentServices(bindIntent, 0);
        if (services == null) {
            return null;
        }
        for (ResolveInfo resolveInfo : services) {
            ServiceInfo serviceInfo = resolveInfo.serviceInfo;
            if (serviceInfo == null) {
                continue;
            }
            if (bindPermission != null && !bindPermission.equals(serviceInfo.permission)) {
                Log.w(TAG, "Skipping " + serviceInfo.name + ": not protected by " + bindPermission);
                continue;
            }
            if (permissionHeldByService != null && packageManager.checkPermission(
                    permissionHeldByService, serviceInfo.packageName)
                    != PackageManager.PERMISSION_GRANTED) {
                Log.w(TAG, "Skipping " + serviceInfo.name + ": its package does not hold "
                        + permissionHeldByService);
                continue;
            }
            return resolveInfo;
        }
        return null;
    }
}
