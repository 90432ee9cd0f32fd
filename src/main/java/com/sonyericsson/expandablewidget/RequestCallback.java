package com.sonyericsson.expandablewidget;

/**
 * A <code>RequestCallback</code> is passed to a request function as the final
 * parameter to the function. Its <code>onCallback</code> method will be
 * invoked when the EW platform receives the response message.
 *
 */
public interface RequestCallback {

    /**
     * Invoked when EW request is processed on the remote side. The
     * request has been successfully transmitted.
     *
     * @param response
     *            the result read from the response
     */
    void onCallback(Object response);
}
