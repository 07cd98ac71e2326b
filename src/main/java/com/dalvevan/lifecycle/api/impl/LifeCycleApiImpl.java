/*
 * Exposes life-cycle and operational-status operations as a stateless bean by turning each
 * detached DTO into its persistent LifeCycleObject and handing the work to the life-cycle logic.
 * lookupLifeCycleObject is the shared step: state reads, impact queries and state changes all pass
 * through it first. Named life-cycle states are resolved through the state facade, and junction
 * status goes to the junction status logic. Find, property and type-listing calls are forwarded
 * unchanged to the find API. Each single-entity method wraps its argument in a one-element list
 * and calls its plural counterpart, so both forms behave the same.
 */
package com.dalvevan.lifecycle.api.impl;

import com.dalvevan.api.dto.DetachedEntity;
import com.dalvevan.api.lifecycle.LifeCycleApiLocal;
import com.dalvevan.api.lifecycle.LifeCycleApiRemote;
import com.dalvevan.api.vfd.dto.equipment.DetachedDevice;
import com.dalvevan.api.vfd.dto.equipment.DetachedDevicePort;
import com.dalvevan.api.vfd.dto.equipment.DetachedJunctionArray;
import com.dalvevan.api.vfd.dto.facility.DetachedVfdItem;
import com.dalvevan.api.vfd.dto.model.DetachedJunction;
import com.dalvevan.api.vfd.dto.model.DetachedPortDescription;
import com.dalvevan.api.vnd.FindApiLocal;
import com.dalvevan.api.vnd.dto.cloud.DetachedCloudElement;
import com.dalvevan.api.vnd.dto.lifecycle.DetachedLifeCycleState;
import com.dalvevan.api.vnd.query.FindResult;
import com.dalvevan.api.vnd.query.Query;
import com.dalvevan.lifecycle.LifeCycleLogicLocal;
import com.dalvevan.vfd.JunctionOperationalStatusLogicLocal;
import com.dalvevan.vfd.entity.equipment.Device;
import com.dalvevan.vfd.entity.equipment.DevicePort;
import com.dalvevan.vfd.entity.model.PortDescription;
import com.dalvevan.vnd.api.impl.UnsecuredApiInterceptor;
import com.dalvevan.vnd.entity.cloud.CloudElementFacadeLocal;
import com.dalvevan.vnd.entity.facility.PortDescriptionFacadeLocal;
import com.dalvevan.vnd.entity.facility.VfdItemFacadeLocal;
import com.dalvevan.vnd.entity.lifecycle.LifeCycleObject;
import com.dalvevan.vnd.entity.lifecycle.LifeCycleState;
import com.dalvevan.vnd.entity.lifecycle.LifeCycleStateFacadeLocal;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ejb.EJB;
import javax.ejb.Stateless;
import javax.interceptor.Interceptors;

import org.apache.log4j.Logger;

/**
 * API for the life cycle management.
 *
 */
@Stateless(name = "LifeCycleApi", mappedName = "com.dalvevan.api.lifecycle.LifeCycleApiRemote")
@Interceptors(UnsecuredApiInterceptor.class)
public class LifeCycleApiImpl implements LifeCycleApiLocal, LifeCycleApiRemote {
    private static final Logger log = Logger.getLogger(LifeCycleApiImpl.class);
    /**
     * The instance holds only these container-injected references besides the static logger, so no
     * method depends on an earlier call to this bean.
     */
    @EJB
    private LifeCycleStateFacadeLocal lifeCycleStateFacade;
    @EJB
    private VfdItemFacadeLocal vfdItemFacade;
    @EJB
    private CloudElementFacadeLocal cloudElementFacade;
    @EJB
    private LifeCycleLogicLocal lifeCycleLogic;
    @EJB
    private PortDescriptionFacadeLocal portDescriptionFacade;
    @EJB
    private FindApiLocal findApiLocal;
    @EJB
    private JunctionOperationalStatusLogicLocal junctionOperationalStatusLogic;

