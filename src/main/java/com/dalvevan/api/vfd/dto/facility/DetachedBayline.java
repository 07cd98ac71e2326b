package com.dalvevan.api.vfd.dto.facility;

/**
 * Detached view of a bayline: a row along which equipment is lined up.
 */
public interface DetachedBayline extends DetachedVfdContainer {

    double getLength();

    double getWidth();

    double getSpacing();

    boolean isLeftHand();

    boolean isFrontAligned();
}
