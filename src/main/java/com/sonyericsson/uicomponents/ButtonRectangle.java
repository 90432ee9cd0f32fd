package com.sonyericsson.uicomponents;

import android.graphics.Canvas;
import android.view.MotionEvent;

/**
 * This component draws a filled rectangle and acts as a button.
 * <p>
 * A down inside presses it, moving farther than the touch slop from the down point or a cancel
 * releases it, and an up inside a pressed button releases and clicks it.
 */
public abstract class ButtonRectangle extends Component {

    /** How far a pressed touch may move before the button is released. */
    protected int mTouchSlop;

    /** True between a press and the following release. */
    protected boolean mPressed;

    /** Where the pressing touch went down. */
    protected float mDownX;
    protected float mDownY;

    /**
     * Creates an empty <code>ButtonRectangle</code>; its size is set later.
     */
    public ButtonRectangle() {
        // A slop of 0 releases the button on any move away from the down point, until a size and
        // slop are set.
        this(0, 0, 0);
    }

    /**
     * Creates a <code>ButtonRectangle</code> of the specified size.
     *
     * @param width The width in pixels.
     * @param height The height in pixels.
     * @param touchSlop How far a pressed touch may move before the button is released.
     */
    public ButtonRectangle(float width, float height, int touchSlop) {
        super();
        setSize(width, height);
        mTouchSlop = touchSlop;
    }

    @Override
    public void onDraw(Canvas canvas, float x, float y) {
        canvas.drawRect(x, y, x + mWidth, y + mHeight, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A down outside is not taken, so the touch may go to another component.
                if (contains(x, y)) {
                    mPressed = true;
                    mDownX = x;
                    mDownY = y;
                    onPress(x, y);
                    return true;
                }
                return false;
            case MotionEvent.ACTION_MOVE:
                // Measured from the down point, not from the last move. With a slop of 10, a move
                // of (6, 8) is exactly 10 and keeps the button pressed, while (6, 9) releases it.
                // A released button stays released until the next down.
                if (mPressed && Math.hypot(x - mDownX, y - mDownY) > mTouchSlop) {
                    mPressed = false;
                    onRelease(x, y);
                    return true;
                }
                // Moves stay taken only while pressed.
                return mPressed;
            case MotionEvent.ACTION_UP:
                if (mPressed) {
                    mPressed = false;
                    // The release always comes before the click, and a click needs the up to land
                    // inside.
                    onRelease(x, y);
                    if (contains(x, y)) {
                        onClick(x, y);
                    }
                    return true;
                }
                return false;
            case MotionEvent.ACTION_CANCEL:
                // A cancel releases the button but never clicks it.
                if (mPressed) {
                    mPressed = false;
                    onRelease(x, y);
                    return true;
                }
                return false;
            default:
                // Other actions are taken only while the button is pressed.
                return mPressed;
        }
    }

    /**
     * Called when the button is pressed.
     */
    public void onPress(float x, float y) {
    }

    /**
     * Called when the button is released, with or without a click.
     */
    public void onRelease(float x, float y) {
    }

    /**
     * Called when the button is clicked, after {@link #onRelease(float, float)}.
     */
    public abstract void onClick(float x, float y);
}
