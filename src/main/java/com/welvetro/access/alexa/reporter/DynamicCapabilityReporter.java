/*
 * Reports to the Fire TV video-skill agent which Alexa interface operations the app supports, or
 * asks the agent for a test directive, as a one-shot bound-service exchange. Each public call
 * fills a Bundle and passes it to sendToAgent. sendToAgent first checks that the agent's service
 * exists. It then binds a VskAgentClient and polls until the binder arrives or five seconds pass.
 * It wraps the binder in a Messenger, sends one Message whose what selects the request, and tears
 * the binding down on every path. Nothing but the application Context outlives a call.
 */
package com.welvetro.access.alexa.reporter;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.os.SystemClock;

import com.amazon.alexa.router.common.BaseClient;
import com.amazon.alexa.router.common.BinderConverter;
import com.welvetro.access.comman.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tells the Alexa Video Skill agent of Fire TV which Alexa interfaces this app handles, and can
 * ask the agent for a test directive. Both calls bind to the agent's service through BaseClient,
 * send one message and unbind; they block, so they run on a worker thread (YFActivity's
 * executor). Where the agent is not installed (any device but a Fire TV with Alexa) nothing is
 * bound: the call logs and returns.
 */
public class DynamicCapabilityReporter {

    /**
     * The prefix ends with ": ", so a log line reads as the tag followed by, for example,
     * "reportDynamicCapabilities sent".
     */
    private static final String TAG = "DynamicCapabilityReporter: ";

    /**
     * The agent's service as this app binds it: the action it answers to, the permission this app
     * holds to bind it and the permission the agent's package must hold.
     */
    static final String VSK_AGENT_BIND_ACTION = "com.amazon.alexa.vsk.agent.BIND";
    static final String VSK_AGENT_BIND_PERMISSION = "com.amazon.alexa.vsk.agent.permission.BIND";
    static final String VSK_AGENT_PERMISSION = "com.amazon.alexa.vsk.agent.permission.AGENT";

    /**
     * These are the Message.what values of the two requests, and the Bundle keys under which the
     * sender's package name and the capability JSON travel.
     */
    static final int MSG_REPORT_CAPABILITIES = 1;
    static final int MSG_REQUEST_TEST_DIRECTIVE = 2;
    static final String KEY_PACKAGE = "package";
    static final String KEY_CAPABILITIES = "capabilities";

    /**
     * awaitService looks for the binder every 100 ms for up to 5000 ms, about 50 polls. Waiting
     * for the connection therefore blocks the worker for at most about five seconds.
     */
    private static final long CONNECT_TIMEOUT_MS = 5000;
    private static final long CONNECT_POLL_MS = 100;

    private final Context context;

    public DynamicCapabilityReporter(Context context) {
        // The application Context is kept, so this reporter, which MyApplication holds for the
        // whole process, never keeps an Activity alive.
        this.context = context.getApplicationContext();
    }

    /**
     * Sends the capabilities of this app: showing the results of a voice search
     * (Alexa.RemoteVideoPlayer SearchAndDisplayResults, delivered to YFActivity as
     * ACTION_SEARCH_DISPLAY).
     */
    public void reportDynamicCapabilities() {
        Bundle data = new Bundle();
        // The array travels as JSON text, with the keys in the order they were put, e.g.
        // [{"type":"AlexaInterface","interface":"Alexa.RemoteVideoPlayer","version":"3.1","supportedOperations":["SearchAndDisplayResults"]}].
        data.putString(KEY_CAPABILITIES, buildCapabilities().toString());
        sendToAgent(MSG_REPORT_CAPABILITIES, data, "reportDynamicCapabilities");
    }

    /**
     * Asks the agent to send this app a test directive, which checks the directive path end to end.
     */
    public void requestTestDirectiveFromVSKAgent() {
        // The Bundle is empty, so this message carries only the package name that sendToAgent
        // adds.
        sendToAgent(MSG_REQUEST_TEST_DIRECTIVE, new Bundle(), "requestTestDirectiveFromVSKAgent");
    }

    /**
     * Static and package-private, so the array can be built without a Context. On a JSONException
     * the array comes back holding whatever was added before the failure, which here means empty.
     */
    static JSONArray buildCapabilities() {
        JSONArray capabilities = new JSONArray();
        try {
            capabilities.put(capability("Alexa.RemoteVideoPlayer", "3.1", "SearchAndDisplayResults"));
        } catch (JSONException e) {
            Logger.e(e);
        }
        return capabilities;
    }

