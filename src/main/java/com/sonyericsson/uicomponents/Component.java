package com.sonyericsson.uicomponents;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Base component
 */
public abstract class Component {

    /** Logging TAG. */
    protected static final String TAG = Component.class.getSimpleName();

    /** Enables extra validation and logging. */
    protected static final boolean DEVELOPER_MODE = true;

    /** Identifier. */
    protected Object mId;
    protected HashMap<String, Object> mProperties;

    /** Position. */
    protected float mX;
    protected float mY;
    /**
     * Sentinel equal to Float.MIN_VALUE, the smallest positive float; passing it as a pivot to
     * layout or layoutInside leaves that axis untouched.
     */
    public static final float UNCHANGED = Float.MIN_VALUE;

    /** Size. */
    protected float mWidth;
    protected float mHeight;

    /** Padding */
    protected RectF mPadding;
    /** Margin. */
    protected RectF mMargin;

    /** Flag specifying if component is mirrored or not. */
    protected boolean mMirrored;
    /** Flag specifying if algorithm should not consider auto mirroring. */
    protected boolean mPreventLayoutMirroring;

    /** Draw order. */
    protected float mOrder;
    protected boolean mChildOrderingConsidered;
    protected Component[] mSorted;

    /** Pivot, relative position in percent. (e.g. 0.5 (50%) means that x will point to the center of the component). */
    protected float mPivotX;
    protected float mPivotY;
    public static final float LEFT = 0.0f;
    public static final float RIGHT = 1.0f;
    public static final float TOP = 0.0f;
    public static final float BOTTOM = 1.0f;
    public static final float CENTER = 0.5f;

    /** Visibility. */
    protected boolean mVisible;

    /** Paint used to decide how to draw. */
    protected Paint mPaint;

    /** Tree. */
    protected Component mParent;
    protected ArrayList<Component> mChildren;

    /** Screen position and size, in order to check for clicks. */
    protected int mScreenX;
    protected int mScreenY;

    /** Clipping, bounded content. */
    protected RectF mClip;
    protected int mClipMode;
    public static final int CLIP_NONE = 0;
    public static final int CLIP_AUTO = 1;
    public static final int CLIP_MANUAL = 2;
    

    /***
     * Create without an id
     */
    public Component() {
        this(null);
    }

    /***
     * Create with the specified id
     * @param id
     */
    public Component(String id) {
        setId(id);
        mPaint = new Paint();
        mPadding = new RectF();
        mMargin = new RectF();
        setVisible(true);
        setPivotPosition(CENTER, CENTER);
    }

    /***
     * Set the id of the component.
     * @param id
     */
    public void setId(Object id) {
        mId = id;
    }

    /***
     * @return The id of this component or null if none was set.
     */
    public Object getId() {
        return mId;
    }

    /***
     * Search for and return a child with the specified id.
     * @param id The id of the component.
     * @return The component with that id, or null if none exists
     */
    public Component findById(String id) {
        // Don't search for null as id
        if (id == null) {
            return null;
        }

        if (id.equals(mId)) {
            return this;
        }
        Component result;
        int nbrChildren = (mChildren != null ? mChildren.size() : 0);
        for (int i = 0; i < nbrChildren; i++) {
            result = mChildren.get(i).findById(id);
            if (result != null) {
                return result;
            }
        }
        return null;
    }

    /***
     * Set a property to the specified value
     * @param property
     * @param value
     */
    public void setProperty(String property, Object value) {
        if (mProperties == null) {
            mProperties = new HashMap<String, Object>();
        }
        mProperties.put(property, value);
    }

    /***
     * Get the value of a property
     * @param property
     * @return The value of a property or null if not used
     */
    public Object getProperty(String property) {
        return getProperty(property, null);
    }

    /***
     * Get the value of a property
     * @param property
     * @param defaultValue
     * @return The value of a property or the default value if not used
     */
    public Object getProperty(String property, Object defaultValue) {
        return (mProperties != null && mProperties.containsKey(property)) ? mProperties.get(property) : defaultValue;
    }

    /***
     * Remove a property
     * @param property
     * @return The value of removed property or null if not used
     */
    public Object removeProperty(String property) {
        return removeProperty(property, null);
    }

    /***
     * Remove a property
     * @param property
     * @param defaultValue
     * @return The value of removed property or the default value if not used
     */

    public Object removeProperty(String property, Object defaultValue) {
        return (mProperties != null && mProperties.containsKey(property)) ? mProperties.remove(property) : defaultValue;
    }

    /***
     * Set the draw order
     * @param order
     */
    public final void setOrder(float order) {
        mOrder = order;
    }

    /***
     * @return The draw order
     */
    public final float getOrder() {
        return mOrder;
    }

