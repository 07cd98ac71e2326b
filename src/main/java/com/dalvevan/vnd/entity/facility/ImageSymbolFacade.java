/*
 * Stateless EJB that manages ImageSymbol entities through a container-injected EntityManager:
 * persist-on-create, merge for edits, id lookup, and a listing that is sorted in memory.
 */
package com.dalvevan.vnd.entity.facility;

import com.dalvevan.vfd.entity.facility.ImageSymbol;

import java.util.Collections;
import java.util.List;

import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

@Stateless
public class ImageSymbolFacade implements ImageSymbolFacadeLocal {

    @PersistenceContext
    private EntityManager em;

    @Override
    public ImageSymbol create() {
        ImageSymbol imageSymbol = new ImageSymbol();
        em.persist(imageSymbol);
        return imageSymbol;
    }

    @Override
    public ImageSymbol edit(ImageSymbol imageSymbol) {
        return em.merge(imageSymbol);
    }

    @Override
    public ImageSymbol find(Object id) {
        return (ImageSymbol) em.find(ImageSymbol.class, id);
    }

    @Override
    public List<ImageSymbol> findAll() {
        Query qry = em.createNamedQuery("ImageSymbol.getAll");
        List<ImageSymbol> list = qry.getResultList();
        // Sorting in place after the query gives callers ImageSymbol's natural order rather than
        // database order, which requires ImageSymbol to be Comparable.
        Collections.sort(list);
        return list;
    }

}
