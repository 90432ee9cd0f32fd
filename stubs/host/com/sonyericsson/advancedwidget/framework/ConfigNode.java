/*
 * Stand-in for the launcher's advanced-widget API (the host program that loads this plug-in),
 * which can't be had here: a widget's saved config, string attributes by name.
 */
package com.sonyericsson.advancedwidget.framework;

import java.util.HashMap;
import java.util.Map;

public class ConfigNode {
    private final Map<String, String> mAttributes = new HashMap<String, String>();

    public String getAttribute(String name) {
        return mAttributes.get(name);
    }

    public void setAttribute(String name, String value) {
        mAttributes.put(name, value);
    }
}
