/*
 * Stateless bean that turns callers' keys, detached objects and state names into managed entities
 * and lifecycle states, then hands the real work to the lifecycle logic bean. Nearly every public
 * operation takes the same path: resolve each object through one of the two lookupLifeCycleObject
 * overloads, resolve the state by its primary and secondary names, then call the matching single
 * or batch method on the logic. The largest routine, retryMove, replays a placement that an
 * earlier move exception recorded. It reloads both ends, asks again for the move's impact, and
 * either throws a fresh exception of the same kind or commits the placement and applies
 * auto-naming.
 */
package com.dalvevan.lifecycle;

import com.dalvevan.api.vfd.dto.equipment.DetachedLifeCycleObject;
import com.dalvevan.api.vnd.Key;
import com.dalvevan.api.vnd.Keyed;
import com.dalvevan.api.vnd.dto.cloud.DetachedCloudElement;
import com.dalvevan.api.vnd.dto.lifecycle.DetachedLifeCycleState;
import com.dalvevan.api.vnd.exception.StackException;
import com.dalvevan.vfd.VfdCommandsLocal;
import com.dalvevan.vfd.entity.equipment.Chassis;
import com.dalvevan.vfd.entity.equipment.DevicePort;
import com.dalvevan.vfd.entity.equipment.Equipment;
import com.dalvevan.vfd.entity.equipment.Frame;
import com.dalvevan.vfd.entity.equipment.Mast;
import com.dalvevan.vfd.entity.equipment.Rack;
import com.dalvevan.vfd.entity.equipment.Stack;
import com.dalvevan.vfd.entity.model.SlotDescription;
import com.dalvevan.vfd.entity.placement.DevicePlacement;
import com.dalvevan.vfd.entity.placement.VfdItemPlacement;
import com.dalvevan.vnd.entity.cloud.CloudElementFacadeLocal;
import com.dalvevan.vnd.entity.facility.DeviceFacadeLocal;
import com.dalvevan.vnd.entity.facility.DevicePlacementFacadeLocal;
import com.dalvevan.vnd.entity.facility.EquipmentFacadeLocal;
import com.dalvevan.vnd.entity.facility.FrameFacadeLocal;
import com.dalvevan.vnd.entity.facility.MastFacadeLocal;
import com.dalvevan.vnd.entity.facility.PortDescriptionFacadeLocal;
import com.dalvevan.vnd.entity.facility.RackFacadeLocal;
import com.dalvevan.vnd.entity.facility.StackFacadeLocal;
import com.dalvevan.vnd.entity.lifecycle.LifeCycleObject;
import com.dalvevan.vnd.entity.lifecycle.LifeCycleState;
import com.dalvevan.vnd.entity.lifecycle.LifeCycleStateFacadeLocal;
import com.dalvevan.vnd.entity.lifecycle.LifeCycleStateMoveException;
import com.dalvevan.vnd.entity.lifecycle.LifeCycleStateMoveIntoFrameException;
import com.dalvevan.vnd.entity.lifecycle.LifeCycleStateMoveIntoMastException;
import com.dalvevan.vnd.entity.lifecycle.LifeCycleStateMoveIntoRackException;
import com.dalvevan.vnd.entity.lifecycle.LifeCycleStateMoveIntoSlotException;
import com.dalvevan.vnd.entity.lifecycle.LifeCycleStateMoveIntoStackException;
import com.dalvevan.vnd.pluginmanagement.PluginRegistryLocal;
import com.dalvevan.vnd.rulebase.RenameRulebaseLocal;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.ejb.EJB;
import javax.ejb.Stateless;

import org.apache.log4j.Logger;

/**
 * Holds no state of its own beyond the injected beans, so nothing from one call is kept for the
 * next.
 */
@Stateless
public class LifeCycleCommands implements LifeCycleCommandsLocal {

