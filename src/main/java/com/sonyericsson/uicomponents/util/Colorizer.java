package com.sonyericsson.uicomponents.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;

import com.ra3al.advancedwidget.Themer;

/**
 * <code>Colorizer</code> tints drawables with the theme colour that {@link Themer} gives.
 */
public class Colorizer {

    /**
     * @return A new bitmap of the drawable, its colours multiplied by the theme colour.
     */
    public static Bitmap createColorizedBitmap(Resources res, int id) {
        Bitmap source = BitmapCache.load(res, id);
        // A new ARGB_8888 bitmap each time, so the cached source stays untinted.
        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        // The mask drops the theme colour's alpha, and the source's own alpha is kept. With a
        // theme colour of 0xff3366cc, a white pixel becomes 0x3366cc.
        paint.setColorFilter(new LightingColorFilter(Themer.getColor() & 0xffffff, 0));
        new Canvas(result).drawBitmap(source, 0, 0, paint);
        return result;
    }
}
