package com.dalvevan.api.vnd;

import java.util.Set;

/**
 * Implemented by the facade of a bound rule entity: works out the cloud members the rule
 * selects.
 */
public interface BoundRuleFacade {

    /**
     * Returns the cloud members selected by the given bound rule. recursionSet holds what nested
     * rule evaluations have already visited, so that rules referring to each other terminate.
     */
    @SuppressWarnings("rawtypes")
    Set getCloudMembers(Object boundRule, Set<Object> recursionSet);
}
