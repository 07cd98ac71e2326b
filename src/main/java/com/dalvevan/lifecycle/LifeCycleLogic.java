/*
 * Works out and applies changes to the life-cycle state and to the out-of-service flag of network
 * and equipment objects, following their dependent containers and containees. Each change is
 * planned first: the get...Impact methods walk the dependency graph with a shared visited set and
 * return every object that must change along with the requested ones. The set... methods then
 * apply that plan. Objects are updated directly, except device ports: they are rebuilt on demand
 * from the device model and keep their state as override records on the device, created through
 * the facades and deleted through the entity manager. Renaming and deleting states go through the
 * state facade, after checks in the case of a rename.
 */
package com.dalvevan.lifecycle;

import com.google.inject.Inject;
import com.dalvevan.vfd.entity.equipment.Device;
import com.dalvevan.vfd.entity.equipment.DevicePort;
import com.dalvevan.vfd.entity.equipment.Equipment;
import com.dalvevan.vfd.entity.equipment.PortLifeCycleState;
import com.dalvevan.vfd.entity.equipment.PortOperationalStatus;
import com.dalvevan.vfd.entity.model.DeviceModel;
import com.dalvevan.vfd.entity.model.PortDescription;
import com.dalvevan.vfd.entity.placement.VfdItemPlacement;
import com.dalvevan.vnd.entity.facility.PortLifeCycleStateFacadeLocal;
import com.dalvevan.vnd.entity.facility.PortOperationalStatusFacadeLocal;
import com.dalvevan.vnd.entity.lifecycle.LifeCycleObject;
import com.dalvevan.vnd.entity.lifecycle.LifeCycleObjectComparator;
import com.dalvevan.vnd.entity.lifecycle.LifeCycleState;
import com.dalvevan.vnd.entity.lifecycle.LifeCycleStateFacadeLocal;
import com.dalvevan.vnd.entity.network.Link;
import com.dalvevan.vnd.entity.network.NetworkInterface;
import com.dalvevan.vnd.entity.network.Node;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.ejb.EJB;
import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.apache.log4j.Logger;

@Stateless
public class LifeCycleLogic implements LifeCycleLogicLocal {

    private static final Logger log = Logger.getLogger(LifeCycleLogic.class);
    /**
     * Used only to delete port override records that have been removed from a device; new
     * overrides come from the port facades instead.
     */
    @Inject
    @PersistenceContext
    private EntityManager em;
    @Inject
    @EJB
    private LifeCycleStateFacadeLocal lifeCycleStateFacade;
    @Inject
    @EJB
    private PortLifeCycleStateFacadeLocal portLifeCycleStateFacade;
    @Inject
    @EJB
    private PortOperationalStatusFacadeLocal portOperationalStatusFacade;

    @Override
    public void deleteLifeCycleState(LifeCycleState lifeCycleState, LifeCycleState replacementState) {
        lifeCycleStateFacade.deleteLifeCycleState(lifeCycleState, replacementState);
    }

    /**
     * Wraps the single entity in a one-element set and defers to getLifeCycleChangeImpacts.
     */
    @Override
    public Set<LifeCycleObject> getLifeCycleChangeImpact(LifeCycleObject entity, LifeCycleState proposedState) {
        Set<LifeCycleObject> entities = new HashSet<>(1);
        entities.add(entity);
        return getLifeCycleChangeImpacts(entities, proposedState);
    }

    /**
     * Returns the objects that must change so that every given entity can take proposedState, and
     * modifies nothing. Propagated objects whose current state is inherited are dropped. A given
     * entity is then added back whenever its state differs from proposedState, even if that state
     * is inherited, because the loop below compares states only.
     */
    @Override
    public Set<LifeCycleObject> getLifeCycleChangeImpacts(Set<LifeCycleObject> entities, LifeCycleState proposedState) {
        // A fresh visited set per call means each object is examined at most once across all the
        // recursive walks of this request.
        Set<LifeCycleObject> impacts = removeInherited(gatherLifeCycleChangeImpacts(entities, proposedState, new HashSet<LifeCycleObject>()));
        for (LifeCycleObject entity : entities) {
            if (!entity.getLifeCycleState().equals(proposedState)) {
                impacts.add(entity);
            }
        }
        return impacts;
    }