    /***
     * Setting this flag will cause the ordering of the children to be sorted before drawing it.
     * This might cause the sorted array to be reallocated every draw call. If you want to keep the
     * sorted array you would be able to modify it by modifying the {@link #mChildren} directly.
     * @param consider
     */
    public void setChildOrderingConsidered(boolean consider) {
        mChildOrderingConsidered = consider;
    }

    /***
     * Position of the pivot point in pixels
     * @param x
     * @param y
     */
    public void setPosition(float x, float y) {
        mX = x;
        mY = y;
    }

    /***
     * Set the position of a certain pivot point.
     * @param x The x-position of the pivot point.
     * @param y The y-position of the pivot point.
     * @param pivotX The x-pivot-position, in percent. 0 = left, 0.5 = center, 1 = right.
     * @param pivotY The y-pivot-position, in percent. 0 = top, 0.5 = center, 1 = bottom.
     */
    public void setPosition(float x, float y, float pivotX, float pivotY) {
        // Keeps the stored pivot and shifts the position instead. Example: width 100, stored pivot
        // 0.5, asked pivot 0 at x=10 gives mX = 10 + 50 = 60, so the left edge lands on 10.
        mX = x - (pivotX - mPivotX) * getWidth();
        mY = y - (pivotY - mPivotY) * getHeight();
    }

    /***
     * Move the component horizontally and vertically
     * @param dx Horizontal distance
     * @param dy Vertical distance
     */
    public void move(float dx, float dy) {
        mX += dx;
        mY += dy;
    }

    /***
     * Set the width and height of the component
     * @param width
     * @param height
     */
    public void setSize(float width, float height) {
        mWidth = width;
        mHeight = height;
    }

    /**
     * @param basedOn
     */
    public void layout(Component basedOn) {
        layout(basedOn, basedOn.getPivotX(), basedOn.getPivotY(), mPivotX, mPivotY);
    }

    /**
     * @param basedOn
     * @param basedOnPivotX
     * @param basedOnPivotY
     */
    public void layout(Component basedOn, float basedOnPivotX, float basedOnPivotY) {
        layout(basedOn, basedOnPivotX, basedOnPivotY, mPivotX, mPivotY);
    }

    /**
     * @param basedOn
     * @param basedOnPivotX
     * @param basedOnPivotY
     * @param myPivotX
     * @param myPivotY
     */
    public void layout(Component basedOn, float basedOnPivotX, float basedOnPivotY, float myPivotX, float myPivotY) {
        // An axis is skipped when either pivot is the UNCHANGED sentinel, so one call can align
        // only x or only y.
        if (basedOnPivotX != Float.MIN_VALUE && myPivotX != Float.MIN_VALUE) {
            float basedOnX = basedOn.getGlobalX() + (basedOnPivotX - basedOn.getPivotX()) * basedOn.getWidth();
            // The target is computed in global coordinates, so the parent's global offset is
            // subtracted to turn it back into a position local to the parent.
            mX = (mParent != null ? -mParent.getGlobalX() : 0) + basedOnX - (myPivotX - mPivotX) * getWidth();
        }
        if (basedOnPivotY != Float.MIN_VALUE && myPivotY != Float.MIN_VALUE) {
            float basedOnY = basedOn.getGlobalY() + (basedOnPivotY - basedOn.getPivotY()) * basedOn.getHeight();
            mY = (mParent != null ? -mParent.getGlobalY() : 0) + basedOnY - (myPivotY - mPivotY) * getHeight();
        }
    }

    /**
     * @param basedOn
     */
    public void layoutInside(Component basedOn) {
        layoutInside(basedOn, basedOn.getPivotX(), basedOn.getPivotY(), mPivotX, mPivotY);
    }

    /**
     * @param basedOn
     * @param basedOnPivotX
     * @param basedOnPivotY
     */
    public void layoutInside(Component basedOn, float basedOnPivotX, float basedOnPivotY) {
        layoutInside(basedOn, basedOnPivotX, basedOnPivotY, mPivotX, mPivotY);
    }

