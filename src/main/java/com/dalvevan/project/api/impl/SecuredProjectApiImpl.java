/*
 * Offers the project operations to remote callers, each method taking a token marked @NrmAuthToken
 * in front of the usual arguments. Each method drops the token and forwards the other arguments
 * unchanged to the local project API bean, returning its result and letting its exceptions pass
 * through. Calls reach the methods through SecuredApiInterceptor, declared on the class. The
 * methods declare NrmAuthenticationException, though no method body throws it itself.
 */
package com.dalvevan.project.api.impl;

import com.dalvevan.api.SecuredApi;
import com.dalvevan.api.annotation.NrmAuthToken;
import com.dalvevan.api.dto.DetachedEntity;
import com.dalvevan.api.project.ProjectApiLocal;
import com.dalvevan.api.project.SecuredProjectApiRemote;
import com.dalvevan.api.project.dto.DetachedChangeImpact;
import com.dalvevan.api.project.dto.DetachedCloudElementCI;
import com.dalvevan.api.project.dto.DetachedPortCI;
import com.dalvevan.api.project.dto.DetachedProject;
import com.dalvevan.api.project.dto.DetachedTask;
import com.dalvevan.api.project.dto.DetachedVfdItemCI;
import com.dalvevan.api.vfd.dto.equipment.DetachedDevice;
import com.dalvevan.api.vfd.dto.equipment.DetachedLifeCycleObject;
import com.dalvevan.api.vfd.dto.facility.DetachedVfdItem;
import com.dalvevan.api.vfd.dto.model.DetachedPortDescription;
import com.dalvevan.api.vnd.dto.cloud.DetachedCloudElement;
import com.dalvevan.api.vnd.exception.NrmAuthenticationException;
import com.dalvevan.api.vnd.exception.VndPersistenceException;
import com.dalvevan.api.vnd.query.FindResult;
import com.dalvevan.api.vnd.query.Query;
import com.dalvevan.vnd.api.impl.SecuredApiInterceptor;

import java.util.List;
import java.util.Set;

import javax.ejb.EJB;
import javax.ejb.Stateless;
import javax.interceptor.Interceptors;

@Stateless(
		name = "SecuredProjectApiImpl",
		mappedName = "com.dalvevan.api.project.SecuredProjectApiRemote")
@Interceptors(SecuredApiInterceptor.class)
public class SecuredProjectApiImpl implements SecuredApi, SecuredProjectApiRemote {

	/**
	 * Every operation is forwarded to this local project API, so its behaviour applies here as it
	 * is; when bound to ProjectApiImpl, for example, a failed project delete throws while failed
	 * task and change-impact deletes are only logged.
	 */
	@EJB
	private ProjectApiLocal delegateForSecuredProjectApiRemote;

	/**
	 * The token stays at this level and only the project fields are forwarded, so the delegate
	 * never sees it.
	 */
	public DetachedProject createProject (@NrmAuthToken String token, String name,
		 String projectId,String description, String ownedBy) throws NrmAuthenticationException, VndPersistenceException {
		return delegateForSecuredProjectApiRemote.createProject(name, projectId, description, ownedBy);
	}

    /**
     * Whether a failed delete raises VndPersistenceException depends on the delegate, since this
     * method adds no handling of its own.
     */
    public void deleteProject (@NrmAuthToken String token, DetachedProject detachedProject
        	) throws NrmAuthenticationException, VndPersistenceException {
		delegateForSecuredProjectApiRemote.deleteProject(detachedProject);
	}

    public void updateProject (@NrmAuthToken String token, DetachedProject detachedProject
        	) throws NrmAuthenticationException, VndPersistenceException {
		delegateForSecuredProjectApiRemote.updateProject(detachedProject);
	}


    /**
     * The delegate picks the task's sequence number and initial status, and this layer does not
     * set them.
     */
    public DetachedTask createTask (@NrmAuthToken String token, DetachedProject detachedProject, String name, String taskId
        	) throws NrmAuthenticationException, VndPersistenceException {
		return delegateForSecuredProjectApiRemote.createTask(detachedProject, name, taskId);
	}


    /**
     * A failed task delete may finish without an exception, depending on the delegate, so callers
     * cannot treat a normal return as proof that the task was removed.
     */
    public void deleteTask (@NrmAuthToken String token, DetachedTask detachedTask
        	) throws NrmAuthenticationException, VndPersistenceException {
		delegateForSecuredProjectApiRemote.deleteTask(detachedTask);
	}

    public void updateTask (@NrmAuthToken String token, DetachedTask detachedTask
        	) throws NrmAuthenticationException, VndPersistenceException {
		delegateForSecuredProjectApiRemote.updateTask(detachedTask);
	}

