package com.amazon.alexa.router.common;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.os.IInterface;
import android.util.Log;

import com.amazon.alexa.router.common.utils.LogTag;

/**
 * This is a lifecycle-managed bound-service client. Binding happens after init. After teardown the
 * service connection is null and every later bind, unbind or getRealService call is refused.
 */
public abstract class BaseClient<T extends IInterface> {

    private static final String TAG = LogTag.forClass(BaseClient.class);

    /**
     * Context used for binding the service.
     */
    private final Context context;

    /**
     * Binder converter.
     */
    private final BinderConverter<T> binderConverter;

    /**
     * Intent to bind to the service.
     */
    private final Intent bindIntent;

    /**
     * Permission required by this class to bind to a remote service.
     */
    private final String bindPermission;

    /**
     * Permission required by the service we are trying to connect to.
     * If you are trying to bind to a remote service that requires a signature permission, you can
     * only bind to it if you use the same certificate. As such, the check in ServiceResolver should
     * enforce this.
     */
    private final String permissionHeldByService;

    /**
     * Service binder.
     */
    private volatile ServiceConnection serviceConnection;

    /**
     * The subclass service binder.
     */
    private T service;

    /**
     * Boolean indicating whether the bind has been performed successfully.
     */
    private boolean bound = false;

    /**
     * Requires a context, a service bind intent, the bind permissions and a binder converter.
     *
     * @param context The context of this client
     * @param bindIntent Service bind intent
     * @param bindPermission Permission required by this class to bind to a remote service
     * @param permissionHeldByService Permission required by the service being bound to
     * @param binderConverter Converter from binder to service
     */
    public BaseClient(
            final Context context,
            final Intent bindIntent,
            String bindPermission,
            String permissionHeldByService,
            final BinderConverter<T> binderConverter
    ) {
        this.context = context;
        this.bindIntent = bindIntent;
        this.bindPermission = bindPermission;
        this.permissionHeldByService = permissionHeldByService;
        this.binderConverter = binderConverter;
        // The abstract createServiceConnection runs from the constructor, before any subclass
        // fields are initialized, so the override must not depend on them.
        this.serviceConnection = createServiceConnection();

        // The fields are assigned before this check, so the message can report which of the three
        // inputs was null.
        if (context == null || serviceConnection == null || bindIntent == null) {
            String message = String.format(
                    "Null input. Context = %s, serviceConnection = %s, bindIntent = %s",
                    context,
                    serviceConnection,
                    bindIntent
            );
            throw new IllegalArgumentException(message);
        }
    }

    /**
     * Returns whether the service with the given {@code bindIntent} action exists on this device.
     * This method will attempt to resolve the {@code bindIntent} to a service on this device that
     * would satisfy that bindIntent intent. If no service is found, then this method can be assumed to
     * return {@code false} indicating that the service does not exist on this device.
     *
     * This version of the serviceExists also requires the calling context to provide the relevant
     * bindPermission and permissionHeldByService.
     *
     * Note that calling this method returns false if the context has not been granted the signature
     * permissionHeldByService by the service.
     *
     * @param context The application's context
     * @param bindIntent Within the context, used to bind to a service
     * @param bindPermission The permission needed to bind the service
     * @param permissionHeldByService The permission needed to be held by the service
     *
     * @return Whether the service exists on this device
     */
    public static boolean serviceExists(final Context context, final Intent bindIntent, String bindPermission, String permissionHeldByService) {
        return ServiceResolver.resolveBindIntent(context, bindIntent, bindPermission, permissionHeldByService) != null;
    }

    /**
     * Initialization. This will call bindService.
     */
    public void init() {
        bindService();
    }

