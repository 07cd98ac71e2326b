package com.dalvevan.api.vfd.dto.equipment;

import com.dalvevan.api.dto.DetachedEntity;
import com.dalvevan.api.vnd.dto.lifecycle.DetachedLifeCycleState;

/**
 * Detached view of an entity that has a life-cycle state and an in/out of service status.
 */
public interface DetachedLifeCycleObject extends DetachedEntity {

    DetachedLifeCycleState getLifeCycleState();

    boolean isOutOfService();
}
