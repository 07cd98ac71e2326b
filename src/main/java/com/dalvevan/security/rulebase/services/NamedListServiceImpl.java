package com.dalvevan.security.rulebase.services;

import javax.ejb.Stateless;

/**
 * The named-list service the naming rules receive as the global "namedListService". Its view
 * offers no methods yet, so the bean holds nothing.
 */
@Stateless
public class NamedListServiceImpl implements NamedListService
{
}
