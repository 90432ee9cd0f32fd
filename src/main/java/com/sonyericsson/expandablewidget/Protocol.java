package com.sonyericsson.expandablewidget;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

/**
 * An EW internal protocol constants and helper methods for
 * timing message passing.
 *
 */
public class Protocol {

    /**
     * Custom expanded activity extra: transfer the id of the EW widget behind the activity.
     */
    static final String TRANSFER_WIDGET_ID = "transferWidgetId";

    /**
     * Custom expanded activity extra: transfer the global rectangle bounds of EW widget behind the activity.
     */
    static final String TRANSFER_WIDGET_BOUNDS = "transferWidgetBounds";

    /**
     * Custom expanded activity extra: transfer the snapshot bitmap.
     */
    static final String TRANSFER_WIDGET_SNAPSHOT = "transferWidgetSnapshot";

    /**
     * Custom expanded activity extra: transfer compressed bitmap as a byte array, used when the raw bitmap is
     * 500000 bytes or larger.
     */
    public static final String TRANSFER_WIDGET_SNAPSHOT_COMPRESSED =
            "com.sonyericsson.expandablewidget.transferWidgetSnapshotCompressed";

    /**
     * Outgoing request: ask the collapsed side to make the widget visible.
     */
    public static final String REQUEST_SHOW_WIDGET = "requestShowWidget";

    /**
     * Outgoing request: ask the collapsed side to make the widget invisible.
     */
    public static final String REQUEST_HIDE_WIDGET = "requestHideWidget";

    /**
     * Outgoing request: check the current bounds of the widget.
     *
     * <p>
     * Result with from the response: "+result": parcelable Rect.
     *
     */
    public static final String REQUEST_WIDGET_BOUNDS = "requestWidgetBounds";

    /**
     * Outgoing request: check the current snapshot for widget.
     *
     * <p>
     * Result with from the response: "+result": parcelable Bitmap.
     *
     */
    public static final String REQUEST_WIDGET_SNAPSHOT = "requestWidgetSnapshot";

    /**
     * Parameter: the duration of the animation for showing or hiding a widget.
     */
    public static final String PARAM_FADE_DURATION = "paramFadeDuration";

    /**
     * Adds the bitmap into a compressed intent extra, if its raw size is 500000 bytes or larger. If the bitmap is
     * smaller, it is transferred uncompressed.
     *
     * @param bitmap
     *            Source bitmap.
     * @param intent
     *            Target intent where the bitmap is written into.
     */
    public static void serializeSnapshot(final Bitmap bitmap, final Intent intent) {
        if (bitmap != null) {
            // Raw size in bytes, for example 400 rows of 1600 bytes is 640000, which takes the
            // compressed path.
            int size = bitmap.getRowBytes() * bitmap.getHeight();

            // Bitmaps at or above 500000 bytes are compressed to keep the intent extras small.
            if (size < 500000) {
                // Small enough to be written as Parcelable immediately.
                intent.putExtra(TRANSFER_WIDGET_SNAPSHOT, bitmap);
            } else {
                // Compression needed.
                ByteArrayOutputStream buffer = new ByteArrayOutputStream(size / 4);
                // PNG is lossless, so the quality value 100 has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, buffer);
                intent.putExtra(TRANSFER_WIDGET_SNAPSHOT_COMPRESSED, buffer.toByteArray());
            }
        }
    }

    /**
     * Deserializes the snapshot that was packed in either the normal or compressed form.
     *
     * @param intent
     *            the source intent to read the extras
     * @return Created bitmap, or null if no bitmap was transferred.
     */
    public static Bitmap deserializeSnapshot(final Intent intent) {
        // First check uncompressed extras.
        Bitmap result = intent.getParcelableExtra(TRANSFER_WIDGET_SNAPSHOT);
        // The uncompressed extra is checked first; a sender only ever writes one of the two.
        if (result == null) {
            // Check for compressed bitmap.
            byte[] compressed = intent.getByteArrayExtra(TRANSFER_WIDGET_SNAPSHOT_COMPRESSED);
            if (compressed != null) {
                // Returns null if the bytes do not decode to a bitmap.
                result = BitmapFactory.decodeByteArray(compressed, 0, compressed.length);
            }
        }
        return result;
    }
}
