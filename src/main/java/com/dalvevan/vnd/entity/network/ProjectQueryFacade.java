/*
 * Exposes projects, tasks, change impacts and their typed change-impact variants to a generic
 * query engine: methods tagged QueryFindAll return every row of one type, and methods tagged
 * QueryRelationship follow one named association from a given entity. Each relationship method
 * first reloads the incoming detached object through the facade that the plugin registry maps to
 * its class, casts it to the persistent entity, reads the association and passes the result to the
 * inherited makeSet. The constructor fills supportedTypes and fieldAliases, which the two
 * apply-criteria methods then read.
 */
package com.dalvevan.vnd.entity.network;

import com.dalvevan.api.dto.DetachedEntity;
import com.dalvevan.api.project.dto.DetachedChangeImpact;
import com.dalvevan.api.project.dto.DetachedCloudElementCI;
import com.dalvevan.api.project.dto.DetachedPortCI;
import com.dalvevan.api.project.dto.DetachedProject;
import com.dalvevan.api.project.dto.DetachedTask;
import com.dalvevan.api.project.dto.DetachedVfdItemCI;
import com.dalvevan.api.vfd.dto.equipment.DetachedDevicePort;
import com.dalvevan.api.vfd.dto.facility.DetachedVfdItem;
import com.dalvevan.api.vnd.EntityFacade;
import com.dalvevan.api.vnd.dto.cloud.DetachedCloudElement;
import com.dalvevan.project.entity.ChangeImpact;
import com.dalvevan.project.entity.ChangeImpactFacadeLocal;
import com.dalvevan.project.entity.CloudElementCI;
import com.dalvevan.project.entity.PortCI;
import com.dalvevan.project.entity.Project;
import com.dalvevan.project.entity.ProjectFacadeLocal;
import com.dalvevan.project.entity.Task;
import com.dalvevan.project.entity.TaskFacadeLocal;
import com.dalvevan.project.entity.VfdItemCI;
import com.dalvevan.vfd.entity.equipment.DevicePort;
import com.dalvevan.vnd.AbstractQueryFacade;
import com.dalvevan.vnd.QueryFindAll;
import com.dalvevan.vnd.QueryRelationship;
import com.dalvevan.vnd.pluginmanagement.PluginRegistryLocal;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.ejb.EJB;
import javax.ejb.Stateless;

@Stateless
public class ProjectQueryFacade extends AbstractQueryFacade implements ProjectQueryFacadeLocal {

    @EJB
    private PluginRegistryLocal pluginRegistry;

    @EJB
    private ProjectFacadeLocal projectFacade;

    @EJB
    private TaskFacadeLocal taskFacade;

    @EJB
    private ChangeImpactFacadeLocal changeImpactFacade;

    /**
     * Types this facade advertises for criteria filtering; filled once in the constructor and
     * returned directly by getTypesSupportedForApplyCriteria.
     */
    private final Set<Class> supportedTypes = new HashSet<Class>();
    /**
     * Per detached type, a map from a criteria field name to the property it stands for; its key
     * sets are what getFieldsSupportedForApplyCriteria reports.
     */
    private final Map<Class<? extends DetachedEntity>, Map<String, String>> fieldAliases =
        new HashMap<Class<? extends DetachedEntity>, Map<String, String>>();

    /** Creates a new instance of ProjectQueryFacade */
    public ProjectQueryFacade() {
        // Each supported type is registered in both collections, so a type listed in
        // supportedTypes also has an alias map.
        supportedTypes.add(DetachedProject.class);
        Map<String, String> aliases = populateAliasesForProject(new HashMap<String, String>());
        fieldAliases.put(DetachedProject.class, aliases);

        supportedTypes.add(DetachedTask.class);
        aliases = populateAliasesForTask(new HashMap<String, String>());
        fieldAliases.put(DetachedTask.class, aliases);

        supportedTypes.add(DetachedChangeImpact.class);
        aliases = populateAliasesForChangeImpact(new HashMap<String, String>());
        fieldAliases.put(DetachedChangeImpact.class, aliases);
    }

    /**
     * Tied by its annotation to DetachedProject, so the query engine calls it when it needs every
     * project.
     */
    @QueryFindAll(parentClass = DetachedProject.class)
    public Collection<DetachedProject> allProjects() {
        return makeSet(projectFacade.findAll());
    }

    @QueryRelationship(name = "tasks",
                       parentClass = DetachedProject.class)
    public Collection<DetachedTask> getTasksForProject(Object entity) {
        // The argument arrives as a detached object; reloading it by id gives the persistent
        // Project, whose task collection can then be read.
        entity = editEntity((DetachedEntity)entity);
        Project project = (Project)entity;
        return makeSet(project.getTasks());
    }

    @QueryFindAll(parentClass = DetachedTask.class)
    public Collection<DetachedTask> allTasks() {
        return makeSet(taskFacade.findAll());
    }

