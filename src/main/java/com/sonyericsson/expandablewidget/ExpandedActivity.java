package com.sonyericsson.expandablewidget;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

import com.sonyericsson.expandablewidget.proxy.Proxy;
import com.sonyericsson.expandablewidget.proxy.RequestReceiver;
import com.sonyericsson.expandablewidget.proxy.ResponseReceiver;

import java.util.UUID;

/**
 * This is the base activity class for expanded side of EW widgets.
 *
 * <p>
 * Also implements {@link Activity} features required for EW expanding
 * mechanism. The EW framework will invoke starting any required activity
 * regardless of concrete implementation.
 *
 */
public abstract class ExpandedActivity extends Activity {
    /**
     * Expanded side proxy.
     */
    private Proxy mProxy;

    /**
     * Id of the EW widget behind this expanded activity.
     */
    private UUID mWidgetId;

    /**
     * Global rectangle bounds of EW widget behind this expanded activity.
     */
    private Rect mWidgetBounds;

    /**
     * Collapsed side's widget snapshot upon starting expanded activity.
     */
    private Bitmap mWidgetSnapshot;

    /**
     * Flag attribute says if expanded activity should be finished on restart.
     */
    private boolean mFinishOnRestart;
    /**
     * Flag attribute says if expanded activity should be finished on stop.
     */
    private boolean mFinishOnStop;
    /**
     * True if expnaded activity has been restarted.
     */
    private boolean mRestarted;

    /**
     * Message handler.
     */
    private Handler mHandler;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A saved state means the system recreated the activity rather than the widget starting
        // it.
        mRestarted = savedInstanceState != null;
        mHandler = new Handler();
        Intent intent = getIntent();

        // Read the EW widget id behind this activity.
        // Null if the extra is missing; the cast fails if another Serializable type was put there.
        mWidgetId = (UUID) intent.getSerializableExtra(Protocol.TRANSFER_WIDGET_ID);

        // Read the widget bounds.
        mWidgetBounds = intent.getParcelableExtra(Protocol.TRANSFER_WIDGET_BOUNDS);

        // Read the widget snapshot.
        mWidgetSnapshot = Protocol.deserializeSnapshot(intent);

        // Remove forwarding extra from the intent, so that it will only be used
        // once.
        intent.removeExtra(Protocol.TRANSFER_WIDGET_SNAPSHOT);