    /**
     * Returns the direct children in LifeCycleObjectComparator order, or null for links and for
     * any type not listed, so callers must handle null as well as an empty list.
     */
    @Override
    public List<LifeCycleObject> getLifeCycleChildren(LifeCycleObject parent) {
        if (parent instanceof Node) {
            Node node = (Node) parent;
            List<LifeCycleObject> children = new ArrayList<>(node.getTopLevelInterfaces());
            Collections.sort(children, new LifeCycleObjectComparator());
            return children;
        } else if (parent instanceof NetworkInterface) {
            NetworkInterface nif = (NetworkInterface) parent;
            List<LifeCycleObject> children = new ArrayList<>(nif.getSubInterfaces());
            Collections.sort(children, new LifeCycleObjectComparator());
            return children;
        } else if (parent instanceof Link) {
            return null;
        } else if (parent instanceof Equipment) {
            Equipment equip = (Equipment) parent;
            List<LifeCycleObject> children = new ArrayList<>();
            // Only placed items that are themselves life-cycle objects count; other content is
            // skipped.
            for (VfdItemPlacement ip : equip.getContent()) {
                if (ip.getItem() instanceof LifeCycleObject) {
                    children.add((LifeCycleObject) ip.getItem());
                }
            }
            // Devices also expose the ports of their model as children
            if (parent instanceof Device) {
                DeviceModel model = (DeviceModel) equip.getModel();
                if (model != null) {
                    for (PortDescription port : model.getPorts()) {
                        // Ports are new DevicePort objects built on each call from the model's
                        // port descriptions, so a Device without a model gets no port children.
                        DevicePort dp = new DevicePort((Device) parent, port);
                        children.add(dp);
                    }
                }
            }
            Collections.sort(children, new LifeCycleObjectComparator());
            return children;
        } else {
            return null;
        }
    }

    /**
     * Checks whether moving child under proposedParent would force containers to change. The walk
     * starts with proposedParent itself and climbs while a container's state cannot hold the
     * child's current state. The child is not in the result, and objects with inherited states are
     * removed.
     */
    @Override
    public Set<LifeCycleObject> getLifeCycleMoveImpact(LifeCycleObject child, LifeCycleObject proposedParent) {
        HashSet<LifeCycleObject> impacts = new HashSet<>();
        HashSet<LifeCycleObject> parents = new HashSet<>();
        parents.add(proposedParent);
        impacts.addAll(removeInherited(gatherContainerLifeCycleChangeImpacts(parents, child.getLifeCycleState(), new HashSet<LifeCycleObject>())));
        return impacts;
    }

    /**
     * Builds a new set rather than filtering in place, so the caller's set is left unchanged.
     */
    private Set<LifeCycleObject> removeInherited(Set<LifeCycleObject> impacts) {
        Set<LifeCycleObject> clean = new HashSet<>();
        for (LifeCycleObject obj : impacts) {
            if (!obj.getLifeCycleState().isInherited()) {
                clean.add(obj);
            }
        }
        return clean;
    }

    /**
     * Only the secondary name may change; newPrimaryStateName must equal the stored primary name
     * and serves only as a check.
     */
    @Override
    public void renameLifeCycleState(LifeCycleState state, String newPrimaryStateName, String newName) {
        // Reloads the state by id, so the checks use the stored names rather than the caller's
        // copy, and the rename is made on the loaded object.
        LifeCycleState original = lifeCycleStateFacade.find(state.getId());
        if (original.getName().equals("None")) {
            throw new IllegalArgumentException("Cannot change */None states");
        }
        if (newName.equals("None")) {
            throw new IllegalArgumentException("Cannot create */None states");
        }
        if (!original.getPrimaryStateName().equals(newPrimaryStateName)) {
            throw new IllegalArgumentException("Cannot change primary state name");
        }
        // When newName equals the current name, nothing is looked up or set, so renaming a state
        // to its own name does not trip the duplicate check.
        if (!original.getName().equals(newName)) {
            if (lifeCycleStateFacade.findByNames(state.getPrimaryStateName(), newName, true) != null) {
                throw new IllegalArgumentException("Cannot update state to have same name as another state");
            }
            original.setName(newName);
        }
    }

