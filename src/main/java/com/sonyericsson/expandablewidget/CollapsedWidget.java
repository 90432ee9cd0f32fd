package com.sonyericsson.expandablewidget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.sonyericsson.advancedwidget.framework.AdvWidget;
import com.sonyericsson.expandablewidget.proxy.Proxy;
import com.sonyericsson.expandablewidget.proxy.RequestReceiver;

import java.util.ArrayList;
import java.util.List;

/**
 * This is the base class for collapsed side EW widgets.
 *
 * <p>
 * {@link #getId()} method provides unique Android platform specific widget id
 * for EW widget. Platform specific EW widget class is responsible for binding
 * framework id and {@link #getId()} id together.
 *
 * <p>
 * All AW framework callback methods are optional to be implemented except
 * {@link #getContentView()} and {@link #getSpanXY()}.
 *
 */
public abstract class CollapsedWidget extends AdvWidget {
    /**
     * Content view of this widget.
     */
    private View mContentView;
    /**
     * Widget span.
     */
    private int[] mWidgetSpan = {1, 1};
    /**
     * Proxy.
     */
    private Proxy mProxy;

    /**
     * Thread lock for processing widget notificadtion requests.
     */
    private Object mNotificationLock = new Object();

    /**
     * List of requests showWidget for which notification should be returned, when next time draw finishes.
     */
    private List<Long> mRequestsToNotifyShown;

    /**
     * True if view is fully drawn, or there's no need to draw it. This is then state, where we can notify that widget
     * is being shown.
     */
    private boolean mReadyForNotification;

    /**
     * Handler to use to post messages to main thread.
     */
    private Handler mHandler;

    @Override
    public void onCreate(final Context context) {
        mHandler = new Handler();
        synchronized (mNotificationLock) {
            mRequestsToNotifyShown = new ArrayList<Long>();
        }

        mProxy = new CollapsedProxy(getContext(), getId());
        mProxy.setIncomingReceiver(new RequestReceiver() {
            @Override
            public void onRequest(final long requestId, final String action, final Bundle parameters) {
                if (Protocol.REQUEST_SHOW_WIDGET.equals(action)) {
                    // The id is queued under the lock because notifyDrawFinished and showWidget
                    // also read and clear the list.
                    synchronized (mNotificationLock) {
                        // Collect show widget requests: we emit notification about widget showing, when
                        // drawing has finished.
                        mRequestsToNotifyShown.add(requestId);
                        // The callback only runs when the view is not shown; otherwise the
                        // response comes from notifyDrawFinished once the fade and draw finish.
                        showWidget(parameters.getInt(Protocol.PARAM_FADE_DURATION), new Runnable() {
                            @Override
                            public void run() {
                                mProxy.sendResponse(requestId);
                            }
                        });
                    }
                } else if (Protocol.REQUEST_HIDE_WIDGET.equals(action)) {
                    hideWidget(parameters.getInt(Protocol.PARAM_FADE_DURATION), new Runnable() {
                        @Override
                        public void run() {
                            mProxy.sendResponse(requestId);
                        }
                    });
                } else if (Protocol.REQUEST_WIDGET_BOUNDS.equals(action)) {
                    Bundle result = new Bundle();
                    // The "+result" key is the one Protocol documents for bounds and snapshot
                    // responses.
                    result.putParcelable("+result", getWidgetScreenBounds());
                    mProxy.sendResponse(requestId, result);
                } else if (Protocol.REQUEST_WIDGET_SNAPSHOT.equals(action)) {
                    Bundle result = new Bundle();
                    // With no content view the result is a null bitmap.
                    result.putParcelable("+result", createBitmap(getContentView()));
                    mProxy.sendResponse(requestId, result);
                } else {
                    // Requests other than the four built-in ones are passed to the subclass.
                    CollapsedWidget.this.onRequest(requestId, action, parameters);
                }
            }
        });
        // Registered last, so no request can arrive before the receiver is set.
        mProxy.registerReceiver();
    }

    @Override
    public void onStart() {
        // Empty implementation.
    }

    @Override
    public void onResume() {
        // Empty implementation.
    }

    @Override
    public void onFocus() {
        // Empty implementation.
    }

    @Override
    public void onDefocus() {
        // Empty implementation.
    }

    @Override
    public void onPause() {
        // Empty implementation.
    }

    @Override
    public void onStop() {
        // Empty implementation.
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate.
        mProxy.unregisterReceiver();
    }

