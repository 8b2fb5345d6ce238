/*
 * Animates the view it is started on and switches the visibility of the two faces from within
 * applyTransformation. initialize records the size for the pivot and makes the Camera. The run
 * lasts 500 ms with an accelerate-decelerate curve. fillAfter is false, so the rotation does not
 * stay after the run ends and only the visibility change remains.
 */
package com.obsalio.bbclearningenglish.view;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Turns a card over: the view it is started on rotates half a turn around its vertical centre
 * line, and at the half-way point the front face is hidden and the back face shown. flip() swaps
 * the faces and the turning direction, so starting the animation again turns the card back.
 */
public class FlipAnimation extends Animation {
    private View fromView;
    private View toView;
    /**
     * When true, the angles are negated, so a forward run and the next run after flip turn in
     * opposite directions.
     */
    private boolean forward = true;
    private Camera camera;
    private float centerX;
    private float centerY;

    public FlipAnimation(View fromView, View toView) {
        this.fromView = fromView;
        this.toView = toView;
        setDuration(500);
        setFillAfter(false);
        setInterpolator(new AccelerateDecelerateInterpolator());
    }

    /**
     * Makes the next run turn the card the other way, from the face shown back to the first.
     */
    public void flip() {
        // Example: after one flip, forward is false and the faces are swapped, so the next run
        // turns the other way and the second half shows the original front again.
        forward = !forward;
        View face = toView;
        toView = fromView;
        fromView = face;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        // The pivot is the centre of the animated view's own size.
        centerX = width / 2f;
        centerY = height / 2f;
        camera = new Camera();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        float degrees = 180f * interpolatedTime;
        // The first half goes from 0 to 90 degrees. From half-way on, 180 is subtracted: time 0.5
        // gives -90 (edge-on) and time 1 gives 0 (flat). The sign is flipped afterwards when
        // forward.
        if (interpolatedTime >= 0.5f) {
            // the second half shows the back face, turned from edge-on to flat
            degrees -= 180f;
            // This runs on every frame of the second half, not just once at the switch.
            fromView.setVisibility(View.GONE);
            toView.setVisibility(View.VISIBLE);
        }
        if (forward) {
            degrees = -degrees;
        }

        Matrix matrix = t.getMatrix();
        // save and restore keep rotations from building up across frames in the same Camera.
        camera.save();
        camera.rotateY(degrees);
        camera.getMatrix(matrix);
        camera.restore();
        // The pre-translate moves the pivot to the origin before the rotation and the
        // post-translate moves it back, so the view turns about its centre instead of its top-left
        // corner.
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);
    }
}