    @QueryRelationship(name = "project",
                       parentClass = DetachedTask.class)
    public Collection<DetachedProject> getProjectForTask(Object entity) {
        // Same reload-then-navigate pattern; the single project is handed to makeSet on its own
        // rather than as a collection.
        entity = editEntity((DetachedEntity) entity);
        Task task = (Task)entity;
        return makeSet(task.getProject());
    }

    @QueryRelationship(name = "changeImpacts",
                       parentClass = DetachedTask.class)
    public Collection<DetachedChangeImpact> getChangeImpactsForTask(Object entity) {
        entity = editEntity((DetachedEntity)entity);
        Task task = (Task)entity;
        return makeSet(task.getChangeImpacts());
    }

    @QueryFindAll(parentClass = DetachedChangeImpact.class)
    public Collection<DetachedChangeImpact> allChangeImpacts() {
        return makeSet(changeImpactFacade.findAll());
    }

    @QueryRelationship(name = "task",
                       parentClass = DetachedChangeImpact.class)
    public Collection<DetachedTask> getTaskForChangeImpact(Object entity) {
        entity = editEntity((DetachedEntity)entity);
        ChangeImpact changeImpact = (ChangeImpact)entity;
        return makeSet(changeImpact.getTask());
    }

    /**
     * The parent class is the VFD-item change impact rather than the base change impact, so this
     * relationship applies only to that subtype.
     */
    @QueryRelationship(name = "item",
                       parentClass = DetachedVfdItemCI.class)
    public Collection<DetachedVfdItem> getItemForChangeImpact(Object entity) {
        entity = editEntity((DetachedEntity)entity);
        VfdItemCI changeImpact = (VfdItemCI)entity;
        return makeSet(changeImpact.getVfdItem());
    }

    @QueryRelationship(name = "cloudElement",
                       parentClass = DetachedCloudElementCI.class)
    public Collection<DetachedCloudElement> getElementForChangeImpact(Object entity) {
        entity = editEntity((DetachedEntity)entity);
        CloudElementCI changeImpact = (CloudElementCI)entity;
        return makeSet(changeImpact.getCloudElement());
    }

    @QueryRelationship(name = "devicePort",
                       parentClass = DetachedPortCI.class)
    public Collection<DetachedDevicePort> getPortsForChangeImpact(Object entity) {
        entity = editEntity((DetachedEntity)entity);
        PortCI changeImpact = (PortCI)entity;
        // The port is built from the change impact's device and port description, not loaded by
        // id, so it is a fresh object rather than a managed row.
        DevicePort dp = new DevicePort(changeImpact.getDevice(), changeImpact.getPortDescription());
        // Preload these two.
        dp.getLifeCycleState();
        dp.isOutOfService();
        return makeSet(dp);
    }

    /**
     * Looks up the entity facade registered for the argument's runtime class and finds the stored
     * row by the argument's id; callers cast the result to the persistent class they expect.
     */
    private DetachedEntity editEntity(DetachedEntity entity) {
        EntityFacade facade = pluginRegistry.getFacadeFor(entity.getClass());
        return (DetachedEntity) facade.find(entity.getId());
    }

    /**
     * Every alias maps a name to itself, so criteria names equal property names; adding a key here
     * is what exposes one more field for filtering.
     */
    private Map<String, String> populateAliasesForProject(HashMap<String, String> aliases) {
        aliases.put("name", "name");
        aliases.put("projectId","projectId");
        aliases.put("ownedBy","ownedBy");
        return aliases;
    }

    private Map<String, String> populateAliasesForTask(HashMap<String, String> aliases) {
        aliases.put("name", "name");
        aliases.put("taskId", "taskId");
        aliases.put("assignedTo", "assignedTo");
        return aliases;
    }

    /**
     * Change impacts offer only one filterable field.
     */
    private Map<String, String> populateAliasesForChangeImpact(HashMap<String, String> aliases) {
        aliases.put("purpose", "purpose");
        return aliases;
    }

    @Override
    public Set<String> getFieldsSupportedForApplyCriteria(
            Class<? extends DetachedEntity> entityType) {
        // Returns the alias keys, e.g. DetachedTask.class yields name, taskId and assignedTo,
        // while an unregistered type yields an empty set.
        return getFieldAliasesFor(entityType).keySet();
    }

    @Override
    public Set<Class> getTypesSupportedForApplyCriteria() {
        // The field itself is returned, not a copy, so a caller that changes this set changes what
        // the facade reports afterwards.
        return supportedTypes;
    }

    private Map<String, String> getFieldAliasesFor(
            Class<? extends DetachedEntity> entityType) {

        // Matches any registered type that is the given type or one of its supertypes; with
        // several matches, the one returned depends on HashMap iteration order.
        for (Map.Entry<Class<? extends DetachedEntity>, Map<String, String>> entry :
            fieldAliases.entrySet()) {

            if (entry.getKey().isAssignableFrom(entityType)) {
                return entry.getValue();
            }
        }

        // An empty map instead of null lets callers take keySet() or call get() without a null
        // check.
        return new HashMap<String, String>(0);
    }
}