    /**
     * @param basedOn
     * @param basedOnPivotX
     * @param basedOnPivotY
     * @param myPivotX
     * @param myPivotY
     */
    public void layoutInside(Component basedOn, float basedOnPivotX, float basedOnPivotY, float myPivotX,
            float myPivotY) {
        // The margin and padding rectangles are read by reference from basedOn and are not copied.
        RectF margin = basedOn.getMargin();
        RectF padding = basedOn.getPadding();
        if (basedOnPivotX != Float.MIN_VALUE && myPivotX != Float.MIN_VALUE) {
            // Starts at basedOn's outer left edge and adds padding and margin, as getInnerLeft
            // does.
            float basedOnX = basedOn.getGlobalX() - basedOn.getPivotX() * basedOn.getWidth() + padding.left + margin.left
                    + basedOn.getInnerWidth() * basedOnPivotX;
            mX = (mParent != null ? -mParent.getGlobalX() : 0) + basedOnX - (myPivotX - mPivotX) * getWidth();
        }
        if (basedOnPivotY != Float.MIN_VALUE && myPivotY != Float.MIN_VALUE) {
            float basedOnY = basedOn.getGlobalY() - basedOn.getPivotY() * basedOn.getHeight() + padding.top + margin.top
                    + basedOn.getInnerHeight() * basedOnPivotY;
            mY = (mParent != null ? -mParent.getGlobalY() : 0) + basedOnY - (myPivotY - mPivotY) * getHeight();
        }
    }

    /**
     * @param childrenPivotX
     * @param childrenPivotY
     */
    public void layoutChildren(float childrenPivotX, float childrenPivotY) {
        layoutChildren(mPivotX, mPivotY, childrenPivotX, childrenPivotY);
    }

    /**
     * @param myPivotX
     * @param myPivotY
     * @param childrenPivotX
     * @param childrenPivotY
     */
    public void layoutChildren(float myPivotX, float myPivotY, float childrenPivotX, float childrenPivotY) {
        // Children bounds are measured relative to this component's origin, so moving every child
        // by -left/-top first puts their box at the origin.
        RectF chBounds = measureChildrenBounds();
        float globalOffsetX = -chBounds.left;
        float globalOffsetY = -chBounds.top;

        // Children positions are relative to this component's position, which lies on its stored
        // pivot, so the chosen point is measured from that pivot.
        float myPivotOffsetX = (myPivotX - mPivotX) * getWidth();
        float myPivotOffsetY = (myPivotY - mPivotY) * getHeight();
        // Shifts the children's box so that its childrenPivot fraction sits on the chosen point of
        // this component; for example, 0.5 on a 40-wide box moves it 20 to the left.
        float chPivotOffsetX = -chBounds.width() * childrenPivotX;
        float chPivotOffsetY = -chBounds.height() * childrenPivotY;

        float totalOffsetX = globalOffsetX + myPivotOffsetX + chPivotOffsetX;
        float totalOffsetY = globalOffsetY + myPivotOffsetY + chPivotOffsetY;

        Component c;
        int nbrChildren = (mChildren != null ? mChildren.size() : 0);
        // Every child is moved by the same offset, so the order of the loop has no effect on the
        // result.
        for (int i = nbrChildren - 1; i >= 0; i--) {
            c = mChildren.get(i);
            c.move(totalOffsetX, totalOffsetY);
        }
    }

    /**
     * @param x
     * @return The local x in pixels
     */
    public float toPixelsX(float x) {
        return getWidth() * x;
    }

    /**
     * @param y
     * @return The local y in pixels
     */
    public float toPixelsY(float y) {
        return getHeight() * y;
    }

    /***
     * @return X, This is an local position relative to the parent.
     */
    public float getX() {
        return mX;
    }

    /***
     * @return Y, This is an local position relative to the parent.
     */
    public float getY() {
        return mY;
    }

    /***
     * Add a child to the component
     * @param child
     */
    public void addChild(Component child) {
        if (mChildren == null) {
            mChildren = new ArrayList<Component>();
        }
        mChildren.add(child);
        // Sets the parent before onAddedTo so the callback can already walk up the tree. Any
        // earlier parent is not detached.
        child.mParent = this;
        child.onAddedTo(this);
    }

    /***
     * Add a child to the component
     * @param child
     */
    public void addChildFirst(Component child) {
        addChildAt(0, child);
    }

    /***
     * Add a child to the component
     * @param child
     */
    public void addChildBefore(Component sibling, Component child) {
        // If sibling is not found, or there are no children, the child is inserted at the front.
        int index = 0;
        if (mChildren != null) {
            // Searches from the end, so with duplicates the last matching entry is used.
            for (int i = mChildren.size() - 1; i >= 0; i--) {
                if (mChildren.get(i).equals(sibling)) {
                    index = i;
                    break;
                }
            }
        }
        addChildAt(index, child);
    }

    /***
     * Add a child to the component
     * @param child
     */
    public void addChildAfter(Component sibling, Component child) {
        // If sibling is not found, the child is inserted at the front, not at the end.
        int index = 0;
        if (mChildren != null) {
            for (int i = mChildren.size() - 1; i >= 0; i--) {
                if (mChildren.get(i).equals(sibling)) {
                    index = i + 1;
                    break;
                }
            }
        }
        addChildAt(index, child);
    }

