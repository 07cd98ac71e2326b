/*
 * Local EJB contract for Project data access. It extends KeyedFacade with create, merge, key
 * lookup, name and project-id searches, owner names and ordered tasks.
 */
package com.dalvevan.project.entity;

import com.dalvevan.api.vnd.KeyedFacade;

import java.util.List;

import javax.ejb.Local;

@Local
public interface ProjectFacadeLocal extends KeyedFacade {

    public Project create();

    public Project edit(Project project);

    public Project find(Object id);

    public List<Project> findAll();

    /**
     * A maxItems of zero or less means no cap.
     */
    public List<Project> findByName(String name, int maxItems, boolean ignoreCase);

    public List<Project> findByProjectId(String projectId, int maxItems, boolean ignoreCase);

    public List<String> findOwnedByNames();
    
    public List<Task> getTasksInOrder(final long projectId);
}
