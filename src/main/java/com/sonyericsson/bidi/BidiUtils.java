package com.sonyericsson.bidi;

import android.content.Context;
import android.view.View;

/**
 * Helpers for right-to-left layouts.
 */
public class BidiUtils {

    /**
     * @return True when the context's configuration lays out right to left.
     */
    public static boolean isRtlAlphabet(Context context) {
        // Goes by the configuration's layout direction, not by the script of any text.
        return context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }
}
