package com.dalvevan.vnd.SO;

import com.dalvevan.api.RealmKey;

/**
 * A service-order project template that can be started: its key and name.
 */
public class SOProjectTemplate
{
    private RealmKey key;
    private String name;

    public SOProjectTemplate(RealmKey key, String name)
    {
        this.key = key;
        this.name = name;
    }

    /**
     * @return the key to pass to SOLocal.startProject.
     */
    public RealmKey getKey()
    {
        return key;
    }

    public String getName()
    {
        return name;
    }
}
