/*
 * Stand-in for the renderer's 3D camera (android.graphics.Camera), whose native part Robolectric
 * leaves empty: without it getMatrix leaves the matrix as it was. It keeps the rotation that
 * save, restore and rotateX/Y/Z build, and getMatrix projects it as seen from the camera's default
 * place, 8 inches (576 pixels) in front of the screen. Only what Image3d calls.
 */
package com.sonyericsson.advancedwidget.device;

import android.graphics.Camera;
import android.graphics.Matrix;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayDeque;

@Implements(Camera.class)
public class ShadowGraphicsCamera {

    private static final float DISTANCE = 8 * 72;

    /** The rotation, a 3x3 matrix by rows. */
    private float[] mRotation = {1, 0, 0, 0, 1, 0, 0, 0, 1};

    private final ArrayDeque<float[]> mSaved = new ArrayDeque<float[]>();

    @Implementation
    protected void save() {
        mSaved.push(mRotation.clone());
    }

    @Implementation
    protected void restore() {
        mRotation = mSaved.pop();
    }

    @Implementation
    protected void rotateX(float degrees) {
        double a = Math.toRadians(degrees);
        float c = (float) Math.cos(a);
        float s = (float) Math.sin(a);
        preConcat(new float[] {1, 0, 0, 0, c, -s, 0, s, c});
    }

    @Implementation
    protected void rotateY(float degrees) {
        double a = Math.toRadians(degrees);
        float c = (float) Math.cos(a);
        float s = (float) Math.sin(a);
        preConcat(new float[] {c, 0, s, 0, 1, 0, -s, 0, c});
    }

    @Implementation
    protected void rotateZ(float degrees) {
        double a = Math.toRadians(degrees);
        float c = (float) Math.cos(a);
        float s = (float) Math.sin(a);
        preConcat(new float[] {c, -s, 0, s, c, 0, 0, 0, 1});
    }

    /**
     * A point (x, y) of the plane turns to (x', y', z') and is seen at (x', y') * d / (d + z').
     */
    @Implementation
    protected void getMatrix(Matrix matrix) {
        // Only the rotation reaches the matrix, so a translate or setLocation never moves it. In
        // Android's Camera, both shift the projection.
        float[] r = mRotation;
        matrix.setValues(new float[] {r[0], r[1], 0, r[3], r[4], 0, r[6] / DISTANCE, r[7] / DISTANCE, 1});
    }

    private void preConcat(float[] m) {
        float[] r = new float[9];
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) {
                r[row * 3 + col] = mRotation[row * 3] * m[col] + mRotation[row * 3 + 1] * m[3 + col]
                        + mRotation[row * 3 + 2] * m[6 + col];
            }
        }
        mRotation = r;
    }
}
