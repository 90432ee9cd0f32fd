package com.sonyericsson.uicomponents.util;

/**
 * <code>SpringDynamics</code> lets you quickly add spring-like motion to your
 * application.
 * 
 * @see Dynamics
 */
public class SpringDynamics extends Dynamics {

    protected float mStiffness;
    protected float mDamping;

    /**
     * Sets the strength of the spring. This defines how quickly the system
     * moves towards the target position.
     * 
     * @param stiffness The spring stiffness.
     * @param damping The damping ratio, where 1.0 equals critical damping. It
     *            gives you control over the balance between movement and
     *            oscillation.
     */
    public void setSpring(float stiffness, float damping) {
        mStiffness = stiffness;
        // The damping ratio is turned into a damping coefficient, 2 * ratio * sqrt(stiffness). For
        // example, a stiffness of 100 with a ratio of 1 gives 20.
        mDamping = 2f * damping * (float)Math.sqrt(stiffness);
    }

    private float calculateAcceleration() {
        // This is a spring force toward the target minus a friction term that grows with velocity;
        // it has no mass term.
        return (getDistanceToTarget()) * mStiffness - mDamping * mVelocity;
    }

    @Override
    protected void onUpdate(int deltaTime) {
        // Milliseconds are converted to seconds, so stiffness and velocity are per second.
        float dt = deltaTime / 1000.0f;

        float at = calculateAcceleration();
        // The position update uses a velocity-Verlet style step with the acceleration at the start
        // of the step.
        mPosition += mVelocity * dt + 0.5f * at * dt * dt;
        mVelocity += 0.5f * at * dt;
        // The acceleration is taken again at the new position, and the two half-step accelerations
        // are averaged into the velocity. This uses the half-updated velocity in the damping term.
        float atdt = calculateAcceleration();
        mVelocity += 0.5f * atdt * dt;
    }
}
