/*
 * Stateless EJB that creates, merges, finds and lists VfdModelDocument entities through the
 * injected EntityManager, plus two single-row lookups scoped to one VfdModel. The ignoreCase flag
 * picks which of two named queries the filename lookup runs. Both lookups bind their parameters by
 * name before fetching the result.
 */
package com.dalvevan.document.entity;

import com.dalvevan.vfd.entity.model.VfdModel;

import java.util.List;

import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import org.apache.log4j.Logger;

@Stateless
public class VfdModelDocumentFacade implements
        VfdModelDocumentFacadeLocal {

    private static final Logger log = Logger.getLogger(VfdModelDocumentFacade.class);

    @PersistenceContext
    private EntityManager em;

    @Override
    public VfdModelDocument create() {
        VfdModelDocument x = new VfdModelDocument();
        // The instance is persisted with no fields set and returned managed, so changes made to it
        // within the same transaction are tracked.
        em.persist(x);
        return x;
    }

    @Override
    public VfdModelDocument edit(VfdModelDocument d) {
        // merge returns the managed instance, which may differ from the argument.
        return em.merge(d);
    }

    @Override
    public VfdModelDocument find(Object id) {
        log.debug("find: look for document id = "+id);
        // Returns null when no row has this id.
        return em.find(VfdModelDocument.class, id);
    }

    @Override
    public List<VfdModelDocument> findAll() {
        Query qry = em.createNamedQuery("VfdModelDocument.getAll");
        return qry.getResultList();
    }

    @Override
    public VfdModelDocument findOnModelByFileStoreId (VfdModel model, long id) {
        Query qry = em.createNamedQuery("VfdModelDocument.findOnModelByFileStoreId");
        qry.setParameter("fileStoreId", id);
        qry.setParameter("model", model);
        // Throws NoResultException if the model has no document with this file-store id, and
        // NonUniqueResultException if it has several.
        return (VfdModelDocument) qry.getSingleResult();
    }

    @Override
    public VfdModelDocument findOnModelByFilename (VfdModel model, String filename, boolean ignoreCase) {
        Query qry = null;
        if (ignoreCase) {
            qry = em.createNamedQuery("VfdModelDocument.findOnModelByFilenameIgnoreCase");
        } else {
            qry = em.createNamedQuery("VfdModelDocument.findOnModelByFilename");
        }
        qry.setParameter("filename", filename);
        qry.setParameter("model", model);

        try {
            // A missing document yields null, but several matches for the model and filename still
            // throw NonUniqueResultException.
            return (VfdModelDocument) qry.getSingleResult();
        } catch (NoResultException nre) {
            return null; // we expect a null result
        }
    }


}
