package com.dalvevan.audit;

import com.dalvevan.security.whos.SpringWho;

import java.util.Date;

/**
 * Supplies who made a change and when, for the audit messages.
 */
public final class AuditHelper
{
    private AuditHelper()
    {
    }

    /**
     * @return the login name of the current caller.
     */
    public static String login()
    {
        return SpringWho.getCurrentUser().getName();
    }

    /**
     * @return the time of the change: now.
     */
    public static Date changedAt()
    {
        return new Date();
    }
}
