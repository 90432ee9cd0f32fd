/*
 * Stand-in for the launcher's advanced-widget API (the host program that loads this plug-in),
 * which can't be had here. It holds only what the project calls: the widget's context and id, the
 * lifecycle and setup hooks as empty methods, and the config that the launcher keeps per widget.
 */
package com.sonyericsson.advancedwidget.framework;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public abstract class AdvWidget {
    /** The launcher's store of saved configs, by widget id; it outlives widget instances. */
    private static final Map<UUID, ConfigNode> sConfigs = new HashMap<UUID, ConfigNode>();

    private Context mContext;
    private UUID mId;

    /**
     * The launcher's part: hands the widget its context and id before any other call.
     */
    public final void attach(Context context, UUID id) {
        mContext = context;
        mId = id;
    }

    public Context getContext() {
        return mContext;
    }

    public UUID getId() {
        return mId;
    }

    public void init(AdvWidgetHostProxy proxy) {
    }

    public int configure(Context context) {
        return 0;
    }

    public void onWidgetPicked(int id) {
    }

    public boolean customize(Bundle extras) {
        return false;
    }

    public void onConfigured(int result) {
    }

    public void onCreate(Context context) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onFocus() {
    }

    public void onDefocus() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public abstract View getContentView();

    public abstract int[] getSpanXY();

    /**
     * @param create true to get a new node when none is saved
     * @return the saved node, a new one, or null when none is saved and create is false
     */
    public ConfigNode getConfig(boolean create) {
        synchronized (sConfigs) {
            ConfigNode node = sConfigs.get(mId);
            return node == null && create ? new ConfigNode() : node;
        }
    }

    public void saveConfig(ConfigNode node) {
        synchronized (sConfigs) {
            sConfigs.put(mId, node);
        }
    }
}
