/*
 * Stateless EJB for Card entities that adds lifecycle setup on create and device-scoped searches
 * to the usual find and edit calls. New cards get their lifecycle state from the injected
 * lifecycle facade before they are persisted. Every list method runs a named query, caps the rows
 * only when maxItems is positive, and sorts them in memory by Card's natural ordering before
 * returning them.
 */
package com.dalvevan.vnd.entity.facility;

import com.dalvevan.vfd.entity.equipment.Card;
import com.dalvevan.vfd.entity.equipment.Device;
import com.dalvevan.vnd.entity.lifecycle.LifeCycleStateFacadeLocal;

import java.util.Collections;
import java.util.List;

import javax.ejb.EJB;
import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

@Stateless
public class CardFacade implements CardFacadeLocal {
    
    @PersistenceContext
    private EntityManager em;
    
    @EJB
    private LifeCycleStateFacadeLocal lifeCycleStateFacade;
    
    public CardFacade() {
    }

    @Override
    public Card create() {
        Card card = new Card();
        // The sketch state is set before persist so the card row is first written already carrying
        // that state.
        card.setLifeCycleState(lifeCycleStateFacade.findSketchState());
        em.persist(card);
        return card;
    }

    @Override
    public Card find(Object id) {
        return em.find(Card.class, id);
    }

    @Override
    public List<Card> findAll() {
        Query qry = em.createNamedQuery("Card.getAll");
        List<Card> cards = (List<Card>) qry.getResultList();
        // Sorting happens after any row cap, so with maxItems 10 it orders the ten rows the
        // database returned, not the first ten of the whole sorted set.
        Collections.sort(cards);
        return cards;
    }

    @Override
    public Card edit(Card item) {
        return em.merge(item);
    }

    @Override
    public List<Card> findByName(String name, int maxItems, boolean ignoreCase) {
        Query q;
        if (ignoreCase) {
            q = em.createNamedQuery("Card.findByNameIgnoreCase");
        } else {
            q = em.createNamedQuery("Card.findByName");
        }
        if ( maxItems > 0 ) {
            q.setMaxResults(maxItems);
        }
        q.setParameter("name", name);
        List<Card> cards = (List<Card>) q.getResultList();
        Collections.sort(cards);
        return cards;
    }

    @Override
    public List<Card> findOnDevice(Device device, int maxItems) {
        Query qry = em.createNamedQuery("Card.findOnDevice");
        qry.setParameter("device", device);
        if ( maxItems > 0 ) {
            qry.setMaxResults(maxItems);
        }
        List<Card> cards = (List<Card>) qry.getResultList();
        Collections.sort(cards);
        return cards;
    }

    @Override
    public List<Card> findOnDeviceByName(Device device, String name,
            int maxItems) {
        Query q;
        // A null or empty name falls back to the plain device query. The name parameter is bound
        // only on the query that declares it, because JPA rejects a parameter name that a query
        // does not have.
        if ( (name != null) && (!"".equals(name)) ) {
            q = em.createNamedQuery("Card.findOnDeviceByNameIC");
            q.setParameter("name", name);
        } else {
            q = em.createNamedQuery("Card.findOnDevice");
        }
        q.setParameter("device", device);
        if ( maxItems > 0 ) {
            q.setMaxResults(maxItems);
        }
        List<Card> cards = (List<Card>) q.getResultList();
        Collections.sort(cards);
        return cards;
    }

    @Override
    public Card findByNcmElementKey(String ncmElementKey) {
        Query qry = em.createNamedQuery("Card.findByNcmElementKey");
        qry.setParameter("ncmElementKey", ncmElementKey);
        List<Card> cards = (List<Card>) qry.getResultList();
        // Reading the full result list means no match gives null instead of an exception; when
        // several cards share the key, the first row returned is used.
        if (cards.isEmpty()) {
            return null;
        }
        return cards.get(0);
    }
}
