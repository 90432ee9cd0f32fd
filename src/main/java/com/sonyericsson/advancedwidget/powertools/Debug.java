/*
 * Diagnostic flags plus helpers that report a message, tagged with the current thread's name, as
 * an exception carrying the caller's stack.
 */
package com.sonyericsson.advancedwidget.powertools;

import android.util.Log;

public class Debug {
    public static final boolean LOG = false;
    public static final boolean ERROR_LOG = true;
    public static final boolean DEVELOPER_MODE = false;

    public static void printException(String tag, String message) {
        Exception e = new Exception("[" + Thread.currentThread().getName() + "] " + message);
        e.fillInStackTrace();
        Log.w(tag, message, e);
    }

    public static void throwException(String message) {
        Exception e = new Exception("[" + Thread.currentThread().getName() + "] " + message);
        e.fillInStackTrace();
        // The exception is passed to the default handler rather than thrown, so the caller
        // continues once the handler returns.
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        handler.uncaughtException(Thread.currentThread(), e);
    }
}