    /**
     * Builds one AlexaInterface entry, with each vararg becoming an element of
     * supportedOperations. Passing no operations gives an empty array, not a missing key.
     */
    private static JSONObject capability(String interfaceName, String version, String... operations)
            throws JSONException {
        JSONObject capability = new JSONObject();
        capability.put("type", "AlexaInterface");
        capability.put("interface", interfaceName);
        capability.put("version", version);
        JSONArray supported = new JSONArray();
        for (String operation : operations) {
            supported.put(operation);
        }
        capability.put("supportedOperations", supported);
        return capability;
    }

    /**
     * A new Intent is made on each call, so the existence check and the client each get their own,
     * with only the action set.
     */
    private Intent bindIntent() {
        return new Intent(VSK_AGENT_BIND_ACTION);
    }

    /**
     * Binds, waits for the connection, hands the message to the agent and unbinds.
     */
    private void sendToAgent(int what, Bundle data, String callName) {
        // The existence check comes first, so a device without the agent never attempts a bind,
        // and the call returns quietly.
        if (!BaseClient.serviceExists(context, bindIntent(), VSK_AGENT_BIND_PERMISSION, VSK_AGENT_PERMISSION)) {
            Logger.i(TAG + callName + " skipped: no VSK agent on this device");
            return;
        }
        VskAgentClient client = new VskAgentClient(context, bindIntent());
        try {
            // init starts the bind, but the connection is delivered later on the main thread, so
            // no service is available yet at this point.
            client.init();
            // Returns null when the bind failed, was lost, or five seconds ran out; the finally
            // block still tears the client down.
            IInterface agent = client.awaitService(CONNECT_TIMEOUT_MS);
            if (agent == null) {
                Logger.e(TAG + callName + " skipped: VSK agent did not connect");
                return;
            }
            // The package name is added last, so both kinds of request carry it, and it replaces
            // any value a caller put under the same key.
            data.putString(KEY_PACKAGE, context.getPackageName());
            // The Message has no Handler target because it only travels to the remote Messenger.
            // send throws RemoteException when the agent's process is gone.
            Message message = Message.obtain(null, what);
            message.setData(data);
            new Messenger(agent.asBinder()).send(message);
            Logger.i(TAG + callName + " sent");
        } catch (RemoteException | RuntimeException e) {
            Logger.e(TAG + callName + " failed: " + e);
        } finally {
            // Runs on every path once the client exists, including the early return when the agent
            // does not connect.
            client.teardown();
        }
    }

    /**
     * Bound-service client of the agent; the binder is passed through as it is and spoken to with
     * a Messenger.
     */
    private static final class VskAgentClient extends BaseClient<IInterface> {

        VskAgentClient(Context context, Intent bindIntent) {
            // The converter wraps the raw IBinder in a bare IInterface rather than an AIDL proxy,
            // because the agent is spoken to through a Messenger. A null binder stays null, which
            // awaitService reads as not connected yet.
            super(context, bindIntent, VSK_AGENT_BIND_PERMISSION, VSK_AGENT_PERMISSION,
                    new BinderConverter<IInterface>() {
                        @Override
                        public IInterface convertBinderToService(final IBinder binder) {
                            return binder == null ? null : new IInterface() {
                                @Override
                                public IBinder asBinder() {
                                    return binder;
                                }
                            };
                        }
                    });
        }

        @Override
        protected ServiceConnection createServiceConnection() {
            // Anonymous, as the connection's constructor is protected; it reads no field of this
            // class (it runs from BaseClient's constructor).
            return new BaseClientServiceConnection() {
            };
        }

        @Override
        public IInterface getService() {
            // awaitService treats a null result here as "not connected yet" and polls again.
            return getRealService();
        }

        /**
         * The connection arrives on the main thread; this waits for it on the calling worker.
         */
        IInterface awaitService(long timeoutMs) {
            // elapsedRealtime is monotonic, so changing the wall clock during the wait can neither
            // stretch nor cut it.
            long end = SystemClock.elapsedRealtime() + timeoutMs;
            IInterface service = getService();
            // The loop ends early once isBound() is false, so a failed or lost bind returns null
            // without waiting out the timeout. For example, a connection that arrives after 300 ms
            // ends the loop on about the third poll.
            while (service == null && isBound() && SystemClock.elapsedRealtime() < end) {
                SystemClock.sleep(CONNECT_POLL_MS);
                service = getService();
            }
            return service;
        }
    }
}
