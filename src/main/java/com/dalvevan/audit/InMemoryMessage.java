package com.dalvevan.audit;

import java.util.Date;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Session;

/**
 * An audit-log message held in memory until it is sent: what kind of change happened to which
 * entity. toJMSMessage turns it into a JMS message whose string properties carry the fields
 * (system_name, change_type, entity_type, entity_id, entity_name, changed_by, changed_at, and
 * old_value/new_value when given).
 */
public class InMemoryMessage
{
    /** Name of the system that reports the change. */
    private static final String SYSTEM_NAME = "nrm";

    private final AuditLog.ChangeType changeType;
    private final Long entityId;
    private final Class<?> entityType;
    private final String entityName;
    private final Object oldValue;
    private final Object newValue;

    /**
     * @param changeType the kind of change.
     * @param entityId id of the changed entity.
     * @param entityType class of the changed entity; the message carries its full name.
     * @param entityName name of the changed entity.
     * @param oldValue the value before the change, or null.
     * @param newValue the value after the change, or null.
     */
    public InMemoryMessage(AuditLog.ChangeType changeType, Long entityId, Class<?> entityType,
            String entityName, Object oldValue, Object newValue)
    {
        this.changeType = changeType;
        this.entityId = entityId;
        this.entityType = entityType;
        this.entityName = entityName;
        this.oldValue = oldValue;
        this.newValue = newValue;
    }

    /**
     * Builds the JMS message for this change.
     *
     * @param session the session that creates the message.
     * @param login who made the change.
     * @param changedAt when the change was made.
     * @return the message, ready to send.
     */
    public Message toJMSMessage(Session session, String login, Date changedAt) throws JMSException
    {
        Message message = session.createMessage();
        message.setStringProperty("system_name", SYSTEM_NAME);
        message.setStringProperty("change_type", changeType == null ? null : changeType.name());
        message.setStringProperty("entity_type", entityType == null ? null : entityType.getName());
        message.setStringProperty("entity_id", entityId == null ? null : entityId.toString());
        message.setStringProperty("entity_name", entityName);
        message.setStringProperty("changed_by", login);
        if (changedAt != null)
            message.setLongProperty("changed_at", changedAt.getTime());
        if (oldValue != null)
            message.setStringProperty("old_value", oldValue.toString());
        if (newValue != null)
            message.setStringProperty("new_value", newValue.toString());
        return message;
    }

    @Override
    public String toString()
    {
        return "InMemoryMessage [" + changeType + " " + (entityType == null ? null : entityType.getSimpleName())
                + " " + entityId + " " + entityName + "]";
    }
}
