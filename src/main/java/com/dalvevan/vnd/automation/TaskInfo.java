package com.dalvevan.vnd.automation;

import com.dalvevan.api.RealmKey;

import java.io.Serializable;

/**
 * Describes one task of an automation process: its key, name, state, the process it belongs to and
 * the dialog the user fills in for it.
 */
public class TaskInfo implements Serializable
{
    private static final long serialVersionUID = 1L;

    private RealmKey key;
    private String name;
    private String description;
    private StatusCode statusCode = StatusCode.UNKNOWN;

    private RealmKey processKey;
    private String dialogId;

    public RealmKey getKey()
    {
        return key;
    }

    public void setKey(RealmKey key)
    {
        this.key = key;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    /**
     * @return the state; UNKNOWN until set.
     */
    public StatusCode getStatusCode()
    {
        return statusCode;
    }

    public void setStatusCode(StatusCode statusCode)
    {
        this.statusCode = statusCode;
    }

    public RealmKey getProcessKey()
    {
        return processKey;
    }

    public void setProcessKey(RealmKey processKey)
    {
        this.processKey = processKey;
    }

    /**
     * @return the id of the dialog of this task, e.g. "select-item;Chassis A;Chassis;ChassisAKey".
     */
    public String getDialogId()
    {
        return dialogId;
    }

    public void setDialogId(String dialogId)
    {
        this.dialogId = dialogId;
    }

    @Override
    public String toString()
    {
        return getClass().getSimpleName() + " [" + key + " " + name + " " + statusCode + "]";
    }
}
