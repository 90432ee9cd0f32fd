/*
 * Builds and holds the collapsed view for the widget type picked. Type 0 gets a
 * PowerToolsCollapsedView built on the widget itself, and every other type gets a ToggleView that
 * wraps a single tool. setType replaces the view only when the type changes. The lifecycle methods
 * pass each call on to the current view, and they do nothing until setType has run. A ToggleView
 * puts its tool under the transparent full-size button of OnOffView, so a tap anywhere on the view
 * reaches the tool.
 */
package com.sonyericsson.advancedwidget.onoff;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewConfiguration;

import com.ra3al.advancedwidget.Themer;
import com.sonyericsson.advancedwidget.powertools.PowerToolsCollapsedView;
import com.sonyericsson.advancedwidget.powertools.tools.AirplaneModeToolButton;
import com.sonyericsson.advancedwidget.powertools.tools.BluetoothToolButton;
import com.sonyericsson.advancedwidget.powertools.tools.BrightnessToolButton;
import com.sonyericsson.advancedwidget.powertools.tools.DataTrafficToolButton;
import com.sonyericsson.advancedwidget.powertools.tools.GpsToolButton;
import com.sonyericsson.advancedwidget.powertools.tools.RoamingToolButton;
import com.sonyericsson.advancedwidget.powertools.tools.SoundToolButton;
import com.sonyericsson.advancedwidget.powertools.tools.ToolButton;
import com.sonyericsson.advancedwidget.powertools.tools.WifiHotspotToolButton;
import com.sonyericsson.advancedwidget.powertools.tools.WifiToolButton;
import com.sonyericsson.expandablewidget.CollapsedWidget;
import com.sonyericsson.uicomponents.util.BitmapCache;

/**
 * Holds the view of a widget's type, in the picker's order: 0 the 2x1 power tools, 1 to 9 a 1x1
 * toggle of wifi, bluetooth, brightness, data traffic, sound, GPS, airplane mode, roaming and wifi
 * hotspot.
 */
public class ToolsMain {

    /**
     * The collapsed widget. Its context builds the toggles, and the widget itself is handed whole
     * to the power tools view.
     */
    private final CollapsedWidget mWidget;

    private OnOffView mView;

    /**
     * No type is -1, so the first setType always builds a view, even for type 0.
     */
    private int mType = -1;

    public ToolsMain(CollapsedWidget widget) {
        mWidget = widget;
    }

    /**
     * Shows the view of a type; a change of type replaces the view.
     */
    public void setType(int type) {
        // Setting the same type again keeps the current view and the state of its tool.
        if (type == mType) {
            return;
        }
        // Before the view is replaced, the old one is defocused and destroyed. On the first call
        // there is no old view yet.
        if (mView != null) {
            mView.onDefocus();
            mView.onDestroy();
        }
        mType = type;
        if (type == 0) {
            mView = new PowerToolsCollapsedView(mWidget);
        } else {
            // Types 1 to 8 pick a tool by number, and the switch default sends every other value,
            // such as 9 or 12, to the wifi hotspot tool.
            mView = new ToggleView(mWidget.getContext(), type);
        }
    }

    public View getView() {
        // This is null until setType has been called.
        return mView;
    }

    public void onFocus() {
        if (mView != null) {
            mView.onFocus();
        }
    }

    public void onDefocus() {
        if (mView != null) {
            mView.onDefocus();
        }
    }

    public void onResume() {
        if (mView != null) {
            mView.onResume();
        }
    }

    public void onPause() {
        if (mView != null) {
            mView.onPause();
        }
    }

    public void onDestroy() {
        if (mView != null) {
            mView.onDestroy();
        }
    }

    /**
     * A 1x1 toggle: the tool of one setting, which a tap switches.
     */
    private static class ToggleView extends OnOffView implements ToolButton.Listener {

        /**
         * The single tool this toggle shows and switches, chosen by type in the constructor.
         */
        private final ToolButton mTool;

        ToggleView(Context context, int type) {
            super(context);
            // The context is set before any tool is built, so colours read through Themer come
            // from the widget theme and not from the expanded activity.
            Themer.setContext(context);
            Resources res = context.getResources();
            Bitmap released = BitmapCache.load(res, R.drawable.plate);
            Bitmap pressed = BitmapCache.load(res, R.drawable.plate_pressed);
            // Every tool gets the same plate bitmaps and the platform touch slop.
            int touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
            switch (type) {
                case 1:
                    mTool = new WifiToolButton(released, pressed, touchSlop, context);
                    break;
                case 2:
                    mTool = new BluetoothToolButton(released, pressed, touchSlop, context);
                    break;
                case 3:
                    mTool = new BrightnessToolButton(released, pressed, touchSlop, context);
                    break;
                case 4:
                    mTool = new DataTrafficToolButton(released, pressed, touchSlop, context);
                    break;
                case 5:
                    mTool = new SoundToolButton(released, pressed, touchSlop, context);
                    break;
                case 6:
                    mTool = new GpsToolButton(released, pressed, touchSlop, context);
                    break;
                case 7:
                    mTool = new AirplaneModeToolButton(released, pressed, touchSlop, context);
                    break;
                case 8:
                    mTool = new RoamingToolButton(released, pressed, touchSlop, context);
                    break;
                default:
                    mTool = new WifiHotspotToolButton(released, pressed, touchSlop, context);
                    break;
            }
            mTool.setFiltering(true);
            // The view listens to its own tool so that it can redraw itself.
            mTool.setListener(this);
            // Below the button, which takes the touches.
            mContainer.addChildFirst(mTool);
        }

        @Override
        protected void onOnOffClick() {
            // A tap anywhere on the covering button is passed to the tool as a click at the tool's
            // own position, so the click always falls on it.
            mTool.onClick(mTool.getX(), mTool.getY());
        }

        @Override
        public void onResume() {
            // Resume reads the setting again, since it may have changed while the view was paused.
            mTool.refresh();
        }

        @Override
        public void onFocus() {
            // Focus and defocus activate and deactivate the tool, and destroy deactivates it as
            // well.
            mTool.activate();
        }

        @Override
        public void onDefocus() {
            mTool.deactivate();
        }

        @Override
        public void onDestroy() {
            mTool.deactivate();
        }

        /**
         * A click needs no work here, because the tool switches its own setting.
         */
        public void onToolClick(ToolButton toolButton) {
        }

        public void onToolImageUpdated(ToolButton toolButton) {
            // Image changes, presses and releases only ask for a redraw, which paints the tool's
            // new image.
            invalidate();
        }

        public void onToolDataUpdated(ToolButton toolButton) {
        }

        public void onToolRelease(ToolButton toolButton) {
            invalidate();
        }

        public void onToolPress(ToolButton toolButton) {
            invalidate();
        }
    }
}
