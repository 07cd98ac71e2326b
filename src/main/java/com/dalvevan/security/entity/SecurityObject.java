package com.dalvevan.security.entity;

import java.util.Set;

import com.dalvevan.api.security.dto.DetachedSecurityObject;

/**
 * An entity whose access is controlled by a set of classifications.
 */
public interface SecurityObject extends DetachedSecurityObject {

    /**
     * The live, modifiable set of classifications on this object.
     */
    Set<Classification> getClassifications();

    default void addToClassifications(Classification classification) {
        getClassifications().add(classification);
    }

    default void removeFromClassifications(Classification classification) {
        getClassifications().remove(classification);
    }
}
