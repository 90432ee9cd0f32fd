/*
 * Stand-in for the launcher's home screen, which can't be had here, run under Robolectric: a
 * window that holds a widget's content view at its span, the user's taps and D-pad keys, and the
 * frames that draw the windows, which runs their animations. The example and the tests use it.
 */
package com.sonyericsson.advancedwidget.device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.robolectric.Robolectric;

import java.time.Duration;

public final class Launcher {

    /** A cell of the home screen, in pixels. */
    public static final int CELL_WIDTH = 150;
    public static final int CELL_HEIGHT = 100;

    private Launcher() {
    }

    /** Puts a widget's content view on a home screen, in a window of its span. */
    public static Activity show(View view, int[] span) {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout screen = new FrameLayout(home);
        screen.addView(view, new FrameLayout.LayoutParams(span[0] * CELL_WIDTH, span[1] * CELL_HEIGHT));
        home.setContentView(screen);
        idle(100);
        return home;
    }

    /** A tap on the view's centre. */
    public static void tap(View view) {
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle(50);
    }

    /** A D-pad user: the activity's view takes focus, and each key goes down and up. */
    public static void keys(Activity activity, int... keyCodes) {
        ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0).requestFocusFromTouch();
        for (int keyCode : keyCodes) {
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        }
    }

    /** Frames of 16 ms; each window is drawn. */
    public static void frames(int count, Activity... windows) {
        for (int i = 0; i < count; i++) {
            idle(16);
            for (Activity window : windows) {
                draw(window.getWindow().getDecorView());
            }
        }
    }

    public static Bitmap draw(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
