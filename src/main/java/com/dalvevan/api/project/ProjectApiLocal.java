/*
 * Declares the in-container contract for managing projects, their tasks and the change impacts
 * recorded on tasks, plus generic lookup over the same entities. Creation runs downward.
 * createProject returns the DetachedProject that createTask needs, and the DetachedTask from
 * createTask is what each of the three change-impact creators needs, so new work goes project,
 * then task, then impact. Lookup stands apart. find, getProperty and the four list methods take
 * entity types, queries or entities and change nothing. Every create, update and delete method
 * declares VndPersistenceException, while the lookups and listings declare no checked exception.
 */
package com.dalvevan.api.project;

import com.dalvevan.api.dto.DetachedEntity;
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
import com.dalvevan.api.vnd.exception.VndPersistenceException;
import com.dalvevan.api.vnd.query.FindResult;
import com.dalvevan.api.vnd.query.Query;

import java.util.List;
import java.util.Set;

import javax.ejb.Local;

/**
 * Local view of the project API bean: projects, tasks and the change impacts recorded on tasks.
 */
@Local
public interface ProjectApiLocal {

    /**
     * Builds a project from four plain strings and hands back its detached form, which is the
     * parent createTask requires.
     */
    DetachedProject createProject(String name, String projectId, String description, String ownedBy)
            throws VndPersistenceException;

    void deleteProject(DetachedProject detachedProject) throws VndPersistenceException;

    void updateProject(DetachedProject detachedProject) throws VndPersistenceException;

    DetachedTask createTask(DetachedProject detachedProject, String name, String taskId)
            throws VndPersistenceException;

    void deleteTask(DetachedTask detachedTask) throws VndPersistenceException;

    void updateTask(DetachedTask detachedTask) throws VndPersistenceException;

    /**
     * Each impact creator takes the task first and a purpose string second, then the thing being
     * changed. The result's getPurpose exposes that purpose.
     */
    DetachedVfdItemCI createVfdItemChangeImpact(DetachedTask detachedTask, String purpose,
            DetachedVfdItem detachedItem) throws VndPersistenceException;

    DetachedCloudElementCI createCloudElementChangeImpact(DetachedTask detachedTask, String purpose,
            DetachedCloudElement detachedElement) throws VndPersistenceException;

    /**
     * Unlike the other two creators, a port impact needs two objects: the device and the port
     * description on it.
     */
    DetachedPortCI createPortChangeImpact(DetachedTask detachedTask, String purpose,
            DetachedDevice detachedDevice, DetachedPortDescription detachedPortDescription)
            throws VndPersistenceException;

    /**
     * Accepts any of the three impact kinds, since DetachedVfdItemCI, DetachedCloudElementCI and
     * DetachedPortCI all extend DetachedChangeImpact.
     */
    void deleteChangeImpact(DetachedChangeImpact detachedChangeImpact) throws VndPersistenceException;

    void updateChangeImpact(DetachedChangeImpact detachedChangeImpact) throws VndPersistenceException;

    /**
     * The three find overloads look up by entity type alone, by a Query, or by a Query scoped
     * under a parent entity.
     */
    FindResult find(Class<? extends DetachedEntity> entityType);

    FindResult find(Query query);

    FindResult find(DetachedEntity parent, Query subquery);

    Set<Class> listFindableTypes();

    Set<String> listRelationships(Class entityType);

    Set<String> listFieldsSupportedForApplyCriteria(Class entityType);

    Set<Class> listEntitiesSupportedForApplyCriteria();

    Object getProperty(DetachedEntity entity, String name);

    List<DetachedLifeCycleObject> getLifeCycleObjectsForTask(DetachedTask detachedTask);

    List<DetachedLifeCycleObject> getLifeCycleObjectsForProject(DetachedProject detachedProject);
}
