package com.dalvevan.api.vnd;

/**
 * Anything with a display name.
 */
public interface Named {

    String getName();
}
