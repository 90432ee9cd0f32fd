/*
 * Robolectric tests of a small UI toolkit. They cover touch handling on a rectangular button with
 * a slop, container offsets, padding and pivot layout, and removal of a component by id from deep
 * in the tree. They also cover the Scheduler's task list, Animation progress, BitmapCache
 * identity, and right-to-left detection by locale. Button appends each press, release and click to
 * a string, so a whole touch sequence can be checked in one assertion.
 */
package com.sonyericsson.advancedwidget.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.sonyericsson.advancedwidget.onoff.R;
import com.sonyericsson.bidi.BidiUtils;
import com.sonyericsson.uicomponents.ButtonRectangle;
import com.sonyericsson.uicomponents.Component;
import com.sonyericsson.uicomponents.Container;
import com.sonyericsson.uicomponents.Image;
import com.sonyericsson.uicomponents.util.Animation;
import com.sonyericsson.uicomponents.util.BitmapCache;
import com.sonyericsson.uicomponents.util.Scheduler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class UiComponentsTest {

    private final Context mContext = RuntimeEnvironment.getApplication();

    /** A 100x100 button at (0, 0) with a slop of 10, which notes what happens to it. */
    private static class Button extends ButtonRectangle {
        /**
         * Events in order, each followed by a space that touch trims from the end.
         */
        final StringBuilder mEvents = new StringBuilder();

        Button() {
            super(100, 100, 10);
            setPosition(50, 50);
            draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
        }

        @Override
        public void onPress(float x, float y) {
            mEvents.append("press ");
        }

        @Override
        public void onRelease(float x, float y) {
            mEvents.append("release ");
        }

        @Override
        public void onClick(float x, float y) {
            mEvents.append("click ");
        }

        /**
         * Reads the ints in threes (action, x, y) and dispatches one MotionEvent per triple with
         * time 0. A length that is not a multiple of three runs past the end of the array and
         * throws. It returns every event recorded so far.
         */
        String touch(int... actionsAndPoints) {
            for (int i = 0; i < actionsAndPoints.length; i += 3) {
                dispatchTouchEvent(MotionEvent.obtain(0, 0, actionsAndPoints[i], actionsAndPoints[i + 1],
                        actionsAndPoints[i + 2], 0));
            }
            return mEvents.toString().trim();
        }
    }

    @Test
    public void aButtonClicksOnlyOnADownAndUpInsideItsSlop() {
        // The move of 5 on each axis stays within the slop of 10, so the up counts as a click.
        assertEquals("press release click", new Button().touch(MotionEvent.ACTION_DOWN, 40, 40,
                MotionEvent.ACTION_MOVE, 45, 45, MotionEvent.ACTION_UP, 45, 45));
        // A down at x 140 lands outside the button, so nothing is pressed, and the later up inside
        // does nothing either.
        assertEquals("", new Button().touch(MotionEvent.ACTION_DOWN, 140, 40, MotionEvent.ACTION_UP, 40, 40));
        // A move of 20 along x exceeds the slop of 10, so the press ends in a release with no
        // click.
        assertEquals("press release", new Button().touch(MotionEvent.ACTION_DOWN, 40, 40,
                MotionEvent.ACTION_MOVE, 60, 40, MotionEvent.ACTION_UP, 60, 40));
        // The cancel releases the button, so the up that follows clicks nothing.
        assertEquals("press release", new Button().touch(MotionEvent.ACTION_DOWN, 40, 40,
                MotionEvent.ACTION_CANCEL, 40, 40, MotionEvent.ACTION_UP, 40, 40));
    }

    private static Container box(float width, float height, float x, float y) {
        Container box = new Container();
        box.setSize(width, height);
        box.setPosition(x, y);
        return box;
    }

    @Test
    public void layoutAndBoundsCountEachOffsetAndPaddingOnce() {
        Container parent = box(0, 0, 100, 50);
        Container child = box(40, 20, 10, 10);
        parent.addChild(child);
        RectF bounds = new RectF();
        child.measureScreenBounds(bounds);
        // The child's rectangle is centred on (110, 60): its own (10, 10) plus the parent's (100,
        // 50). Taking half of 40 by 20 from that centre gives (90, 50, 130, 70), with each offset
        // counted once.
        assertEquals(new RectF(90, 50, 130, 70), bounds);

        Container frame = box(100, 100, 0, 0);
        frame.setPadding(10);
        Container inner = box(20, 20, 0, 0);
        // Aligned left and top inside the frame, the inner box starts on the frame's inner edges,
        // which the padding of 10 moves in from the outer ones.
        inner.layoutInside(frame, Component.LEFT, Component.TOP, Component.LEFT, Component.TOP);
        assertEquals(frame.getInnerLeft(), inner.getLeft(), 0f);
        assertEquals(frame.getInnerTop(), inner.getTop(), 0f);

        // The children, all at negative coordinates, are centred on the row's top-left pivot.
        Container row = box(100, 20, 0, 0);
        row.setPivotPosition(Component.LEFT, Component.TOP);
        Container item = box(10, 10, -30, -30);
        row.addChild(item);
        row.layoutChildren(Component.CENTER, Component.CENTER);
        assertEquals(0f, item.getX(), 0f);
        assertEquals(0f, item.getY(), 0f);

        // A scaled image is drawn inside its padding, as an unscaled one is.
        Bitmap red = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        Image image = new Image(red);
        image.setPadding(5);
        image.setPivotPosition(Component.LEFT, Component.TOP);
        // At half scale, with padding 5 and a top-left pivot, the first red pixel is at (5, 5),
        // while (4, 4) lies in the padding and stays transparent.
        image.setScaling(0.5f);
        Bitmap drawn = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        image.draw(new Canvas(drawn));
        assertEquals(Color.RED, drawn.getPixel(5, 5));
        assertEquals(Color.TRANSPARENT, drawn.getPixel(4, 4));
    }

    @Test
    public void removingByIdTakesADeeperComponentOutOfItsOwnParent() {
        Container root = new Container();
        Container child = new Container();
        Container grandchild = new Container();
        grandchild.setId("deep");
        root.addChild(child);
        child.addChild(grandchild);
        // Called on the root, removeChild finds the id two levels down and detaches the component
        // from child, its real parent, clearing its parent link as well.
        root.removeChild("deep");
        assertEquals(0, child.getNbrChildren());
        assertNull(grandchild.getParent());
    }

    @Test
    public void theSchedulerDropsEndedTasksAndRunsNewOnesFromTheNextUpdate() {
        final Scheduler scheduler = new Scheduler();
        final List<String> runs = new ArrayList<String>();
        // The first task adds a second task while update is running, then returns false, which
        // ends it.
        scheduler.scheduleRunningTask(new Scheduler.Task() {
            public boolean onUpdate(long now) {
                runs.add("once");
                scheduler.scheduleRunningTask(new Scheduler.Task() {
                    public boolean onUpdate(long now) {
                        runs.add("added");
                        return true;
                    }
                });
                return false;
            }
        });
        // The first update runs only the first task. The task it added waits for the next update,
        // by which time the ended task is gone.
        scheduler.update();
        assertEquals("[once]", runs.toString());
        scheduler.update();
        assertEquals("[once, added]", runs.toString());
    }

    @Test
    public void anAnimationFinishesOnceAtItsEnd() {
        final List<Float> progress = new ArrayList<Float>();
        final int[] finished = new int[1];
        Animation animation = new Animation(100) {
            @Override
            public void onUpdate(float p, float dt) {
                progress.add(p);
            }

            @Override
            public void onFinish() {
                finished[0]++;
            }
        };
        // The first update, at 1000, is the start, with progress 0. At 1050, 50 of 100 gives 0.5.
        // At 1120 the elapsed 120 is past the end, so progress stops at 1.0, onFinish runs once,
        // and onUpdate returns false.
        assertTrue(animation.onUpdate(1000));
        assertTrue(animation.onUpdate(1050));
        assertEquals(0, finished[0]);
        assertFalse(animation.onUpdate(1120));
        assertEquals("[0.0, 0.5, 1.0]", progress.toString());
        assertEquals(1, finished[0]);
    }

    @Test
    public void theCacheHandsBackTheSameBitmapUntilCleared() {
        Bitmap plate = BitmapCache.load(mContext.getResources(), R.drawable.plate);
        assertSame(plate, BitmapCache.load(mContext.getResources(), R.drawable.plate));
        // Clearing drops the cached instance, so the next load gives a different bitmap.
        BitmapCache.clear();
        assertNotSame(plate, BitmapCache.load(mContext.getResources(), R.drawable.plate));
    }

    @Test
    public void rightToLeftIsToldForAnRtlLocaleOnly() {
        // False in the default locale, while a context configured for Arabic answers true.
        assertFalse(BidiUtils.isRtlAlphabet(mContext));
        Configuration arabic = new Configuration(mContext.getResources().getConfiguration());
        // The copied Configuration is changed, and createConfigurationContext builds a separate
        // context from it, so mContext keeps its own locale.
        arabic.setLocale(new Locale("ar"));
        assertTrue(BidiUtils.isRtlAlphabet(mContext.createConfigurationContext(arabic)));
    }
}
