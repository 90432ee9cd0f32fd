/*
 * Steps the screen brightness through three states: manual at or below 150, then manual at 255,
 * then automatic, and from there back to manual at 30. Each step writes the system settings and
 * then sends ACTION_BRIGHTNESS_SWITCH. That is the only action the tool lists, so its own switches
 * are what get announced.
 */
package com.sonyericsson.advancedwidget.powertools.tools;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.Settings;

import com.sonyericsson.advancedwidget.onoff.R;

/**
 * Steps the screen brightness from low to high to automatic, and back to low.
 */
public class BrightnessToolButton extends ToolButton {

    /** Tells the collapsed view that the brightness changed. */
    public static final String ACTION_BRIGHTNESS_SWITCH = "com.sonyericsson.advancedwidget.onoff.ACTION_BRIGHTNESS_SWITCH";

    /**
     * The value set when leaving automatic mode. At 30 it stays under the on threshold.
     */
    private static final int LOW = 30;

    /** Above the 150 that the collapsed view counts as on. */
    private static final int HIGH = 255;

    /**
     * Brightness values above this count as high, so 150 is low and 151 is high.
     */
    private static final int ON_THRESHOLD = 150;

    private final ContentResolver mResolver = mContext.getContentResolver();

    public BrightnessToolButton(Bitmap released, Bitmap pressed, int touchSlop, Context context) {
        super(released, pressed, touchSlop, context);
        refresh();
    }

    @Override
    protected String[] getActions() {
        return new String[] {ACTION_BRIGHTNESS_SWITCH};
    }

    @Override
    protected void toggle() {
        // Automatic is checked first, since in automatic mode the stored value can still be 255
        // from the previous step.
        if (isAutomatic()) {
            Settings.System.putInt(mResolver, Settings.System.SCREEN_BRIGHTNESS_MODE,
                    Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
            // The mode is set to manual before the value is written, so the next check sees manual
            // at 30 and treats it as low.
            Settings.System.putInt(mResolver, Settings.System.SCREEN_BRIGHTNESS, LOW);
        } else if (isHigh()) {
            // Only the mode changes here, and the brightness value stays at 255.
            Settings.System.putInt(mResolver, Settings.System.SCREEN_BRIGHTNESS_MODE,
                    Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
        } else {
            Settings.System.putInt(mResolver, Settings.System.SCREEN_BRIGHTNESS, HIGH);
        }
        // Sent after each of the three steps.
        mContext.sendBroadcast(new Intent(ACTION_BRIGHTNESS_SWITCH));
    }

    @Override
    protected void updateImage() {
        if (isAutomatic()) {
            setImage(R.drawable.brightness_auto, false);
        } else if (isHigh()) {
            setImage(R.drawable.brightness_on, true);
        } else {
            setImage(R.drawable.brightness_off, false);
        }
    }

    private boolean isAutomatic() {
        // When the mode setting is missing it reads as manual.
        return Settings.System.getInt(mResolver, Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
    }

    private boolean isHigh() {
        return Settings.System.getInt(mResolver, Settings.System.SCREEN_BRIGHTNESS, 0) > ON_THRESHOLD;
    }
}
