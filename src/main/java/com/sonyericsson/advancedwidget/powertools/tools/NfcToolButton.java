/*
 * Switches NFC through two controllers, one that reads the state and one that sets it. The
 * switching controller shows a toast when the adapter refuses the change. The tool listens for the
 * adapter state change action.
 */
package com.sonyericsson.advancedwidget.powertools.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.nfc.NfcAdapter;

import com.sonyericsson.advancedwidget.nfc.NfcController;
import com.sonyericsson.advancedwidget.onoff.R;

/**
 * Switches NFC on and off.
 */
public class NfcToolButton extends ToolButton {

    /** Tells the state of NFC. */
    private final NfcController mState;

    /** Switches NFC. */
    private final NfcController mSwitch;

    public NfcToolButton(Bitmap released, Bitmap pressed, int touchSlop, Context context, NfcController state,
            NfcController nfcSwitch) {
        super(released, pressed, touchSlop, context);
        mState = state;
        mSwitch = nfcSwitch;
        refresh();
    }

    @Override
    protected String[] getActions() {
        return new String[] {NfcAdapter.ACTION_ADAPTER_STATE_CHANGED};
    }

    @Override
    protected void toggle() {
        // The target is the opposite of what mState reads. With no adapter, mState reads off and
        // mSwitch shows the enable error.
        mSwitch.setEnabled(!mState.isEnabled());
    }

    @Override
    protected void updateImage() {
        // No adapter reads as off.
        if (mState.isEnabled()) {
            setImage(R.drawable.nfc_on, true);
        } else {
            setImage(R.drawable.nfc_off, false);
        }
    }
}
