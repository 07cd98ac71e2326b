/*
 * Getters for a frame model's columns, mount positions, vertical spacing and displacement, mount
 * width and measuring direction.
 */
package com.dalvevan.api.vfd.dto.model;

/**
 * Detached view of a frame model.
 */
public interface DetachedFrameModel extends DetachedVfdModel {

    int getColumns();

    int getMountPositionsPerColumn();

    double getVerticalSpacing();

    double getVerticalDisplacement();

    double getMountWidth();

    boolean isMeasuredUpward();
}
