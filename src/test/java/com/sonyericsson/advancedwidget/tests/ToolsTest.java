/*
 * Tests of the power-tool buttons against a simulated device, whose settings Device.states reads
 * back as strings keyed by name. Each test starts with Device.setUp, a reset airplane-mode click
 * time, and the plate bitmap, which every button takes for its first two arguments. The first test
 * walks the opened panel with keys. The other tests drive a single button through onClick and
 * identify its icon by comparing the bitmap of its first child Image, by identity, with the cached
 * drawable.
 */
package com.sonyericsson.advancedwidget.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;

import com.sonyericsson.advancedwidget.device.Device;
import com.sonyericsson.advancedwidget.device.Launcher;
import com.sonyericsson.advancedwidget.device.ShadowHotspotWifiManager;
import com.sonyericsson.advancedwidget.nfc.NfcController;
import com.sonyericsson.advancedwidget.onoff.AirplaneMode;
import com.sonyericsson.advancedwidget.onoff.R;
import com.sonyericsson.advancedwidget.powertools.PowerToolsActivity;
import com.sonyericsson.advancedwidget.powertools.tools.AirplaneModeToolButton;
import com.sonyericsson.advancedwidget.powertools.tools.BrightnessToolButton;
import com.sonyericsson.advancedwidget.powertools.tools.DataTrafficToolButton;
import com.sonyericsson.advancedwidget.powertools.tools.NfcToolButton;
import com.sonyericsson.advancedwidget.powertools.tools.SoundToolButton;
import com.sonyericsson.advancedwidget.powertools.tools.ToolButton;
import com.sonyericsson.advancedwidget.powertools.tools.WifiHotspotToolButton;
import com.sonyericsson.advancedwidget.powertools.tools.WifiToolButton;
import com.sonyericsson.uicomponents.Image;
import com.sonyericsson.uicomponents.util.BitmapCache;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ToolsTest {

    private final Context mContext = RuntimeEnvironment.getApplication();
    private Bitmap mPlate;

    @Before
    public void setUp() {
        Device.setUp(mContext);
        // The next click time lives in AirplaneMode's static state, so it is reset here and an
        // earlier test's value cannot block clicks.
        AirplaneMode.setNextClickTime(0);
        mPlate = BitmapCache.load(mContext.getResources(), R.drawable.plate);
    }

    @Test
    public void eachToolOfThePanelSwitchesItsSettingAndIcon() {
        WidgetHost host = WidgetHost.create(0).show();
        PowerToolsActivity panel = host.openPanel().get();
        View decor = panel.getWindow().getDecorView();
        // The nine settings in the panel's order, then NFC.
        for (String setting : Device.SETTINGS) {
            Map<String, String> before = Device.states(mContext);
            Bitmap drawn = Launcher.draw(decor);
            Launcher.keys(panel, KeyEvent.KEYCODE_ENTER);
            // The setting name is the failure message, so a failure names the tool that did not
            // switch.
            assertNotEquals(setting, before.get(setting), Device.states(mContext).get(setting));
            assertFalse(setting, drawn.sameAs(Launcher.draw(decor)));
            Launcher.keys(panel, KeyEvent.KEYCODE_DPAD_RIGHT);
        }
        // After the last DPAD_RIGHT, focus rests on NFC. NFC is not in Device.SETTINGS, so its
        // state is read through an NfcController instead.
        NfcController nfc = new NfcController(mContext, panel);
        boolean wasOn = nfc.isEnabled();
        Launcher.keys(panel, KeyEvent.KEYCODE_ENTER);
        assertEquals(!wasOn, nfc.isEnabled());
    }

    @Test
    public void soundStepsNormalVibrateSilent() {
        AudioManager audio = mContext.getSystemService(AudioManager.class);
        // Each click moves the ringer one step: normal to vibrate, vibrate to silent, then silent
        // back to normal.
        ToolButton sound = new SoundToolButton(mPlate, mPlate, 8, mContext);
        sound.onClick(0, 0);
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
        // assertSame holds because the button and the test both load the icon through BitmapCache,
        // which hands back one instance per drawable.
        assertSame(icon(R.drawable.vibrate), icon(sound));
        sound.onClick(0, 0);
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        assertSame(icon(R.drawable.sound_off), icon(sound));
        sound.onClick(0, 0);
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
    }

    @Test
    public void brightnessStepsLowHighAutomaticAndTellsTheWidget() {
        // A one-element array lets the anonymous receiver count deliveries, since it can only read
        // an effectively final local.
        final int[] told = new int[1];
        mContext.registerReceiver(new android.content.BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                told[0]++;
            }
        }, new android.content.IntentFilter("com.sonyericsson.advancedwidget.onoff.ACTION_BRIGHTNESS_SWITCH"));
        ToolButton brightness = new BrightnessToolButton(mPlate, mPlate, 8, mContext);
        // Before any click the icon is brightness_off. Clicks then step the brightness to 255, to
        // automatic, and to 30, and at 30 the icon is off again.
        assertSame(icon(R.drawable.brightness_off), icon(brightness));
        brightness.onClick(0, 0);
        assertEquals("255", Device.states(mContext).get("brightness"));
        brightness.onClick(0, 0);
        assertEquals("auto", Device.states(mContext).get("brightness"));
        assertSame(icon(R.drawable.brightness_auto), icon(brightness));
        brightness.onClick(0, 0);
        assertEquals("30", Device.states(mContext).get("brightness"));
        assertSame(icon(R.drawable.brightness_off), icon(brightness));
        Launcher.idle(10);
        // One ACTION_BRIGHTNESS_SWITCH broadcast per click, so three clicks give three deliveries.
        assertEquals(3, told[0]);
    }

    @Test
    public void airplaneModeTakesNoClickBeforeTheNextClickTime() {
        // A next click time 1000 ms ahead blocks the click: airplane mode stays off and the icon
        // shows flight_loading.
        AirplaneMode.setNextClickTime(SystemClock.elapsedRealtime() + 1000);
        ToolButton airplane = new AirplaneModeToolButton(mPlate, mPlate, 8, mContext);
        airplane.onClick(0, 0);
        assertEquals("off", Device.states(mContext).get("airplane"));
        assertSame(icon(R.drawable.flight_loading), icon(airplane));

        // After idling 1000 ms the next click time has been reached. So this click turns airplane
        // mode on and pushes the next click time CLICK_DELAY past now.
        Launcher.idle(1000);
        airplane.onClick(0, 0);
        assertEquals("on", Device.states(mContext).get("airplane"));
        assertEquals(SystemClock.elapsedRealtime() + AirplaneModeToolButton.CLICK_DELAY, AirplaneMode.getNextClickTime());
        // This click falls inside CLICK_DELAY and is ignored, so the mode stays on.
        airplane.onClick(0, 0);
        assertEquals("on", Device.states(mContext).get("airplane"));
    }

    @Test
    public void dataTrafficStaysWithBackgroundDataOff() {
        // With background data off, the data tool leaves data off and shows a toast asking for
        // background data to be turned on.
        shadowOf(mContext.getSystemService(ConnectivityManager.class)).setBackgroundDataSetting(false);
        new DataTrafficToolButton(mPlate, mPlate, 8, mContext).onClick(0, 0);
        assertEquals("off", Device.states(mContext).get("data"));
        assertEquals(mContext.getString(R.string.toast_message_turn_on_background_data), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void hotspotAndNfcTellWhenThePlatformRefuses() {
        // Shadow.extract returns the WifiManager's shadow typed as ShadowHotspotWifiManager. With
        // the hotspot refused, the tool leaves it off and shows the not-allowed toast.
        ShadowHotspotWifiManager wifi = Shadow.extract(mContext.getSystemService(WifiManager.class));
        wifi.setHotspotAllowed(false);
        new WifiHotspotToolButton(mPlate, mPlate, 8, mContext).onClick(0, 0);
        assertEquals("off", Device.states(mContext).get("hotspot"));
        assertEquals(mContext.getString(R.string.toast_message_not_allow_turn_on_hotspot),
                ShadowToast.getTextOfLatestToast());

        // A device whose NFC can't be switched on.
        shadowOf(mContext.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, false);
        // NfcController takes an Activity, so a plain one is built and set up for it.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NfcController nfc = new NfcController(mContext, activity);
        // The same controller is passed for both of the button's last two arguments.
        new NfcToolButton(mPlate, mPlate, 8, mContext, nfc, nfc).onClick(0, 0);
        assertEquals(mContext.getString(R.string.toast_message_error_enable_nfc), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aDeactivatedToolFollowsNoBroadcast() {
        // Only onToolDataUpdated is counted; the other callbacks stay empty.
        final int[] updates = new int[1];
        ToolButton wifi = new WifiToolButton(mPlate, mPlate, 8, mContext);
        wifi.setListener(new ToolButton.Listener() {
            public void onToolClick(ToolButton toolButton) {
            }

            public void onToolImageUpdated(ToolButton toolButton) {
            }

            public void onToolDataUpdated(ToolButton toolButton) {
                updates[0]++;
            }

            public void onToolRelease(ToolButton toolButton) {
            }

            public void onToolPress(ToolButton toolButton) {
            }
        });
        // Once activated, a single wifi state broadcast yields exactly one data update.
        wifi.activate();
        mContext.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION));
        Launcher.idle(10);
        assertEquals(1, updates[0]);
        // After deactivate, the same broadcast leaves the count at 1.
        wifi.deactivate();
        mContext.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION));
        Launcher.idle(10);
        assertEquals(1, updates[0]);
    }

    /**
     * Loads through the same cache the buttons use, so the icon comparisons can be by identity.
     */
    private Bitmap icon(int drawable) {
        return BitmapCache.load(mContext.getResources(), drawable);
    }

    private static Bitmap icon(ToolButton tool) {
        // The icon is the button's first child, cast to Image.
        return ((Image) tool.getChild(0)).getBitmap();
    }
}
