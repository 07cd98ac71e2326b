package com.dalvevan.transform;

import javax.media.j3d.Transform3D;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

/**
 * A stack of 3D coordinate frames, as used to draw nested items: each frame maps the coordinates
 * of the items drawn in it to the coordinates of the outermost frame.
 */
public interface TransformStack3DLocal {

    /**
     * Saves the current frame and starts a new one identical to it.
     */
    void push();

    /**
     * Saves the current frame and starts a new one in which points are first transformed by the
     * given transform.
     */
    void push(Transform3D transform);

    /**
     * Returns to the frame saved by the matching push.
     */
    void pop();

    /**
     * Moves the points of the current frame by the vector, after the steps already applied in it.
     */
    void translate(Vector3d v);

    /**
     * Turns the points of the current frame about the z axis (radians, counter-clockwise), after
     * the steps already applied in it.
     */
    void rotZ(double angle);

    /**
     * The point of the current frame in outermost coordinates.
     */
    Point3d transform(Point3d p);

    /**
     * The point (x, y, z) of the current frame in outermost coordinates.
     */
    Point3d transform(double x, double y, double z);
}
