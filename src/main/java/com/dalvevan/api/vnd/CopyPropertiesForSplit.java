package com.dalvevan.api.vnd;

/**
 * Implemented by entity facades whose entities can be split in two (a link, a tie, an interface):
 * copies the properties the new part must share with the original.
 */
public interface CopyPropertiesForSplit {

    /**
     * Copies onto target the properties of source that a split keeps.
     */
    void copyPropertiesForSplit(Object target, Object source);
}
