/*
 * Stateless EJB for CardModel entities, covering creation of a blank persisted model, key lookup,
 * merge-based edit and name search. Unlike the card facade, it sets no lifecycle state and returns
 * query results in the order the database gives them, without sorting.
 */
package com.dalvevan.vnd.entity.facility;

import com.dalvevan.vfd.entity.model.CardModel;

import java.util.List;

import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

@Stateless
public class CardModelFacade implements CardModelFacadeLocal {
    
    @PersistenceContext
    private EntityManager em;
    
    public CardModelFacade() {
    }

    @Override
    public CardModel create() {
        CardModel cardModel = new CardModel();
        em.persist(cardModel);
        return cardModel;
    }

    @Override
    public CardModel find(Object id) {
        return em.find(CardModel.class, id);
    }

    @Override
    public List<CardModel> findAll() {
        Query qry = em.createNamedQuery("CardModel.getAll");
        return qry.getResultList();
    }

    @Override
    public CardModel edit(CardModel item) {
        return em.merge(item);
    }

    @Override
    public List<CardModel> findByName(String name, int maxItems, boolean ignoreCase) {
        Query q;
        if (ignoreCase) {
            q = em.createNamedQuery("CardModel.findByNameIgnoreCase");
        } else {
            q = em.createNamedQuery("CardModel.findByName");
        }
        // Only a positive maxItems caps the rows; ignoreCase selects the other named query, but
        // the name is bound the same way in both cases.
        if ( maxItems > 0 ) {
            q.setMaxResults(maxItems);
        }
        q.setParameter("name", name);
        List<CardModel> list = q.getResultList();
        return list;
    }
    

}