    private static final Logger log = Logger
            .getLogger(LifeCycleCommands.class);
    /**
     * Receives every resolved entity and state; impact, change, rename, delete and status
     * computation all happen there, not here.
     */
    @EJB
    private LifeCycleLogicLocal lifeCycleLogic;
    @EJB
    private EquipmentFacadeLocal equipmentFacade;
    @EJB
    private CloudElementFacadeLocal cloudElementFacade;
    @EJB
    private LifeCycleStateFacadeLocal lifeCycleStateFacade;
    /**
     * Resolves a Key to its entity for the key-based overloads, and to a slot description in
     * retryMove.
     */
    @EJB
    private PluginRegistryLocal pluginRegistry;
    @EJB
    private DeviceFacadeLocal deviceFacade;
    @EJB
    private PortDescriptionFacadeLocal portDescriptionFacade;
    @EJB
    private RackFacadeLocal rackFacade;
    @EJB
    private StackFacadeLocal stackFacade;
    @EJB
    private FrameFacadeLocal frameFacade;
    @EJB
    private MastFacadeLocal mastFacade;
    @EJB
    private VfdCommandsLocal vfdCommands;
    @EJB
    private DevicePlacementFacadeLocal devicePlacementFacade;
    /**
     * Applied to the moved item after a retry has committed its placement.
     */
    @EJB
    private RenameRulebaseLocal renameRulebase;

    public LifeCycleCommands() {
    }

    /**
     * Only the detached state's full name is used, so its other fields are ignored; the raw cast
     * re-types the logic's result set without copying it.
     */
    public Set<DetachedLifeCycleObject> getLifeCycleChangeImpact(
            DetachedLifeCycleObject dentity,
            DetachedLifeCycleState proposedState) {
        LifeCycleState state = getLifeCycleState(proposedState.getFullName());
        final LifeCycleObject entity = lookupLifeCycleObject(dentity);
        return (Set) lifeCycleLogic.getLifeCycleChangeImpact(entity, state);
    }

    public Set<DetachedLifeCycleObject> getLifeCycleChangeImpacts(
            Collection<DetachedLifeCycleObject> entities,
            DetachedLifeCycleState proposedState) {
        LifeCycleState state = getLifeCycleState(proposedState.getFullName());
        // A HashSet, so an entity given twice is looked up twice but passed on once.
        Set<LifeCycleObject> list = new HashSet<LifeCycleObject>();
        for (DetachedLifeCycleObject entity : entities) {
            list.add(lookupLifeCycleObject(entity));
        }
        return (Set) lifeCycleLogic.getLifeCycleChangeImpacts(list, state);
    }

    @Override
    public Set<DetachedLifeCycleObject> getLifeCycleChangeImpact(
            Key entityKey, String fullStateName) {
        final LifeCycleState state = getLifeCycleState(fullStateName);
        final LifeCycleObject entity = lookupLifeCycleObject(entityKey);
        return (Set) lifeCycleLogic.getLifeCycleChangeImpact(entity, state);
    }

    @Override
    public Set<DetachedLifeCycleObject> getLifeCycleChangeImpacts(
            Collection<Key> entityKeys, String fullStateName) {
        Set<LifeCycleObject> entities = new HashSet<LifeCycleObject>();
        for (Key k : entityKeys) {
            entities.add(lookupLifeCycleObject(k));
        }
        // Objects are resolved before the state here, unlike the single-key overload; a name that
        // does not parse still reaches the logic as a null state.
        final LifeCycleState state = getLifeCycleState(fullStateName);
        return (Set) lifeCycleLogic.getLifeCycleChangeImpacts(entities, state);
    }

    @Override
    public void renameLifeCycleState(DetachedLifeCycleState state,
            String newPrimaryStateName, String newName) {
        // Only the id of the detached state is used; the state is fetched fresh and both its names
        // may be replaced.
        lifeCycleLogic.renameLifeCycleState(lifeCycleStateFacade.find(state.getId()), newPrimaryStateName, newName);
    }

    @Override
    public LifeCycleState getLifeCycleState(String primaryStateName, String name) {
        return lifeCycleStateFacade.findByNames(primaryStateName, name, true);
    }

    @Override
    public LifeCycleState getLifeCycleState(String fullName) {
        // Limit 2 splits at the first slash only: "A/B" gives ["A","B"], "A/B/C" gives
        // ["A","B/C"], and "A" gives one part, so null is returned without querying.
        String[] parts = fullName.split("/", 2);
        if (parts.length != 2)
            return null;
        return lifeCycleStateFacade.findByNames(parts[0], parts[1], true);
    }

    @Override
    public List<DetachedLifeCycleState> getAllLifeCycleStates() {
        // Copied into a new list the caller owns; the raw constructor lets the entity list pass as
        // a list of detached states.
        return new ArrayList(lifeCycleStateFacade.findAll());
    }

