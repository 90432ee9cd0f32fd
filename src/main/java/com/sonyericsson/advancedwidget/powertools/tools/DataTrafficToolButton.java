/*
 * Switches mobile data, but only while background data is allowed. Otherwise a toast asks the user
 * to turn background data on. The current state is read from ConnectivityManager and written
 * through TelephonyManager. The tool lists the connectivity change action and one phone action.
 */
package com.sonyericsson.advancedwidget.powertools.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.sonyericsson.advancedwidget.onoff.R;

/**
 * Switches mobile data traffic on and off, while background data is allowed.
 */
public class DataTrafficToolButton extends ToolButton {

    private final ConnectivityManager mConnectivityManager =
            (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

    private final TelephonyManager mTelephonyManager =
            (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);

    public DataTrafficToolButton(Bitmap released, Bitmap pressed, int touchSlop, Context context) {
        super(released, pressed, touchSlop, context);
        refresh();
    }

    @Override
    protected String[] getActions() {
        return new String[] {ConnectivityManager.CONNECTIVITY_ACTION,
                "com.android.phone.intent.ACTION_DATA_TRAFFIC_SWITCH"};
    }

    @Override
    protected void toggle() {
        // When background data is off, a click changes nothing and only shows the toast.
        if (mConnectivityManager.getBackgroundDataSetting()) {
            // The new value is the opposite of the state ConnectivityManager reports now.
            mTelephonyManager.setDataEnabled(!mConnectivityManager.getMobileDataEnabled());
        } else {
            Toast.makeText(mContext, R.string.toast_message_turn_on_background_data, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void updateImage() {
        // The image follows the same reading that toggle inverts.
        if (mConnectivityManager.getMobileDataEnabled()) {
            setImage(R.drawable.data_on, true);
        } else {
            setImage(R.drawable.data_off, false);
        }
    }
}
