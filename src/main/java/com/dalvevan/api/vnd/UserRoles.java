package com.dalvevan.api.vnd;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The roles of the active user, by which automation offers templates, processes and tasks.
 */
public class UserRoles implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Set<String> roles;

    public UserRoles(Set<String> roles) {
        this.roles = roles == null ? new HashSet<String>() : new HashSet<String>(roles);
    }

    public Set<String> getRoles() {
        return Collections.unmodifiableSet(roles);
    }
}
