/*
 * Persists and looks up Sublink entities and deletes them by id. Deletion finds the sublink, logs
 * any channelizations and interim connection points it still holds, and then hands the entity to
 * the injected vinny.whack for removal.
 */
package com.dalvevan.vnd.entity.network;

import com.dalvevan.vnd.VinnyLocal;

import java.util.List;

import javax.ejb.EJB;
import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import org.apache.log4j.Logger;

@Stateless
public class SublinkFacade implements SublinkFacadeLocal {

    private static final Logger log = Logger.getLogger(SublinkFacade.class);
    @PersistenceContext
    private EntityManager em;
    @EJB
    VinnyLocal vinny;

    @Override
    public Sublink create() {
        Sublink x = new Sublink();
        em.persist(x);
        return x;
    }

    @Override
    public Sublink edit(Sublink sublink) {
        return em.merge(sublink);
    }

    @Override
    public Sublink find(Object id) {
        return em.find(Sublink.class, id);
    }

    @Override
    public List<Sublink> findAll() {
        Query qry = em.createNamedQuery("Sublink.getAll");
        return qry.getResultList();
    }

    @Override
    public void deleteSublink(long id) {
        Sublink sublink = find(id);
        // An unknown id makes the delete a no-op with no error.
        if (sublink != null) {
            log.debug("Deleting sublink: " + sublink);
            // The null and empty checks only decide whether to log; the channelizations and
            // connection points themselves are not touched here.
            if (sublink.getChannelizations() != null && !sublink.getChannelizations().isEmpty()) {
                log.debug("Deleting sublink - channelizations: " + sublink.getChannelizations());
            }
            if (sublink.getInterimConnectionPoints() != null && !sublink.getInterimConnectionPoints().isEmpty()) {
                log.debug("Deleting sublink - connectionPoints: " + sublink.getInterimConnectionPoints());
            }
            // Removal is delegated to vinny.whack rather than calling em.remove on this facade's
            // EntityManager.
            vinny.whack(sublink);
        }
    }
}
