/*
 * Stand-in for the parts of the device that Robolectric leaves unset: it has NFC, its telephony
 * answers for the default data subscription, which ConnectivityManager's getMobileDataEnabled
 * reads, and background data is allowed, as a device has it by default. The example and the tests call it before the widget runs.
 */
package com.sonyericsson.advancedwidget.device;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

public final class Device {

    private Device() {
    }

    public static void setUp(Context context) {
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        TelephonyManager telephony = context.getSystemService(TelephonyManager.class);
        shadowOf(telephony).setTelephonyManagerForSubscriptionId(
                SubscriptionManager.getDefaultDataSubscriptionId(), telephony);
        shadowOf(context.getSystemService(ConnectivityManager.class)).setBackgroundDataSetting(true);
    }
}
