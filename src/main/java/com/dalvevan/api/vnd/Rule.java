package com.dalvevan.api.vnd;

/**
 * A rule offered by a plugin's {@link RuleProvider}; bound to a cloud, it selects the cloud's
 * members.
 */
public interface Rule {

    /**
     * Creates a bound rule for the cloud with the given key and returns it.
     */
    Object createBoundRule(Key cloudKey);

    /**
     * Creates a bound rule for the cloud with the given key, configured from the seed, and
     * returns it.
     */
    Object createBoundRule(Key cloudKey, CloudSeed seed);
}
