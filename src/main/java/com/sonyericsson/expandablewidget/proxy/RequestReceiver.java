/*
 * Subclasses implement onRequest to handle a named request, given its id and a Bundle of
 * parameters.
 */
package com.sonyericsson.expandablewidget.proxy;

import android.os.Bundle;

/**
 * Used to handle requests.
 */
public abstract class RequestReceiver {

    protected abstract void onRequest(long requestId, String methodName, Bundle parameters);
}
