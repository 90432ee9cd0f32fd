/*
 * Subclasses implement onResponse to handle a results Bundle, and getResult hands that Bundle to
 * Proxy to pull out the result.
 */
package com.sonyericsson.expandablewidget.proxy;

import android.os.Bundle;

/**
 * Used to handle responses.
 */
public abstract class ResponseReceiver {

    protected abstract void onResponse(Bundle results);

    protected static Object getResult(Bundle results) {
        return Proxy.getResult(results);
    }
}
