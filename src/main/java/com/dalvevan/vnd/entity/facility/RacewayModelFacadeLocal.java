/*
 * Local EJB contract implemented by RacewayModelFacade, extending EntityFacade.
 */
package com.dalvevan.vnd.entity.facility;

import com.dalvevan.api.vnd.EntityFacade;
import com.dalvevan.vfd.entity.model.RacewayModel;

import java.util.List;

import javax.ejb.Local;

@Local
public interface RacewayModelFacadeLocal extends EntityFacade {

	public RacewayModel create();

	public RacewayModel edit(RacewayModel item);

	public RacewayModel find(Object id);

	public List<RacewayModel> findAll();

	/**
	 * A maxItems of 0 or less means no limit; ignoreCase picks the case-insensitive query.
	 */
	public List<RacewayModel> findByName(String name, int maxItems, boolean ignoreCase);
}
