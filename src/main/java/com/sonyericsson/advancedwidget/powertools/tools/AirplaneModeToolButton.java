/*
 * Switches airplane mode by writing the system setting and then broadcasting the change. After
 * each switch it refuses clicks for CLICK_DELAY milliseconds. The end of that wait is kept in
 * AirplaneMode, so both sides of the widget read and set the same value. A delayed refresh
 * repaints the tool when the wait ends.
 */
package com.sonyericsson.advancedwidget.powertools.tools;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;

import com.sonyericsson.advancedwidget.onoff.AirplaneMode;
import com.sonyericsson.advancedwidget.onoff.R;

/**
 * Switches airplane mode on and off, at most once per {@link #CLICK_DELAY} milliseconds.
 */
public class AirplaneModeToolButton extends ToolButton {

    /** How long after a switch the next click is ignored, on the elapsed-realtime clock. */
    public static final long CLICK_DELAY = 3000;

    private final Handler mHandler = new Handler();

    /**
     * Posted CLICK_DELAY after a switch, so the loading image is replaced once clicks are taken
     * again.
     */
    private final Runnable mRefresh = new Runnable() {
        public void run() {
            refresh();
        }
    };

    public AirplaneModeToolButton(Bitmap released, Bitmap pressed, int touchSlop, Context context) {
        super(released, pressed, touchSlop, context);
        refresh();
    }

    @Override
    protected String[] getActions() {
        return new String[] {Intent.ACTION_AIRPLANE_MODE_CHANGED};
    }

    @Override
    protected void toggle() {
        // Clicks during the wait are ignored. For example, after a switch at 10000 ms the next
        // click time is 13000, so a click at 12000 does nothing.
        if (isWaiting()) {
            return;
        }
        boolean on = !isOn();
        Settings.System.putInt(mContext.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, on ? 1 : 0);
        // The shared time also governs isWaiting on the other side of the widget.
        AirplaneMode.setNextClickTime(SystemClock.elapsedRealtime() + CLICK_DELAY);
        mHandler.postDelayed(mRefresh, CLICK_DELAY);
        Intent intent = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
        // The broadcast carries the new state under the "state" extra.
        intent.putExtra("state", on);
        mContext.sendBroadcast(intent);
    }

    @Override
    protected void updateImage() {
        // The wait is checked first, so the loading image shows whatever the setting is.
        if (isWaiting()) {
            setImage(R.drawable.flight_loading, false);
        } else if (isOn()) {
            setImage(R.drawable.flight_on, true);
        } else {
            setImage(R.drawable.flight_off, false);
        }
    }

    @Override
    public void deactivate() {
        super.deactivate();
        // Removes a pending refresh so it does not run after deactivation.
        mHandler.removeCallbacks(mRefresh);
    }

    private boolean isWaiting() {
        return SystemClock.elapsedRealtime() < AirplaneMode.getNextClickTime();
    }

    private boolean isOn() {
        return Settings.System.getInt(mContext.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) != 0;
    }
}
