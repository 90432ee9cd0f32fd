package com.sonyericsson.uicomponents.util;

import android.view.animation.Interpolator;

/**
 * <code>Animation</code> is a {@link Scheduler.Task} of a given duration. Its progress goes from 0
 * to 1 through its interpolator, linear unless set; it ends on the update that reaches 1, and then
 * calls {@link #onFinish()} once.
 */
public abstract class Animation implements Scheduler.Task {

    protected final long mDuration;
    protected Interpolator mInterpolator;
    /** Time of the first update, or -1 before it. */
    protected long mStartTime = -1;
    protected long mLastTime;

    /**
     * @param duration The duration in milliseconds.
     */
    public Animation(long duration) {
        mDuration = duration;
    }

    public void setInterpolator(Interpolator interpolator) {
        mInterpolator = interpolator;
    }

    public boolean onUpdate(long now) {
        // The clock starts at the first update, not at scheduling. That first update gets a linear
        // progress of 0 and a dt of 0.
        if (mStartTime < 0) {
            mStartTime = now;
            mLastTime = now;
        }
        // A duration of 0 or less ends on the first update at progress 1. With a duration of 200,
        // an update 50 ms in gives 0.25.
        float linear = mDuration > 0 ? Math.min(1.0f, (now - mStartTime) / (float) mDuration) : 1.0f;
        float progress = mInterpolator != null ? mInterpolator.getInterpolation(linear) : linear;
        // The end is decided on the linear value, so an interpolator that does not reach 1 still
        // ends on time.
        onUpdate(progress, now - mLastTime);
        mLastTime = now;
        if (linear >= 1.0f) {
            onFinish();
            // Returning false makes the Scheduler drop this task.
            return false;
        }
        return true;
    }

    /**
     * Called on every update.
     *
     * @param progress The progress, from 0 to 1.
     * @param dt The time since the last update, in milliseconds.
     */
    public abstract void onUpdate(float progress, float dt);

    /**
     * Called once, after the last update.
     */
    public void onFinish() {
    }
}
