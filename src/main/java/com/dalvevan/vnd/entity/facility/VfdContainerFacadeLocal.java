/*
 * Local EJB view of the container facade, extending EntityFacade with typed create, edit, find,
 * findAll and name search.
 */
package com.dalvevan.vnd.entity.facility;

import com.dalvevan.api.vnd.EntityFacade;
import com.dalvevan.vfd.entity.facility.VfdContainer;

import java.util.List;

import javax.ejb.Local;

@Local
public interface VfdContainerFacadeLocal extends EntityFacade {
	VfdContainer create();

	VfdContainer edit(VfdContainer c);

	VfdContainer find(Object id);

	List<VfdContainer> findAll();

	List<VfdContainer> findByName(String name, int maxItems, boolean ignoreCase);
}
