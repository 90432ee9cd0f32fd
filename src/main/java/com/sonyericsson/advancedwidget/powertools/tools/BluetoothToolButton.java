/*
 * Switches Bluetooth through the default adapter and listens for its state broadcast. While the
 * adapter is turning on or off, the tool shows one of two stage images.
 */
package com.sonyericsson.advancedwidget.powertools.tools;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.graphics.Bitmap;

import com.sonyericsson.advancedwidget.onoff.R;

/**
 * Switches Bluetooth on and off.
 */
public class BluetoothToolButton extends ToolButton {

    /**
     * Taken once, when the tool is built.
     */
    private final BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

    public BluetoothToolButton(Bitmap released, Bitmap pressed, int touchSlop, Context context) {
        super(released, pressed, touchSlop, context);
        refresh();
    }

    @Override
    protected String[] getActions() {
        return new String[] {BluetoothAdapter.ACTION_STATE_CHANGED};
    }

    @Override
    protected void toggle() {
        // The switch goes by isEnabled. The stage images show while the adapter changes state.
        if (mBluetoothAdapter.isEnabled()) {
            mBluetoothAdapter.disable();
        } else {
            mBluetoothAdapter.enable();
        }
    }

    @Override
    protected void updateImage() {
        int state = mBluetoothAdapter.getState();
        // The turning states are checked before isEnabled, so each transition shows its own stage
        // image until it ends.
        if (state == BluetoothAdapter.STATE_TURNING_ON) {
            setImage(R.drawable.bluetooth_stage01, false);
        } else if (state == BluetoothAdapter.STATE_TURNING_OFF) {
            setImage(R.drawable.bluetooth_stage02, false);
        } else if (mBluetoothAdapter.isEnabled()) {
            setImage(R.drawable.bluetooth_on, true);
        } else {
            setImage(R.drawable.bluetooth_off, false);
        }
    }
}
