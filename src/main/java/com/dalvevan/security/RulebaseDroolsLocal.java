package com.dalvevan.security;

import javax.ejb.Local;

import org.drools.runtime.StatefulKnowledgeSession;
import org.drools.runtime.StatelessKnowledgeSession;

/**
 * Local view of the Drools knowledge bases: hands out a new session of the naming rules or of the
 * wiring rules on each call.
 */
@Local
public interface RulebaseDroolsLocal
{
    StatelessKnowledgeSession getNamingRulesSession();

    StatefulKnowledgeSession getWiringRulesSession();
}
