/*
 * Persists and looks up Site entities, keeping site creation behind findOrCreate so a site is
 * created only when a case-insensitive name lookup finds none. Name checks and creation both call
 * findByName with a limit of one and case-insensitive matching; listing and id lookups use named
 * queries on the injected EntityManager.
 */
package com.dalvevan.vnd.entity.network;

import com.dalvevan.api.dto.DetachedEntity;

import java.util.List;

import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import org.apache.log4j.Logger;

@Stateless
public class SiteFacade implements SiteFacadeLocal {

    private static final Logger log = Logger.getLogger(SiteFacade.class);

    @PersistenceContext
    private EntityManager em;

    @Override
    public Site create() {
        // Direct creation is refused so that every new site goes through the name lookup in
        // findOrCreate.
        throw new UnsupportedOperationException("Site cannot be created, use findOrCreate instead.");
    }

    /**
     * Persists a blank Site; findOrCreate sets the name on the returned instance afterwards.
     */
    private Site internalCreate() {
        Site site = new Site();
        em.persist(site);
        return site;
    }

    @Override
    public boolean isNameUsed(String name, Long id) {
        List<Site> sites = findByName(name, 1, true);
        // A name counts as used only when a case-insensitive match belongs to another site: with
        // "North" stored under id 5, ("north", 5) gives false and ("north", 7) gives true; a null
        // id makes any match count as used.
        return sites.size() > 0 && !sites.get(0).getId().equals(id);
    }
    
    @Override
    public Site findOrCreate(String name) {
        Site site;

        // Case is ignored, so "north" reuses an existing "North" instead of creating a second
        // site.
        List<Site> sites = findByName(name, 1, true);
        if (sites.size() == 0) {
            site = internalCreate().with(name);
        } else {
            site = sites.get(0);
        }
        return site;
    }
    
    @Override
    public Site edit(Site site) {
        return em.merge(site);
    }

    @Override
    public Site find(Object id) {
        return em.find(Site.class, id);
    }

    @Override
    public List<Site> findAll() {
        Query qry = em.createNamedQuery("Site.getAll");
        return qry.getResultList();
    }

    @Override
    public List<Site> findByName(String name, int maxItems, boolean ignoreCase) {
        Query q;

        if (ignoreCase) {
            q = em.createNamedQuery("Site.findByNameIgnoreCase");
        } else {
            q = em.createNamedQuery("Site.findByName");
        }

        // maxItems caps the rows fetched; callers pass 1 when only existence or the first match
        // matters.
        q.setMaxResults(maxItems);
        q.setParameter("siteName", name);
        List<Site> list = q.getResultList();
        log.debug("findByName: found " + list.size() + " results for name " + name);

        return list;
    }

    @Override
    public List<DetachedEntity> findByIds(List<Long> ids) {
        // The whole id list is bound to one parameter, so a single query returns all matching
        // sites.
        Query q = em.createNamedQuery("Site.findByIds");
        q.setParameter("ids", ids);
        List<DetachedEntity> list = q.getResultList();
        log.debug("findByIds: found " + list);

        return list;
    }
}
