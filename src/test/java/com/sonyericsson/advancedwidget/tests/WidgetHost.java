package com.sonyericsson.advancedwidget.tests;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.sonyericsson.advancedwidget.device.Device;
import com.sonyericsson.advancedwidget.device.Launcher;
import com.sonyericsson.advancedwidget.framework.AdvWidgetHostProxy;
import com.sonyericsson.advancedwidget.onoff.AirplaneMode;
import com.sonyericsson.advancedwidget.onoffx.SemcWidget;
import com.sonyericsson.advancedwidget.powertools.PowerToolsActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** The launcher's part, as the example does it: one widget on a home screen. */
final class WidgetHost implements AdvWidgetHostProxy {
    final Application app = RuntimeEnvironment.getApplication();
    final SemcWidget widget = new SemcWidget();
    final List<Integer> configured = new ArrayList<Integer>();
    String[] entries;
    int pick;
    Activity home;

    /** A widget set up through the picker with that type, started and focused. */
    static WidgetHost create(int type) {
        WidgetHost host = new WidgetHost(UUID.randomUUID());
        host.pick = type;
        host.widget.configure(host.app);
        host.widget.onStart();
        host.widget.onResume();
        host.widget.onFocus();
        return host;
    }

    WidgetHost(UUID id) {
        Device.setUp(app);
        AirplaneMode.setNextClickTime(0);
        widget.attach(app, id);
        widget.init(this);
        widget.onCreate(app);
    }

    public void showWidgetPicker(String pickerId, String title, String[] entries, Object extras) {
        this.entries = entries;
        widget.onWidgetPicked(pick);
    }

    public void onConfigured(int result) {
        configured.add(result);
    }

    View view() {
        return widget.getContentView();
    }

    /** Puts the content view on the home screen, in a window of its span. */
    WidgetHost show() {
        home = Launcher.show(view(), widget.getSpanXY());
        return this;
    }

    void tap() {
        Launcher.tap(view());
    }

    /** Taps the type 0 widget and lets the panel it starts open. */
    ActivityController<PowerToolsActivity> openPanel() {
        tap();
        Intent intent = shadowOf(app).getNextStartedActivity();
        ActivityController<PowerToolsActivity> panel = Robolectric.buildActivity(PowerToolsActivity.class, intent).setup();
        frames(panel.get(), 60);
        return panel;
    }

    /** Frames that draw both windows, which runs their animations. */
    void frames(Activity panel, int count) {
        Launcher.frames(count, home, panel);
    }
}
