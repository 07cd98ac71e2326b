package com.dalvevan.vnd.shared;

import java.util.Set;

/**
 * An entity that can be referenced from outside systems through shared-object references.
 */
public interface Shareable {

    /**
     * The references (referrer, global id) held on this entity.
     */
    Set<? extends SharedObjectReference> getSharedObjectReferences();
}
