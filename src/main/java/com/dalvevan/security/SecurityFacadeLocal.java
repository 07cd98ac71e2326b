package com.dalvevan.security;

import java.util.Collection;
import java.util.Map;

import javax.ejb.Local;

/**
 * Local view of the ACL engine: decides whether the current caller, or a given user, may perform
 * actions. Each answer is a {@link Veto}; a batch answer maps every action passed in to its veto.
 */
@Local
public interface SecurityFacadeLocal
{
    Veto isAllowed(Action action);

    Veto isAllowed(Who who, Action action);

    Map<Action, Veto> areAllowed(Collection<Action> actions);

    Map<Action, Veto> areAllowed(Who who, Collection<Action> actions);
}