    /**
     * Every change-impact create here passes the task, purpose and targets in the same order as
     * the delegate's matching method.
     */
    public DetachedVfdItemCI createVfdItemChangeImpact (@NrmAuthToken String token, DetachedTask detachedTask, String purpose, DetachedVfdItem detachedItem
        	) throws NrmAuthenticationException, VndPersistenceException {
		return delegateForSecuredProjectApiRemote.createVfdItemChangeImpact(detachedTask, purpose, detachedItem);
	}

    public DetachedCloudElementCI createCloudElementChangeImpact(@NrmAuthToken String token, DetachedTask detachedTask, String purpose, 
    	DetachedCloudElement detachedElement) throws NrmAuthenticationException, VndPersistenceException {
		return delegateForSecuredProjectApiRemote.createCloudElementChangeImpact(detachedTask, purpose, detachedElement);
	}

    public DetachedPortCI createPortChangeImpact(@NrmAuthToken String token, DetachedTask detachedTask, String purpose, 
                DetachedDevice detachedDevice, DetachedPortDescription detachedPortDescription) 
                                                throws NrmAuthenticationException, VndPersistenceException {
        return delegateForSecuredProjectApiRemote.createPortChangeImpact(detachedTask, purpose, detachedDevice, detachedPortDescription);
    }

    /**
     * As with task deletes, how a failure is reported is left to the delegate.
     */
    public void deleteChangeImpact(@NrmAuthToken String token, DetachedChangeImpact detachedChangeImpact
        	) throws NrmAuthenticationException, VndPersistenceException {
		delegateForSecuredProjectApiRemote.deleteChangeImpact(detachedChangeImpact);
	}

    public void updateChangeImpact(@NrmAuthToken String token, DetachedChangeImpact detachedChangeImpact
        	) throws NrmAuthenticationException, VndPersistenceException {
		delegateForSecuredProjectApiRemote.updateChangeImpact(detachedChangeImpact);
	}

    /**
     * Both life-cycle lookups declare only NrmAuthenticationException, since the delegate methods
     * they call declare no checked exception.
     */
    public List<DetachedLifeCycleObject> getLifeCycleObjectsForTask(@NrmAuthToken String token, DetachedTask detachedTask) throws NrmAuthenticationException {
        return delegateForSecuredProjectApiRemote.getLifeCycleObjectsForTask(detachedTask);
    }

    public List<DetachedLifeCycleObject> getLifeCycleObjectsForProject(@NrmAuthToken String token, DetachedProject detachedProject) throws NrmAuthenticationException {
        return delegateForSecuredProjectApiRemote.getLifeCycleObjectsForProject(detachedProject);
    }

    /**
     * The three find overloads differ only in which delegate overload they reach: a plain entity
     * type, a query, or a query scoped to a parent entity.
     */
    public FindResult find( @NrmAuthToken String token, Class<? extends DetachedEntity> entityType)
			throws NrmAuthenticationException {
		return delegateForSecuredProjectApiRemote.find(entityType);
	}

	public FindResult find( @NrmAuthToken String token, Query query)
			throws NrmAuthenticationException {
		return delegateForSecuredProjectApiRemote.find(query);
	}

	public FindResult find( @NrmAuthToken String token, DetachedEntity parent, Query subquery)
			throws NrmAuthenticationException {
		return delegateForSecuredProjectApiRemote.find(parent, subquery);
	}

	/**
	 * The listing methods let a remote caller see which types, relationships and criteria fields
	 * the find calls accept, all answered by the delegate.
	 */
	public Set<Class> listFindableTypes( @NrmAuthToken String token)
			throws NrmAuthenticationException {
		return delegateForSecuredProjectApiRemote.listFindableTypes();
	}

    public Set<String> listRelationships(@NrmAuthToken String token, Class entityType) throws NrmAuthenticationException {
        return delegateForSecuredProjectApiRemote.listRelationships(entityType);
    }

    public Set<String> listFieldsSupportedForApplyCriteria(@NrmAuthToken String token, Class entityType)
            throws NrmAuthenticationException {
        return delegateForSecuredProjectApiRemote.listFieldsSupportedForApplyCriteria(entityType);
    }

    public Set<Class> listEntitiesSupportedForApplyCriteria(@NrmAuthToken String token)
            throws NrmAuthenticationException {
        return delegateForSecuredProjectApiRemote.listEntitiesSupportedForApplyCriteria();
    }

    /**
     * The property is read through the delegate for the given entity and property name, and the
     * result is returned as a plain Object.
     */
    public Object getProperty(@NrmAuthToken String token, DetachedEntity entity, String name)
			throws NrmAuthenticationException {
		return delegateForSecuredProjectApiRemote.getProperty(entity, name);
	}
}
