package com.sonyericsson.advancedwidget.powertools.tools;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;

import com.sonyericsson.uicomponents.ButtonRectangle;
import com.sonyericsson.uicomponents.Image;
import com.sonyericsson.uicomponents.util.BitmapCache;
import com.sonyericsson.uicomponents.util.Colorizer;

/**
 * A tool: a button drawn as its plate, with the icon of its setting's current state as child 0.
 * A click switches the setting; while active, the tool follows the setting's broadcasts.
 */
public abstract class ToolButton extends ButtonRectangle {

    /**
     * Told what happens to a tool.
     */
    public interface Listener {
        void onToolClick(ToolButton toolButton);

        void onToolImageUpdated(ToolButton toolButton);

        void onToolDataUpdated(ToolButton toolButton);

        void onToolRelease(ToolButton toolButton);

        void onToolPress(ToolButton toolButton);
    }

    protected final Context mContext;

    protected final Resources mResources;

    private final Bitmap mReleasedPlate;

    private final Bitmap mPressedPlate;

    private final Image mImage;

    private final RectF mTouchPadding = new RectF();

    private Listener mListener;

    private boolean mActive;

    /**
     * Registered only between activate() and deactivate(). The listener hears of the data change
     * before refresh() reports the new image.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mListener != null) {
                mListener.onToolDataUpdated(ToolButton.this);
            }
            refresh();
        }
    };

    /**
     * @param released The plate drawn while released; it gives the tool its size.
     * @param pressed The plate drawn while pressed.
     * @param touchSlop How far a pressed touch may move before the tool is released.
     * @param context The context of the setting.
     */
    public ToolButton(Bitmap released, Bitmap pressed, int touchSlop, Context context) {
        // The released plate must not be null; its width and height become the button's size.
        super(released.getWidth(), released.getHeight(), touchSlop);
        mContext = context;
        mResources = context.getResources();
        mReleasedPlate = released;
        mPressedPlate = pressed;
        // Added first, so the icon is child 0 and draws over the plate.
        mImage = new Image();
        addChild(mImage);
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    /**
     * Sets filtering of the plate and the icon.
     */
    public void setFiltering(boolean filtering) {
        mPaint.setFilterBitmap(filtering);
        mImage.setFiltering(filtering);
    }

    /**
     * Widens the area that takes touches beyond each edge.
     */
    public void setTouchPadding(int left, int top, int right, int bottom) {
        mTouchPadding.set(left, top, right, bottom);
    }

    @Override
    public boolean contains(float scrX, float scrY) {
        // Screen coordinates, with every edge inclusive. With mScreenX 10, width 40 and left and
        // right padding 5, touches from x 5 to x 55 count.
        return scrX >= mScreenX - mTouchPadding.left && scrY >= mScreenY - mTouchPadding.top
                && scrX <= mScreenX + getWidth() + mTouchPadding.right
                && scrY <= mScreenY + getHeight() + mTouchPadding.bottom;
    }

    @Override
    public void onDraw(Canvas canvas, float x, float y) {
        // mPressed is already set when onPress and onRelease run, so the plate matches the touch
        // state.
        canvas.drawBitmap(mPressed ? mPressedPlate : mReleasedPlate, x, y, mPaint);
    }

    @Override
    public void onPress(float x, float y) {
        if (mListener != null) {
            mListener.onToolPress(this);
        }
    }

    @Override
    public void onRelease(float x, float y) {
        if (mListener != null) {
            mListener.onToolRelease(this);
        }
    }

    /**
     * Switches the setting and shows its new state.
     */
    @Override
    public void onClick(float x, float y) {
        // The listener runs before toggle(), so it still sees the old state of the setting.
        if (mListener != null) {
            mListener.onToolClick(this);
        }
        toggle();
        // A setting that changes asynchronously may still read as its old or transitional state
        // here. While the tool is active, its broadcast refreshes it again later.
        refresh();
    }

    /**
     * Reads the setting again and shows its state.
     */
    public void refresh() {
        updateImage();
    }

    /**
     * Starts following the setting's broadcasts, and shows its state.
     */
    public void activate() {
        String[] actions = getActions();
        // A tool with no actions never registers. mActive keeps the receiver from being registered
        // twice, and it also keeps deactivate() from unregistering a receiver that was never
        // registered, which Android rejects.
        if (!mActive && actions.length > 0) {
            mActive = true;
            IntentFilter filter = new IntentFilter();
            for (String action : actions) {
                filter.addAction(action);
            }
            mContext.registerReceiver(mReceiver, filter);
        }
        // Runs even when the tool was already active, so a change missed while inactive still
        // shows.
        refresh();
    }

    /**
     * Stops following the setting's broadcasts.
     */
    public void deactivate() {
        if (mActive) {
            mActive = false;
            mContext.unregisterReceiver(mReceiver);
        }
    }

    /**
     * Shows a drawable as the icon; an "on" icon is tinted with the theme colour.
     */
    protected void setImage(int drawableId, boolean on) {
        // An "on" icon is a new bitmap on every call. An "off" icon is the shared cached bitmap,
        // so it must not be modified.
        mImage.setBitmap(on ? Colorizer.createColorizedBitmap(mResources, drawableId)
                : BitmapCache.load(mResources, drawableId));
        if (mListener != null) {
            mListener.onToolImageUpdated(this);
        }
    }

    /**
     * @return The broadcasts that tell of a change of the setting.
     */
    protected abstract String[] getActions();

    /**
     * Switches the setting to its next state.
     */
    protected abstract void toggle();

    /**
     * Reads the setting and shows its state with {@link #setImage(int, boolean)}.
     */
    protected abstract void updateImage();
}
