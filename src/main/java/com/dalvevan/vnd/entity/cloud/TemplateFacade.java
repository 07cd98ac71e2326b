/*
 * Persists and looks up Template entities, with two name lookups that each yield a single template
 * or null. findByName takes the first of any matches, while findByNameForPlugin narrows by plugin
 * and falls back to the first result when the name is not unique.
 */
package com.dalvevan.vnd.entity.cloud;

import com.dalvevan.vnd.entity.plugin.Plugin;

import java.util.List;

import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.NonUniqueResultException;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import org.apache.log4j.Logger;

@Stateless
public class TemplateFacade implements TemplateFacadeLocal {

    private static final Logger log = Logger.getLogger(TemplateFacade.class);

    @PersistenceContext
    private EntityManager em;

    @Override
    public Template create() {
        Template x = new Template();
        em.persist(x);
        return x;
    }

    @Override
    public Template edit(Template template) {
        return em.merge(template);
    }

    @Override
    public Template find(Object id) {
        return em.find(Template.class, id);
    }

    @Override
    public Template findByName(String name) {
        List list = em.createNamedQuery("Template.findByName")
                .setParameter("templateName", name).getResultList();
        log.debug("findByName: found " + list.size() + " results for name " + name);
        // One or several matches both return the first element, the latter after a debug message;
        // none returns null, so callers must handle null.
        if (list.size() == 1) {
            return (Template) list.get(0);
        } else if (list.size() > 1) {
            log.debug("Found " + list.size() + " templates matching name: " + name + ".  Returning first template found.");
            return (Template) list.get(0);
        } else {
            log.debug("Found no templates matching name: " + name + ".  Returning null.");
            return null;
        }
    }

    @Override
    public List<Template> findAll() {
        Query qry = em.createNamedQuery("Template.getAll");
        return qry.getResultList();
    }

    @Override
    public Template findByNameForPlugin(String name, Plugin pluginEntity) {
        Query q = em.createNamedQuery("Template.findByNameAndPlugin");
        q.setParameter("name", name);
        q.setParameter("plugin", pluginEntity);
        try {
            // No match maps to null; several matches rerun the query as a list and return its
            // first element. Under JPA these two exceptions do not mark the transaction for
            // rollback, so the rerun can proceed.
            return (Template) q.getSingleResult();
        } catch (NoResultException nre) {
            return null;
        } catch (NonUniqueResultException nure) {
            List<Template> templates = (List<Template>) q.getResultList();
            return templates.get(0);
        }
    }
}
