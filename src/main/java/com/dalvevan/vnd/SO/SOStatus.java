package com.dalvevan.vnd.SO;

import com.dalvevan.api.RealmKey;

/**
 * The state of a started service-order project: its key and a status text.
 */
public class SOStatus
{
    private RealmKey projectKey;
    private String status;

    public SOStatus(RealmKey projectKey, String status)
    {
        this.projectKey = projectKey;
        this.status = status;
    }

    public RealmKey getProjectKey()
    {
        return projectKey;
    }

    public String getStatus()
    {
        return status;
    }
}
