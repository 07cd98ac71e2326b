package com.dalvevan.security;

import java.io.Serializable;

/**
 * The answer to a security check. A veto without a reason allows the action; a veto with a reason
 * denies it and says why, so {@code new Veto(null)} is the allowing answer.
 */
public class Veto implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final String reason;

    /**
     * @param reason why the action is denied, or null when it is allowed.
     */
    public Veto(String reason)
    {
        this.reason = reason;
    }

    /**
     * @return true when no reason denies the action.
     */
    public boolean isAllowed()
    {
        return reason == null;
    }

    /**
     * @return why the action is denied, or null when it is allowed.
     */
    public String getReason()
    {
        return reason;
    }

    @Override
    public String toString()
    {
        return isAllowed() ? "Veto [allowed]" : "Veto [denied: " + reason + "]";
    }
}
