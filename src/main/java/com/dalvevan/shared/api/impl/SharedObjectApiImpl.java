/*
 * Implements shared-object reference operations and a query surface for remote and local callers,
 * and the class is wrapped by UnsecuredApiInterceptor. Query and metadata calls go straight to the
 * find API. Each create method turns a detached DTO into its entity by looking up the DTO's id
 * through the matching facade, then hands the entity to the shared-object commands bean, which
 * returns the detached reference. Delete goes through the element designer by key, and update
 * loads the stored reference and applies the detached copy onto it. Any Exception thrown by
 * create, delete or update comes back as VndPersistenceException with the cause attached.
 */
package com.dalvevan.shared.api.impl;

import com.dalvevan.api.dto.DetachedEntity;
import com.dalvevan.api.shared.SharedObjectApiLocal;
import com.dalvevan.api.shared.SharedObjectApiRemote;
import com.dalvevan.api.vfd.dto.equipment.DetachedDevice;
import com.dalvevan.api.vfd.dto.facility.DetachedVfdItem;
import com.dalvevan.api.vfd.dto.model.DetachedPortDescription;
import com.dalvevan.api.vnd.FindApiLocal;
import com.dalvevan.api.vnd.Key;
import com.dalvevan.api.vnd.Keyed;
import com.dalvevan.api.vnd.dto.cloud.DetachedCloudElement;
import com.dalvevan.api.vnd.dto.shared.DetachedSharedObjCloudElementReference;
import com.dalvevan.api.vnd.dto.shared.DetachedSharedObjectPortReference;
import com.dalvevan.api.vnd.dto.shared.DetachedSharedObjectReference;
import com.dalvevan.api.vnd.dto.shared.DetachedSharedObjectVfdItemReference;
import com.dalvevan.api.vnd.exception.VndPersistenceException;
import com.dalvevan.api.vnd.query.FindResult;
import com.dalvevan.api.vnd.query.Query;
import com.dalvevan.shared.SharedObjectCommandsLocal;
import com.dalvevan.vfd.entity.equipment.Device;
import com.dalvevan.vfd.entity.facility.VfdItem;
import com.dalvevan.vfd.entity.model.PortDescription;
import com.dalvevan.vnd.ElementDesignerLocal;
import com.dalvevan.vnd.api.impl.UnsecuredApiInterceptor;
import com.dalvevan.vnd.entity.cloud.CloudElement;
import com.dalvevan.vnd.entity.cloud.CloudElementFacadeLocal;
import com.dalvevan.vnd.entity.facility.DeviceFacadeLocal;
import com.dalvevan.vnd.entity.facility.PortDescriptionFacadeLocal;
import com.dalvevan.vnd.entity.facility.VfdItemFacadeLocal;
import com.dalvevan.vnd.shared.SharedObjectReferenceFacadeLocal;

import java.util.Set;

import javax.ejb.EJB;
import javax.ejb.Stateless;
import javax.interceptor.Interceptors;

@Stateless(name = "SharedObjectApiImpl", mappedName = "com.dalvevan.api.shared.SharedObjectApiRemote")
@Interceptors(UnsecuredApiInterceptor.class)
public class SharedObjectApiImpl implements SharedObjectApiRemote, SharedObjectApiLocal {

    /**
     * Used only by deleteSharedObjectReference, which removes a reference by its generic key.
     */
    @EJB
    private ElementDesignerLocal elementDesignerBean;
    /**
     * Backs every find and list method plus getProperty; none of those methods wraps or translates
     * exceptions.
     */
    @EJB
    private FindApiLocal findApi;
    /**
     * Used only by updateSharedObjectReference to load the stored reference by id.
     */
    @EJB
    private SharedObjectReferenceFacadeLocal sharedObjectReferenceFacade;
    /**
     * The next three facades map detached ids to entities for the create overloads.
     * portDescriptionFacade serves only the port overload.
     */
    @EJB
    private VfdItemFacadeLocal vfdItemFacade;
    @EJB
    private CloudElementFacadeLocal cloudElementFacade;
    @EJB
    private DeviceFacadeLocal deviceFacade;
    @EJB
    private PortDescriptionFacadeLocal portDescriptionFacade;
    /**
     * Builds the reference from entities and returns its detached form, so each create method can
     * return its result directly.
     */
    @EJB
    private SharedObjectCommandsLocal sharedObjectCommands;