    /**
     * Does nothing when the state to delete is not found. A replacement whose id matches nothing
     * is passed to the facade as null, unchanged.
     */
    @Override
    public void deleteLifeCycleState(DetachedLifeCycleState lifeCycleState, DetachedLifeCycleState replacementState) {
        LifeCycleState existingState = lifeCycleStateFacade.find(lifeCycleState.getId());
        if (existingState != null) {
            LifeCycleState replacement = lifeCycleStateFacade.find(replacementState.getId());
            lifeCycleStateFacade.deleteLifeCycleState(existingState, replacement);
        }
    }

    /**
     * The three find overloads and the listing and property methods below add no logic; results
     * come straight from the find API.
     */
    @Override
    public FindResult find(Class<? extends DetachedEntity> entityType) {
        return findApiLocal.find(entityType);
    }

    @Override
    public FindResult find(DetachedEntity parent, Query subquery) {
        return findApiLocal.find(parent, subquery);
    }

    @Override
    public FindResult find(Query query) {
        return findApiLocal.find(query);
    }

    @Override
    public DetachedLifeCycleState findOrCreateLifeCycleState(String primaryStateName, String name) {
        return lifeCycleStateFacade.findOrCreate(primaryStateName, name);
    }

    /**
     * The ArrayList constructor copies the facade's collection, so the caller gets a mutable list
     * of its own.
     */
    @Override
    public List<DetachedLifeCycleState> getAllLifeCycleStates() {
        return new ArrayList<DetachedLifeCycleState>(lifeCycleStateFacade.findAll());
    }

    /**
     * A single-entity call goes through the list form, so an unsupported entity type raises the
     * same exception.
     */
    @Override
    public List<DetachedEntity> getLifeCycleChangeImpact(DetachedEntity detachedEntity, DetachedLifeCycleState detachedProposedState) {
        List<DetachedEntity> list = new ArrayList<DetachedEntity>(1);
        list.add(detachedEntity);
        return getLifeCycleChangeImpacts(list, detachedProposedState);
    }

    /**
     * Every input must resolve to a LifeCycleObject, or the call fails before the logic runs.
     * Inputs are collected in a set, so two DTOs for the same stored item count once. The result
     * keeps only objects that are also DetachedEntity instances, in the set's iteration order.
     */
    @Override
    public List<DetachedEntity> getLifeCycleChangeImpacts(List<DetachedEntity> detachedEntities, DetachedLifeCycleState detachedProposedState) {
        Set<LifeCycleObject> entities = new HashSet<LifeCycleObject>(detachedEntities.size());
        for (DetachedEntity detachedEntity : detachedEntities) {
            LifeCycleObject entity = lookupLifeCycleObject(detachedEntity);
            if (null == entity) {
                throw new IllegalArgumentException("Object type " + detachedEntity.getClass().getSimpleName() + " does not have life cycle state");
            }
            entities.add(entity);
        }
        // The proposed state is checked only after all entities resolve, so an unsupported entity
        // is reported ahead of an unknown state.
        LifeCycleState proposedState = lifeCycleStateFacade.find(detachedProposedState.getId());
        if (proposedState == null) {
            throw new IllegalArgumentException("Unable to find life cycle state: " + detachedProposedState.getFullName());
        }
        Set<LifeCycleObject> result = lifeCycleLogic.getLifeCycleChangeImpacts(entities, proposedState);
        List<DetachedEntity> list = new ArrayList<DetachedEntity>(result.size());
        for (LifeCycleObject obj : result) {
            if (obj instanceof DetachedEntity) {
                list.add((DetachedEntity) obj);
            }
        }
        return list;
    }

