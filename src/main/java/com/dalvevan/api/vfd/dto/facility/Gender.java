package com.dalvevan.api.vfd.dto.facility;

/**
 * Gender of a connector: male, female, or X for a connector that mates with either.
 */
public enum Gender {
    MALE,
    FEMALE,
    X
}
