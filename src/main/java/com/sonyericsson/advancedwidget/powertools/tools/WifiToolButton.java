/*
 * Switches Wi-Fi on and off and shows its state with three icons. toggle sets the opposite of
 * isWifiEnabled. updateImage checks getWifiState for the transitional states first, then
 * isWifiEnabled for on or off. WIFI_STATE_CHANGED_ACTION redraws the icon while the tool is
 * active.
 */
package com.sonyericsson.advancedwidget.powertools.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.wifi.WifiManager;

import com.sonyericsson.advancedwidget.onoff.R;

/**
 * Switches Wi-Fi on and off.
 */
public class WifiToolButton extends ToolButton {

    private final WifiManager mWifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);

    public WifiToolButton(Bitmap released, Bitmap pressed, int touchSlop, Context context) {
        super(released, pressed, touchSlop, context);
        refresh();
    }

    @Override
    protected String[] getActions() {
        return new String[] {WifiManager.WIFI_STATE_CHANGED_ACTION};
    }

    @Override
    protected void toggle() {
        mWifiManager.setWifiEnabled(!mWifiManager.isWifiEnabled());
    }

    @Override
    protected void updateImage() {
        int state = mWifiManager.getWifiState();
        // This check comes before isWifiEnabled, so enabling and disabling always show the stage
        // icon whatever isWifiEnabled returns.
        if (state == WifiManager.WIFI_STATE_ENABLING || state == WifiManager.WIFI_STATE_DISABLING) {
            setImage(R.drawable.wifi_stage01, false);
        } else if (mWifiManager.isWifiEnabled()) {
            setImage(R.drawable.wifi_on, true);
        } else {
            setImage(R.drawable.wifi_off, false);
        }
    }
}