    @Override
    public void setLifeCycleState(DetachedLifeCycleObject dentity,
            DetachedLifeCycleState detState) {
        LifeCycleObject entity = lookupLifeCycleObject(dentity);
        LifeCycleState state = getLifeCycleState(detState.getFullName());
        lifeCycleLogic.setLifeCycleState(entity, state);
    }

    @Override
    public void setLifeCycleStates(Collection<DetachedLifeCycleObject> entities,
            DetachedLifeCycleState detState) {
        // An ArrayList here, unlike the impact lookups, so duplicates and input order reach the
        // logic unchanged.
        List<LifeCycleObject> list = new ArrayList<LifeCycleObject>(entities.size());
        for (DetachedLifeCycleObject entity : entities) {
            list.add(lookupLifeCycleObject(entity));
        }
        LifeCycleState state = getLifeCycleState(detState.getFullName());
        lifeCycleLogic.setLifeCycleStates(list, state);
    }

    @Override
    public void setLifeCycleState(Key entityKey, String fullStateName) {
        LifeCycleObject entity = lookupLifeCycleObject(entityKey);
        LifeCycleState state = getLifeCycleState(fullStateName);
        lifeCycleLogic.setLifeCycleState(entity, state);
    }

    @Override
    public void setLifeCycleStates(Collection<Key> entityKeys,
            String fullStateName) {
        List<LifeCycleObject> entities = new ArrayList<LifeCycleObject>(
                entityKeys.size());
        for (Key k : entityKeys) {
            entities.add(lookupLifeCycleObject(k));
        }
        LifeCycleState state = getLifeCycleState(fullStateName);
        lifeCycleLogic.setLifeCycleStates(entities, state);
    }

    public List<DetachedLifeCycleObject> getLifeCycleChildren(
            Key entityKey) {
        LifeCycleObject entity = lookupLifeCycleObject(entityKey);
        // A key that is unknown or not a lifecycle object yields null here rather than an empty
        // list.
        if (entity == null)
            return null;
        return (List) lifeCycleLogic.getLifeCycleChildren(entity);
    }

    public List<DetachedLifeCycleObject> getLifeCycleChildren(
            DetachedLifeCycleObject dentity) {
        LifeCycleObject entity = lookupLifeCycleObject(dentity);
        if (entity == null)
            return null;
        return (List) lifeCycleLogic.getLifeCycleChildren(entity);
    }

    private LifeCycleObject lookupLifeCycleObject(Key key) {
        // Anything that is not a LifeCycleObject, null included, ends in null; a match goes on to
        // the type-based reload below.
        Keyed ent = pluginRegistry.findEntity(key);
        if (ent instanceof LifeCycleObject) {
            return lookupLifeCycleObject((LifeCycleObject) ent);
        }
        return null;
    }

    private LifeCycleObject lookupLifeCycleObject(
            DetachedLifeCycleObject entity) {
        // entity could be attached or detached; it is reloaded by its Id
        if (entity instanceof Equipment) {
            // Equipment is tested first, so an object that is Equipment takes this branch before
            // any later test.
            return equipmentFacade.find(((Equipment) entity).getId());
        } else if (entity instanceof DetachedCloudElement) {
            Object target = cloudElementFacade.find(((DetachedCloudElement) entity).getId());
            // The cloud element found must itself be a lifecycle object, otherwise the result is
            // null.
            if (target != null && target instanceof LifeCycleObject) {
                return (LifeCycleObject) target;
            }
            return null;
        } else if (entity instanceof DevicePort) {
            // A device port is not refetched itself: its device and port description are replaced
            // by the instances the facades find, and the same object that was passed in is
            // returned, so the caller's object is changed. Both references must be non-null on
            // entry.
            DevicePort dp = (DevicePort) entity;
            dp.setDevice(deviceFacade.find(dp.getDevice().getId()));
            dp.setPortDescription(portDescriptionFacade.find(dp.getPortDescription().getId()));
            return dp;

        } else if (entity instanceof Mast) {

            return mastFacade.find(((Mast) entity).getId());
        }
        // Any other type, or a null argument, yields null.
        return null;
    }

    public LifeCycleState createLifeCycleState(String primaryName, String name) {
        // Created with the flag false, while every lookup in this class passes true.
        return lifeCycleStateFacade.create().with(primaryName, name, false);
    }

