/*
 * Stateless session bean that reaches AbstractBoundRule entities through the container-injected
 * EntityManager: edits are merged, single rules are looked up by primary key, and all rules are
 * listed by a named query.
 */
package com.dalvevan.vnd.entity.rule;

import com.dalvevan.vnd.entity.cloud.CloudElementFacadeLocal;

import java.util.List;

import javax.ejb.EJB;
import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import org.apache.log4j.Logger;

@Stateless
public class AbstractBoundRuleFacade implements AbstractBoundRuleFacadeLocal {
    private static final Logger log = Logger.getLogger(AbstractBoundRuleFacade.class);
    
    @PersistenceContext private EntityManager em;
    @EJB CloudElementFacadeLocal cloudElementFacade;

    @Override
    public AbstractBoundRule create() {
        // Always throws, so instances must come from a concrete subclass.
        throw new UnsupportedOperationException("AbstractBoundRule is an abstract class, and cannot be created.");
    }
    
    @Override
    public AbstractBoundRule edit(AbstractBoundRule abstractBoundRule) {
        // merge returns the managed copy; later changes should go to the returned object, not the
        // argument.
        return em.merge(abstractBoundRule);
    }
    
    @Override
    public AbstractBoundRule find(Object id) {
        return em.find(AbstractBoundRule.class, id);
    }
    
    @Override
    public List<AbstractBoundRule> findAll() {
        Query qry = em.createNamedQuery("AbstractBoundRule.getAll");
        return qry.getResultList();
    }

}
