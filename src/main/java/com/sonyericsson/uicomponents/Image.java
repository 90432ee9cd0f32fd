package com.sonyericsson.uicomponents;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;

/**
 * This component draws an image.
 */
public class Image extends Component {

    /**
     * Null until a bitmap is set; drawing is skipped while it is null.
     */
    protected Bitmap mBitmap;
    protected final Matrix mMatrix;
    protected float mScalingX;
    protected float mScalingY;

    /**
     * Creates an <code>Image</code> with no content and no identifier.
     * 
     * @see #setBitmap(Bitmap)
     */
    public Image() {
        this(null, null);
    }

    /**
     * Creates an <code>Image</code> with no content and with a certain
     * identifier.
     * 
     * @param id {@inheritDoc}
     * @see #setBitmap(Bitmap)
     */
    public Image(String id) {
        this(id, null);
    }

    /**
     * Creates an <code>Image</code> displaying the specified
     * <code>Bitmap</code> with no identifier.
     */
    public Image(Bitmap bitmap) {
        this(null, bitmap);
    }

    /**
     * Creates an <code>Image</code> displaying the specified
     * <code>Bitmap</code> with a certain identifier.
     * 
     * @param id {@inheritDoc}
     */
    public Image(String id, Bitmap bitmap) {
        super(id);
        // Runs before mMatrix is assigned, so setBitmap must not touch the matrix.
        setBitmap(bitmap);
        // Scaling is reset only after setBitmap, so the size set there is the unscaled bitmap
        // size.
        setScaling(1.0f, 1.0f);
        mMatrix = new Matrix();
    }

    /**
     * Creates an <code>Image</code> with the specified drawable resource and no
     * identifier.
     */
    public Image(Resources res, int drawableId) {
        this(null, res, drawableId);
    }

    /**
     * Creates an <code>Image</code> with the specified drawable resource and a
     * certain identifier.
     * 
     * @param id {@inheritDoc}
     */
    public Image(String id, Resources res, int drawableId) {
        // The decoded bitmap goes straight to setBitmap, so a failed decode leaves this Image
        // empty with size 0 by 0.
        this(id, BitmapFactory.decodeResource(res, drawableId));
    }

    /**
     * Creates an <code>Image</code> with the specified drawable resource and no
     * identifier. The supplied <code>BitmapFactory.Options</code> decides how
     * the resource is decoded.
     */
    public Image(Resources res, int drawableId, BitmapFactory.Options options) {
        this(null, res, drawableId, options);
    }

    /**
     * Creates an <code>Image</code> with the specified drawable resource and a
     * certain identifier. The supplied <code>BitmapFactory.Options</code>
     * decides how the resource is decoded.
     * 
     * @param id {@inheritDoc}
     */
    public Image(String id, Resources res, int drawableId, BitmapFactory.Options options) {
        this(id, BitmapFactory.decodeResource(res, drawableId, options));
    }

    /**
     * Sets the bitmap that will be displayed by this <code>Image</code>. Also
     * resets the size of this <code>Component</code> to equal the size of the
     * <code>Bitmap</code>.
     * 
     * @param bitmap The bitmap to set, or <code>null</code> to remove the
     *            previous one.
     */
    public void setBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        if (bitmap != null) {
            // The stored size is always unscaled; getWidth and getHeight apply the scaling on top
            // of it.
            setSize(mBitmap.getWidth(), mBitmap.getHeight());
        } else {
            setSize(0, 0);
        }
    }

    /**
     * @return The <code>Bitmap</code> displayed.
     */
    public Bitmap getBitmap() {
        return mBitmap;
    }

    /**
     * Sets filtering of the displayed bitmap. This can be useful to get
     * anti-aliased scaling of the <code>Image</code>.
     * 
     * @param filtering Whether filtering should be applied or not.
     * @see android.graphics.Paint#setFilterBitmap(boolean)
     */
    public void setFiltering(boolean filtering) {
        mPaint.setFilterBitmap(filtering);
    }

    /**
     * @return Whether filtering is applied to the displayed bitmap.
     * @see #setFiltering(boolean)
     * @see android.graphics.Paint#isFilterBitmap()
     */
    public boolean isFiltering() {
        return mPaint.isFilterBitmap();
    }

    /**
     * Sets uniform scaling of this <code>Image</code>.
     * 
     * @see #setScaling(float, float)
     */
    public void setScaling(float factor) {
        setScaling(factor, factor);
    }

    /**
     * Sets scaling of this <code>Image</code>.
     * 
     * @param x The horizontal scaling factor, where 1.0 means not scaled and
     *            0.5 equals half the size and so on.
     * @param y The vertical scaling factor, where 1.0 means not scaled and 0.5
     *            equals half the size and so on.
     */
    public void setScaling(float x, float y) {
        mScalingX = x;
        mScalingY = y;
    }

    /**
     * A helper that lets you set the scaled dimensions of this
     * <code>Component</code> rather than calculate scaling factors.
     * 
     * @param width The scaled width to set in pixels.
     * @param height The scaled height to set in pixels.
     */
    public void setScaledSize(float width, float height) {
        // Scaling is reset first because getWidth and getHeight return scaled values. For example,
        // with a 200 pixel wide bitmap already scaled by 0.5, asking for 100 pixels would give 100
        // / 100 = 1.0 instead of 0.5.
        setScaling(1.0f, 1.0f);
        // On an empty Image the stored size is 0, so the division gives an infinite or NaN factor.
        setScaling(width / getWidth(), height / getHeight());
    }

    public float getScalingX() {
        return mScalingX;
    }

    public float getScalingY() {
        return mScalingY;
    }

    @Override
    public float getWidth() {
        // This returns the scaled width. For example, a 200 pixel bitmap at a scaling of 0.5
        // reports a width of 100.
        return super.getWidth() * mScalingX;
    }

    @Override
    public float getHeight() {
        return super.getHeight() * mScalingY;
    }

    @Override
    public void onDraw(Canvas canvas, float x, float y) {
        if (mBitmap != null) {
            // Unscaled images are drawn directly at (x, y) with no matrix; both paths draw at the
            // same corner, inside the padding.
            if (mScalingX == 1.0f && mScalingY == 1.0f) {
                canvas.drawBitmap(mBitmap, x, y, mPaint);
            } else {
                mMatrix.setScale(mScalingX, mScalingY);
                // Translation is applied after scaling, so the offset stays in screen pixels and
                // is not scaled.
                mMatrix.postTranslate(x, y);
                canvas.drawBitmap(mBitmap, mMatrix, mPaint);
            }
        }
    }
}
