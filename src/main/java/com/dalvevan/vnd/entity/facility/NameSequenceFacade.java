/*
 * Stateless EJB handling persistence for NameSequence entities, each found by a scope string
 * within an optional VfdContainer. The lookup picks one of three named queries depending on
 * whether a container is given and whether case is ignored. If duplicates exist, it settles on a
 * single sequence by a fixed rule instead of failing. It also supplies the cascade-deletion
 * trigger for name sequences, which asks for references to be nullified.
 */
package com.dalvevan.vnd.entity.facility;

import com.dalvevan.api.vnd.CascadeBehaviorEnum;
import com.dalvevan.vfd.entity.facility.NameSequence;
import com.dalvevan.vfd.entity.facility.VfdContainer;
import com.dalvevan.vfd.entity.facility.VfdItem;
import com.dalvevan.vnd.vinny.DeletionPlanContext;
import com.dalvevan.vnd.vinny.SpecialTriggerResult;

import java.util.List;

import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import org.apache.log4j.Logger;

@Stateless
public class NameSequenceFacade implements NameSequenceFacadeLocal {

	private static final Logger log = Logger.getLogger(NameSequenceFacade.class);
	
	@PersistenceContext
	private EntityManager em;
	
	/**
	 * Public no-argument constructor, which the EJB container needs to instantiate the bean.
	 */
	public NameSequenceFacade() {
		
	}
		
	@Override
	public NameSequence create() {
		NameSequence nameSequence = new NameSequence();
		em.persist(nameSequence);
		return nameSequence;
	}

	@Override
	public NameSequence edit(NameSequence ns) {
		return em.merge(ns);
	}
	
	@Override
	public NameSequence find(Object id) {
		return (NameSequence)em.find(NameSequence.class, id);
	}
	
	@Override
	public NameSequence findByContainerAndScope(VfdContainer container, String scope, boolean ignoreCase) {
		try {
					
			Query q;
			
			// With a null container the ignoreCase flag has no effect, because only one
			// null-container query exists and no container parameter is bound.
			if (container == null) {
				q = em.createNamedQuery("NameSequence.findByScopeAndNullContainer");
			} else {
				
				if (ignoreCase) {
					q = em.createNamedQuery("NameSequence.findByScopeAndContainerIgnoreCase");
				} else {
					q = em.createNamedQuery("NameSequence.findByScopeAndContainer");
				}
				q.setParameter("container", container);
			}
			
			q.setParameter("scope", scope);
			
			@SuppressWarnings("unchecked")
			List<NameSequence> results = q.getResultList();

			if (results.size() == 0) {
				log.debug("No NameSequence found.  returning null.");
				return null;
			} else if (results.size() == 1) {
				return (NameSequence)results.get(0);
			} else {
				// More than one match is logged as an error; the container id is logged as null
				// when no container was given.
				log.error(results.size() + " NameSequences found for scope = " + scope + " , container = " + 
					(container == null ? null : container.getId()));
				// Chooses the highest next value, and on a tie the higher id. For example, with
				// (nextValue 5, id 3), (7, id 1) and (7, id 4), the second replaces the first
				// because 7 > 5, and the third replaces the second because the values tie and 4 >
				// 1, so id 4 is returned.
				NameSequence maxNameSeq = results.get(0);
				for (NameSequence nameseq : results) {
					if (nameseq.getNextValue() > maxNameSeq.getNextValue() ||
							(nameseq.getNextValue() == maxNameSeq.getNextValue() && nameseq.getId() > maxNameSeq.getId())) {
						maxNameSeq = nameseq;						
					}
				}
				
				return maxNameSeq;				
				
			}			
		} catch (NoResultException nre) {
			log.debug("No NameSequence found.  returning null.");
			return null;
		}
	}

	@Override
	public SpecialTriggerResult cascadeRemoveNameSequence(DeletionPlanContext context, VfdItem member, NameSequence doomedNameSequence) {
		// Ignores all three arguments and always returns NULLIFY with a null second value.
		return new SpecialTriggerResult(CascadeBehaviorEnum.NULLIFY, null);
	}
}