    /***
     * Add a child to the component
     * @param index
     * @param child
     */
    public void addChildAt(int index, Component child) {
        if (mChildren == null) {
            mChildren = new ArrayList<Component>();
        }
        mChildren.add(index, child);
        child.mParent = this;
        child.onAddedTo(this);
    }

    /***
     * Remove a child
     * @param child
     */
    public void removeChild(Component child) {
        if (mChildren != null) {
            // The parent is cleared and onRemovedFrom is called even when child was not in the
            // list.
            mChildren.remove(child);
            child.mParent = null;
            child.onRemovedFrom(this);
        }
    }

    /***
     * Remove the child at {@code index}
     * @param index
     */
    public void removeChild(int index) {
        if (mChildren != null) {
            // An index outside the list throws from ArrayList.remove. Unlike
            // removeChild(Component), this does not call onRemovedFrom.
            Component removed = mChildren.remove(index);
            if (removed != null) {
                removed.mParent = null;
            }
        }
    }

    /***
     * Remove the child with the specified {@code id}
     * @param id
     */
    public void removeChild(String id) {
        if (mChildren != null) {
            // findById searches the whole subtree, so a deeper match is removed from its own
            // parent.
            Component child = findById(id);
            // Guards against this component matching the id itself.
            if (child != null && child != this)
                child.mParent.removeChild(child);
        }
    }

    /***
     * Clear the all the children
     */
    public void clear() {
        if (mChildren != null) {
            Component c;
            // Removing from the end avoids shifting elements. onRemovedFrom is not called for
            // cleared children.
            for (int i = mChildren.size() - 1; i >= 0; i--) {
                c = mChildren.remove(i);
                if (c != null) {
                    c.mParent = null;
                }
            }
        }
    }

    /***
     * Clear all the children in this tree
     */
    public void clearAllDescendants() {
        if (mChildren != null) {
            Component c;
            // Recursion detaches every level. Each child is removed from the list before its own
            // subtree is cleared.
            for (int i = mChildren.size() - 1; i >= 0; i--) {
                c = mChildren.remove(i);
                if (c != null) {
                    c.mParent = null;
                    c.clearAllDescendants();
                }
            }
        }
    }

    /***
     * @param index
     * @return The child at {@code index}
     */
    public Component getChild(int index) {
        // Throws if no child was ever added, because mChildren is still null then.
        return mChildren.get(index);
    }

    /***
     * @return The number of children
     */
    public int getNbrChildren() {
        return (mChildren != null ? mChildren.size() : 0);
    }

    /***
     * @return The parent. (May be null)
     */
    public Component getParent() {
        return mParent;
    }

    /***
     * Visible or not
     * @param visible
     */
    public void setVisible(boolean visible) {
        mVisible = visible;
    }

    /***
     * @return Visible or not
     */
    public boolean isVisible() {
        return mVisible;
    }

    /***
     * Set the alpha, transparency. Value between 0 and 1.
     * @param alpha
     */
    public void setAlpha(float alpha) {
        // Maps 0..1 to 0..255; for example, 0.5 becomes 128. Out-of-range values are passed on
        // without clamping.
        mPaint.setAlpha(Math.round(alpha * 255));
    }

