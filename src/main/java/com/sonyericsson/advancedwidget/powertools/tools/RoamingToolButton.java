/*
 * Switches data roaming by writing the secure setting DATA_ROAMING between 0 and 1. The image
 * shows the current value.
 */
package com.sonyericsson.advancedwidget.powertools.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.provider.Settings;

import com.sonyericsson.advancedwidget.onoff.R;

/**
 * Switches data roaming on and off.
 */
public class RoamingToolButton extends ToolButton {

    public RoamingToolButton(Bitmap released, Bitmap pressed, int touchSlop, Context context) {
        super(released, pressed, touchSlop, context);
        refresh();
    }

    @Override
    protected String[] getActions() {
        // No actions are listed here, unlike the other tools.
        return new String[0];
    }

    @Override
    protected void toggle() {
        // Writes 0 when roaming is on, and 1 in every other case.
        Settings.Secure.putInt(mContext.getContentResolver(), Settings.Secure.DATA_ROAMING, isOn() ? 0 : 1);
    }

    @Override
    protected void updateImage() {
        if (isOn()) {
            setImage(R.drawable.roaming_on, true);
        } else {
            setImage(R.drawable.roaming_off, false);
        }
    }

    private boolean isOn() {
        // Only the value 1 counts as on. A missing setting reads as 0, so it counts as off.
        return Settings.Secure.getInt(mContext.getContentResolver(), Settings.Secure.DATA_ROAMING, 0) == 1;
    }
}
