package com.dalvevan.audit;

/**
 * Implemented by beans that publish audit-log messages. It holds the kinds of change a message can
 * report, so implementors name them unqualified.
 */
public interface AuditLog
{
    /**
     * The kind of change an audit message reports.
     */
    enum ChangeType
    {
        /** The entity itself was changed. */
        UPDATE,
        /** An entity that this entity depends on was changed. */
        RELATED_ENTITY_CHANGE
    }
}