    /**
     * Binds to the remote service.
     */
    protected synchronized void bindService() {
        if (isTornDown()) {
            Log.e(TAG, "This client has already been torn down, can not bind to service.");
            return;
        }

        // The bind intent is copied so that resolving a component never changes the stored
        // bindIntent, and each rebind resolves again.
        final Intent serviceIntent = new Intent(this.bindIntent);
        if (serviceIntent.getComponent() == null) {
            ResolveInfo serviceInfo = ServiceResolver.resolveBindIntent(context, serviceIntent, bindPermission, permissionHeldByService);
            if (serviceInfo == null) {
                Log.e(TAG, "No Service available on device to bind for intent " + serviceIntent);
                return;
            } else {
                serviceIntent.setComponent(
                        new ComponentName(serviceInfo.serviceInfo.packageName, serviceInfo.serviceInfo.name)
                );
            }
        }

        try {
            // The bound flag reflects only the bindService return value. The service field is
            // filled later, in onServiceConnected.
            this.bound = this.context.bindService(serviceIntent, this.serviceConnection, Context.BIND_AUTO_CREATE);
        } catch (Throwable t) {
            // If bindService throws, bound keeps its previous value.
            Log.e(TAG, "Exception binding to service", t);
        }
    }

    /**
     * Unbinds from the remote service.
     */
    protected synchronized void unbindService() {
        // Skip if this client has been torn down.
        if (isTornDown()) {
            Log.e(TAG, "This client has already been torn down, can not unbind from service.");
            return;
        }

        try {
            if (isBound()) {
                context.unbindService(this.serviceConnection);
            }
            // The state is cleared even when nothing was bound, so a failed bind leaves the client
            // reading as unbound.
            this.bound = false;
            this.service = null;
        } catch (Throwable t) {
            Log.e(TAG, "Exception unbinding from service", t);
        }
    }

    /**
     * @return Whether underlying service has been bound to
     */
    protected synchronized boolean isBound() {
        // The client counts as bound if either the bind call succeeded or a connection has
        // delivered a service.
        return bound || this.service != null;
    }

    /**
     * @return The real binder object.
     */
    protected synchronized T getRealService() {
        if (this.isTornDown()) {
            throw new IllegalStateException("This client has already been torn down, can not return service connection.");
        }

        // This may be null until onServiceConnected has run, or after a disconnect or a null
        // binding.
        return this.service;
    }

    /**
     * Unbinds from the service and clears the service connection.
     */
    public synchronized void teardown() {
        if (this.isTornDown()) {
            Log.w(TAG, "Already torn down, ignoring");
            return;
        }

        // Unbind must run before the connection is nulled, because unbindService needs the
        // connection and refuses to act once the client is torn down.
        unbindService();
        serviceConnection = null;
    }

    /**
     * Determines if this client has already been torn down.
     */
    protected boolean isTornDown() {
        return this.serviceConnection == null;
    }

    /**
     * Creates service binder, which will be used to bind to remote services.  The implementation
     * should return an instance of {@link BaseClientServiceConnection}.
     *
     * @return Service binder
     */
    protected abstract ServiceConnection createServiceConnection();

    /**
     * This method should call {@link #getRealService()} and use the result to build an instance of
     * T, the logical remote interface for this client.
     */
    public abstract T getService();

    /**
     * Synchronized service connection.
     */
    protected class BaseClientServiceConnection implements ServiceConnection {
        @Override
        public synchronized void onServiceConnected(final ComponentName className, final IBinder binder) {
            Log.d(TAG, String.format("onServiceConnected for API with intent action %s", bindIntent.getAction()));
            BaseClient.this.service = binderConverter.convertBinderToService(binder);
        }

        @Override
        public synchronized void onServiceDisconnected(final ComponentName className) {
            Log.d(TAG, String.format("onServiceDisconnected for API with intent action %s", bindIntent.getAction()));
            rebind();
        }

        @Override
        public synchronized void onBindingDied(final ComponentName name) {
            Log.d(TAG, String.format("onBindingDied for API with intent action %s", bindIntent.getAction()));
            rebind();
        }

        private synchronized void rebind() {
            // The bound state is captured before unbindService clears it. Only a client that was
            // bound gets rebound, so a dead, never-bound connection does not bind again.
            boolean wasBound = isBound();
            unbindService();
            if (wasBound) {
                // When this runs after teardown, both unbindService and bindService just log and
                // return.
                bindService();
            }
        }

        @Override
        public synchronized void onNullBinding(ComponentName name) {
            Log.d(TAG, String.format("onNullBinding for API with intent action %s", bindIntent.getAction()));
            // Only the service is cleared here, so the bound flag can stay true and isBound still
            // reports true.
            service = null;
        }
    }
}