    @Override
    public View getContentView() {
        return mContentView;
    }

    @Override
    public int[] getSpanXY() {
        // A copy is returned so callers cannot change the stored span.
        return new int[] {
                mWidgetSpan[0], mWidgetSpan[1]
        };
    }

    /**
     * Sets the span of the widget.
     *
     * @param xSpan horizontal span
     * @param ySpan vertibal span 
     */
    public void setWidgetSpan(final int xSpan, final int ySpan) {
        mWidgetSpan[0] = xSpan;
        mWidgetSpan[1] = ySpan;
    }

    /**
     * Sets content view of this widget.
     *
     * <p>
     * Widgets implementing their content view should use this method to set the
     * content view when it is ready to draw it.
     *
     * @param contentView contentView set view
     */
    public void setContentView(final View contentView) {
        mContentView = contentView;
    }

    /**
     * Invoked to notify that widget drawing has finished.
     */
    public void notifyDrawFinished() {
        // The flag is reset before responding so each show cycle answers its queued requests once;
        // later draws do nothing until showWidget sets it again.
        if (mReadyForNotification) {
            mReadyForNotification = false;

            // Notify all show requests about showing the widget.
            synchronized (mNotificationLock) {
                if (mRequestsToNotifyShown.size() != 0) {
                    for (final long requestId : mRequestsToNotifyShown) {
                        // Responses are posted to the handler's thread rather than sent while the
                        // lock is held.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mProxy.sendResponse(requestId);
                            }
                        });
                    }
                    // Cleared after posting, so every id queued before this draw gets exactly one
                    // response.
                    mRequestsToNotifyShown.clear();
                }

