/*
 * Switches the Wi-Fi hotspot and shows its state through the access-point state that WifiManager
 * reports. toggle reads that state and then either stops the soft AP or tries to start a tethered
 * hotspot. A refused start shows a short toast. updateImage maps the state to three icons:
 * transitional, on (tinted) or off.
 */
package com.sonyericsson.advancedwidget.powertools.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.wifi.WifiManager;
import android.widget.Toast;

import com.sonyericsson.advancedwidget.onoff.R;

/**
 * Switches the Wi-Fi hotspot on and off.
 */
public class WifiHotspotToolButton extends ToolButton {

    private final WifiManager mWifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);

    public WifiHotspotToolButton(Bitmap released, Bitmap pressed, int touchSlop, Context context) {
        super(released, pressed, touchSlop, context);
        refresh();
    }

    @Override
    protected String[] getActions() {
        return new String[] {WifiManager.WIFI_AP_STATE_CHANGED_ACTION};
    }

    @Override
    protected void toggle() {
        int state = mWifiManager.getWifiApState();
        // Enabling counts as on, so a click during start-up stops it. Disabling counts as off, so
        // a click then tries to start it again.
        if (state == WifiManager.WIFI_AP_STATE_ENABLED || state == WifiManager.WIFI_AP_STATE_ENABLING) {
            mWifiManager.stopSoftAp();
        } else if (!mWifiManager.startTetheredHotspot(null)) {
            Toast.makeText(mContext, R.string.toast_message_not_allow_turn_on_hotspot, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void updateImage() {
        int state = mWifiManager.getWifiApState();
        // Both transitional states share one untinted stage icon.
        if (state == WifiManager.WIFI_AP_STATE_ENABLING || state == WifiManager.WIFI_AP_STATE_DISABLING) {
            setImage(R.drawable.hotspot_stage01, false);
        } else if (state == WifiManager.WIFI_AP_STATE_ENABLED) {
            setImage(R.drawable.hotspot_on, true);
        } else {
            setImage(R.drawable.hotspot_off, false);
        }
    }
}
