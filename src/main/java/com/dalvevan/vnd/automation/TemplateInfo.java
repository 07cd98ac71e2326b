package com.dalvevan.vnd.automation;

import com.dalvevan.api.RealmKey;

import java.io.Serializable;

/**
 * Describes an automation template: a high-level process that can be started, with its key, name,
 * description and state.
 */
public class TemplateInfo implements Serializable
{
    private static final long serialVersionUID = 1L;

    private RealmKey key;
    private String name;
    private String description;
    private StatusCode statusCode = StatusCode.UNKNOWN;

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

    @Override
    public String toString()
    {
        return getClass().getSimpleName() + " [" + key + " " + name + " " + statusCode + "]";
    }
}
