/*
 * Stand-in for the parts of the device that Robolectric leaves unset: it has NFC, its telephony
 * answers for the default data subscription, which ConnectivityManager's getMobileDataEnabled
 * reads, and background data is allowed, as a device has it by default. The example and the tests
 * call it before the widget runs, and read the settings back as Android reports them.
 */
package com.sonyericsson.advancedwidget.device;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import java.util.LinkedHashMap;
import java.util.Map;

public final class Device {

    /** The settings of the 1x1 toggles, in the picker's order (types 1 to 9). */
    public static final String[] SETTINGS = {
        "wifi", "bluetooth", "brightness", "data", "sound", "gps", "airplane", "roaming", "hotspot"
    };

    private Device() {
    }

    public static void setUp(Context context) {
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        TelephonyManager telephony = context.getSystemService(TelephonyManager.class);
        shadowOf(telephony).setTelephonyManagerForSubscriptionId(
                SubscriptionManager.getDefaultDataSubscriptionId(), telephony);
        shadowOf(context.getSystemService(ConnectivityManager.class)).setBackgroundDataSetting(true);
    }

    /** The state of each setting, as Android reports it, by the names in {@link #SETTINGS}. */
    public static Map<String, String> states(Context context) {
        Map<String, String> states = new LinkedHashMap<String, String>();
        states.put("wifi", onOff(context.getSystemService(WifiManager.class).isWifiEnabled()));
        states.put("bluetooth", onOff(BluetoothAdapter.getDefaultAdapter().isEnabled()));
        states.put("brightness", Settings.System.getInt(context.getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS_MODE, 0) == 1 ? "auto"
                : String.valueOf(Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 0)));
        states.put("data", onOff(context.getSystemService(ConnectivityManager.class).getMobileDataEnabled()));
        int ringer = context.getSystemService(AudioManager.class).getRingerMode();
        states.put("sound", ringer == AudioManager.RINGER_MODE_NORMAL ? "normal"
                : ringer == AudioManager.RINGER_MODE_VIBRATE ? "vibrate" : "silent");
        states.put("gps", onOff(context.getSystemService(LocationManager.class).isProviderEnabled(LocationManager.GPS_PROVIDER)));
        states.put("airplane", onOff(Settings.System.getInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) != 0));
        states.put("roaming", onOff(Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.DATA_ROAMING, 0) == 1));
        states.put("hotspot", onOff(context.getSystemService(WifiManager.class).getWifiApState() == WifiManager.WIFI_AP_STATE_ENABLED));
        return states;
    }

    private static String onOff(boolean on) {
        return on ? "on" : "off";
    }
}