    @Override
    public void setLifeCycleState(LifeCycleObject entity, LifeCycleState state) {
        List<LifeCycleObject> list = new ArrayList<>(1);
        list.add(entity);
        setLifeCycleStates(list, state);
    }

    /**
     * Applies the change in three ordered passes over the impact set. Non-port objects get the new
     * state first, so the later port pass reads each affected device's new state.
     */
    @Override
    public void setLifeCycleStates(List<LifeCycleObject> entities, LifeCycleState state) {
        Set<LifeCycleObject> impacts = getLifeCycleChangeImpacts(new HashSet<>(entities), state);
        for (LifeCycleObject entity : impacts) {
            // DevicePort objects are built on the fly, so their state lives only in the device's
            // override records, which the passes below handle.
            if (!(entity instanceof DevicePort)) {
                entity.setLifeCycleState(state);
            }
        }
        // Port overrides equal to the device's new state are redundant
        for (LifeCycleObject entity : impacts) {
            if (entity instanceof Device) {
                Device device = (Device) entity;
                // Iterates over a copy because removeFromPortLifeCycleStates changes the device's
                // collection during the loop.
                for (PortLifeCycleState portState : new ArrayList<>(device.getPortLifeCycleStates())) {
                    if (portState.getLifeCycleState().equals(state)) {
                        device.removeFromPortLifeCycleStates(portState);
                        em.remove(portState);
                    }
                }
            }
        }
        // Ports keep their state as an override on the device when it differs from the device's state
        for (LifeCycleObject entity : impacts) {
            if (entity instanceof DevicePort) {
                DevicePort devicePort = (DevicePort) entity;
                Device device = devicePort.getDevice();
                PortDescription portDescription = devicePort.getPortDescription();
                PortLifeCycleState portState = device.getPortLifeCycleStateOverride(portDescription);
                // Any existing override is dropped first, so a port never holds two. Example: if a
                // device and one of its ports are both impacted, the device already has the new
                // state here and no override is created; if only the port is impacted, an override
                // with the new state is created.
                if (portState != null) {
                    device.removeFromPortLifeCycleStates(portState);
                    em.remove(portState);
                }
                if (!device.getLifeCycleState().equals(state)) {
                    portState = portLifeCycleStateFacade.create();
                    portState.setDevice(device);
                    portState.setPortDescription(portDescription);
                    portState.setLifeCycleState(state);
                    device.addToPortLifeCycleStates(portState);
                }
            }
        }
    }

    /**
     * Recursive walk for a life-cycle change. If an unvisited entity's current state cannot
     * contain the proposed state as a child, the entity is collected along with the containers
     * above it that also cannot. If the proposed state cannot contain the entity's current state,
     * the entity is collected along with the containees below it that cannot. When both states are
     * compatible but differ, the entity still changes, and its containees are re-examined with
     * this same general rule.
     */
    private Set<LifeCycleObject> gatherLifeCycleChangeImpacts(Set<LifeCycleObject> entities, LifeCycleState proposedState, HashSet<LifeCycleObject> alreadyVisited) {
        Set<LifeCycleObject> impacts = new HashSet<>();
        for (LifeCycleObject entity : entities) {
            if (entity == null || alreadyVisited.contains(entity)) {
                continue;
            }
            // Marking the entity before recursing keeps a cycle among dependents from recursing
            // forever.
            alreadyVisited.add(entity);
            boolean changeContainers = !LifeCycleState.isContainerStateCompatibleWithChildState(entity.getLifeCycleState(), proposedState);
            if (changeContainers) {
                impacts.add(entity);
                impacts.addAll(gatherContainerLifeCycleChangeImpacts(entity.getDependentLifeCycleContainers(), proposedState, alreadyVisited));
            }
            boolean changeContainees = !LifeCycleState.isContainerStateCompatibleWithChildState(proposedState, entity.getLifeCycleState());
            if (changeContainees) {
                impacts.add(entity);
                impacts.addAll(gatherContaineeLifeCycleChangeImpacts(entity.getDependentLifeCycleContainees(), proposedState, alreadyVisited));
            }
            // An entity already in the proposed state ends the walk here, so its containees are
            // not reached through it.
            if (!changeContainers && !changeContainees && !entity.getLifeCycleState().equals(proposedState)) {
                impacts.add(entity);
                impacts.addAll(gatherLifeCycleChangeImpacts(entity.getDependentLifeCycleContainees(), proposedState, alreadyVisited));
            }
        }
        return impacts;
    }

