package com.sonyericsson.uicomponents;

import android.graphics.Canvas;

/**
 * This component draws nothing of its own; it only groups its children.
 */
public class Container extends Component {

    /**
     * Creates an empty <code>Container</code> with no identifier.
     */
    public Container() {
        // Children are added later with addChild.
        super();
    }

    /**
     * Anything drawn here would lie under the children.
     */
    @Override
    public void onDraw(Canvas canvas, float x, float y) {
        // Nothing of its own to draw; Component.draw draws the children.
    }
}
