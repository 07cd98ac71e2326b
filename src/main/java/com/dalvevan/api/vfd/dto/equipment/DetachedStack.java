package com.dalvevan.api.vfd.dto.equipment;

/**
 * Detached view of a stack.
 */
public interface DetachedStack extends DetachedDevice {
}
