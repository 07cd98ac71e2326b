package com.dalvevan.vfd.entity.facility;

import javax.vecmath.Vector3d;

/**
 * A facility item that occupies a box of space: width along x, depth along y and height along z,
 * measured in metres from the item's local origin.
 */
public interface IVolumetric {

    double getHeight();

    double getWidth();

    double getDepth();

    /**
     * The point of the item's box at the given fractions (0..1) of its width (u), depth (v) and
     * height (w), in the item's local frame.
     */
    Vector3d getParametricAnchorPoint(double u, double v, double w);
}
