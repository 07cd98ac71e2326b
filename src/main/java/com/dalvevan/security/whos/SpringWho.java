package com.dalvevan.security.whos;

import com.dalvevan.security.Who;

import java.io.Serializable;
import java.security.Principal;
import java.util.Collections;
import java.util.Set;

import javax.ejb.EJBContext;
import javax.naming.InitialContext;

import org.apache.log4j.Logger;

/**
 * The caller the container knows for the current call: the name of the EJB caller principal.
 * The container does not list a caller's roles, so the role set is empty.
 */
public class SpringWho implements Who, Serializable
{
    private static final long serialVersionUID = 1L;

    private static final Logger log = Logger.getLogger(SpringWho.class);

    /** Name used when no container context is at hand. */
    private static final String ANONYMOUS = "anonymous";

    private final String name;

    private final Set<String> roles;

    private SpringWho(String name, Set<String> roles)
    {
        this.name = name;
        this.roles = roles;
    }

    /**
     * Reads the caller principal from the EJB context of the current call. Outside a bean call the
     * user is "anonymous".
     *
     * @return the current user.
     */
    public static Who getCurrentUser()
    {
        String name = ANONYMOUS;
        try
        {
            EJBContext context = (EJBContext) new InitialContext().lookup("java:comp/EJBContext");
            Principal principal = context.getCallerPrincipal();
            if (principal != null && principal.getName() != null)
                name = principal.getName();
        }
        catch (Exception e)
        {
            log.debug("getCurrentUser: no EJB context, using " + ANONYMOUS + ": " + e.getMessage());
        }
        return new SpringWho(name, Collections.<String>emptySet());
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
        return "SpringWho [" + name + "]";
    }
}
