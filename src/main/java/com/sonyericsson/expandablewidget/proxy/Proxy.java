package com.sonyericsson.expandablewidget.proxy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

/**
 * EW message proxy between the collapsed and the expanded side.
 *
 * <p>
 * Messages are broadcasts within this application's package. Each is addressed by the remote side's
 * class and the widget id, so two widgets, or the two sides of one widget, never take each other's
 * messages. A request carries a new id; the response to it names that id and reaches the receiver
 * the request was sent with, once.
 *
 */
public class Proxy {

    /**
     * Message extras.
     */
    private static final String EXTRA_RESPONSE = "proxyResponse";
    /**
     * These keys form the message format that both sides read. Changing one changes it for both
     * sides at once.
     */
    private static final String EXTRA_REQUEST_ID = "proxyRequestId";
    private static final String EXTRA_ACTION = "proxyAction";
    private static final String EXTRA_DATA = "proxyData";

    /**
     * Request ids, unique within the process.
     */
    private static final AtomicLong sNextRequestId = new AtomicLong(1);

    private final Context mContext;

    /**
     * Broadcast action of incoming and outgoing messages.
     */
    private final String mLocalAction;
    private final String mRemoteAction;

    /**
     * Receivers of the responses still awaited, by request id.
     */
    private final Map<Long, ResponseReceiver> mPendingResponses = new HashMap<Long, ResponseReceiver>();

    private RequestReceiver mIncomingReceiver;

    private boolean mRegistered;

    private final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            // Request ids start at 1, so the default of 0 never matches a pending response.
            long requestId = intent.getLongExtra(EXTRA_REQUEST_ID, 0);
            Bundle data = intent.getBundleExtra(EXTRA_DATA);
            // The flag alone tells a response from a request; both use the same action.
            if (intent.getBooleanExtra(EXTRA_RESPONSE, false)) {
                ResponseReceiver receiver;
                synchronized (mPendingResponses) {
                    // The receiver is removed as it is taken, so a repeated response with the same
                    // id reaches no one. The lock is needed because sendRequest may add entries
                    // from another thread.
                    receiver = mPendingResponses.remove(requestId);
                }
                if (receiver != null) {
                    // Called outside the lock, so the receiver may send new requests from inside
                    // onResponse.
                    receiver.onResponse(data);
                }
            } else if (mIncomingReceiver != null) {
                mIncomingReceiver.onRequest(requestId, intent.getStringExtra(EXTRA_ACTION), data);
            }
        }
    };

    /**
     * Constructor.
     *
     * @param context
     *            the context
     * @param widgetId
     *            the widget id
     * @param local
     *            the proxy class of this side
     * @param remote
     *            the proxy class of the side that messages are sent to
     */
    public Proxy(final Context context, final UUID widgetId, final Class<?> local, final Class<?> remote) {
        mContext = context;
        // The action is "<class name>/<widget id>", for example
        // "com.sonyericsson.expandablewidget.ExpandedProxy/" followed by the UUID. Another widget
        // id gives a different action.
        mLocalAction = local.getName() + "/" + widgetId;
        mRemoteAction = remote.getName() + "/" + widgetId;
    }

    /**
     * Sets the receiver of the requests from the remote side.
     *
     * @param receiver the receiver
     */
    public void setIncomingReceiver(final RequestReceiver receiver) {
        mIncomingReceiver = receiver;
    }

    /**
     * Starts taking messages from the remote side.
     */
    public void registerReceiver() {
        // Guards against registering twice and against unregistering an unregistered receiver,
        // which Android rejects.
        if (!mRegistered) {
            mRegistered = true;
            mContext.registerReceiver(mBroadcastReceiver, new IntentFilter(mLocalAction));
        }
    }

    /**
     * Stops taking messages from the remote side.
     */
    public void unregisterReceiver() {
        if (mRegistered) {
            mRegistered = false;
            mContext.unregisterReceiver(mBroadcastReceiver);
        }
    }

    /**
     * Sends a request without parameters.
     *
     * @param action the action
     * @param receiver the receiver of the response, or null
     */
    public void sendRequest(final String action, final ResponseReceiver receiver) {
        sendRequest(action, null, receiver);
    }

    /**
     * Sends a request.
     *
     * @param action the action
     * @param parameters the parameters, or null
     * @param receiver the receiver of the response, or null
     */
    public void sendRequest(final String action, final Bundle parameters, final ResponseReceiver receiver) {
        // Ids come from one counter shared by every proxy in the process, so responses to
        // different proxies never share an id. An id is used up even when no receiver waits.
        long requestId = sNextRequestId.getAndIncrement();
        // Stored before the broadcast goes out, so even a fast response finds its receiver.
        if (receiver != null) {
            synchronized (mPendingResponses) {
                mPendingResponses.put(requestId, receiver);
            }
        }
        Intent intent = new Intent(mRemoteAction);
        intent.putExtra(EXTRA_ACTION, action);
        send(intent, requestId, parameters);
    }

    /**
     * Answers a request without a result.
     *
     * @param requestId the id of the request
     */
    public void sendResponse(final long requestId) {
        sendResponse(requestId, null);
    }

    /**
     * Answers a request.
     *
     * @param requestId the id of the request
     * @param result the result, or null
     */
    public void sendResponse(final long requestId, final Bundle result) {
        // Echoes the request's id, addressed to the side that sent it.
        Intent intent = new Intent(mRemoteAction);
        intent.putExtra(EXTRA_RESPONSE, true);
        send(intent, requestId, result);
    }

    private void send(final Intent intent, final long requestId, final Bundle data) {
        // Keeps delivery within this application's package.
        intent.setPackage(mContext.getPackageName());
        intent.putExtra(EXTRA_REQUEST_ID, requestId);
        // With null data the extra is left out, and the other side reads a null Bundle.
        if (data != null) {
            intent.putExtra(EXTRA_DATA, data);
        }
        mContext.sendBroadcast(intent);
    }

    /**
     * Reads the result of a response.
     *
     * @param results the response
     * @return the "+result" entry, or null
     */
    public static Object getResult(final Bundle results) {
        // Null-safe, so a response sent without a result gives null here.
        return results != null ? results.get("+result") : null;
    }
}
