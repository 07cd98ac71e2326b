/*
 * Declares a remote contract that mirrors the project API's twenty-one operations, with a String
 * token prepended to every parameter list. Each method declares NrmAuthenticationException. Those
 * that change projects, tasks or impacts also keep VndPersistenceException, so a caller must
 * handle both a token problem and a persistence problem on any write. The lookup and listing
 * methods throw only the authentication exception, where the unsecured views declare none. The
 * creation order is unchanged: project, then task, then change impact. The two life-cycle queries
 * are listed before the find methods, unlike in the unsecured interfaces, but the set of
 * operations is the same.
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
import com.dalvevan.api.vnd.exception.NrmAuthenticationException;
import com.dalvevan.api.vnd.exception.VndPersistenceException;
import com.dalvevan.api.vnd.query.FindResult;
import com.dalvevan.api.vnd.query.Query;

import java.util.List;
import java.util.Set;

import javax.ejb.Remote;

/**
 * Token-secured remote view of the project API: each method takes the session token first and
 * forwards to ProjectApiLocal.
 */
@Remote
public interface SecuredProjectApiRemote {

    /**
     * Token first, then the same four strings as the unsecured createProject. Both checked
     * exceptions are declared, as on every mutator below.
     */
    DetachedProject createProject (String token, String name, String projectId, String description,
            String ownedBy) throws NrmAuthenticationException, VndPersistenceException;

    void deleteProject (String token, DetachedProject detachedProject)
            throws NrmAuthenticationException, VndPersistenceException;

    void updateProject (String token, DetachedProject detachedProject)
            throws NrmAuthenticationException, VndPersistenceException;

    DetachedTask createTask (String token, DetachedProject detachedProject, String name, String taskId)
            throws NrmAuthenticationException, VndPersistenceException;

    void deleteTask (String token, DetachedTask detachedTask)
            throws NrmAuthenticationException, VndPersistenceException;

    void updateTask (String token, DetachedTask detachedTask)
            throws NrmAuthenticationException, VndPersistenceException;

    DetachedVfdItemCI createVfdItemChangeImpact (String token, DetachedTask detachedTask, String purpose,
            DetachedVfdItem detachedItem) throws NrmAuthenticationException, VndPersistenceException;

    DetachedCloudElementCI createCloudElementChangeImpact(String token, DetachedTask detachedTask,
            String purpose, DetachedCloudElement detachedElement)
            throws NrmAuthenticationException, VndPersistenceException;

    /**
     * Port impacts still need both the device and its port description after the token, task and
     * purpose.
     */
    DetachedPortCI createPortChangeImpact(String token, DetachedTask detachedTask, String purpose,
            DetachedDevice detachedDevice, DetachedPortDescription detachedPortDescription)
            throws NrmAuthenticationException, VndPersistenceException;

    void deleteChangeImpact(String token, DetachedChangeImpact detachedChangeImpact)
            throws NrmAuthenticationException, VndPersistenceException;

    void updateChangeImpact(String token, DetachedChangeImpact detachedChangeImpact)
            throws NrmAuthenticationException, VndPersistenceException;

    /**
     * Read-only calls from here to the end declare NrmAuthenticationException alone, since there
     * is no persistence failure to report.
     */
    List<DetachedLifeCycleObject> getLifeCycleObjectsForTask(String token, DetachedTask detachedTask)
            throws NrmAuthenticationException;

    List<DetachedLifeCycleObject> getLifeCycleObjectsForProject(String token, DetachedProject detachedProject)
            throws NrmAuthenticationException;

    /**
     * Each of the three find overloads keeps its unsecured shape, with the token added in front.
     */
    FindResult find(String token, Class<? extends DetachedEntity> entityType)
            throws NrmAuthenticationException;

    FindResult find(String token, Query query) throws NrmAuthenticationException;

    FindResult find(String token, DetachedEntity parent, Query subquery) throws NrmAuthenticationException;

    Set<Class> listFindableTypes(String token) throws NrmAuthenticationException;

    Set<String> listRelationships(String token, Class entityType) throws NrmAuthenticationException;

    Set<String> listFieldsSupportedForApplyCriteria(String token, Class entityType)
            throws NrmAuthenticationException;

    Set<Class> listEntitiesSupportedForApplyCriteria(String token) throws NrmAuthenticationException;

    /**
     * Reads one named property of a detached entity and returns it as a plain Object. The caller
     * must cast it.
     */
    Object getProperty(String token, DetachedEntity entity, String name) throws NrmAuthenticationException;
}
