/*
 * Publishes the project operations (create, update and delete for projects, tasks and change
 * impacts, plus find and life-cycle queries) as a stateless session bean behind both a remote and
 * a local interface, with every call passing through UnsecuredApiInterceptor. Create and update
 * calls look up managed entities by the ids carried on the detached arguments, then hand them to a
 * facade builder reached through create().with(...) or find(...).with(...). Deletes go by key
 * through the element designer, which reports success and a message as a pair. Queries are handed
 * to the find API and project commands, and the bean keeps no state beyond its injected
 * references.
 */
package com.dalvevan.project.api.impl;

import com.dalvevan.api.dto.DetachedEntity;
import com.dalvevan.api.project.ProjectApiLocal;
import com.dalvevan.api.project.ProjectApiRemote;
import com.dalvevan.api.project.dto.DetachedChangeImpact;
import com.dalvevan.api.project.dto.DetachedCloudElementCI;
import com.dalvevan.api.project.dto.DetachedPortCI;
import com.dalvevan.api.project.dto.DetachedProject;
import com.dalvevan.api.project.dto.DetachedTask;
import com.dalvevan.api.project.dto.DetachedVfdItemCI;
import com.dalvevan.api.project.dto.TaskStatus;
import com.dalvevan.api.util.Pair;
import com.dalvevan.api.vfd.dto.equipment.DetachedDevice;
import com.dalvevan.api.vfd.dto.equipment.DetachedLifeCycleObject;
import com.dalvevan.api.vfd.dto.facility.DetachedVfdItem;
import com.dalvevan.api.vfd.dto.model.DetachedPortDescription;
import com.dalvevan.api.vnd.FindApiLocal;
import com.dalvevan.api.vnd.dto.cloud.DetachedCloudElement;
import com.dalvevan.api.vnd.exception.VndPersistenceException;
import com.dalvevan.api.vnd.query.FindResult;
import com.dalvevan.api.vnd.query.Query;
import com.dalvevan.project.ProjectCommandsLocal;
import com.dalvevan.project.entity.ChangeImpactFacadeLocal;
import com.dalvevan.project.entity.CloudElementCIFacadeLocal;
import com.dalvevan.project.entity.PortCIFacadeLocal;
import com.dalvevan.project.entity.Project;
import com.dalvevan.project.entity.ProjectFacadeLocal;
import com.dalvevan.project.entity.Task;
import com.dalvevan.project.entity.TaskFacadeLocal;
import com.dalvevan.project.entity.VfdItemCIFacadeLocal;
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

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.ejb.EJB;
import javax.ejb.Stateless;
import javax.interceptor.Interceptors;

import org.apache.log4j.Logger;

@Stateless(
		name = "ProjectApiImpl",
		mappedName = "com.dalvevan.api.project.ProjectApiRemote")
@Interceptors(UnsecuredApiInterceptor.class)
public class ProjectApiImpl implements ProjectApiRemote, ProjectApiLocal {

    private static final Logger log = Logger.getLogger(ProjectApiImpl.class);

    /**
     * Used for every delete here; deleteElement returns a pair whose A is the success flag and
     * whose B is the message that gets logged.
     */
    @EJB
	private ElementDesignerLocal edb;
	
	@EJB
	private FindApiLocal findApi;

    @EJB
    private VfdItemFacadeLocal vfdItemFacade;

    @EJB
    private CloudElementFacadeLocal cloudElementFacade;

    @EJB
    private DeviceFacadeLocal deviceFacade;

    @EJB 
    private PortDescriptionFacadeLocal portDescriptionFacade;

    @EJB
    private ProjectFacadeLocal projectFacade;

    @EJB
    private TaskFacadeLocal taskFacade;

    @EJB
    private ChangeImpactFacadeLocal changeImpactFacade;

    @EJB
    private CloudElementCIFacadeLocal cloudElementCIFacade;

    @EJB
    private PortCIFacadeLocal portCIFacade;

    @EJB
    private VfdItemCIFacadeLocal vfdItemCIFacade;

    /**
     * Supplies task sequence numbers and the life-cycle object lookups for tasks and projects.
     */
    @EJB
    private ProjectCommandsLocal projectCommands;

	/**
	 * The facade builder does the persisting and returns the detached form, so this method adds no
	 * checks or wrapping of its own.
	 */
	@Override
	public DetachedProject createProject(String name, String projectId, String description, String ownedBy) throws VndPersistenceException {
		return projectFacade.create().with(name, projectId, description, ownedBy);
	}

	/**
	 * Deletes by the detached object's key, while updates look the entity up by its id.
	 */
	@Override
	public void deleteProject(DetachedProject detachedProject)
			throws VndPersistenceException {
		Pair<Boolean,String> result = edb.deleteElement(detachedProject.getKey());
		// A failed delete is logged as a warning and reported to the caller as an exception.
		if (result.getA().equals(false)) {
			log.warn("deleteProject: delete  failed, msg = " + result.getB());
			throw new VndPersistenceException("Deleting project failed.", new Exception(result.getB()));
		}
	}

	@Override
	public void updateProject(DetachedProject detachedProject)
			throws VndPersistenceException {
		// Any exception from the lookup or from copying the detached values is rethrown as
		// VndPersistenceException, so callers see one checked type.
		try {
			projectFacade.find(detachedProject.getId()).with(detachedProject);
		} catch (Exception e) {
			throw new VndPersistenceException("Updating Project failed.", e);
		}		
	}

