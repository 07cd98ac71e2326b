package com.dalvevan.security.api.impl;

import com.dalvevan.security.Who;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * A user signed in through the NRM REST login: the user name and the roles the login service
 * returned.
 */
public class EJBWho implements Who, Serializable
{
    private static final long serialVersionUID = 1L;

    private final String name;

    private final Set<String> roles;

    /**
     * The roles are copied; a null set gives no roles.
     */
    public EJBWho(String name, Set<String> roles)
    {
        this.name = name;
        this.roles = roles == null ? Collections.<String>emptySet()
                : Collections.unmodifiableSet(new HashSet<String>(roles));
    }

    @Override
    public String getName()
    {
        return name;
    }

    @Override
    public Set<String> getRoles()
    {
        return roles;
    }

    @Override
    public String toString()
    {
        return "EJBWho [" + name + " " + roles + "]";
    }
}