    public void deleteLifeCycleState(String primaryName, String name,
            String replacementName) {
        // A missing state to delete ends the call silently, before the replacement is even looked
        // up.
        LifeCycleState old = getLifeCycleState(primaryName, name);
        if (old == null) {
            return;
        }
        // The replacement must share the deleted state's primary name; a missing one is an error,
        // not a no-op.
        LifeCycleState replacement = getLifeCycleState(primaryName, replacementName);
        if (replacement == null) {
            throw new IllegalArgumentException("Replacement state " + primaryName + "/" + replacementName + " could not be found.");
        }
        lifeCycleLogic.deleteLifeCycleState(old, replacement);
    }

    public void renameLifeCycleState(String primaryName, String name,
            String newName) {
        LifeCycleState old = getLifeCycleState(primaryName, name);
        if (old == null) {
            return;
        }
        // The primary name is passed back unchanged, so only the secondary name changes; a missing
        // state is ignored.
        lifeCycleLogic.renameLifeCycleState(old, primaryName, newName);
    }

    /**
     * Each branch keeps the same order: reload parent and child by id from the exception,
     * recompute the move impact, and, if anything is still affected, throw a new exception of the
     * same kind carrying the same placement arguments so the caller can retry again. Only an empty
     * impact commits the placement.
     */
    @Override
    public void retryMove(LifeCycleStateMoveException exception) throws LifeCycleStateMoveException {
        if (exception instanceof LifeCycleStateMoveIntoRackException) {
            final LifeCycleStateMoveIntoRackException context = (LifeCycleStateMoveIntoRackException) exception;
            // Both ends are refetched so the impact check and the placement work on entities
            // loaded in this call.
            Rack rack = rackFacade.find(((Rack) context.getParent()).getId());
            Equipment item = equipmentFacade.find(((Equipment) context.getChild()).getId());
            final Set<LifeCycleObject> impact = lifeCycleLogic.getLifeCycleMoveImpact(item, rack);
            if (!impact.isEmpty()) {
                throw new LifeCycleStateMoveIntoRackException(item, rack, impact).insertItem(rack, item, context.getPos(), context.getAdjust());
            }
            // no more impact, commit the change
            VfdItemPlacement placement = rackFacade.insertItem(rack, item,
                    context.getPos(), context.getAdjust());
            // A null placement ends the retry with a log line and no auto-naming.
            if (placement == null) {
                // no more hope for this one
                log.error("Could not create placement for " + item.getName());
                return;
            }
            renameRulebase.autoName(item);
        } else if (exception instanceof LifeCycleStateMoveIntoStackException) {
            final LifeCycleStateMoveIntoStackException context = (LifeCycleStateMoveIntoStackException) exception;
            Stack stack = stackFacade.find(((Stack) context.getParent()).getId());
            Equipment item = equipmentFacade.find(((Equipment) context.getChild()).getId());
            final Set<LifeCycleObject> impact = lifeCycleLogic.getLifeCycleMoveImpact(item, stack);
            if (!impact.isEmpty()) {
                throw new LifeCycleStateMoveIntoStackException(item, stack, impact).insertItem(stack, item, context.getZ());
            }
            // no more impact, commit the change
            try {
                // The cast requires the item to be a Chassis; a StackException is only logged, and
                // auto-naming below still runs.
                stackFacade.insertItem(stack, (Chassis) item, context.getZ());
            } catch (StackException e) {
                log.warn("cannot add chassis:" + item.getName() + "to stack ::" + stack.getName() + "  and will be skipped ");
            }
            renameRulebase.autoName(item);
        } else if (exception instanceof LifeCycleStateMoveIntoFrameException) {
            final LifeCycleStateMoveIntoFrameException context = (LifeCycleStateMoveIntoFrameException) exception;
            Frame frame = frameFacade.find(((Frame) context.getParent()).getId());
            Equipment item = equipmentFacade.find(((Equipment) context.getChild()).getId());
            final Set<LifeCycleObject> impact = lifeCycleLogic.getLifeCycleMoveImpact(item, frame);
            if (!impact.isEmpty()) {
                throw new LifeCycleStateMoveIntoFrameException(item, frame, impact).insertItem(frame, item, context.getPos(), context.getAdjust());
            }
            // no more impact, commit the change
            VfdItemPlacement placement = frameFacade.insertItem(frame, item,
                    context.getPos(), context.getAdjust());
            // Same rule as the rack branch: no placement means no auto-naming.
            if (placement == null) {
                // no more hope for this one
                log.error("Could not create placement for " + item.getName());
                return;
            }
            renameRulebase.autoName(item);
        } else if (exception instanceof LifeCycleStateMoveIntoSlotException) {
            final LifeCycleStateMoveIntoSlotException context = (LifeCycleStateMoveIntoSlotException) exception;
            Equipment parent = equipmentFacade.find(((Equipment) context.getParent()).getId());
            Equipment card = equipmentFacade.find(((Equipment) context.getChild()).getId());
            final Set<LifeCycleObject> impact = lifeCycleLogic.getLifeCycleMoveImpact(card, parent);
            if (!impact.isEmpty()) {
                throw new LifeCycleStateMoveIntoSlotException(card, parent, impact).addCardToSlot(context.getSlotKey());
            }
            // no more impact, commit the change
            SlotDescription slot = (SlotDescription) pluginRegistry.findEntity(context.getSlotKey());
            // The first DevicePlacement found is reused: it gets the slot, the card and the
            // parent, and the method returns without auto-naming.
            for (VfdItemPlacement pos : card.getContainers()) {
                if (pos instanceof DevicePlacement) {
                    DevicePlacement placement = (DevicePlacement) pos;
                    // found an existing placement, assign the slot to it
                    placement.with(slot);
                    placement.with(card, parent);
                    return;
                }
            }
            // card wasn't inserted at all for some reason?
            vfdCommands.addCardToSlot(card.getKey(), parent.getKey(), context.getSlotKey());
            renameRulebase.autoName(card);
        } else if (exception instanceof LifeCycleStateMoveIntoMastException) {
            final LifeCycleStateMoveIntoMastException context = (LifeCycleStateMoveIntoMastException) exception;
            Mast mast = mastFacade.find(((Mast) context.getParent()).getId());
            Equipment item = equipmentFacade.find(((Equipment) context.getChild()).getId());
            final Set<LifeCycleObject> impact = lifeCycleLogic.getLifeCycleMoveImpact(item, mast);
            if (!impact.isEmpty()) {
                // The mast offsets are fixed at 0.0 and 0.0; only z comes from the exception, both
                // here and in the commit below.
                throw new LifeCycleStateMoveIntoMastException(item, mast, impact).addEquipmentToMast(
                        item.getKey(), mast.getKey(), 0.0, 0.0, context.getZ());
            }
            // no more impact, commit the change
            Key placement = vfdCommands.addEquipmentToMast(item.getKey(), mast.getKey(), 0.0, 0.0, context.getZ());
            if (placement == null) {
                // no more hope for this one
                log.error("Could not create placement for " + item.getName());
                return;
            }
            renameRulebase.autoName(item);
        } else {
            // Any other exception subtype is rejected rather than ignored.
            throw new IllegalArgumentException("Unrecognized context for retryMove");
        }
    }

