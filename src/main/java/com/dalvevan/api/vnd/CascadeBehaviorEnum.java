package com.dalvevan.api.vnd;

/**
 * What deleting an entity does to an entity related to it: nothing, clear the reference, delete
 * the related entity too, or refuse the deletion.
 */
public enum CascadeBehaviorEnum {
    /** The deletion is refused. */
    FAIL,
    /** Nothing is done to the related entity. */
    NOOP,
    /** The reference to the deleted entity is cleared. */
    NULLIFY,
    /** The related entity is deleted as well. */
    CASCADEDELETE
}
