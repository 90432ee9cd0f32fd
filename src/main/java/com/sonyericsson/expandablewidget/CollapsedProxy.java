package com.sonyericsson.expandablewidget;

import android.content.Context;

import com.sonyericsson.expandablewidget.proxy.Proxy;

import java.util.UUID;

/**
 * EW collapsed side proxy.
 *
 * <p>
 * The purpose of this proxy implementation is to have a place to put the correct proxy side parameters for the
 * collapsed side, so that it gets the correct expanded side, when sending outgoing messages.
 *
 */
public class CollapsedProxy extends Proxy {

    /**
     * Internal constructor.
     *
     * @param context
     *            the context
     * @param widgetId
     *            the widget id
     */
     public CollapsedProxy(final Context context, final UUID widgetId) {
        // The proxy classes are passed as local side then remote side, so outgoing messages
        // address the expanded side.
        super(context, widgetId, CollapsedProxy.class, ExpandedProxy.class);
    }
}
