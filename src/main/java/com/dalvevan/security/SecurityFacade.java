package com.dalvevan.security;

import com.dalvevan.security.actions.GenericAction;
import com.dalvevan.security.entity.Classification;
import com.dalvevan.security.entity.SecurityObject;
import com.dalvevan.security.whos.SpringWho;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.annotation.Resource;
import javax.ejb.Stateless;
import javax.transaction.TransactionSynchronizationRegistry;

import org.apache.log4j.Logger;

/**
 * The ACL engine. The rules are read from the classpath resource
 * {@value #RULES}:
 * <ul>
 * <li>{@code action.<action name> = <role or user>, ...} names who may perform an action; {@code *}
 * lets every user. An action that has no such line is denied.</li>
 * <li>{@code classification.<classification name> = <role or user>, ...} names who may act on a
 * security object carrying that classification. A classification without a line restricts no
 * one.</li>
 * </ul>
 * An action is allowed when its name lets the user and every security object among its facts
 * carries only classifications that let the user. The current caller is the user the secured API
 * interceptor put under "EJB_USER" for this transaction, else the caller the container knows.
 */
@Stateless(name = "SecurityFacade")
public class SecurityFacade implements SecurityFacadeLocal
{
    private static final Logger log = Logger.getLogger(SecurityFacade.class);

    static final String RULES = "/com/dalvevan/security/security-rules.properties";

    private static final String EVERYONE = "*";

    private static final Properties rules = load();

    @Resource
    private TransactionSynchronizationRegistry registry;

    @Override
    public Veto isAllowed(Action action)
    {
        return isAllowed(currentUser(), action);
    }

    @Override
    public Veto isAllowed(Who who, Action action)
    {
        String name = action instanceof GenericAction ? ((GenericAction) action).getName() : String.valueOf(action);
        if (!lets(rules.getProperty("action." + name), who))
            return deny(who, action, "user " + who.getName() + " with roles " + who.getRoles() + " may not " + name);
        if (action instanceof GenericAction)
        {
            for (Object fact : ((GenericAction) action).getFacts().values())
            {
                if (!(fact instanceof SecurityObject))
                    continue;
                for (Classification c : ((SecurityObject) fact).getClassifications())
                {
                    String cname = c.getName() == null ? null : c.getName().toLowerCase();
                    String allowed = rules.getProperty("classification." + cname);
                    if (allowed != null && !lets(allowed, who))
                        return deny(who, action, "user " + who.getName() + " with roles " + who.getRoles()
                                + " may not " + name + " " + fact + " classified " + c.getName());
                }
            }
        }
        return new Veto(null);
    }

    @Override
    public Map<Action, Veto> areAllowed(Collection<Action> actions)
    {
        return areAllowed(currentUser(), actions);
    }

    @Override
    public Map<Action, Veto> areAllowed(Who who, Collection<Action> actions)
    {
        Map<Action, Veto> vetos = new LinkedHashMap<Action, Veto>();
        for (Action action : actions)
            vetos.put(action, isAllowed(who, action));
        return vetos;
    }

    private Who currentUser()
    {
        Object who = null;
        try
        {
            who = registry.getResource("EJB_USER");
        }
        catch (IllegalStateException e)
        {
            // no transaction: no signed-in user was put for it
        }
        return who instanceof Who ? (Who) who : SpringWho.getCurrentUser();
    }

    /**
     * @return whether the comma list of a rule names every user, the user, or one of his roles.
     */
    private static boolean lets(String allowed, Who who)
    {
        if (allowed == null)
            return false;
        Set<String> names = new HashSet<String>();
        for (String s : Arrays.asList(allowed.split(",")))
            names.add(s.trim());
        if (names.contains(EVERYONE) || names.contains(who.getName()))
            return true;
        for (String role : who.getRoles())
            if (names.contains(role))
                return true;
        return false;
    }

    private static Veto deny(Who who, Action action, String reason)
    {
        log.debug("deny " + action + " for " + who + ": " + reason);
        return new Veto(reason);
    }

    private static Properties load()
    {
        Properties p = new Properties();
        InputStream in = SecurityFacade.class.getResourceAsStream(RULES);
        if (in == null)
        {
            log.warn("no " + RULES + " on the classpath: every action is denied");
            return p;
        }
        try
        {
            p.load(in);
            in.close();
        }
        catch (IOException e)
        {
            throw new IllegalStateException("cannot read " + RULES, e);
        }
        // classification names are matched ignoring case, as ClassificationFacade finds them
        Properties rules = new Properties();
        for (String key : p.stringPropertyNames())
            rules.setProperty(key.startsWith("classification.") ? key.toLowerCase() : key, p.getProperty(key));
        return rules;
    }
}
