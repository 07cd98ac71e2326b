package com.dalvevan.vnd.automation;

import com.dalvevan.api.RealmKey;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Describes a running automation process: its key, name, description, state and status message,
 * the template it was started from, and the attributes its tasks collect.
 */
public class ProcessInfo implements Serializable
{
    private static final long serialVersionUID = 1L;

    private RealmKey key;
    private String name;
    private String description;
    private StatusCode statusCode = StatusCode.UNKNOWN;

    private RealmKey templateKey;
    private String statusMessage;
    private final HashMap<String, Serializable> attributes = new HashMap<String, Serializable>();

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

    public RealmKey getTemplateKey()
    {
        return templateKey;
    }

    public void setTemplateKey(RealmKey templateKey)
    {
        this.templateKey = templateKey;
    }

    public String getStatusMessage()
    {
        return statusMessage;
    }

    public void setStatusMessage(String statusMessage)
    {
        this.statusMessage = statusMessage;
    }

    /**
     * @return the attributes of the process, by name; changes to the map change the process.
     */
    public Map<String, Serializable> getAttributes()
    {
        return attributes;
    }

    @Override
    public String toString()
    {
        return getClass().getSimpleName() + " [" + key + " " + name + " " + statusCode + "]";
    }
}
