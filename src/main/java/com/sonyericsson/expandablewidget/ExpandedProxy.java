package com.sonyericsson.expandablewidget;

import android.content.Context;

import com.sonyericsson.expandablewidget.proxy.Proxy;

import java.util.UUID;

/**
 * EW expanded side proxy.
 *
 * <p>
 * The mirror of {@link CollapsedProxy}: it puts the proxy side parameters for the expanded side in
 * place, so that outgoing messages reach the collapsed side.
 *
 */
public class ExpandedProxy extends Proxy {

    /**
     * Internal constructor.
     *
     * @param context
     *            the context
     * @param widgetId
     *            the widget id
     */
    public ExpandedProxy(final Context context, final UUID widgetId) {
        // This side listens on its own class's action and sends on CollapsedProxy's.
        // CollapsedProxy must pass the same pair reversed, or the two sides would not hear each
        // other.
        super(context, widgetId, ExpandedProxy.class, CollapsedProxy.class);
    }
}
