/*
 * Local EJB contract for LinkPath persistence and lookup, including attaching sublinks and
 * answering the cascade decision when a sublink is deleted.
 */
package com.dalvevan.vnd.entity.network;

import com.dalvevan.api.vnd.KeyedFacade;
import com.dalvevan.vnd.vinny.DeletionPlanContext;
import com.dalvevan.vnd.vinny.SpecialTriggerResult;

import java.util.List;

import javax.ejb.Local;

@Local
public interface LinkPathFacadeLocal extends KeyedFacade {

    LinkPath create();
    LinkPath edit(LinkPath linkPath);
    LinkPath find(Object id);
    List<LinkPath> findAll();

    /**
     * Throws IllegalArgumentException when the link is null.
     */
    LinkPath persistLinkPath(Link currentLink, LinkPath linkPath);

    void deleteLinkPath(long id);

	LinkPath addSublinks(LinkPath currentLinkpath, List<Sublink> sublinks);

	List<LinkPath> findByLinkAndPurpose(long circuitId, String purpose);

	/**
	 * Returns CASCADEDELETE or NULLIFY for the path that owns the sublink being deleted.
	 */
	SpecialTriggerResult reverseCascadeOnSublink(DeletionPlanContext deletionPlanContext,
			LinkPath linkPath, Sublink doomedSublink);
}
