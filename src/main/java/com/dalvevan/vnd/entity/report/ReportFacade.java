/*
 * Stateless bean offering create, merge, find-by-id and list-all for Report entities through the
 * container's entity manager.
 */
package com.dalvevan.vnd.entity.report;

import java.util.List;

import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import org.apache.log4j.Logger;

@Stateless
public class ReportFacade implements ReportFacadeLocal {

    private static final Logger log = Logger.getLogger(ReportFacade.class);
    @PersistenceContext
    private EntityManager em;

    @Override
    public Report create() {
        Report x = new Report();
        em.persist(x);
        return x;
    }

    @Override
    public Report edit(Report report) {
        // Callers should keep the returned managed instance; merge does not attach the argument
        // itself.
        return em.merge(report);
    }

    @Override
    public Report find(Object id) {
        return em.find(Report.class, id);
    }

    @Override
    public List<Report> findAll() {
        // Runs the Report.getAll named query; no reports give an empty list.
        Query qry = em.createNamedQuery("Report.getAll");
        return (List<Report>) qry.getResultList();
    }
}
