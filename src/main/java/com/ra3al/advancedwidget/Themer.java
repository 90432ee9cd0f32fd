package com.ra3al.advancedwidget;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.view.ContextThemeWrapper;

import com.sonyericsson.advancedwidget.onoff.R;

/**
 * Keeps the context whose theme gives the tint of the "on" icons: its android:colorAccent.
 */
public class Themer {

    /**
     * One context for the whole process: whichever setter ran last decides the colour for both
     * sides.
     */
    private static Context sContext;

    /**
     * Sets the collapsed side's context; the launcher's context is given this app's WidgetTheme.
     */
    public static void setContext(Context context) {
        // Wrapped so that colorAccent resolves from WidgetTheme rather than from the launcher's
        // own theme.
        sContext = new ContextThemeWrapper(context, R.style.WidgetTheme);
    }

    /**
     * Sets the expanded side's activity, before its view is built.
     */
    public static void setContextRemote(Activity activity) {
        sContext = activity;
    }

    /**
     * @return The theme's accent colour; white, which tints nothing, without a context.
     */
    public static int getColor() {
        if (sContext == null) {
            return Color.WHITE;
        }
        // Resolved on each call, so the colour follows the context set last. The TypedArray is
        // recycled once it has been read.
        TypedArray attributes = sContext.obtainStyledAttributes(new int[] {android.R.attr.colorAccent});
        int color = attributes.getColor(0, Color.WHITE);
        attributes.recycle();
        return color;
    }
}
