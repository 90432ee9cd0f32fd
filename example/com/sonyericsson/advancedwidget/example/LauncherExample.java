package com.sonyericsson.advancedwidget.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.view.KeyEvent;
import android.view.View;

import com.sonyericsson.advancedwidget.device.Device;
import com.sonyericsson.advancedwidget.device.Launcher;
import com.sonyericsson.advancedwidget.framework.AdvWidgetHostProxy;
import com.sonyericsson.advancedwidget.onoffx.SemcWidget;
import com.sonyericsson.advancedwidget.powertools.PowerToolsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Map;
import java.util.UUID;

/**
 * The launcher's part, which can't be had here: it creates the widget, sets it up with the type
 * named by -Dtype (0 to 9), draws it to target/widget.png, and with -Dtap=true taps it. A tap on
 * type 0 opens the expanded panel, drawn to target/panel.png, which BACK then closes; with
 * -Dpress=true each tool of the panel is pressed first (ENTER), drawn to target/panel-pressed.png.
 * A tap on a toggle switches its setting. -Dswitch=wifi, bluetooth or sound then switches that
 * setting as the device would, and the widget is drawn again to target/widget-switched.png.
 *
 * <pre>mvn -q test -Dtest=LauncherExample -Dtype=0 -Dtap=true</pre>
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LauncherExample {

    @Test
    public void run() throws Exception {
        // The type is the picker's index, from -Dtype with 0 by default. Out of range,
        // entries[type] in the picker throws; for 1 to 9 it also picks Device.SETTINGS[type - 1].
        final int type = Integer.getInteger("type", 0);
        final Application app = RuntimeEnvironment.getApplication();
        Device.setUp(app);

        final SemcWidget widget = new SemcWidget();
        widget.attach(app, UUID.randomUUID());
        // This host answers the picker at once with the chosen type, as a user's pick would.
        widget.init(new AdvWidgetHostProxy() {
            public void showWidgetPicker(String pickerId, String title, String[] entries, Object extras) {
                System.out.println(title + ": " + Arrays.toString(entries) + ", picked " + entries[type]);
                widget.onWidgetPicked(type);
            }

            public void onConfigured(int result) {
                System.out.println("configured: " + result);
            }
        });
        // The calls follow the launcher's order: created, configured, started, resumed and
        // focused. The span and view are read only after all of them.
        widget.onCreate(app);
        widget.configure(app);
        widget.onStart();
        widget.onResume();
        widget.onFocus();

        int[] span = widget.getSpanXY();
        View view = widget.getContentView();
        Activity home = Launcher.show(view, span);
        // Type 0 shows every setting. Type n shows the one setting Device.SETTINGS[n - 1], since
        // the settings count from 0 while type 0 is the power tools.
        System.out.println("widget " + span[0] + "x" + span[1] + " shows " + (type == 0
                ? Device.states(app).toString() : Device.SETTINGS[type - 1] + " " + Device.states(app).get(Device.SETTINGS[type - 1])));
        save(view, "widget.png");

        String switched = System.getProperty("switch");
        if (switched != null) {
            toggleAsDevice(app, switched);
            // Waits before reading the states and drawing, so the switch sent above shows.
            Launcher.idle(100);
            System.out.println("widget shows " + Device.states(app));
            save(view, "widget-switched.png");
        }

        if (Boolean.getBoolean("tap")) {
            // Taken before the tap, so a toggle can print its old and new state.
            Map<String, String> before = Device.states(app);
            Launcher.tap(view);
            if (type == 0) {
                // The tap only records the activity it starts, so the activity is built here from
                // that intent.
                Intent intent = shadowOf(app).getNextStartedActivity();
                PowerToolsActivity activity = Robolectric.buildActivity(PowerToolsActivity.class, intent).setup().get();
                View panel = activity.getWindow().getDecorView();
                Launcher.frames(60, home, activity);
                // The D-pad moves the highlight to the second tool.
                Launcher.keys(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
                save(panel, "panel.png");
                System.out.println("panel opened; widget " + shown(view));
                if (Boolean.getBoolean("press")) {
                    // ENTER presses the highlighted tool; each of the nine settings in turn.
                    Launcher.keys(activity, KeyEvent.KEYCODE_DPAD_LEFT);
                    for (String name : Device.SETTINGS) {
                        String was = Device.states(app).get(name);
                        Launcher.keys(activity, KeyEvent.KEYCODE_ENTER);
                        System.out.println(name + ": " + was + " -> " + Device.states(app).get(name));
                        Launcher.keys(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
                    }
                    save(panel, "panel-pressed.png");
                }
                // PowerToolsActivity hands BACK to its view without calling super, so whether it
                // finishes is up to the view; the line below prints which.
                activity.onBackPressed();
                Launcher.frames(40, home, activity);
                System.out.println("after BACK: widget " + shown(view) + ", activity "
                        + (activity.isFinishing() ? "finished" : "still open"));
            } else {
                // Types 1 to 9 map to settings 0 to 8.
                String name = Device.SETTINGS[type - 1];
                System.out.println(name + ": " + before.get(name) + " -> " + Device.states(app).get(name));
                save(view, "widget-tapped.png");
            }
        }
    }

    /** The device's part: switches a setting and sends the broadcast that tells of it. */
    private static void toggleAsDevice(Context context, String name) {
        // Each branch switches the setting first and then broadcasts its new state, as the device
        // does.
        if ("wifi".equals(name)) {
            WifiManager wifi = context.getSystemService(WifiManager.class);
            wifi.setWifiEnabled(!wifi.isWifiEnabled());
            context.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE,
                    wifi.getWifiState()));
        } else if ("bluetooth".equals(name)) {
            BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
            boolean on = !bluetooth.isEnabled();
            // The adapter is switched through its Robolectric shadow. The broadcast carries only
            // STATE_ON or STATE_OFF, never a turning state.
            shadowOf(bluetooth).setEnabled(on);
            context.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE,
                    on ? BluetoothAdapter.STATE_ON : BluetoothAdapter.STATE_OFF));
        } else if ("sound".equals(name)) {
            AudioManager audio = context.getSystemService(AudioManager.class);
            // Sound is set to vibrate rather than flipped, so a second run with the same setting
            // changes nothing.
            audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
            context.sendBroadcast(new Intent(AudioManager.RINGER_MODE_CHANGED_ACTION).putExtra(AudioManager.EXTRA_RINGER_MODE,
                    AudioManager.RINGER_MODE_VIBRATE));
        } else {
            // Any other name ends the run after widget.png is drawn.
            throw new IllegalArgumentException("-Dswitch takes wifi, bluetooth or sound");
        }
        System.out.println("device switched " + name);
    }

    private static String shown(View view) {
        // Only VISIBLE counts as shown; INVISIBLE and GONE both print hidden.
        return view.getVisibility() == View.VISIBLE ? "shown" : "hidden";
    }

    /** Draws a view on the home screen's colour, to that PNG under target/. */
    private static void save(View view, String name) throws Exception {
        // The bitmap takes the view's laid-out size. Bitmap.createBitmap throws if the width or
        // height is 0, that is, if the view was never laid out.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        // Filled first, so the view's transparent parts show the home screen's colour.
        bitmap.eraseColor(Color.rgb(120, 144, 156));
        view.draw(new Canvas(bitmap));
        // The target directory must exist, or FileOutputStream throws. A file of the same name is
        // overwritten.
        File file = new File("target", name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("drawn to " + file.getPath());
    }
}
