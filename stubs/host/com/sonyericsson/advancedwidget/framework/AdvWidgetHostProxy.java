/*
 * Stand-in for the launcher's advanced-widget API (the host program that loads this plug-in),
 * which can't be had here: what a widget calls to have the launcher show its picker and to report
 * the end of its setup. The launcher, here the example, implements it.
 */
package com.sonyericsson.advancedwidget.framework;

public interface AdvWidgetHostProxy {
    /**
     * Shows the picker; the launcher answers with the widget's onWidgetPicked(index), or a
     * negative index when the picker is cancelled.
     */
    void showWidgetPicker(String pickerId, String title, String[] entries, Object extras);

    /** 1 when the setup is done, -1 when it was cancelled. */
    void onConfigured(int result);
}
