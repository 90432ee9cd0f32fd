package com.sonyericsson.uicomponents;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Camera;
import android.graphics.Canvas;

/**
 * This component draws an image with 3D effect.
 */
public class Image3d extends Image {

    /**
     * Reused by every draw; save and restore keep its state from carrying over between frames.
     */
    protected Camera mCamera;
    protected float mRotationX;
    protected float mRotationY;
    protected float mRotationZ;
    /**
     * Set to true in init, so subclass instances start out rotating.
     */
    protected boolean mRotationEnabled;

    /**
     * Creates an <code>Image3d</code> with no content and no identifier.
     * 
     * @see #setBitmap(Bitmap)
     */
    public Image3d() {
        // This calls the implicit no-argument Image constructor, which leaves the Image empty and
        // unscaled.
        init();
    }

    /**
     * Creates an <code>Image3d</code> with no content and with a certain
     * identifier.
     * 
     * @param id {@inheritDoc}
     * @see #setBitmap(Bitmap)
     */
    public Image3d(String id) {
        super(id);
        init();
    }

    /**
     * Creates an <code>Image3d</code> displaying the specified
     * <code>Bitmap</code> with no identifier.
     */
    public Image3d(Bitmap bitmap) {
        super(bitmap);
        init();
    }

    /**
     * Creates an <code>Image3d</code> with the specified drawable resource and
     * no identifier.
     */
    public Image3d(Resources res, int drawableId) {
        super(res, drawableId);
        init();
    }

    /**
     * Creates an <code>Image3d</code> with the specified drawable resource and a
     * certain identifier.
     * 
     * @param id {@inheritDoc}
     */
    public Image3d(String id, Resources res, int drawableId) {
        super(id, res, drawableId);
        init();
    }

    /**
     * Creates an <code>Image3d</code> with the specified drawable resource and
     * no identifier. The supplied <code>BitmapFactory.Options</code> decides how
     * the resource is decoded.
     */
    public Image3d(Resources res, int drawableId, BitmapFactory.Options options) {
        super(res, drawableId, options);
        init();
    }

    /**
     * Creates an <code>Image3d</code> with the specified drawable resource and a
     * certain identifier. The supplied <code>BitmapFactory.Options</code>
     * decides how the resource is decoded.
     * 
     * @param id {@inheritDoc}
     */
    public Image3d(String id, Resources res, int drawableId, BitmapFactory.Options options) {
        super(id, res, drawableId, options);
        init();
    }

    /**
     * Creates an <code>Image3d</code> displaying the specified
     * <code>Bitmap</code> with a certain identifier.
     * 
     * @param id {@inheritDoc}
     */
    public Image3d(String id, Bitmap bitmap) {
        super(id, bitmap);
        init();
    }

    /**
     * Called after each super constructor, so the camera is always ready before the first draw.
     */
    private void init() {
        mCamera = new Camera();
        setRotationEnabled(true);
    }

    /**
     * Sets whether 3D rotation is enabled or not.
     * 
     * @param enabled Whether 3D rotation is enabled or not.
     */
    public void setRotationEnabled(boolean enabled) {
        mRotationEnabled = enabled;
    }

    /**
     * Sets the rotation angles for each axis.
     * 
     * @param x The rotation around the x-axis.
     * @param y The rotation around the y-axis.
     * @param z The rotation around the z-axis.
     */
    public void setRotation(float x, float y, float z) {
        mRotationX = x;
        mRotationY = y;
        mRotationZ = z;
    }

    public float getRotationX() {
        return mRotationX;
    }

    public float getRotationY() {
        return mRotationY;
    }

    public float getRotationZ() {
        return mRotationZ;
    }

    @Override
    public void onDraw(Canvas canvas, float x, float y) {
        if (mRotationEnabled) {
            mCamera.save();
            mCamera.rotateZ(mRotationZ);
            mCamera.rotateY(mRotationY);
            mCamera.rotateX(mRotationX);
            // The camera rotation is written into the shared mMatrix, which replaces whatever
            // matrix the last draw left there.
            mCamera.getMatrix(mMatrix);
            mCamera.restore();
            // The pivot uses the scaled size, because getWidth and getHeight already apply the
            // scaling factors.
            float pivotX = getWidth() * mPivotX;
            float pivotY = getHeight() * mPivotY;
            // Moving the pivot to the origin, rotating, and then moving it back to (x + pivot)
            // makes the rotation happen about the pivot, not about the top-left corner.
            mMatrix.preTranslate(-pivotX, -pivotY);
            mMatrix.postTranslate(x + pivotX, y + pivotY);
            if (mScalingX != 1.0f || mScalingY != 1.0f) {
                // preScale scales the bitmap before the translate and rotate steps, so scaling
                // happens in the bitmap's own pixel space.
                mMatrix.preScale(mScalingX, mScalingY);
            }
            if (mBitmap != null) {
                canvas.drawBitmap(mBitmap, mMatrix, mPaint);
            }
        } else {
            super.onDraw(canvas, x, y);
        }
    }
}