    /**
     * Unlike the change-impact methods, this returns an empty list instead of throwing when either
     * the entity or the proposed parent has no life-cycle object.
     */
    @Override
    public List<DetachedEntity> getLifeCycleMoveImpact(DetachedEntity detachedEntity, DetachedEntity detachedProposedParent) {
        LifeCycleObject entity = lookupLifeCycleObject(detachedEntity);
        LifeCycleObject proposedParent = lookupLifeCycleObject(detachedProposedParent);
        List<DetachedEntity> list = new ArrayList<DetachedEntity>();
        if (entity != null && proposedParent != null) {
            Set<LifeCycleObject> result = lifeCycleLogic.getLifeCycleMoveImpact(entity, proposedParent);
            for (LifeCycleObject obj : result) {
                if (obj instanceof DetachedEntity) {
                    list.add((DetachedEntity) obj);
                }
            }
        }
        return list;
    }

    /**
     * Reads the state from the freshly looked-up persistent object, not from the DTO, and throws
     * for types without a life cycle.
     */
    @Override
    public DetachedLifeCycleState getLifeCycleState(DetachedEntity entity) {
        LifeCycleObject target = lookupLifeCycleObject(entity);
        if (target != null) {
            return target.getLifeCycleState();
        }
        throw new IllegalArgumentException("Object type " + entity.getClass().getSimpleName() + " does not have life cycle state");
    }

    @Override
    public DetachedLifeCycleState getLifeCycleStateByFullName(String fullName) {
        return lifeCycleStateFacade.findByFullName(fullName, true);
    }

    @Override
    public DetachedLifeCycleState getLifeCycleStateByNames(String primaryStateName, String name) {
        return lifeCycleStateFacade.findByNames(primaryStateName, name, true);
    }

    /**
     * Entities whose type has no life cycle are left out of the map silently rather than raising
     * an error. Keys are the caller's DTOs, so lookups depend on DetachedEntity equality.
     */
    @Override
    public Map<DetachedEntity, DetachedLifeCycleState> getLifeCycleStates(List<DetachedEntity> entities) {
        Map<DetachedEntity, DetachedLifeCycleState> map = new HashMap<DetachedEntity, DetachedLifeCycleState>();
        for (DetachedEntity entity : entities) {
            LifeCycleObject target = lookupLifeCycleObject(entity);
            if (target != null) {
                map.put(entity, target.getLifeCycleState());
            }
        }
        return map;
    }

    @Override
    public List<DetachedLifeCycleState> getLifeCycleStatesByPrimaryStateName(String primaryStateName) {
        return new ArrayList<DetachedLifeCycleState>(lifeCycleStateFacade.findByPrimaryStateName(primaryStateName, 100, true));
    }

    /**
     * Returns isOutOfService, so true means out of service.
     */
    @Override
    public boolean getOperationalStatus(DetachedEntity entity) {
        LifeCycleObject target = lookupLifeCycleObject(entity);
        if (target != null) {
            return target.isOutOfService();
        }
        throw new IllegalArgumentException("Object type " + entity.getClass().getSimpleName() + " does not have life cycle state");
    }

    @Override
    public boolean getOperationalStatus(DetachedJunctionArray dJunctionArray, DetachedJunction dJunction) {
        return junctionOperationalStatusLogic.isOutOfService(dJunctionArray, dJunction);
    }

    /**
     * Callers pass 1-based row and column, and the logic takes 0-based indexes. For example, row
     * 1, col 3 reaches the logic as (0, 2).
     */
    @Override
    public boolean getJunctionOperationalStatus(DetachedJunctionArray dJunctionArray, int row, int col) {
        return junctionOperationalStatusLogic.isJunctionOutOfService(dJunctionArray, row - 1, col - 1);
    }

    @Override
    public List<DetachedEntity> getOperationalStatusChangeImpact(DetachedEntity detachedEntity, boolean proposedOutOfService) {
        List<DetachedEntity> list = new ArrayList<DetachedEntity>(1);
        list.add(detachedEntity);
        return getOperationalStatusChangeImpacts(list, proposedOutOfService);
    }

