package com.sonyericsson.advancedwidget.onoff;

/**
 * The one place that the next time airplane mode may be switched lives, on the elapsed-realtime
 * clock; the collapsed and the expanded side hand it to each other.
 */
public class AirplaneMode {

    /**
     * 0 until it is first set. The elapsed-realtime clock is always past 0, so no wait holds at
     * start.
     */
    private static long sNextClickTime;

    public static long getNextClickTime() {
        return sNextClickTime;
    }

    public static void setNextClickTime(long time) {
        sNextClickTime = time;
    }
}
