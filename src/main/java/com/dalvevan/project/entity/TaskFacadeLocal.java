/*
 * Local EJB contract for Task data access on top of KeyedFacade. It covers create, merge, key
 * lookup, text searches with case options, searches through linked VfdItemCI, PortCI and
 * CloudElementCI keys, and lists of distinct people fields.
 */
package com.dalvevan.project.entity;

import com.dalvevan.api.vnd.KeyedFacade;

import java.util.List;

import javax.ejb.Local;

@Local
public interface TaskFacadeLocal extends KeyedFacade {

    public Task create();

    public Task edit(Task task);

    public Task find(Object id);

    public List<Task> findAll();

    /**
     * In the three text searches, a maxItems of zero or less returns every match, and ignoreCase
     * picks the case-insensitive query.
     */
    public List<Task> findByName(String name, int maxItems, boolean ignoreCase);

    public List<Task> findByTaskId(String taskId, int maxItems, boolean ignoreCase);

    public List<Task> findByAssignedTo(String assignedTo, int maxItems, boolean ignoreCase);

    /**
     * These key-based searches take no case flag.
     */
    public List<Task> findByVfdItemIdFromVfdItemCI(final long vfdItemId, final int maxItems);
    
    public List<Task> findByVfdItemIdFromPortCI(final long vfdItemId, final int maxItems);
    
    public List<Task> findByCloudElementIdFromCloudElementCI(final long cloudElementId, final int maxItems);

    public List<String> findStartedByNames();

    public List<String> findFinishedByNames();
    
    public List<String> findAssignedToNames();
    
    public List<Task> findByLayoutIdFromCloudElementCI(final long id, final int maxItems);
    
    public List<Task> findByVfdContainerIdFromVfdItemCI(final long id, final int maxItems);
    
    public List<Task> findByVfdContainerIdFromPortCI(final long id, final int maxItems);
}
