package com.dalvevan.api.vnd;

/**
 * Supplied by a plugin: its custom validators, by name.
 */
public interface CustomValidatorProvider {

    /**
     * Returns the validator with the given name, or null if this provider has none.
     */
    CustomValidator getCustomValidator(String name);
}
