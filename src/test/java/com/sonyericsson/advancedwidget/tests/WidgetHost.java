package com.sonyericsson.advancedwidget.tests;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.sonyericsson.advancedwidget.device.Device;
import com.sonyericsson.advancedwidget.framework.AdvWidgetHostProxy;
import com.sonyericsson.advancedwidget.onoff.AirplaneMode;
import com.sonyericsson.advancedwidget.onoffx.SemcWidget;
import com.sonyericsson.advancedwidget.powertools.PowerToolsActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** The launcher's part, as the example does it: one widget on a home screen. */
final class WidgetHost implements AdvWidgetHostProxy {
    static final int CELL_WIDTH = 150;
    static final int CELL_HEIGHT = 100;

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
        home = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout screen = new FrameLayout(home);
        int[] span = widget.getSpanXY();
        screen.addView(view(), new FrameLayout.LayoutParams(span[0] * CELL_WIDTH, span[1] * CELL_HEIGHT));
        home.setContentView(screen);
        idle(100);
        return this;
    }

    void tap() {
        float x = view().getWidth() / 2f;
        float y = view().getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        view().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle(50);
    }

    /** Taps the type 0 widget and lets the panel it starts open. */
    ActivityController<PowerToolsActivity> openPanel() {
        tap();
        Intent intent = shadowOf(app).getNextStartedActivity();
        ActivityController<PowerToolsActivity> panel = Robolectric.buildActivity(PowerToolsActivity.class, intent).setup();
        frames(panel.get(), 60);
        return panel;
    }

    /** Frames of 16 ms; both windows are drawn, which runs their animations. */
    void frames(Activity panel, int count) {
        for (int i = 0; i < count; i++) {
            idle(16);
            draw(home.getWindow().getDecorView());
            draw(panel.getWindow().getDecorView());
        }
    }

    /** A D-pad user: the panel takes focus, and each key goes down and up. */
    static void keys(Activity panel, int... keyCodes) {
        ((ViewGroup) panel.findViewById(android.R.id.content)).getChildAt(0).requestFocusFromTouch();
        for (int keyCode : keyCodes) {
            panel.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
            panel.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        }
    }

    static Bitmap draw(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
