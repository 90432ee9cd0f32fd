/*
 * Switches location for the current user, and reads the state from the GPS provider alone. It
 * listens for the provider change action.
 */
package com.sonyericsson.advancedwidget.powertools.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.os.Process;

import com.sonyericsson.advancedwidget.onoff.R;

/**
 * Switches GPS location on and off.
 */
public class GpsToolButton extends ToolButton {

    private final LocationManager mLocationManager =
            (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);

    public GpsToolButton(Bitmap released, Bitmap pressed, int touchSlop, Context context) {
        super(released, pressed, touchSlop, context);
        refresh();
    }

    @Override
    protected String[] getActions() {
        return new String[] {LocationManager.PROVIDERS_CHANGED_ACTION};
    }

    @Override
    protected void toggle() {
        // The new value is the opposite of the GPS reading, but it sets location for the whole
        // current user.
        mLocationManager.setLocationEnabledForUser(!isOn(), Process.myUserHandle());
    }

    @Override
    protected void updateImage() {
        if (isOn()) {
            setImage(R.drawable.gps_on, true);
        } else {
            setImage(R.drawable.gps_off, false);
        }
    }

    private boolean isOn() {
        // The image and the switch use only the GPS provider.
        return mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }
}
