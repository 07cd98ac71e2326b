/*
 * Local EJB view of the NameSequence facade, covering the basic operations, the scoped lookup by
 * container and the cascade-removal hook used during deletion planning.
 */
package com.dalvevan.vnd.entity.facility;

import com.dalvevan.api.vnd.EntityFacade;
import com.dalvevan.vfd.entity.facility.NameSequence;
import com.dalvevan.vfd.entity.facility.VfdContainer;
import com.dalvevan.vfd.entity.facility.VfdItem;
import com.dalvevan.vnd.vinny.DeletionPlanContext;
import com.dalvevan.vnd.vinny.SpecialTriggerResult;

import javax.ejb.Local;

@Local
public interface NameSequenceFacadeLocal extends EntityFacade {
	
	NameSequence create();
	NameSequence edit(NameSequence ns);
	NameSequence find(Object id); 
	
	/**
	 * A null container selects sequences that have no container.
	 */
	NameSequence findByContainerAndScope(VfdContainer container, String scope, boolean ignoreCase);
	SpecialTriggerResult cascadeRemoveNameSequence(DeletionPlanContext context, VfdItem member, NameSequence doomedNameSequence);
}
