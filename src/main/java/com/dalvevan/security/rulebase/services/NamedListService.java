package com.dalvevan.security.rulebase.services;

import javax.ejb.Local;

/**
 * Local view of the named-list service, handed to the naming rules as the global
 * "namedListService".
 */
@Local
public interface NamedListService
{
}