        // Start message communication to collapsed side.
        mProxy = new ExpandedProxy(getApplicationContext(), mWidgetId);
        // The receiver is only set here; registration waits for onResume.
        mProxy.setIncomingReceiver(new RequestReceiver() {
            @Override
            public void onRequest(final long requestId, final String action, final Bundle parameters) {
                ExpandedActivity.this.onRequest(requestId, action, parameters);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Requests from the collapsed side arrive only while the activity is resumed.
        mProxy.registerReceiver();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistered on every pause, so requests sent while paused are not handled here.
        mProxy.unregisterReceiver();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mFinishOnStop) {
            // Posted so finish runs after onStop has returned.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            });
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Finishes on the way back from stopped, unless a finish is already under way, either
        // from onStop or from the system.
        if (mFinishOnRestart && !mFinishOnStop && !isFinishing()) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            });
        }
    }

    /**
     * Instructs to finish expanded side once collapsed side has returned back.
     * @param finishOnRestart finishOnRestart true for finishing the Activity, false otherwise
     */
    public void setFinishOnRestart(final boolean finishOnRestart) {
        mFinishOnRestart = finishOnRestart;
    }

    /**
     * Instructs to finish expanded side once collapsed side has returned back.
     * @param finishOnStop finishOnStop true for finishing the Activity, false otherwise
     */
    public void setFinishOnStop(final boolean finishOnStop) {
        mFinishOnStop = finishOnStop;
    }

    /**
     * Convenience method for higher dashboards to offset extra for example
     * status bar height.
     *
     * @return height of a status bar
     */
    public int getStatusBarHeight() {
        Rect rectangle = new Rect();
        Window window = getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
        // The top of the visible frame is the height taken by the status bar.
        return rectangle.top;
    }

    /**
     * True if this has been created with a saved instance state.
     * @return mRestarted true if restarted, false otherwise
     */
    public boolean isRestarted() {
        return mRestarted;
    }

    /**
     * Gets the expanded side proxy.
     *
     * @return the proxy
     */
    public Proxy getProxy() {
        return mProxy;
    }

    /**
     * Gets the EW widget id behind this expanded activity.
     *
     * @return unique Android platform specific widget id for EW widget instance
     */
    public UUID getWidgetId() {
        return mWidgetId;
    }

    /**
     * The global rectangle bounds of EW widget behind this expanded activity.
     *
     * @return the bounds
     */
    public Rect getWidgetScreenBounds() {
        return mWidgetBounds;
    }

    /**
     * Gets collapsed side's widget snapshot upon starting expanded side.
     *
     * @return the snapshot bitmap
     */
    public Bitmap getWidgetSnapshot() {
        return mWidgetSnapshot;
    }

    /**
     * Gets global rectangle bounds of the collapsed widget asynchronously.
     *
     * @param callback invoke the callback method when EW is ready to perform this action
     */
    public void requestWidgetScreenBounds(final RequestCallback callback) {
        // With a null callback the request is sent with no receiver for its response.
        ResponseReceiver receiver = callback != null ? new CallbackReceiver(callback) : null;
        mProxy.sendRequest(Protocol.REQUEST_WIDGET_BOUNDS, receiver);
    }

    /**
     * Gets collapsed widget snapshot asynchronously.
     *
     * @param callback invoke the callback method when EW is ready to perform this action
     */
    public void requestSnapshot(final RequestCallback callback) {
        ResponseReceiver receiver = callback != null ? new CallbackReceiver(callback) : null;
        mProxy.sendRequest(Protocol.REQUEST_WIDGET_SNAPSHOT, receiver);
    }

    /**
     * Shows collapsed widget.
     *
     * <p>
     * In order to wait for collapsed widget to get fully visible, use
     * {@link Proxy#sendRequest(String, ResponseReceiver)} and
     * {@link Protocol#REQUEST_SHOW_WIDGET} directly.
     *
     * @param callback the callback
     */
    public void requestShowWidget(final RequestCallback callback) {
        // Zero fade shows the widget at once on the collapsed side.
        requestShowWidget(callback, 0);
    }

    /**
     * Shows collapsed widget.
     *
     * <p>
     * In order to wait for collapsed widget to get fully visible, use
     * {@link Proxy#sendRequest(String, ResponseReceiver)} and
     * {@link Protocol#REQUEST_SHOW_WIDGET} directly.
     *
     * @param callback the callback to call when collapsed side has processed the request
     * @param fadeDuration the fade duration
     */
    public void requestShowWidget(final RequestCallback callback, final int fadeDuration) {
        ResponseReceiver receiver = callback != null ? new CallbackReceiver(callback) : null;
        Bundle parameters = new Bundle();
        parameters.putInt(Protocol.PARAM_FADE_DURATION, fadeDuration);
        mProxy.sendRequest(Protocol.REQUEST_SHOW_WIDGET, parameters, receiver);
    }

    /**
     * Hides collapsed widget.
     *
     * @param callback the callback to call when collapsed side has processed the request
     */
    public void requestHideWidget(final RequestCallback callback) {
        requestHideWidget(callback, 0);
    }

    /**
     * Hides collapsed widget.
     *
     * @param callback the callback to call when collapsed side has processed the request
     * @param fadeDuration the fade duration
     */
    public void requestHideWidget(final RequestCallback callback, final int fadeDuration) {
        final ResponseReceiver receiver = callback != null ? new CallbackReceiver(callback) : null;
        final Bundle parameters = new Bundle();
        parameters.putInt(Protocol.PARAM_FADE_DURATION, fadeDuration);

        // Send hide widget request through the handler.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mProxy.sendRequest(Protocol.REQUEST_HIDE_WIDGET, parameters, receiver);
            }
        });
    }

    /**
     * Callback for custom requests from collapsed side.
     *
     * <p>
     * In default implementation, the given request is ignored.
     *
     * @param requestId
     *            the request id
     * @param action
     *            the action
     * @param parameters
     *            the parameters
     */
    public void onRequest(final long requestId, final String action, final Bundle parameters) {
        // Empty default implementation.
    }

    /**
     * Helper implementation to map incoming messages to a single
     * callback.
     */
    private static class CallbackReceiver extends ResponseReceiver {
        /**
         * Callback.
         */
        private final RequestCallback mCallback;

        /**
         * Constructor.
         *
         * @param callback for callback method to call when EW platform receives event message
         */
        public CallbackReceiver(final RequestCallback callback) {
            mCallback = callback;
        }

        @Override
        public void onResponse(final Bundle parameters) {
            if (mCallback != null) {
                // getResult reads the response value, for the built-in requests the "+result"
                // entry.
                mCallback.onCallback(getResult(parameters));
            }
        }
    }
}