	@Override
	public DetachedTask createTask(DetachedProject detachedProject, String name, String taskId)
			throws VndPersistenceException {
		// The project is loaded first so that its id can be given to nextTaskSequence before the
		// task is built.
		try {
			Project project = projectFacade.find(detachedProject.getId());
			int seq = projectCommands.nextTaskSequence(project.getId());
			// A new task always starts as PENDING and carries the sequence obtained just above.
			return taskFacade.create().with(project, name, taskId, TaskStatus.PENDING, seq);
		} catch (Exception e) {
			throw new VndPersistenceException("Creating task failed.", e);
		}		
	}

	@Override
	public void deleteTask(DetachedTask detachedTask)
			throws VndPersistenceException {
		Pair<Boolean,String> result = edb.deleteElement(detachedTask.getKey());
		
		// Unlike a failed project delete, a failed task delete is logged and not thrown.
		if (result.getA().equals(false)) {
			log.warn("deleteTask: delete task failed, msg = " + result.getB());
		}
	}

	@Override
	public void updateTask(DetachedTask detachedTask)
			throws VndPersistenceException {
		try {			
			taskFacade.find(detachedTask.getId()).with(detachedTask);
		} catch (Exception e) {
			throw new VndPersistenceException("Updating task failed.", e);
		}			
	}

	/**
	 * Unlike the update methods and createTask, the three change-impact create methods have no
	 * try/catch, so any exception from a lookup or from the builder reaches the caller unwrapped.
	 */
	@Override
	public DetachedVfdItemCI createVfdItemChangeImpact(DetachedTask detachedTask, String purpose, DetachedVfdItem detachedItem)
			throws VndPersistenceException {
		// Both the task and the target item are resolved by id before the builder links them with
		// the given purpose.
		Task task = taskFacade.find(detachedTask.getId());
		VfdItem item = vfdItemFacade.find(detachedItem.getId());
		return vfdItemCIFacade.create().with(task, item, purpose);
	}

	@Override
	public DetachedCloudElementCI createCloudElementChangeImpact(DetachedTask detachedTask, String purpose,
			DetachedCloudElement detachedElement) throws VndPersistenceException {
		Task task = taskFacade.find(detachedTask.getId());
		CloudElement element = cloudElementFacade.find(detachedElement.getId());
		return cloudElementCIFacade.create().with(task, element, purpose);
	}

	@Override
	public DetachedPortCI createPortChangeImpact(DetachedTask detachedTask, String purpose, DetachedDevice detachedDevice,
			DetachedPortDescription detachedPortDescription) throws VndPersistenceException {
		// A port change impact needs three lookups, because it ties the task to a device and to
		// one of that device's port descriptions.
		Task task = taskFacade.find(detachedTask.getId());
		Device device = deviceFacade.find(detachedDevice.getId());
		PortDescription pd = portDescriptionFacade.find(detachedPortDescription.getId());
		return portCIFacade.create().with(task, device, pd, purpose);
	}

	@Override
	public void deleteChangeImpact(DetachedChangeImpact detachedChangeImpact)
			throws VndPersistenceException {
		// As with tasks, a failed delete is only logged, and the caller gets no sign that it
		// failed.
		Pair<Boolean,String> result = edb.deleteElement(detachedChangeImpact.getKey());
		if (result.getA().equals(false)) {
			log.warn("deleteTask: delete change impact failed, msg = " + result.getB());
		}		
	}

	@Override
	public void updateChangeImpact(DetachedChangeImpact detachedChangeImpact)
			throws VndPersistenceException {
		try {			
			// A single change-impact facade serves this update, whichever create method built the
			// impact.
			changeImpactFacade.find(detachedChangeImpact.getId()).with(detachedChangeImpact);
		} catch (Exception e) {
			throw new VndPersistenceException("Updating change impact failed.", e);
		}		
	}

	/**
	 * This overload and those below pass straight through to the find API and add no handling of
	 * their own.
	 */
	@Override
	public FindResult find(Class<? extends DetachedEntity> entityType) {
		return findApi.find(entityType);
	}

	@Override
	public FindResult find(Query query) {
		return findApi.find(query);
	}

	@Override
	public FindResult find(DetachedEntity parent, Query subquery) {
		return findApi.find(parent, subquery);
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
	public Object getProperty(DetachedEntity entity, String name) {
		return findApi.getProperty(entity, name);
	}

	@Override
	public List<DetachedLifeCycleObject> getLifeCycleObjectsForTask(DetachedTask detachedTask) {
		// The command's result is copied into a new ArrayList, so the caller gets a list separate
		// from the collection the command returned.
		List<DetachedLifeCycleObject> result = new ArrayList<DetachedLifeCycleObject>();
		result.addAll(projectCommands.getLifeCycleObjectsForTask(detachedTask));
		return result;
	}

	@Override
	public List<DetachedLifeCycleObject> getLifeCycleObjectsForProject(DetachedProject detachedProject) {
		// Built the same way as the task variant, with the project handed to its own command.
		List<DetachedLifeCycleObject> result = new ArrayList<DetachedLifeCycleObject>();
		result.addAll(projectCommands.getLifeCycleObjectsForProject(detachedProject));
		return result;
	}
}