    /**
     * Walks upward only. A container whose state is compatible is marked visited but is neither
     * collected nor climbed past, so each path stops at its first compatible container.
     */
    private Set<LifeCycleObject> gatherContainerLifeCycleChangeImpacts(Set<LifeCycleObject> entities, LifeCycleState proposedState, HashSet<LifeCycleObject> alreadyVisited) {
        Set<LifeCycleObject> impacts = new HashSet<>();
        for (LifeCycleObject entity : entities) {
            if (entity == null || alreadyVisited.contains(entity)) {
                continue;
            }
            alreadyVisited.add(entity);
            boolean changeContainers = !LifeCycleState.isContainerStateCompatibleWithChildState(entity.getLifeCycleState(), proposedState);
            if (changeContainers) {
                impacts.add(entity);
                impacts.addAll(gatherContainerLifeCycleChangeImpacts(entity.getDependentLifeCycleContainers(), proposedState, alreadyVisited));
            }
        }
        return impacts;
    }

    /**
     * Downward counterpart of the container walk; it stops at each containee whose current state
     * the proposed state can already contain.
     */
    private Set<LifeCycleObject> gatherContaineeLifeCycleChangeImpacts(Set<LifeCycleObject> entities, LifeCycleState proposedState, HashSet<LifeCycleObject> alreadyVisited) {
        Set<LifeCycleObject> impacts = new HashSet<>();
        for (LifeCycleObject entity : entities) {
            if (entity == null || alreadyVisited.contains(entity)) {
                continue;
            }
            alreadyVisited.add(entity);
            boolean changeContainees = !LifeCycleState.isContainerStateCompatibleWithChildState(proposedState, entity.getLifeCycleState());
            if (changeContainees) {
                impacts.add(entity);
                impacts.addAll(gatherContaineeLifeCycleChangeImpacts(entity.getDependentLifeCycleContainees(), proposedState, alreadyVisited));
            }
        }
        return impacts;
    }

    /**
     * Operational status spreads in one direction per value: bringing an entity back into service
     * also brings its containers in, and taking it out of service also takes its containees out.
     * Entities already at the proposed value are not collected, and the walk does not pass through
     * them.
     */
    private Set<LifeCycleObject> gatherOperationalStatusChangeImpacts(Set<LifeCycleObject> entities, boolean proposedOutOfService, HashSet<LifeCycleObject> alreadyVisited) {
        Set<LifeCycleObject> impacts = new HashSet<>();
        for (LifeCycleObject entity : entities) {
            if (entity == null || alreadyVisited.contains(entity)) {
                continue;
            }
            alreadyVisited.add(entity);
            // Putting into service propagates up to containers, taking out of service propagates down to containees
            boolean changeContainers = entity.isOutOfService() != proposedOutOfService && !proposedOutOfService;
            if (changeContainers) {
                impacts.add(entity);
                impacts.addAll(gatherContainerOperationalStatusChangeImpacts(entity.getDependentLifeCycleContainers(), proposedOutOfService, alreadyVisited));
            }
            boolean changeContainees = entity.isOutOfService() != proposedOutOfService && proposedOutOfService;
            if (changeContainees) {
                impacts.add(entity);
                impacts.addAll(gatherContaineeOperationalStatusChangeImpacts(entity.getDependentLifeCycleContainees(), proposedOutOfService, alreadyVisited));
            }
        }
        return impacts;
    }

    /**
     * Only reached with proposedOutOfService false, so it climbs through containers that are out
     * of service and stops at the first one already in service.
     */
    private Set<LifeCycleObject> gatherContainerOperationalStatusChangeImpacts(Set<LifeCycleObject> entities, boolean proposedOutOfService, HashSet<LifeCycleObject> alreadyVisited) {
        Set<LifeCycleObject> impacts = new HashSet<>();
        for (LifeCycleObject entity : entities) {
            if (entity == null || alreadyVisited.contains(entity)) {
                continue;
            }
            alreadyVisited.add(entity);
            boolean changeContainers = entity.isOutOfService() != proposedOutOfService && !proposedOutOfService;
            if (changeContainers) {
                impacts.add(entity);
                impacts.addAll(gatherContainerOperationalStatusChangeImpacts(entity.getDependentLifeCycleContainers(), proposedOutOfService, alreadyVisited));
            }
        }
        return impacts;
    }