    @Override
    public boolean isContainerStateCompatibleWithChildState(
            final String containerPrimaryStateName,
            final String childPrimaryStateName) {

        // Throwaway states are built from the primary names alone, each with secondary name "None"
        // and the flag false; they are never passed to the facade.
        return LifeCycleState.isContainerStateCompatibleWithChildState(
                new LifeCycleState().with(containerPrimaryStateName, "None",
                false), new LifeCycleState().with(childPrimaryStateName, "None", false));
    }

    @Override
    public void setOperationalStatus(final DetachedLifeCycleObject dentity,
            final boolean outOfService) {

        LifeCycleObject entity = lookupLifeCycleObject(dentity);
        // The single object is wrapped in a one-element list so one batch call serves every form.
        List<LifeCycleObject> list = new ArrayList<LifeCycleObject>(1);
        list.add(entity);
        lifeCycleLogic.setOperationalStatuses(list, outOfService);
    }

    @Override
    public void setOperationalStatus(final Key key,
            final boolean outOfService) {

        List<LifeCycleObject> list = new ArrayList<LifeCycleObject>(1);
        list.add(lookupLifeCycleObject(key));
        lifeCycleLogic.setOperationalStatuses(list, outOfService);
    }

    @Override
    public void setOperationalStatuses(final Collection<Key> entityKeys,
            final boolean outOfService) {

        // One entry per key, in input order, with null where a key did not resolve to a lifecycle
        // object.
        List<LifeCycleObject> list = new ArrayList<LifeCycleObject>(entityKeys.size());
        for (Key k : entityKeys) {
            final LifeCycleObject lifeCycleObject = lookupLifeCycleObject(k);
            list.add(lifeCycleObject);
        }
        lifeCycleLogic.setOperationalStatuses(list, outOfService);
    }
}
