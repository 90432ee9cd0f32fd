/*
 * Robolectric tests of the expanded power-tools panel started from a hosted widget. Opening the
 * panel draws it over the screen's centre and hides the widget. A touch outside closes the panel
 * only after its animation has run, and then the widget is shown again. A panel flagged to finish
 * on restart survives pause and stop but finishes once it is restarted.
 */
package com.sonyericsson.advancedwidget.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.sonyericsson.advancedwidget.device.Launcher;
import com.sonyericsson.advancedwidget.powertools.PowerToolsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ExpandedActivityTest {

    @Test
    public void thePanelOpensFromTheWidgetAndATouchOutsideClosesIt() {
        WidgetHost host = WidgetHost.create(0).show();
        PowerToolsActivity panel = host.openPanel().get();
        View decor = panel.getWindow().getDecorView();
        // Open: the plate with its tools lies over the screen's centre, and the widget is hidden.
        Bitmap opened = Launcher.draw(decor);
        // Shifting right by 24 leaves the alpha byte of the ARGB pixel, so any value above zero
        // means something was drawn at the centre.
        assertTrue(opened.getPixel(decor.getWidth() / 2, decor.getHeight() / 2) >>> 24 > 0);
        assertEquals(View.INVISIBLE, host.view().getVisibility());

        long now = SystemClock.uptimeMillis();
        // A down at (2, 2), next to the top-left corner, lies outside the centred plate, so it
        // counts as a touch outside.
        decor.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 2, 2, 0));
        host.frames(panel, 10);
        // Ten frames do not finish the close animation, so the panel is still running here. Thirty
        // more frames complete it, and only then is the widget visible again.
        assertFalse("closing takes its animation", panel.isFinishing());
        host.frames(panel, 30);
        assertEquals(View.VISIBLE, host.view().getVisibility());
        assertTrue(panel.isFinishing());
    }

    @Test
    public void aPanelToldToFinishOnRestartFinishesWhenItComesBack() {
        ActivityController<PowerToolsActivity> panel = WidgetHost.create(0).show().openPanel();
        panel.get().setFinishOnRestart(true);
        // Pausing and stopping alone must not finish the panel; only the restart does.
        panel.pause().stop();
        assertFalse(panel.get().isFinishing());
        panel.restart();
        Launcher.idle(10);
        assertTrue(panel.get().isFinishing());
    }
}