    /**
     * Follows the same rules as getLifeCycleChangeImpacts: unsupported entities throw, duplicates
     * collapse in the set, and only DetachedEntity results are returned. No state lookup is needed
     * here.
     */
    @Override
    public List<DetachedEntity> getOperationalStatusChangeImpacts(List<DetachedEntity> detachedEntities, boolean proposedOutOfService) {
        Set<LifeCycleObject> entities = new HashSet<LifeCycleObject>(detachedEntities.size());
        for (DetachedEntity detachedEntity : detachedEntities) {
            LifeCycleObject entity = lookupLifeCycleObject(detachedEntity);
            if (null == entity) {
                throw new IllegalArgumentException("Object type " + detachedEntity.getClass().getSimpleName() + " does not have life cycle state");
            }
            entities.add(entity);
        }
        Set<LifeCycleObject> result = lifeCycleLogic.getOperationalStatusChangeImpacts(entities, proposedOutOfService);
        List<DetachedEntity> list = new ArrayList<DetachedEntity>(result.size());
        for (LifeCycleObject obj : result) {
            if (obj instanceof DetachedEntity) {
                list.add((DetachedEntity) obj);
            }
        }
        return list;
    }

    /**
     * Like getLifeCycleStates, this omits unsupported entities instead of throwing.
     */
    @Override
    public Map<DetachedEntity, Boolean> getOperationalStatuses(List<DetachedEntity> entities) {
        Map<DetachedEntity, Boolean> map = new HashMap<DetachedEntity, Boolean>();
        for (DetachedEntity entity : entities) {
            LifeCycleObject target = lookupLifeCycleObject(entity);
            if (target != null) {
                map.put(entity, target.isOutOfService());
            }
        }
        return map;
    }

    @Override
    public List<String> getPrimaryStateNames() {
        // Arrays.asList returns a fixed-size list backed by the constant array, so add or remove
        // on the result throws UnsupportedOperationException.
        return Arrays.asList(DetachedLifeCycleState.PRIMARY_STATE_NAMES);
    }

    @Override
    public Object getProperty(DetachedEntity entity, String name) {
        return findApiLocal.getProperty(entity, name);
    }

    @Override
    public boolean isPrimaryStateName(String name) {
        return LifeCycleState.isPrimaryName(name);
    }

    @Override
    public Set<Class> listEntitiesSupportedForApplyCriteria() {
        return findApiLocal.listEntitiesSupportedForApplyCriteria();
    }

    @Override
    public Set<String> listFieldsSupportedForApplyCriteria(Class entityType) {
        return findApiLocal.listFieldsSupportedForApplyCriteria(entityType);
    }

    @Override
    public Set<Class> listFindableTypes() {
        return findApiLocal.listFindableTypes();
    }

    @Override
    public Set<String> listRelationships(Class entityType) {
        return findApiLocal.listRelationships(entityType);
    }

    @Override
    public void setLifeCycleState(DetachedEntity entity, DetachedLifeCycleState detachedState) {
        List<DetachedEntity> list = new ArrayList<DetachedEntity>(1);
        list.add(entity);
        setLifeCycleStates(list, detachedState);
    }

    /**
     * Entities that don't resolve are skipped silently, unlike in the impact methods. If none
     * resolve, the logic still receives an empty list, but only after the target state is
     * confirmed to exist.
     */
    @Override
    public void setLifeCycleStates(List<DetachedEntity> entities, DetachedLifeCycleState detachedState) {
        List<LifeCycleObject> list = new ArrayList<LifeCycleObject>(entities.size());
        for (DetachedEntity entity : entities) {
            LifeCycleObject target = lookupLifeCycleObject(entity);
            if (target != null) {
                list.add(target);
            }
        }
        LifeCycleState state = lifeCycleStateFacade.find(detachedState.getId());
        if (state == null) {
            throw new IllegalArgumentException("Unable to find life cycle state: " + detachedState.getFullName());
        }
        lifeCycleLogic.setLifeCycleStates(list, state);
    }

    @Override
    public void setOperationalStatus(DetachedEntity entity, boolean outOfService) {
        List<DetachedEntity> list = new ArrayList<DetachedEntity>(1);
        list.add(entity);
        setOperationalStatuses(list, outOfService);
    }

