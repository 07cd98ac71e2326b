package com.dalvevan.api.vfd.dto.model;

/**
 * Detached view of a cable model.
 */
public interface DetachedCableModel extends DetachedVfdModel {

    double getDiameter();

    double getLength();

    double getDensity();
}
