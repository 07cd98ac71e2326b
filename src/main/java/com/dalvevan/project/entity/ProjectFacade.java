/*
 * Stateless session bean handling Project persistence and queries. create, edit and find go
 * straight to the injected EntityManager. findAll, findByName and findByProjectId use named
 * queries, and the two searches choose a case-insensitive variant on request. Two inline queries
 * supply the distinct owner names and a project's tasks in sequence order.
 */
package com.dalvevan.project.entity;

import java.util.List;

import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import org.apache.log4j.Logger;

@Stateless
public class ProjectFacade implements ProjectFacadeLocal {

    final private static Logger log = Logger.getLogger(ProjectFacade.class);

    @PersistenceContext
    private EntityManager em;

    @Override
    public Project create() {
        Project x = new Project();
        em.persist(x);

        return x;
    }

    /**
     * merge copies the state onto a managed instance and returns it, so later changes must go to
     * the returned object.
     */
    @Override
    public Project edit(Project project) {
        return em.merge(project);
    }

    @Override
    public Project find(Object id) {
        return em.find(Project.class, id);
    }

    @Override
    public List<Project> findAll() {
        Query qry = em.createNamedQuery("Project.getAll");

        return qry.getResultList();
    }

    /**
     * maxItems caps the list only when it is positive: 20 returns at most twenty projects, and 0
     * returns every match.
     */
    @Override
    public List<Project> findByName(String name, final int maxItems, final boolean ignoreCase) {
        Query q;
        if (ignoreCase) {
            q = em.createNamedQuery("Project.findByNameIgnoreCase");
        } else {
            q = em.createNamedQuery("Project.findByName");
        }

        if (maxItems > 0) {
            q.setMaxResults(maxItems);
        }

        q.setParameter("name", name);

        List<Project> projects = q.getResultList();

        return projects;
    }

    @Override
    public List<Project> findByProjectId(String projectId, final int maxItems, final boolean ignoreCase) {
        Query q;
        if (ignoreCase) {
            q = em.createNamedQuery("Project.findByProjectIdIgnoreCase");
        } else {
            q = em.createNamedQuery("Project.findByProjectId");
        }
        
        if (maxItems > 0) {
            q.setMaxResults(maxItems);
        }
        
        q.setParameter("projectId", projectId);
        
        List<Project> projects = q.getResultList();
        
        return projects;
    }

    /**
     * Each non-null owner appears once, and with no order by clause the list order is not fixed.
     */
    @Override
    public List<String> findOwnedByNames() {
        Query query = em.createQuery("select distinct item.ownedBy from Project item where item.ownedBy is not null");
        return (List<String>) query.getResultList();
    }
    
    /**
     * Filters on the id of each task's project and sorts by seq, so tasks with seq 3, 1, 2 come
     * back as 1, 2, 3.
     */
    @Override
    public List<Task> getTasksInOrder(final long projectId) {
        Query query = em.createQuery("from Task task where task.project.id = :projectId order by task.seq");
        query.setParameter("projectId", projectId);
        
        return query.getResultList();
    }
}
