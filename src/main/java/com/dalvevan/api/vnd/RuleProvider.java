package com.dalvevan.api.vnd;

/**
 * Supplied by a plugin: the rules it offers, by name.
 */
public interface RuleProvider {

    /**
     * Returns the rule with the given name, or null.
     */
    Rule getRule(String name);
}
