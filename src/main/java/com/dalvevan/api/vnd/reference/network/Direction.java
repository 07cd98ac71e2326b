package com.dalvevan.api.vnd.reference.network;

/**
 * The direction in which a sublink traverses its carrying link: as the link runs (A to Z) or
 * against it.
 */
public enum Direction {
    Forward,
    Reversed
}
