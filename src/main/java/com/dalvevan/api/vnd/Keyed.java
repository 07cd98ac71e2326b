package com.dalvevan.api.vnd;

/**
 * Anything that can be found again through its {@link Key}.
 */
public interface Keyed {

    Key getKey();
}
