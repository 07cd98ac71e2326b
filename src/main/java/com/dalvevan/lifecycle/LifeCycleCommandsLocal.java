/*
 * Local business view of the lifecycle command bean, offered in pairs: one form takes entity keys
 * and a full state name, the other takes detached objects and a detached state, each with a single
 * and a batch variant. Implementations may return a narrower state type than the one declared.
 */
package com.dalvevan.lifecycle;

import com.dalvevan.api.vfd.dto.equipment.DetachedLifeCycleObject;
import com.dalvevan.api.vnd.Key;
import com.dalvevan.api.vnd.dto.lifecycle.DetachedLifeCycleState;
import com.dalvevan.vnd.entity.lifecycle.LifeCycleStateMoveException;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import javax.ejb.Local;

@Local
public interface LifeCycleCommandsLocal {

    /**
     * The full state name is the primary and secondary names joined by a slash; a name with no
     * slash resolves to no state.
     */
    Set<DetachedLifeCycleObject> getLifeCycleChangeImpact(Key entityKey, String fullStateName);

    Set<DetachedLifeCycleObject> getLifeCycleChangeImpacts(Collection<Key> entityKeys, String fullStateName);

    Set<DetachedLifeCycleObject> getLifeCycleChangeImpact(
            DetachedLifeCycleObject dentity,
            DetachedLifeCycleState proposedState);

    Set<DetachedLifeCycleObject> getLifeCycleChangeImpacts(
            Collection<DetachedLifeCycleObject> entities,
            DetachedLifeCycleState proposedState);

    void renameLifeCycleState(DetachedLifeCycleState state,
            String newPrimaryStateName, String newName);

    /**
     * Looks the state up by its primary and secondary names given separately.
     */
    DetachedLifeCycleState getLifeCycleState(String primaryStateName, String name);

    DetachedLifeCycleState getLifeCycleState(String fullName);

    List<DetachedLifeCycleState> getAllLifeCycleStates();

    void setLifeCycleState(Key entityKey, String fullStateName);

    void setLifeCycleStates(Collection<Key> entityKeys, String fullStateName);

    void setLifeCycleState(DetachedLifeCycleObject detEntity,
            DetachedLifeCycleState detState);

    void setLifeCycleStates(Collection<DetachedLifeCycleObject> entities,
            DetachedLifeCycleState detState);

    List<DetachedLifeCycleObject> getLifeCycleChildren(Key entityKey);

    List<DetachedLifeCycleObject> getLifeCycleChildren(DetachedLifeCycleObject dentity);

    DetachedLifeCycleState createLifeCycleState(String primaryName, String name);

    void deleteLifeCycleState(String primaryName, String name,
            String replacementName);

    void renameLifeCycleState(String primaryName, String name, String newName);

    /**
     * Throws a new move exception of the same kind when the recorded move still affects other
     * objects; otherwise commits the placement.
     */
    void retryMove(LifeCycleStateMoveException exception) throws LifeCycleStateMoveException;

    boolean isContainerStateCompatibleWithChildState(
            final String containerPrimaryStateName,
            final String childPrimaryStateName);

    /**
     * The status is applied through the same batch path as the multi-key form.
     */
    void setOperationalStatus(
            final DetachedLifeCycleObject dentity,
            final boolean outOfService);

    void setOperationalStatus(
            final Key key,
            final boolean outOfService);

    void setOperationalStatuses(
            Collection<Key> entityKeys,
            final boolean outOfService);
}
