package com.sonyericsson.uicomponents.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.HashMap;

/**
 * <code>BitmapCache</code> decodes each drawable resource once and hands back the same bitmap
 * until it is cleared.
 */
public class BitmapCache {

    private static final HashMap<Integer, Bitmap> sBitmaps = new HashMap<Integer, Bitmap>();

    /**
     * @return The bitmap of the drawable, decoded on the first call.
     */
    public static synchronized Bitmap load(Resources res, int id) {
        // Keyed by resource id only, so the same id loaded through a different Resources returns
        // the first bitmap decoded.
        Bitmap bitmap = sBitmaps.get(id);
        if (bitmap == null) {
            // A failed decode stores null, and get() then misses again, so the decode is retried
            // on the next call.
            bitmap = BitmapFactory.decodeResource(res, id);
            sBitmaps.put(id, bitmap);
        }
        return bitmap;
    }

    /**
     * Drops every cached bitmap; those still in use stay valid.
     */
    public static synchronized void clear() {
        sBitmaps.clear();
    }
}