    /**
     * Only reached with proposedOutOfService true, so it descends through containees that are
     * still in service and stops at those already out of service.
     */
    private Set<LifeCycleObject> gatherContaineeOperationalStatusChangeImpacts(Set<LifeCycleObject> entities, boolean proposedOutOfService, HashSet<LifeCycleObject> alreadyVisited) {
        Set<LifeCycleObject> impacts = new HashSet<>();
        for (LifeCycleObject entity : entities) {
            if (entity == null || alreadyVisited.contains(entity)) {
                continue;
            }
            alreadyVisited.add(entity);
            boolean changeContainees = entity.isOutOfService() != proposedOutOfService && proposedOutOfService;
            if (changeContainees) {
                impacts.add(entity);
                impacts.addAll(gatherContaineeOperationalStatusChangeImpacts(entity.getDependentLifeCycleContainees(), proposedOutOfService, alreadyVisited));
            }
        }
        return impacts;
    }

    /**
     * Single-entity form of setOperationalStatuses; it is not declared on LifeCycleLogicLocal.
     */
    public void setOperationalStatus(LifeCycleObject entity, boolean outOfService) {
        List<LifeCycleObject> list = new ArrayList<>(1);
        list.add(entity);
        setOperationalStatuses(list, outOfService);
    }

    /**
     * Runs the same three ordered passes as setLifeCycleStates, with PortOperationalStatus records
     * as the port overrides. It sets the flag on non-port objects, drops device overrides that now
     * match the device, then rebuilds an impacted port's override only when the port differs from
     * its device.
     */
    @Override
    public void setOperationalStatuses(List<LifeCycleObject> entities, boolean outOfService) {
        Set<LifeCycleObject> impacts = getOperationalStatusChangeImpacts(new HashSet<>(entities), outOfService);
        for (LifeCycleObject entity : impacts) {
            if (!(entity instanceof DevicePort)) {
                entity.setOutOfService(outOfService);
            }
        }
        for (LifeCycleObject entity : impacts) {
            if (entity instanceof Device) {
                Device device = (Device) entity;
                for (PortOperationalStatus portState : new ArrayList<>(device.getPortOperationalStatuses())) {
                    if (portState.isOutOfService() == outOfService) {
                        device.removeFromPortOperationalStatuses(portState);
                        em.remove(portState);
                    }
                }
            }
        }
        for (LifeCycleObject entity : impacts) {
            if (entity instanceof DevicePort) {
                DevicePort devicePort = (DevicePort) entity;
                Device device = devicePort.getDevice();
                PortDescription portDescription = devicePort.getPortDescription();
                PortOperationalStatus portState = device.getPortOperationalStatusOverride(portDescription);
                if (portState != null) {
                    device.removeFromPortOperationalStatuses(portState);
                    em.remove(portState);
                }
                // Reads the device's flag after the first pass, so an impacted device already
                // holds its new value here.
                if (device.isOutOfService() != outOfService) {
                    portState = portOperationalStatusFacade.create();
                    portState.setDevice(device);
                    portState.setPortDescription(portDescription);
                    portState.setOutOfService(outOfService);
                    device.addToPortOperationalStatuses(portState);
                }
            }
        }
    }

    @Override
    public LifeCycleState getSketchState() {
        return lifeCycleStateFacade.findSketchState();
    }

    @Override
    public Set<LifeCycleObject> getOperationalStatusChangeImpact(LifeCycleObject entity, boolean proposedOutOfService) {
        Set<LifeCycleObject> entities = new HashSet<>(1);
        entities.add(entity);
        return getOperationalStatusChangeImpacts(entities, proposedOutOfService);
    }

    /**
     * Unlike the life-cycle version, requested entities are not added back and inherited states
     * are not filtered out, so an entity already at the proposed value yields an empty result.
     */
    @Override
    public Set<LifeCycleObject> getOperationalStatusChangeImpacts(Set<LifeCycleObject> entities, boolean proposedOutOfService) {
        Set<LifeCycleObject> impacts = gatherOperationalStatusChangeImpacts(entities, proposedOutOfService, new HashSet<LifeCycleObject>());
        return impacts;
    }
}
