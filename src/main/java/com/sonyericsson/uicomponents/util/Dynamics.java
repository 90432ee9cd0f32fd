package com.sonyericsson.uicomponents.util;

/**
 * <code>Dynamics</code> is an abstract system for making objects move (and
 * accelerate) in a smooth and uniform way.
 * <p>
 * The domain of a <code>Dynamics</code> system is one-dimensional, meaning it
 * works on e.g. scalar values such as a scale or a rotation angle.
 * <p>
 * Create a concrete subclass to use <code>Dynamics</code> e.g.
 * {@link SpringDynamics}.
 */
public abstract class Dynamics {

    /**
     * Caps one update at 500 ms, so a long pause cannot cause a huge jump or run too many
     * integration steps.
     */
    private static final int MAX_TIMESTEP = 500;
    /**
     * Fixed 10 ms substeps keep the integration stable. For example, a 35 ms gap runs steps of 10,
     * 10, 10 and 5.
     */
    private static final int TIMESTEP = 10;

    protected float mPosition;
    protected float mTargetPosition;
    protected float mDelta;
    protected float mVelocity;
    protected float mPrevPosition;
    protected long mLastTime;

    /**
     * This should be called before updating this <code>Dynamics</code> for the
     * first time. It updates references time and position state.
     * 
     * @param now The current time.
     */
    public void start(long now) {
        mLastTime = now;
        mPrevPosition = mPosition;
    }

    public void setPosition(float position) {
        mPosition = position;
    }

    public float getPosition() {
        return mPosition;
    }

    public void setVelocity(float velocity) {
        mVelocity = velocity;
    }

    public float getVelocity() {
        return mVelocity;
    }

    /**
     * @return The change in position since the last update.
     */
    public float getDeltaPosition() {
        return mDelta;
    }

    /**
     * Tells whether this <code>Dynamics</code> system is at rest.
     * 
     * @param velocityTolerance How small the velocity must be before the system
     *            is considered at rest.
     * @param positionTolerance How close the current position of the system
     *            must be to the target position before it is considered at
     *            rest.
     * @return Whether this system is at rest or not.
     */
    public boolean isAtRest(float velocityTolerance, float positionTolerance) {
        boolean velLow = Math.abs(mVelocity) < velocityTolerance;
        boolean posAtTarget = Math.abs(mPosition - mTargetPosition) < positionTolerance;
        return (velLow && posAtTarget);
    }

    public void setTargetPosition(float position) {
        mTargetPosition = position;
    }

    public float getTargetPosition() {
        return mTargetPosition;
    }

    public void update(long now) {
        // If now is earlier than mLastTime, dt is negative and no steps run, but mLastTime still
        // moves to now.
        int dt = (int)(now - mLastTime);

        if (dt > MAX_TIMESTEP) {
            dt = MAX_TIMESTEP;
        }

        while (dt > 0) {
            int timeStep = Math.min(dt, TIMESTEP);
            onUpdate(timeStep);
            dt -= timeStep;
        }
        // This measures the change since the last update or start, not the change from one
        // substep.
        mDelta = mPosition - mPrevPosition;

        mPrevPosition = mPosition;
        mLastTime = now;
    }

    protected float getDistanceToTarget() {
        return mTargetPosition - mPosition;
    }

    protected abstract void onUpdate(int deltaTime);
}