    /***
     * Set the alpha, transparency. Value between 0 - 255
     * @param alpha
     */
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
    }

    /***
     * @return The alpha, transparency. Value between 0 - 255
     */
    public int getAlpha() {
        return mPaint.getAlpha();
    }

    /***
     * @return X position of left edge, including margin
     */
    public float getLeft() {
        // The edge is found from the pivot; for example, mX=100, width 40, pivot 0.5 gives left
        // 80. The width includes padding but not margin.
        return mX - getWidth() * mPivotX;
    }

    /***
     * @return Y position of top edge, including margin
     */
    public float getTop() {
        return mY - getHeight() * mPivotY;
    }

    /***
     * @return X position of right edge, including margin
     */
    public float getRight() {
        return getLeft() + getWidth();
    }

    /***
     * @return Y position of bottom edge, including margin
     */
    public float getBottom() {
        return getTop() + getHeight();
    }

    /***
     * @return X position of left edge of inner content, excluding padding and margin
     */
    public float getInnerLeft() {
        // Margin is treated as lying inside the width here, even though getWidth does not add it.
        return getLeft() + mPadding.left + mMargin.left;
    }

    /***
     * @return Y position of top edge of inner content, excluding padding and margin
     */
    public float getInnerTop() {
        return getTop() + mPadding.top + mMargin.top;
    }

    /***
     * @return X position of right edge of inner content, excluding padding and margin
     */
    public float getInnerRight() {
        return getRight() - mPadding.right - mMargin.right;
    }

    /***
     * @return Y position of bottom edge of inner content, excluding padding and margin
     */
    public float getInnerBottom() {
        return getBottom() - mPadding.bottom - mMargin.bottom;
    }

    /***
     * Get the x position based on the hierarchy. Walks up through all parents and will probably slow down if the
     * hierarchy is deep.
     * @return The global x
     */
    public float getGlobalX() {
        // The sum of local positions up the parent chain. It is linear in depth and recomputed on
        // every call.
        float x = mX;
        Component c = this;
        while ((c = c.mParent) != null) {
            x += c.mX;
        }
        return x;
    }

    /***
     * Get the y position based on the hierarchy. Walks up through all parents and will probably slow down if the
     * hierarchy is deep.
     * @return The globalY
     */
    public float getGlobalY() {
        float y = mY;
        Component c = this;
        while ((c = c.mParent) != null) {
            y += c.mY;
        }
        return y;
    }

    /***
     * Measure the bounds of this component, including visible children. This is the bounding rectangle that
     * is needed to draw the component. Centered around 0,0.
     * @return
     */
    public RectF measureBounds() {
        return measureBounds(null);
    }

    /***
     * Measure the bounds of this component, including visible children. This is the bounding rectangle that
     * is needed to draw the component. Centered around 0,0. Use this if you want to avoid allocating a RectF
     * @param rect Reused RectF, if null, it will allocate one.
     * @return
     */
    public RectF measureBounds(RectF rect) {
        return measureBounds(rect, 0, 0, true);
    }

    /***
     * Measure the bounds of this component, including visible children. This is the bounding rectangle that
     * is needed to draw the component. Centered around 0,0. (Excluding this object).
     * @return
     */
    public RectF measureChildrenBounds() {
        return measureChildrenBounds(null);
    }

    /***
     * Measure the bounds of this component, including visible children. This is the bounding rectangle that
     * is needed to draw the component. Centered around 0,0. Use this if you want to avoid allocating a RectF
     * @param rect Reused RectF, if null, it will allocate one.
     * @return
     */
    public RectF measureChildrenBounds(RectF rect) {
        return measureBounds(rect, 0, 0, false);
    }

    /***
     * Do the actual measure
     * @param rect
     * @param x
     * @param y
     * @param checkSelf
     * @return the rect
     */
    private RectF measureBounds(RectF rect, float x, float y, boolean checkSelf) {
        if (rect == null) {
            rect = new RectF();
        }
        // With checkSelf false and no visible children, the result is an inverted rectangle.
        float left = Float.MAX_VALUE, top = Float.MAX_VALUE, right = -Float.MAX_VALUE, bottom = -Float.MAX_VALUE;
        if (checkSelf) {
            left = x + getLeft();
            top = y + getTop();
            right = x + getRight();
            bottom = y + getBottom();
        }

        Component c;
        float l, t, ri, b;
        // Children positions are relative to this component's mX/mY, so that offset is added for
        // each nesting level.
        float offsetX = x + mX;
        float offsetY = y + mY;
        int nbrChildren = (mChildren != null ? mChildren.size() : 0);
        for (int i = 0; i < nbrChildren; i++) {
            c = mChildren.get(i);
            // Invisible children and their subtrees do not count toward the bounds.
            if (!c.mVisible) {
                continue;
            }
            if (c.getNbrChildren() != 0) {
                // The shared rect is reused as scratch output for the recursive call, and its
                // values are copied out right away, before the next overwrite.
                c.measureBounds(rect, offsetX, offsetY, true);
                l = rect.left;
                t = rect.top;
                ri = rect.right;
                b = rect.bottom;
            } else {
                l = offsetX + c.getLeft();
                t = offsetY + c.getTop();
                ri = offsetX + c.getRight();
                b = offsetY + c.getBottom();
            }
            if (l < left) left = l;
            if (t < top) top = t;
            if (ri > right) right = ri;
            if (b > bottom) bottom = b;
        }
        // Coordinates are relative to the caller's origin and include this component's own
        // position, so they are not centred at 0,0 as the docs state.
        rect.set(left, top, right, bottom);
        return rect;
    }

    /***
     * Measure the bounds of this component, including visible children. This is the bounding rectangle that
     * is needed to draw the component. In screen coordinates (origin at the top left corner)
     * @param rect Reused RectF.
     */
    public void measureScreenBounds(RectF rect) {
        // The local position is already inside the measured bounds, so only the parents' offsets
        // are added.
        measureBounds(rect);
        float globalX = getGlobalX() - mX;
        float globalY = getGlobalY() - mY;
        rect.left += globalX;
        rect.top += globalY;
        rect.right += globalX;
        rect.bottom += globalY;
    }

    /***
     * @return The screen-x of this component
     */
    public int getScreenX() {
        return mScreenX;
    }

    /***
     * @return The screen-y of this component
     */
    public int getScreenY() {
        return mScreenY;
    }

    /***
     * @return The x pivot point in percent.
     */
    public float getPivotX() {
        return mPivotX;
    }

    /***
     * @return The y pivot point in percent.
     */
    public float getPivotY() {
        return mPivotY;
    }

    /***
     * Set the position of the local 0, 0, in percent. Default position is (0.5f, 0.5f) = center
     * @param pivotX x-value, in percent
     * @param pivotY y-value, in percent
     */
    public void setPivotPosition(float pivotX, float pivotY) {
        mPivotX = pivotX;
        mPivotY = pivotY;
    }

    /***
     * Set padding, space between the border and the content.
     * @param rect Rectangle containing left, top, right, bottom paddings
     */
    public void setPadding(Rect rect) {
        mPadding.set(rect);
    }

    /***
     * Set padding, space between the border and the content.
     * @param rect Rectangle containing left, top, right, bottom paddings
     */
    public void setPadding(RectF rect) {
        mPadding.set(rect);
    }

    /***
     * Set padding, space between the border and the content.
     * @param padding Padding, same for left, top, right, and bottom
     */
    public void setPadding(float padding) {
        setPadding(padding, padding, padding, padding);
    }

    /***
     * Set padding, space between the border and the content.
     * @param left
     * @param top
     * @param right
     * @param bottom
     */
    public void setPadding(float left, float top, float right, float bottom) {
        mPadding.set(left, top, right, bottom);
    }

    /***
     * Get padding, space between the border and the content.
     */
    public RectF getPadding() {
        return mPadding;
    }

    /***
     * Set margin, space outside the border.
     * @param margin Margin, same for left, top, right, and bottom
     */
    public void setMargin(float margin) {
        setMargin(margin, margin, margin, margin);
    }

    /***
     * Set margin, space outside the border.
     * @param margin Rectangle containing left, top, right, bottom margins
     */
    public void setMargin(Rect margin) {
        mMargin.set(margin);
    }

    /***
     * Set margin, space outside the border.
     * @param margin Rectangle containing left, top, right, bottom margins
     */
    public void setMargin(RectF margin) {
        mMargin.set(margin);
    }

    /***
     * Set margin, space outside the border.
     * @param left
     * @param top
     * @param right
     * @param bottom
     */
    public void setMargin(float left, float top, float right, float bottom) {
        mMargin.set(left, top, right, bottom);
    }

    /***
     * Get margin, space outside the border.
     */
    public RectF getMargin() {
        return mMargin;
    }

    /***
     * @return Width, this is the width of the component excluding padding and margin.
     */
    public float getInnerWidth() {
        return getWidth() - mPadding.left - mPadding.right - mMargin.left - mMargin.right;
    }

    /***
     * @return Height, this is the height of the component excluding padding and margin.
     */
    public float getInnerHeight() {
        return getHeight() - mPadding.top - mPadding.bottom - mMargin.top - mMargin.bottom;
    }

    /***
     * @param paint The paint to be used for drawing
     */
    public void setPaint(Paint paint) {
        mPaint = paint;
    }

    /***
     * @return The paint used for drawing
     */
    public Paint getPaint() {
        return mPaint;
    }

    /***
     * Set the Clipping rect, in local coordinates. The rectangle will be bounded by this size.
     * @param clip
     */
    public void setClip(Rect clip) {
        if (clip != null) {
            setClip(clip.left, clip.top, clip.width(), clip.height());
        } else {
            // Disable
            mClipMode = CLIP_NONE;
        }
    }

    /***
     * Set the Clipping rect, in local coordinates. The rectangle will be bounded by this size.
     * @param clip
     */
    public void setClip(RectF clip) {
        if (clip != null) {
            setClip(clip.left, clip.top, clip.width(), clip.height());
        } else {
            // Disable
            mClipMode = CLIP_NONE;
        }
    }

    /***
     * Set the Clipping position and size, in local coordinates. The rectangle will be bounded by this size.
     * @param x
     * @param y
     * @param width
     * @param height
     */
    public void setClip(float x, float y, float width, float height) {
        mClipMode = CLIP_MANUAL;
        if (mClip == null) {
            mClip = new RectF(x, y, x + width, y + height);
        } else {
            mClip.set(x, y, x + width, y + height);
        }
    }


    /***
     * Set the clip, automatic, manual or none.
     * @param mode @see CLIP_NONE, @see CLIP_AUTO, @see CLIP_MANUAL
     */
    public void setClip(int mode) {
        mClipMode = mode;
    }

    /***
     * Checks if the specified screen coordinate is inside this component
     * @param scrX Screen x
     * @param scrY Screen y
     * @return True if the coordinate is inside this component
     */
    public boolean contains(float scrX, float scrY) {
        // mScreenX and mScreenY are only updated by draw, so hit testing reflects the last frame
        // drawn. The edges count as inside.
        float x = mScreenX, y = mScreenY, w = getWidth(), h = getHeight();
        return (scrX >= x && scrY >= y && scrX <= x + w && scrY <= y + h);
    }

    /***
     * Dispatch the touch event from top to bottom
     * @param event
     * @return True if the event has been consumed
     */
    public boolean dispatchTouchEvent(MotionEvent event) {
        int nbrChildren = (mChildren != null ? mChildren.size() : 0);
        // Children are visited from the last to the first, so the child drawn last (topmost) gets
        // the event first; this component gets it only if no child consumes it.
        for (int i = nbrChildren - 1; i >= 0; i--) {
            if (mChildren.get(i).dispatchTouchEvent(event)) {
                return true;
            }
        }

        if (onTouchEvent(event)) {
            return true;
        }

        return false;
    }

    /***
     * @param event
     * @return True if the event has been consumed
     */
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    /***
     * Draw the component
     * @param canvas
     */
    public void draw(Canvas canvas) {
        draw(canvas, 0, 0);
    }

    public void draw(Canvas canvas, float parentX, float parentY) {
        if (!mVisible) {
            return;
        }
        // x and y are the top-left corner in canvas coordinates; children instead get the pivot
        // position as their origin.
        float x = parentX + getLeft();
        float y = parentY + getTop();
        // The position is cached for contains(); it is truncated toward zero and not rounded.
        mScreenX = (int) x;
        mScreenY = (int) y;

        // Clip
        if (mClipMode != CLIP_NONE) {
            if (mClip == null) {
                mClip = new RectF();
            }
            if (mClipMode == CLIP_AUTO) {
                // Auto clip covers the component's own box. abs allows negative sizes but does not
                // move the origin.
                mClip.set(0, 0, Math.abs(getWidth()), Math.abs(getHeight()));
            }
            // The save happens only when clipping, and the matching restore at the end uses the
            // same check. mClipMode must therefore not change during drawing, or the save and
            // restore will not pair up.
            canvas.save(Canvas.CLIP_SAVE_FLAG);
            canvas.clipRect(x + mClip.left, y + mClip.top, x + mClip.right, y + mClip.bottom);
        }

        // A fully transparent paint skips only this component's own drawing; children are still
        // drawn.
        if (mPaint.getAlpha() != 0) {
            onDraw(canvas, x + mPadding.left, y + mPadding.top);
        }


        /*
         * Draw children
         */
        Component c;
        int nbrChildren = (mChildren != null ? mChildren.size() : 0);

        if (nbrChildren != 0) {
            // Add local offset for children
            float childX = parentX + mX;
            float childY = parentY + mY;
            // Sorting changes only the draw order, not mChildren, so touch dispatch still follows
            // the list order.
            if (mChildOrderingConsidered) {
                drawSorted(canvas, childX, childY);
            } else {
                for (int i = 0; i < nbrChildren; i++) {
                    c = mChildren.get(i);
                    c.draw(canvas, childX, childY);
                }
            }
        }

        // Restore clip bounds
        if (mClipMode != CLIP_NONE) {
            canvas.restore();
        }
    }

    /***
     * Draw order. Sorted insertion
     * @param canvas
     * @param x Part of the offset position
     * @param y Part of the offset position
     */
    private void drawSorted(Canvas canvas, float x, float y) {
        int nbrChildren = mChildren.size();
        // toArray reuses the array only when it is large enough, so mSorted is replaced when
        // children are added and keeps stale trailing entries when it is larger than the list.
        if (mSorted == null) {
            mSorted = new Component[nbrChildren];
        }
        mSorted = mChildren.toArray(mSorted);
        Component[] array = mSorted;
        float iOrder;
        Component iElem;
        // Stable insertion sort by mOrder: children with equal order keep their list order, and
        // nearly sorted input costs close to linear time.
        for (int i = 1; i < nbrChildren; i++) {
            iElem = array[i];
            iOrder = iElem.mOrder;
            // Nothing moves when the element already follows its predecessor; otherwise the
            // predecessor is shifted right before the scan further left.
            if (iOrder < array[i - 1].mOrder) {
                array[i] = array[i - 1];
                int j = i - 2;
                while (j >= 0) {
                    if (iOrder >= array[j].mOrder) {
                        break;
                    }
                    array[j + 1] = array[j];
                    j--;
                }
                array[j + 1] = iElem;
            }
        }

        // Children with lower mOrder are drawn first, so higher values end up on top.
        for (int i = 0; i < nbrChildren; i++) {
            mSorted[i].draw(canvas, x, y);
        }
    }

    /***
     * Override this to get the onDraw call. The canvas is pre-translated to the correct location,
     * 0, 0, is the top left corner of the view. Position and size can be retrieved from this view
     * this call
     * @param canvas
     * @param x Local x
     * @param y Local y
     */
    public abstract void onDraw(Canvas canvas, float x, float y);

    public void onAddedTo(Component parent) {

    }

    public void onRemovedFrom(Component parent) {

    }

    /***
     * @return The width of the component
     */
    public float getWidth() {
        // The stored width excludes padding; the reported width includes it but not margin.
        return mWidth + mPadding.left + mPadding.right;
    }

    /***
     * @return The height of the component
     */
    public float getHeight() {
        return mHeight + mPadding.top + mPadding.bottom;
    }

    /**
     * Create a bitmap of the view. If the component is invisible, it will be temporarily made visible.
     * @return
     */
    public Bitmap createBitmap() {
        return createBitmap(null);
    }

    /**
     * Create a bitmap of the view but reuse {@code bitmap}. This is useful for example in callbacks to avoid
     * extra allocations and save memory.
     * @param bitmap The bitmap to reuse. Make sure the size of the two bitmaps are equal!
     */
    public Bitmap createBitmap(Bitmap bitmap) {
        boolean restore = false;
        // Draw returns early for invisible components, so visibility is forced on for the capture
        // and restored afterwards.
        if (!isVisible()) {
            setVisible(true);
            restore = true;
        }
        // Rounds up and takes the absolute value so that fractional or negative sizes still give a
        // valid bitmap size; for example, 10.2 becomes 11.
        int width = (int) Math.abs(Math.ceil(getWidth()));
        int height = (int) Math.abs(Math.ceil(getHeight()));
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } else {
            // A reused bitmap is cleared and not resized, so its size must already match.
            bitmap.eraseColor(Color.TRANSPARENT);
        }
        Canvas canvas = new Canvas(bitmap);
        // The offset cancels the left and top edges, so the component's top-left corner lands at
        // the bitmap origin.
        float x = -getLeft();
        float y = -getTop();
        draw(canvas, x, y);
        if (restore) {
            setVisible(false);
        }
        return bitmap;
    }

    /***
     * @return True if this component is mirrored.
     */
    public boolean isMirrored() {
        return mMirrored;
    }

    /***
     * Set this component to be mirrored.
     */
    public void mirrorLayout() {
        if (!isPreventingLayoutMirroring()) {
            mMirrored = !mMirrored;
            int nbrChildren = (mChildren != null) ? mChildren.size() : 0;
            for (int i = 0; i < nbrChildren; i++) {
                Component child = mChildren.get(i);
                if (!child.isPreventingLayoutMirroring()) {
                    // Reflects the child's x within the inner area, which simplifies to left +
                    // right padding and margin minus x. It is applied to the local position
                    // together with the pivot flip.
                    float x = getInnerWidth() + (getInnerLeft() - child.mX) - getInnerRight();
                    child.setPosition(x, child.mY);
                    // Flipping the pivot keeps the same visual edge anchored after the position is
                    // reflected; for example, a left pivot becomes a right pivot.
                    child.setPivotPosition(1 - child.mPivotX, child.mPivotY);
                    RectF padding = child.mPadding;
                    // Mirror padding RTL -> LTR
                    child.setPadding(padding.right, padding.top, padding.left, padding.bottom);
                    // Recursion also flips mMirrored on the child, so mirroring twice restores the
                    // layout.
                    child.mirrorLayout();
                }
            }
        }
    }

    /***
     * Sets a flag to tell the layout algorithm to ignore this component. Auto mirroring will not be applied if set
     * to true, position, pivot, padding and so on will still not be swapped.
     * @param preventMirroring True to not do any layout mirroring, otherwise false.
     */
    public void setPreventLayoutMirroring(boolean preventMirroring) {
        mPreventLayoutMirroring = preventMirroring;
    }

    /***
     * Get the flag whether this way or not to prevent auto mirroring.
     * @return True if prevented, False if enabled.
     */
    public boolean isPreventingLayoutMirroring() {
        return mPreventLayoutMirroring;
    }

    @Override
    public String toString() {
        int nbrChildren = (mChildren != null ? mChildren.size() : 0);
        // The id is shown first when set, followed by the default identity string.
        return (mId != null ? mId + " (" + super.toString() + ") " : super.toString())
                + " [x=" + mX +
                ", y=" + mY +
                ", visible=" + mVisible +
                ", order=" + mOrder +
                ", children=" + nbrChildren + "]";
    }
}
