package com.sonyericsson.advancedwidget.nfc;

import android.app.Activity;
import android.content.Context;
import android.nfc.NfcAdapter;
import android.widget.Toast;

import com.sonyericsson.advancedwidget.onoff.R;

/**
 * Tells and switches the state of NFC, and shows a toast when switching fails.
 */
public class NfcController {

    private final NfcAdapter mAdapter;

    private final Activity mActivity;

    public NfcController(Context context, Activity activity) {
        // Null on a device without NFC. Both methods check for that.
        mAdapter = NfcAdapter.getDefaultAdapter(context);
        mActivity = activity;
    }

    /**
     * @return True when the device has NFC and it is on.
     */
    public boolean isEnabled() {
        return mAdapter != null && mAdapter.isEnabled();
    }

    /**
     * Switches NFC on or off.
     */
    public void setEnabled(boolean enabled) {
        // Without an adapter, or when enable or disable returns false, nothing switches and a
        // toast shows on the given activity.
        boolean switched = mAdapter != null && (enabled ? mAdapter.enable() : mAdapter.disable());
        if (!switched) {
            Toast.makeText(mActivity, enabled ? R.string.toast_message_error_enable_nfc
                    : R.string.toast_message_error_disable_nfc, Toast.LENGTH_SHORT).show();
        }
    }
}
