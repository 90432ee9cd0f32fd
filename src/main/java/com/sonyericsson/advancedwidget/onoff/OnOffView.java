package com.sonyericsson.advancedwidget.onoff;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import com.sonyericsson.uicomponents.ButtonRectangle;
import com.sonyericsson.uicomponents.Container;

/**
 * The view of a collapsed widget: mContainer holds the components drawn, among them mButton, the
 * widget's one button, which covers the view and whose click calls {@link #onOnOffClick()}.
 */
public class OnOffView extends View {

    protected Container mContainer;

    protected ButtonRectangle mButton;

    /**
     * Constructor.
     *
     * @param context The context.
     */
    public OnOffView(Context context) {
        super(context);
        mContainer = new Container();
        // The click goes to onOnOffClick, which subclasses override. The position of the touch is
        // dropped.
        mButton = new ButtonRectangle() {
            @Override
            public void onClick(float x, float y) {
                onOnOffClick();
            }
        };
        // The button only takes touches; what lies below it is drawn.
        mButton.setAlpha(0);
        // Added in the constructor, so the button is the first child. Subclasses put what is drawn
        // below it with addChildFirst.
        mContainer.addChild(mButton);
    }

    /**
     * Called when the widget's button is clicked.
     */
    protected void onOnOffClick() {
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The container's origin is the view's centre.
        mContainer.setPosition(getWidth() * 0.5f, getHeight() * 0.5f);
        // Resized on every layout, so the button always covers the whole view.
        mButton.setSize(getWidth(), getHeight());
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Redrawn on every touch, so a press state shows. Returning false for the down event means
        // the rest of that gesture is not delivered here.
        boolean consumed = mContainer.dispatchTouchEvent(ev);
        invalidate();
        return consumed;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mContainer.draw(canvas);
    }

    /**
     * These lifecycle hooks do nothing here; ToolsMain calls them and subclasses override them.
     */
    public void onResume() {
    }

    public void onFocus() {
    }

    public void onDefocus() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }
}
