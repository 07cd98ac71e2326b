package com.dalvevan.api.vfd.dto.model;

/**
 * Detached view of a raceway model.
 */
public interface DetachedRacewayModel extends DetachedVfdModel {

    double getInnerRadius();

    double getWeightCapacity();
}
