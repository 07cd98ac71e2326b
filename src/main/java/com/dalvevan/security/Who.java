package com.dalvevan.security;

import java.util.Set;

/**
 * The principal a security check is made for: a user name and the roles that user holds.
 */
public interface Who
{
    /**
     * @return the user name.
     */
    String getName();

    /**
     * @return the names of the roles the user holds; never null.
     */
    Set<String> getRoles();
}
