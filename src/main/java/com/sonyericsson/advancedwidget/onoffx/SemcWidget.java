/*
 * Hosts a ToolsMain-driven on/off widget whose variant is chosen by an integer type. The type
 * comes from the host's picker, a "style" extra or the saved "type" config attribute, and each
 * path hands it to ToolsMain and stores it. Type 0 spans 2x1 and also forwards focus, resume,
 * pause, start and stop to the base collapsed widget. Other types span 1x1, and only ToolsMain
 * receives their focus, resume and pause calls.
 */
package com.sonyericsson.advancedwidget.onoffx;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;

import com.sonyericsson.advancedwidget.framework.AdvWidgetHostProxy;
import com.sonyericsson.advancedwidget.framework.ConfigNode;
import com.sonyericsson.advancedwidget.onoff.AirplaneMode;
import com.sonyericsson.advancedwidget.onoff.R;
import com.sonyericsson.advancedwidget.onoff.ToolsMain;
import com.sonyericsson.expandablewidget.CollapsedWidget;

public class SemcWidget extends CollapsedWidget {
    private AdvWidgetHostProxy mHost;
    private ToolsMain mMain;
    private int mType;

    @Override
    public void init(AdvWidgetHostProxy proxy) {
        this.mHost = proxy;
    }

    @Override
    public int configure(Context context) {
        Resources res = getContext().getResources();
        // Picker order defines the type: the chosen index becomes mType, so index 0, the power
        // tools entry, selects the 2x1 variant.
        String[] entries = {res.getString(R.string.subtitle_power_tools), res.getString(R.string.subtitle_wifi), res.getString(R.string.subtitle_bluetooth), res.getString(R.string.subtitle_brightness), res.getString(R.string.subtitle_data_traffic), res.getString(R.string.subtitle_sound), res.getString(R.string.subtitle_gps), res.getString(R.string.subtitle_airplane_mode), res.getString(R.string.subtitle_roaming), res.getString(R.string.subtitle_wifi_hotspot)};
        this.mHost.showWidgetPicker("com.sonyericsson.advancedwidget.onoffx", res.getString(R.string.picker_title), entries, null);
        return 0;
    }

    @Override
    public void onWidgetPicked(int id) {
        // A negative id reports a cancelled pick, so the host is told -1 and the stored type stays
        // unchanged.
        if (id >= 0) {
            this.mType = id;
            this.mMain.setType(this.mType);
            save();
            this.mHost.onConfigured(1);
        } else {
            this.mHost.onConfigured(-1);
        }
    }

    @Override
    public boolean customize(Bundle extras) {
        // A missing "style" makes parseInt(null) throw NumberFormatException as well, so the type
        // and the saved config are left as they were.
        try {
            String sType = extras.getString("style");
            this.mType = Integer.parseInt(sType);
            this.mMain.setType(this.mType);
            save();
        } catch (NumberFormatException e) {
        }
        // The host proxy is dropped after customizing, so configure and onWidgetPicked need init
        // to set it again before they can reach the host.
        this.mHost = null;
        return true;
    }

    @Override
    public void onConfigured(int result) {
        if (result == 1) {
            this.mMain.setType(this.mType);
            save();
        }
    }

    /**
     * Persists mType as a decimal string under "type", which onCreate parses back the next time
     * the widget is created.
     */
    private void save() {
        ConfigNode node = getConfig(true);
        node.setAttribute("type", Integer.toString(this.mType));
        saveConfig(node);
    }

    @Override
    public void onCreate(Context context) {
        super.onCreate(context);
        // ToolsMain exists only from here on, so getContentView returns null before onCreate.
        this.mMain = new ToolsMain(this);
        ConfigNode node = getConfig(false);
        if (node != null) {
            String sType = node.getAttribute("type");
            if (sType != null) {
                this.mType = Integer.parseInt(sType);
                this.mMain.setType(this.mType);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.mMain.onDestroy();
    }

    @Override
    public void onFocus() {
        // Only the 2x1 type forwards to the base widget, while ToolsMain is told in every case.
        if (this.mType == 0) {
            super.onFocus();
        }
        this.mMain.onFocus();
    }

    @Override
    public void onDefocus() {
        if (this.mType == 0) {
            super.onDefocus();
        }
        this.mMain.onDefocus();
    }

    @Override
    public void onResume() {
        if (this.mType == 0) {
            super.onResume();
        }
        this.mMain.onResume();
    }

    @Override
    public void onPause() {
        if (this.mType == 0) {
            super.onPause();
        }
        this.mMain.onPause();
    }

    @Override
    public void onStart() {
        if (this.mType == 0) {
            View view = getContentView();
            // A hidden view is shown again before the base class starts.
            if (view != null && view.getVisibility() != View.VISIBLE) {
                view.setVisibility(View.VISIBLE);
            }
            super.onStart();
        }
    }

    @Override
    public void onStop() {
        if (this.mType == 0) {
            super.onStop();
        }
    }

    @Override
    public View getContentView() {
        if (this.mMain != null) {
            return this.mMain.getView();
        }
        return null;
    }

    @Override
    public int[] getSpanXY() {
        // Example: mType 0 gives two cells wide by one high, and any other type gives one by one.
        return this.mType == 0 ? new int[]{2, 1} : new int[]{1, 1};
    }

    @Override
    public void onRequest(long id, String command, Bundle data) {
        // Only this command is handled, and a missing long in data falls back to 0.
        if ("NEXT_CLICK_TIME".equals(command)) {
            AirplaneMode.setNextClickTime(data.getLong("NEXT_CLICK_TIME", 0L));
        }
    }

    @Override
    public void hideWidget(int duration, Runnable endAction) {
        super.hideWidget(duration, endAction);
    }

    @Override
    public void showWidget(int duration, Runnable endAction) {
        super.showWidget(duration, endAction);
    }
}
