package com.dalvevan.transform;

import java.util.ArrayDeque;
import java.util.Deque;

import javax.media.j3d.Transform3D;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

/**
 * A stack of 3D coordinate frames. The current frame is the transform of its enclosing frames
 * (fixed when it was pushed) followed by the steps applied in it since; the steps are applied to
 * points in the order they were given.
 */
public class TransformStack3D implements TransformStack3DLocal {

    /**
     * The saved frames: each entry holds the enclosing transform and the local steps.
     */
    private final Deque<Transform3D[]> stack = new ArrayDeque<>();

    /** Transform of the enclosing frames. */
    private Transform3D outer = identity();

    /** Steps applied in the current frame. */
    private Transform3D local = identity();

    private static Transform3D identity() {
        Transform3D t = new Transform3D();
        t.setIdentity();
        return t;
    }

    private Transform3D current() {
        Transform3D t = new Transform3D(outer);
        t.mul(local);
        return t;
    }

    @Override
    public void push() {
        stack.push(new Transform3D[] {outer, local});
        outer = current();
        local = identity();
    }

    @Override
    public void push(Transform3D transform) {
        push();
        if (transform != null) {
            local = new Transform3D(transform);
        }
    }

    /**
     * @throws java.util.NoSuchElementException when there is no saved frame
     */
    @Override
    public void pop() {
        Transform3D[] saved = stack.pop();
        outer = saved[0];
        local = saved[1];
    }

    @Override
    public void translate(Vector3d v) {
        Transform3D step = identity();
        step.setTranslation(v);
        prepend(step);
    }

    @Override
    public void rotZ(double angle) {
        Transform3D step = new Transform3D();
        step.rotZ(angle);
        prepend(step);
    }

    /**
     * Makes the step apply after the local steps so far: local = step * local.
     */
    private void prepend(Transform3D step) {
        Transform3D t = new Transform3D(step);
        t.mul(local);
        local = t;
    }

    @Override
    public Point3d transform(Point3d p) {
        Point3d result = new Point3d(p);
        current().transform(result);
        return result;
    }

    @Override
    public Point3d transform(double x, double y, double z) {
        return transform(new Point3d(x, y, z));
    }
}
