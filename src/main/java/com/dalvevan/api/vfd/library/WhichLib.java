package com.dalvevan.api.vfd.library;

/**
 * Which spec library a lookup covers: the read-only core library, the custom library, or both.
 */
public enum WhichLib {
    BOTH,
    CORE,
    CUSTOM
}
