package com.sonyericsson.uicomponents;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * This component draws a nine-patch stretched over its size.
 */
public class NinePatchImage extends Component {

    protected final Drawable mDrawable;

    /**
     * Creates a <code>NinePatchImage</code> with the specified nine-patch resource and no
     * identifier.
     */
    public NinePatchImage(Resources res, int drawableId) {
        this(null, res, drawableId);
    }

    /**
     * Creates a <code>NinePatchImage</code> with the specified nine-patch resource and a certain
     * identifier. Its padding is the nine-patch's own; its content size starts out empty.
     *
     * @param id {@inheritDoc}
     */
    public NinePatchImage(String id, Resources res, int drawableId) {
        super(id);
        // The padding is read once, here; the drawable is not swapped later.
        mDrawable = res.getDrawable(drawableId, null);
        Rect padding = new Rect();
        mDrawable.getPadding(padding);
        // The content size starts at 0 until setContentSize is called.
        setPadding(padding);
    }

    /**
     * Sets the size of the content area; the nine-patch's padding lies around it.
     *
     * @param width The content width in pixels.
     * @param height The content height in pixels.
     */
    public void setContentSize(float width, float height) {
        setSize(width, height);
    }

    @Override
    public void onDraw(Canvas canvas, float x, float y) {
        // x and y are the content's corner; the nine-patch covers the padding too.
        int left = Math.round(x - mPadding.left);
        // Each edge is rounded separately. With x 10.4 and a left padding of 3, left is round(7.4)
        // = 7.
        int top = Math.round(y - mPadding.top);
        mDrawable.setBounds(left, top, left + Math.round(getWidth()), top + Math.round(getHeight()));
        // The drawable ignores mPaint, so its alpha is copied over, and a fade of the component's
        // paint fades the nine-patch too.
        mDrawable.setAlpha(mPaint.getAlpha());
        mDrawable.draw(canvas);
    }
}
