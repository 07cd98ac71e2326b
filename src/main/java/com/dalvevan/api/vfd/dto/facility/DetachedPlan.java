package com.dalvevan.api.vfd.dto.facility;

/**
 * Detached view of a floor plan.
 */
public interface DetachedPlan extends DetachedVfdContainer {

    double getBearing();
}