                // Since drawing is finished, widget can be returned back from
                // expanded side.
                backFromExpanded();
            }
        }
    }

    /**
     * Invoked when this collapsed widget has returned from expanded widget.
     *
     * <p>
     * Requests focus for the content view and forwards call to {@link #onBackFromExpanded()}.
     */
    protected void backFromExpanded() {
        View contentView = getContentView();
        if (contentView != null) {
            contentView.requestFocus();
        }
        onBackFromExpanded();
    }

    /**
     * Invoked when collapsed widget has returned from expanded side.
     */
    protected void onBackFromExpanded() {
        // Empty implementation.
    }

    /**
     * Starts expanded activity.
     *
     * @param activity activity running class
     * @param snapshot snapshot bitmap
     */
    public void startExpandedActivity(final Class<? extends ExpandedActivity> activity, final Bitmap snapshot) {
        startExpandedActivity(activity, new Intent(), snapshot);
    }

    /**
     * Starts expanded activity.
     *
     * <p>
     * Modifies given intent to have the required extras to keep EW functionality working.
     *
     * @param activity the activity
     * @param intent the intent
     * @param snapshot the snapshot
     */
    public void startExpandedActivity(final Class<? extends ExpandedActivity> activity, final Intent intent,
            final Bitmap snapshot) {
        intent.setClass(getContext(), activity);
        // A new task flag is needed because the context may not be an activity; recents exclusion
        // keeps the expanded side out of the task list.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        startExpandedActivity(intent, snapshot);
    }

    /**
     * Starts expanded activity.
     *
     * @param intent the already defined intent referring to the target activity of expanded side
     * @param snapshot the collapsed side widget snapshot bitmap
     */
    public void startExpandedActivity(final Intent intent, final Bitmap snapshot) {
        // Add required transfer parameters to the intent.
        intent.putExtra(Protocol.TRANSFER_WIDGET_ID, getId());
        intent.putExtra(Protocol.TRANSFER_WIDGET_BOUNDS, getWidgetScreenBounds());
        // Puts the snapshot under one of two extras depending on size; a null snapshot adds
        // nothing.
        Protocol.serializeSnapshot(snapshot, intent);

        getContext().startActivity(intent);
    }

    /**
     * Shows the widget.
     *
     * @param fadeDuration transition duration
     */
    public void showWidget(final int fadeDuration) {
        showWidget(fadeDuration, null);
    }

    /**
     * Shows the widget.
     *
     * @param fadeDuration transition duration
     * @param callback for callback method to call when showing widget is done
     */
    public void showWidget(final int fadeDuration, final Runnable callback) {
        final View contentView = getContentView();
        if (contentView != null) {
            contentView.setVisibility(View.VISIBLE);
            if (contentView.isShown()) {
                if (fadeDuration > 0) {
                    // Cleared during the fade so a draw that finishes mid-animation does not send
                    // the queued show responses early.
                    mReadyForNotification = false;
                    AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);
                    alphaAnimation.setDuration(fadeDuration);
                    alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(final Animation animation) {
                            // Empty implementation.
                        }

                        @Override
                        public void onAnimationRepeat(final Animation animation) {
                            // Empty implementation.
                        }

                        @Override
                        public void onAnimationEnd(final Animation animation) {
                            contentView.setVisibility(View.VISIBLE);
                            // Only from here does notifyDrawFinished answer the queued show
                            // requests and call backFromExpanded.
                            mReadyForNotification = true;

                            // Invalidate content view to trigger draw
                            // operation and callback to notifyDrawFinished().
                            contentView.invalidate();
                        }
                    });
                    contentView.startAnimation(alphaAnimation);
                } else {
                    // With no fade the next finished draw is enough to answer the show requests.
                    mReadyForNotification = true;
                }
            } else {
                // When the view is not on screen no draw will follow, so the request is answered
                // at once.
                if (callback != null) {
                    callback.run();
                }

                // Content view is hidden meaning that we ignore all register
                // show widget requests here.
                synchronized (mNotificationLock) {
                    // Queued ids are dropped because this path answers through the callback
                    // instead of notifyDrawFinished.
                    mRequestsToNotifyShown.clear();
                }
            }
        }
    }

    /**
     * Hides the widget.
     *
     * @param fadeDuration transition duration
     */
    public void hideWidget(final int fadeDuration) {
        hideWidget(fadeDuration, null);
    }

    /**
     * Hides the widget.
     *
     * @param fadeDuration transition duration
     * @param callback for callback method to call when hiding widget is done
     */
    public void hideWidget(final int fadeDuration, final Runnable callback) {
        final View contentView = getContentView();
        if (contentView != null) {
            if (fadeDuration > 0) {
                AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0f);
                alphaAnimation.setDuration(fadeDuration);
                alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(final Animation animation) {
                        // Empty implementation.
                    }

                    @Override
                    public void onAnimationRepeat(final Animation animation) {
                        // Empty implementation.
                    }

                    @Override
                    public void onAnimationEnd(final Animation animation) {
                        // Posted so the view is hidden and the callback runs after the animation
                        // end callback has returned.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                contentView.setVisibility(View.INVISIBLE);
                                if (callback != null) {
                                    callback.run();
                                }
                            }
                        });
                    }
                });
                // Stops a show fade still running so its end callback does not fight this hide.
                contentView.clearAnimation();
                contentView.startAnimation(alphaAnimation);
            } else {
                // With zero or negative duration the view is hidden and the callback runs at once.
                contentView.setVisibility(View.INVISIBLE);
                if (callback != null) {
                    callback.run();
                }
            }
        }
    }

    /**
     * Global rectangle bounds of this collapsed widget.
     *
     * @return the widget screen bounds
     */
    public Rect getWidgetScreenBounds() {
        // Content view provides widget's size.
        Rect result;
        View contentView = getContentView();
        if (contentView != null) {
            int x, y, right, bottom;
            int[] location = new int[2];
            contentView.getLocationOnScreen(location);
            x = location[0];
            y = location[1];
            // Screen coordinates; for example a 200x100 view at (40, 300) gives Rect(40, 300, 240,
            // 400).
            right = x + contentView.getWidth();
            bottom = y + contentView.getHeight();
            result = new Rect(x, y, right, bottom);
        } else {
            // No content view. Return empty rect.
            result = new Rect(0, 0, 0, 0);
        }
        return result;
    }

    /**
     * Gets the collapsed side proxy.
     *
     * @return the proxy
     */
    public Proxy getProxy() {
        return mProxy;
    }

    /**
     * Creates a snapshot bitmap out of given content view.
     *
     * @param content content view
     * @return the bitmap
     */
    private static Bitmap createBitmap(final View content) {
        Bitmap result;
        // Width or height of zero, as before layout, gives no snapshot, since Bitmap.createBitmap
        // would throw.
        if (content == null || content.getWidth() == 0 || content.getHeight() == 0) {
            result = null;
        } else {
            result = Bitmap.createBitmap(content.getWidth(), content.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(result);
            content.draw(canvas);
        }
        return result;
    }

    /**
     * Callback for custom request messages from expanded side.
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
}
