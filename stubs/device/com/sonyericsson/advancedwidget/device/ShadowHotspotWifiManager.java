/*
 * Stand-in for the device's Wi-Fi hotspot, which Robolectric does not model: a shadow of
 * WifiManager that keeps the access point's state for the hotspot calls that the hotspot tool
 * makes, and tells of each change with WIFI_AP_STATE_CHANGED_ACTION. The rest stays Robolectric's.
 */
package com.sonyericsson.advancedwidget.device;

import android.content.Intent;
import android.net.wifi.SoftApConfiguration;
import android.net.wifi.WifiManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWifiManager;

@Implements(WifiManager.class)
public class ShadowHotspotWifiManager extends ShadowWifiManager {

    private int mApState = WifiManager.WIFI_AP_STATE_DISABLED;

    private boolean mHotspotAllowed = true;

    /** The device's part: whether the platform lets an app start the hotspot. */
    public void setHotspotAllowed(boolean allowed) {
        mHotspotAllowed = allowed;
    }

    @Implementation
    protected int getWifiApState() {
        return mApState;
    }

    @Implementation
    protected boolean startTetheredHotspot(SoftApConfiguration configuration) {
        if (!mHotspotAllowed) {
            return false;
        }
        // Goes straight to ENABLED with one broadcast, while a device first reports
        // WIFI_AP_STATE_ENABLING.
        setApState(WifiManager.WIFI_AP_STATE_ENABLED);
        return true;
    }

    @Implementation
    protected boolean stopSoftAp() {
        setApState(WifiManager.WIFI_AP_STATE_DISABLED);
        return true;
    }

    private void setApState(int state) {
        Intent intent = new Intent(WifiManager.WIFI_AP_STATE_CHANGED_ACTION);
        intent.putExtra(WifiManager.EXTRA_PREVIOUS_WIFI_AP_STATE, mApState);
        intent.putExtra(WifiManager.EXTRA_WIFI_AP_STATE, state);
        mApState = state;
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
    }
}