    /**
     * The logic only offers a toggle, so the current status is read first and the toggle runs only
     * when it differs. Setting out of service twice flips it once.
     */
    @Override
    public void setOperationalStatus(DetachedJunctionArray dJunctionArray, DetachedJunction dJunction, boolean outOfService) {
        if (junctionOperationalStatusLogic.isOutOfService(dJunctionArray, dJunction) != outOfService) {
            junctionOperationalStatusLogic.toggleOutofService(dJunctionArray, dJunction);
        }
    }

    /**
     * Both this method and getJunctionOperationalStatus take 1-based coordinates and subtract one
     * themselves. The status read and the toggle therefore address the same 0-based junction.
     */
    @Override
    public void setJunctionOperationalStatus(DetachedJunctionArray dJunctionArray, int row, int col, boolean outOfService) {
        if (getJunctionOperationalStatus(dJunctionArray, row, col) != outOfService) {
            junctionOperationalStatusLogic.toggleJunctionOutofService(dJunctionArray, row - 1, col - 1);
        }
    }

    /**
     * Unresolvable entities are dropped before the list reaches the logic. No error is raised for
     * them.
     */
    @Override
    public void setOperationalStatuses(List<DetachedEntity> entities, boolean outOfService) {
        List<LifeCycleObject> list = new ArrayList<LifeCycleObject>(entities.size());
        for (DetachedEntity entity : entities) {
            LifeCycleObject target = lookupLifeCycleObject(entity);
            if (target != null) {
                list.add(target);
            }
        }
        lifeCycleLogic.setOperationalStatuses(list, outOfService);
    }

    /**
     * Renames the stored state to the DTO's primary name and name. An unknown id gives a null
     * original, which is passed on as is.
     */
    @Override
    public void updateLifeCycleState(DetachedLifeCycleState state) {
        LifeCycleState original = lifeCycleStateFacade.find(state.getId());
        lifeCycleLogic.renameLifeCycleState(original, state.getPrimaryStateName(), state.getName());
    }

    /**
     * Chooses the lookup by DTO type. Facility items and cloud elements are loaded by id, and
     * device ports are assembled from their device and port description. Any other type yields
     * null, which callers treat as having no life cycle.
     */
    private LifeCycleObject lookupLifeCycleObject(DetachedEntity entity) {
        Object target = null;
        if ((entity instanceof DetachedVfdItem)) {
            target = vfdItemFacade.find(entity.getId());
        } else if ((entity instanceof DetachedCloudElement)) {
            target = cloudElementFacade.find(entity.getId());
        } else if ((entity instanceof DetachedDevicePort)) {
            // Creating a transient DevicePort from the session objects isn't really ideal,
            // but it works in that the LifeCycleObject interface depends purely on the 
            // identity of the port, not the contents.
            // TODO: Alternately we could include the device to port type reciprocal reference on device port. 
            DetachedDevicePort ddp = (DetachedDevicePort) entity;
            DetachedDevice detachedDevice = ddp.getDevice();
            DetachedPortDescription detachedPortDescription = ddp.getPortDescription();
            // The item found by the device's id is cast to Device, so an item of another class
            // fails here with ClassCastException.
            Device device = (Device) vfdItemFacade.find(detachedDevice.getId());
            PortDescription portDescription = portDescriptionFacade.find(detachedPortDescription.getId());
            // The port is built in memory rather than loaded, so it reflects whatever device and
            // port description are stored under those ids.
            DevicePort dp = new DevicePort(device, portDescription);
            // Prime the lazily loaded state before the port is returned
            dp.getLifeCycleState();
            // Reading the out-of-service flag here, inside the bean call, loads it together with
            // the state before the port leaves this method.
            dp.isOutOfService();
            target = dp;
        }
        // A facade result that does not implement LifeCycleObject is mapped to null, the same as
        // an unsupported DTO type.
        if (target != null && target instanceof LifeCycleObject) {
            return (LifeCycleObject) target;
        } else {
            return null;
        }
    }
}
