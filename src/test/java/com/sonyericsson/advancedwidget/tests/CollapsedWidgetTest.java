/*
 * Robolectric tests of the collapsed widget. Each test builds a WidgetHost of a given type and
 * checks its span, saved config, or started activity. Icon states are checked by drawing the view
 * and comparing a sampled pixel of each icon with the pixel at the same spot of the expected
 * bitmap. Those bitmaps are made through Colorizer for tinted icons and BitmapCache for plain
 * ones. Other tests cover broadcasts stopping after defocus, the tap of each single-toggle type,
 * setup, customize and recreation from a saved id.
 */
package com.sonyericsson.advancedwidget.tests;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import com.ra3al.advancedwidget.Themer;
import com.sonyericsson.advancedwidget.device.Device;
import com.sonyericsson.advancedwidget.device.Launcher;
import com.sonyericsson.advancedwidget.onoff.AirplaneMode;
import com.sonyericsson.advancedwidget.onoff.R;
import com.sonyericsson.advancedwidget.powertools.PowerToolsActivity;
import com.sonyericsson.advancedwidget.powertools.PowerToolsCollapsedView;
import com.sonyericsson.uicomponents.util.BitmapCache;
import com.sonyericsson.uicomponents.util.Colorizer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class CollapsedWidgetTest {

    /** Icon centres of the 4x2 grid of a 300x100 widget, from the view's centre. */
    private static final int[] COLUMNS = {-109, -36, 36, 109};
    /**
     * sample takes the column from tool % 4 and the row from tool / 4. For example, tool 5 (gps)
     * sits at column 1 (-36) and row 1 (+23).
     */
    private static final int[] ROWS = {-23, 23};

    /**
     * ON and OFF share one index order, wifi through roaming, which is also the order of the
     * assertIcons arguments.
     */
    private static final int[] ON = {R.drawable.minimised_wifi_on, R.drawable.minimised_bluetooth_on,
        R.drawable.minimised_brightness_on, R.drawable.minimised_data_on, R.drawable.minimised_sound_on,
        R.drawable.minimised_gps_on, R.drawable.minimised_flight_on, R.drawable.minimised_roaming_on};
    private static final int[] OFF = {R.drawable.minimised_wifi_off, R.drawable.minimised_bluetooth_off,
        R.drawable.minimised_brightness_off, R.drawable.minimised_data_off, R.drawable.minimised_sound_off,
        R.drawable.minimised_gps_off, R.drawable.minimised_flight_off, R.drawable.minimised_roaming_off};

    private final Context mContext = RuntimeEnvironment.getApplication();

    @Test
    public void twoByOneShowsTheStatesFollowsBroadcastsAndStartsThePanel() {
        Device.setUp(mContext);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        Settings.System.putInt(mContext.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 200);
        Settings.System.putInt(mContext.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 1);
        mContext.getSystemService(WifiManager.class).setWifiEnabled(false);
        WidgetHost host = WidgetHost.create(0).show();
        assertTrue(host.view() instanceof PowerToolsCollapsedView);
        // Type 0 is the wide grid of eight tools with a span of 2x1; the types in the tap test are
        // all 1x1.
        assertArrayEquals(new int[] {2, 1}, host.widget.getSpanXY());
        // wifi, bluetooth, brightness, data, sound, gps, airplane, roaming
        assertIcons(host, false, true, true, false, true, true, true, false);

        // In vibrate mode the sound tool shows the colourised vibrate icon, once the broadcast comes.
        mContext.getSystemService(AudioManager.class).setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        mContext.sendBroadcast(new Intent(AudioManager.RINGER_MODE_CHANGED_ACTION)
                .putExtra(AudioManager.EXTRA_RINGER_MODE, AudioManager.RINGER_MODE_VIBRATE));
        Launcher.idle(100);
        // Index 4 is the sound tool, in column 0 and row 1. The vibrate icon is expected tinted,
        // like an "on" icon.
        assertEquals(expected(R.drawable.minimised_sound_vibrate, true), sample(host, 4));

        // The value 1234 should come back unchanged as the NEXT_CLICK_TIME extra of the started
        // panel activity.
        AirplaneMode.setNextClickTime(1234);
        host.tap();
        Intent intent = shadowOf(host.app).getNextStartedActivity();
        assertEquals(PowerToolsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(host.widget.getId(), intent.getSerializableExtra("transferWidgetId"));
        int[] location = new int[2];
        host.view().getLocationOnScreen(location);
        // The expected bounds are the view's screen position plus the 300x100 size that COLUMNS
        // and ROWS assume.
        assertEquals(new Rect(location[0], location[1], location[0] + 300, location[1] + 100),
                intent.getParcelableExtra("transferWidgetBounds"));
        assertEquals(1234, intent.getLongExtra("NEXT_CLICK_TIME", 0));
    }

    @Test
    public void broadcastsStopReachingTheViewAfterDefocus() {
        WidgetHost host = WidgetHost.create(0).show();
        // This is the wifi pixel before defocus; it must still be the same after the broadcast
        // below.
        int wifiOn = sample(host, 0);
        host.widget.onDefocus();
        mContext.getSystemService(WifiManager.class).setWifiEnabled(false);
        mContext.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED));
        Launcher.idle(100);
        // An unchanged pixel shows the disabled-wifi broadcast did not redraw the icon while
        // defocused.
        assertEquals(wifiOn, sample(host, 0));

        host.widget.onFocus();
        Launcher.idle(100);
        // No new broadcast is sent after onFocus, so the "off" icon here shows that focusing reads
        // the current state again.
        assertEquals(expected(OFF[0], false), sample(host, 0));
    }

    @Test
    public void eachToggleSwitchesItsSettingOnATap() {
        for (int type = 1; type <= 9; type++) {
            WidgetHost host = WidgetHost.create(type).show();
            assertArrayEquals(new int[] {1, 1}, host.widget.getSpanXY());
            // Types 1 to 9 map to Device.SETTINGS indexes 0 to 8.
            String setting = Device.SETTINGS[type - 1];
            Bitmap before = Launcher.draw(host.view());
            String was = Device.states(mContext).get(setting);
            host.tap();
            // The setting name is the assertion message, so a failure names the toggle. A tap must
            // change both the setting's state and the drawn view.
            assertNotEquals(setting, was, Device.states(mContext).get(setting));
            assertFalse(setting, before.sameAs(Launcher.draw(host.view())));
            // Each host is destroyed before the next type is built.
            host.widget.onDestroy();
        }
    }

    @Test
    public void setupSavesThePickedTypeAndReportsIt() {
        WidgetHost host = WidgetHost.create(3);
        assertEquals(10, host.entries.length);
        // A completed pick reports [1]. The cancelled pick below reports [-1] and saves no config.
        assertEquals("[1]", host.configured.toString());
        assertEquals("3", host.widget.getConfig(false).getAttribute("type"));

        WidgetHost cancelled = new WidgetHost(UUID.randomUUID());
        // A pick of -1 cancels the setup.
        cancelled.pick = -1;
        cancelled.widget.configure(mContext);
        assertEquals("[-1]", cancelled.configured.toString());
        assertNull(cancelled.widget.getConfig(false));
    }

    @Test
    public void customizeTakesANumberedStyleOnly() {
        WidgetHost host = WidgetHost.create(0);
        Bundle style = new Bundle();
        style.putString("style", "5");
        // The numeric style "5" becomes type 5 and shrinks the span to 1x1. The non-numeric "wide"
        // below leaves type 5 in place.
        assertTrue(host.widget.customize(style));
        assertEquals("5", host.widget.getConfig(false).getAttribute("type"));
        assertArrayEquals(new int[] {1, 1}, host.widget.getSpanXY());

        style.putString("style", "wide");
        host.widget.customize(style);
        assertEquals("5", host.widget.getConfig(false).getAttribute("type"));
    }

    @Test
    public void aRecreatedWidgetComesBackWithItsTypeAndSpan() {
        WidgetHost host = WidgetHost.create(6);
        host.widget.onDestroy();
        // A new host with the same id reloads the saved type, so type 6 comes back as 1x1 and type
        // 0 comes back as the wide view.
        WidgetHost again = new WidgetHost(host.widget.getId());
        assertArrayEquals(new int[] {1, 1}, again.widget.getSpanXY());
        assertFalse(again.view() instanceof PowerToolsCollapsedView);

        WidgetHost wide = WidgetHost.create(0);
        wide.widget.onDestroy();
        assertTrue(new WidgetHost(wide.widget.getId()).view() instanceof PowerToolsCollapsedView);
    }

    /** Checks each of the eight icons: the tinted "on" icon or the "off" one. */
    private void assertIcons(WidgetHost host, boolean... on) {
        for (int i = 0; i < on.length; i++) {
            // The message "tool i" names the failing icon by index.
            assertEquals("tool " + i, expected(on[i] ? ON[i] : OFF[i], on[i]), sample(host, i));
        }
    }

    /** A pixel near the top edge of an icon, clear of its word. */
    private int expected(int drawable, boolean colourised) {
        Resources res = mContext.getResources();
        // The theme context is set before tinting, since Colorizer takes its colour from
        // Themer.getColor.
        Themer.setContext(mContext);
        Bitmap icon = colourised ? Colorizer.createColorizedBitmap(res, drawable) : BitmapCache.load(res, drawable);
        // The expected pixel is at x equal to half the width and y equal to 3, the same spot that
        // sample reads from the drawn icon.
        return icon.getPixel(icon.getWidth() / 2, 3);
    }

    private int sample(WidgetHost host, int tool) {
        View view = host.view();
        Bitmap drawn = Launcher.draw(view);
        // The height of the first "off" icon stands for every icon.
        int iconHeight = BitmapCache.load(mContext.getResources(), OFF[0]).getHeight();
        // x is the view's centre plus the column offset. y is the centre plus the row offset,
        // minus half the icon height, plus 3, which is 3 pixels below the icon's top edge. For
        // tool 4 in a 300x100 view, x = 150 - 109 = 41.
        return drawn.getPixel(view.getWidth() / 2 + COLUMNS[tool % 4],
                view.getHeight() / 2 + ROWS[tool / 4] - iconHeight / 2 + 3);
    }
}
