/*
 * Stateless session bean for Task persistence and searches. create, edit and find use the injected
 * EntityManager directly, and every search other than findAll goes through a named query. The
 * name, taskId and assignedTo searches each have a case-sensitive and a case-insensitive variant.
 * A second group finds tasks by the keys of linked VfdItemCI, PortCI and CloudElementCI records,
 * and three inline queries list the distinct startedBy, finishedBy and assignedTo values. All list
 * searches share one rule: maxItems caps the result only when it is positive.
 */
package com.dalvevan.project.entity;

import java.util.List;

import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import org.apache.log4j.Logger;

@Stateless
public class TaskFacade implements TaskFacadeLocal {

    final private static Logger log = Logger.getLogger(TaskFacade.class);

    @PersistenceContext
    private EntityManager em;

    /**
     * Returns the newly persisted, still empty Task, managed by the current persistence context,
     * for the caller to fill in.
     */
    @Override
    public Task create() {
        Task x = new Task();
        em.persist(x);

        return x;
    }

    @Override
    public Task edit(Task task) {
        return em.merge(task);
    }

    /**
     * em.find returns null when no Task has this key.
     */
    @Override
    public Task find(Object id) {
        return em.find(Task.class, id);
    }

    @Override
    public List<Task> findAll() {
        Query qry = em.createNamedQuery("Task.getAll");

        return qry.getResultList();
    }

    /**
     * ignoreCase only switches between the two named queries, and the name string is bound
     * unchanged. With five matches, maxItems 3 gives three tasks and maxItems 0 gives all five.
     */
    @Override
    public List<Task> findByName(String name, final int maxItems, final boolean ignoreCase) {
        Query q;
        if (ignoreCase) {
            q = em.createNamedQuery("Task.findByNameIgnoreCase");
        } else {
            q = em.createNamedQuery("Task.findByName");
        }

        if (maxItems > 0) {
            q.setMaxResults(maxItems);
        }

        q.setParameter("name", name);

        List<Task> tasks = q.getResultList();

        return tasks;
    }

    @Override
    public List<Task> findByTaskId(String taskId, final int maxItems, final boolean ignoreCase) {
        Query q;
        if (ignoreCase) {
            q = em.createNamedQuery("Task.findByTaskIdIgnoreCase");
        } else {
            q = em.createNamedQuery("Task.findByTaskId");
        }
        
        if (maxItems > 0) {
            q.setMaxResults(maxItems);
        }
        
        q.setParameter("taskId", taskId);
        
        List<Task> tasks = q.getResultList();
        
        return tasks;
    }

    /**
     * Same pattern as findByName, but the value is bound as assignedTo.
     */
    @Override
    public List<Task> findByAssignedTo(String assignedTo, final int maxItems, final boolean ignoreCase) {
        Query q;
        if (ignoreCase) {
            q = em.createNamedQuery("Task.findByAssignedToIgnoreCase");
        } else {
            q = em.createNamedQuery("Task.findByAssignedTo");
        }
        
        if (maxItems > 0) {
            q.setMaxResults(maxItems);
        }
        
        q.setParameter("assignedTo", assignedTo);
        
        List<Task> tasks = q.getResultList();
        
        return tasks;
    }

    /**
     * There is no case option because the key is numeric; the value is bound as vfdItemId.
     */
    @Override
    public List<Task> findByVfdItemIdFromVfdItemCI(long vfdItemId, int maxItems) {
        Query q = em.createNamedQuery("Task.findByVfdItemIdFromVfdItemCI");
        
        if (maxItems > 0) {
            q.setMaxResults(maxItems);
        }
        
        q.setParameter("vfdItemId", vfdItemId);
        
        List<Task> tasks = q.getResultList();
        
        return tasks;
    }
    
    /**
     * Binds the same vfdItemId parameter as the VfdItemCI search, but runs the PortCI named query.
     */
    @Override
    public List<Task> findByVfdItemIdFromPortCI(long vfdItemId, int maxItems) {
        Query q = em.createNamedQuery("Task.findByVfdItemIdFromPortCI");
        
        if (maxItems > 0) {
            q.setMaxResults(maxItems);
        }
        
        q.setParameter("vfdItemId", vfdItemId);
        
        List<Task> tasks = q.getResultList();
        
        return tasks;
    }
    
    @Override
    public List<Task> findByCloudElementIdFromCloudElementCI(final long cloudElementId, final int maxItems) {
        Query q = em.createNamedQuery("Task.findByCloudElementIdFromCloudElementCI");
        
        if (maxItems > 0) {
            q.setMaxResults(maxItems);
        }
        
        q.setParameter("cloudElementId", cloudElementId);
        
        List<Task> tasks = q.getResultList();
        
        return tasks;
    }
    
    /**
     * The id is bound under the parameter name layoutId.
     */
    @Override
    public List<Task> findByLayoutIdFromCloudElementCI(final long id, final int maxItems) {
        Query q = em.createNamedQuery("Task.findByLayoutIdFromCloudElementCI");
        
        if (maxItems > 0) {
            q.setMaxResults(maxItems);
        }
        
        q.setParameter("layoutId", id);
        
        List<Task> tasks = q.getResultList();
        
        return tasks;
    }
    
    /**
     * The id is bound as vfdContainerId. findByVfdContainerIdFromPortCI binds it the same way but
     * uses a different named query.
     */
    @Override
    public List<Task> findByVfdContainerIdFromVfdItemCI(final long id, final int maxItems) {
        Query q = em.createNamedQuery("Task.findByVfdContainerIdFromVfdItemCI");
        
        if (maxItems > 0) {
            q.setMaxResults(maxItems);
        }
        
        q.setParameter("vfdContainerId", id);
        
        List<Task> tasks = q.getResultList();
        
        return tasks;
    }
    
    @Override
    public List<Task> findByVfdContainerIdFromPortCI(final long id, final int maxItems) {
        Query q = em.createNamedQuery("Task.findByVfdContainerIdFromPortCI");
        
        if (maxItems > 0) {
            q.setMaxResults(maxItems);
        }
        
        q.setParameter("vfdContainerId", id);
        
        List<Task> tasks = q.getResultList();
        
        return tasks;
    }
    
    /**
     * Returns each non-null startedBy value once, in no guaranteed order. findFinishedByNames and
     * findAssignedToNames follow the same pattern.
     */
    @Override
    public List<String> findStartedByNames() {
        Query query = em.createQuery("select distinct item.startedBy from Task item where item.startedBy is not null");
        return (List<String>) query.getResultList();
    }

    @Override
    public List<String> findFinishedByNames() {
        Query query = em.createQuery("select distinct item.finishedBy from Task item where item.finishedBy is not null");
        return (List<String>) query.getResultList();
    }

	/**
	 * Unlike findByAssignedTo, this takes no filter and returns each distinct non-null assignee.
	 */
	@Override
	public List<String> findAssignedToNames() {
        Query query = em.createQuery("select distinct item.assignedTo from Task item where item.assignedTo is not null");
        return (List<String>) query.getResultList();
	}
}