    @Override
    public FindResult find(Class<? extends DetachedEntity> entityType) {
        return findApi.find(entityType);
    }

    @Override
    public FindResult find(Query query) {
        return findApi.find(query);
    }

    @Override
    public FindResult find(DetachedEntity detachedParent, Query subquery) {
        return findApi.find(detachedParent, subquery);
    }

    @Override
    public Set<Class> listFindableTypes() {
        return findApi.listFindableTypes();
    }

    @Override
    public Set<String> listRelationships(Class entityType) {
        return findApi.listRelationships(entityType);
    }

    @Override
    public Set<String> listFieldsSupportedForApplyCriteria(Class entityType) {
        return findApi.listFieldsSupportedForApplyCriteria(entityType);
    }

    @Override
    public Set<Class> listEntitiesSupportedForApplyCriteria() {
        return findApi.listEntitiesSupportedForApplyCriteria();
    }

    @Override
    public Object getProperty(DetachedEntity entity, String propertyName) {
        return findApi.getProperty(entity, propertyName);
    }

    /**
     * A null detachedItem, or a failing lookup, throws inside the try and reaches the caller as
     * VndPersistenceException. The entity from find is passed on without a check of its own.
     */
    @Override
    public DetachedSharedObjectVfdItemReference createSharedObjectReference(String referrer, String globalId, DetachedVfdItem detachedItem) throws VndPersistenceException {
        try {
            VfdItem item = vfdItemFacade.find(detachedItem.getId());
            return sharedObjectCommands.createSharedObjectReference(referrer, globalId, item);
        } catch (Exception e) {
            throw new VndPersistenceException("Unable to create shared object reference to VfdItem", e);
        }
    }

    @Override
    public DetachedSharedObjCloudElementReference createSharedObjectReference(String referrer, String globalId, DetachedCloudElement detachedElement) throws VndPersistenceException {
        try {
            CloudElement element = cloudElementFacade.find(detachedElement.getId());
            return sharedObjectCommands.createSharedObjectReference(referrer, globalId, element);
        } catch (Exception e) {
            throw new VndPersistenceException("Unable to create shared object reference to CloudElement", e);
        }
    }

    /**
     * Both lookups run before the command. A failure in either one, or in the command, is reported
     * under the same port message.
     */
    @Override
    public DetachedSharedObjectPortReference createSharedObjectReference(String referrer, String globalId, DetachedDevice detachedDevice, DetachedPortDescription detachedPortDescription) throws VndPersistenceException {
        try {
            Device device = deviceFacade.find(detachedDevice.getId());
            PortDescription portDescription = portDescriptionFacade.find(detachedPortDescription.getId());
            return sharedObjectCommands.createSharedObjectReference(referrer, globalId, device, portDescription);
        } catch (Exception e) {
            throw new VndPersistenceException("Unable to create shared object reference to port", e);
        }
    }

    @Override
    public void deleteSharedObjectReference(DetachedSharedObjectReference detachedReference) throws VndPersistenceException {
        try {
            // The cast requires the concrete DTO to implement Keyed. If it does not, the
            // ClassCastException is caught below and rethrown as VndPersistenceException.
            Key key = ((Keyed) detachedReference).getKey();
            elementDesignerBean.deleteElement(key);
        } catch (Exception e) {
            throw new VndPersistenceException("Unable to delete shared object reference", e);
        }
    }

    @Override
    public void updateSharedObjectReference(DetachedSharedObjectReference detachedReference) throws VndPersistenceException {
        try {
            // The update works through with() on the entity the facade returned, and its return
            // value is discarded. An unknown id that yields null would fail here with a
            // NullPointerException, which is then wrapped.
            this.sharedObjectReferenceFacade.find(detachedReference.getId()).with(detachedReference);
        } catch (Exception e) {
            throw new VndPersistenceException("Updating shared object reference failed.", e);
        }
    }
}
