package com.sonyericsson.uicomponents;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

/**
 * This component draws a line of text; its size follows the text.
 */
public class Label extends Component {

    /**
     * Never null, since setText maps null to "". measure() and onDraw can therefore use it
     * unchecked.
     */
    protected String mText = "";

    /**
     * Creates an empty <code>Label</code> with no identifier.
     */
    public Label() {
        super();
        mPaint.setAntiAlias(true);
    }

    /**
     * Sets the text to draw.
     */
    public void setText(String text) {
        // Null becomes empty text, with a width of 0.
        mText = text != null ? text : "";
        measure();
    }

    /**
     * Sets the text size in pixels.
     */
    public void setTextSize(float size) {
        mPaint.setTextSize(size);
        measure();
    }

    /**
     * Sets the typeface of the text.
     */
    public void setTextTypeface(Typeface typeface) {
        mPaint.setTypeface(typeface);
        measure();
    }

    private void measure() {
        Paint.FontMetrics metrics = mPaint.getFontMetrics();
        // The ascent is negative, so an ascent of -20 and a descent of 5 give a height of 25.
        // Every setter measures again, so the size follows the text.
        setSize(mPaint.measureText(mText), metrics.descent - metrics.ascent);
    }

    @Override
    public void onDraw(Canvas canvas, float x, float y) {
        // The baseline lies the ascent below the top edge.
        canvas.drawText(mText, x, y - mPaint.getFontMetrics().ascent, mPaint);
    }
}
