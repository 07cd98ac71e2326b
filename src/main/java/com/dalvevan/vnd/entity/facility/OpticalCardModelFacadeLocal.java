/*
 * Local EJB view of the OpticalCardModel facade, including the limited search by name.
 */
package com.dalvevan.vnd.entity.facility;

import com.dalvevan.api.vnd.EntityFacade;
import com.dalvevan.vfd.entity.model.OpticalCardModel;

import java.util.List;

import javax.ejb.Local;

@Local
public interface OpticalCardModelFacadeLocal extends EntityFacade {

	OpticalCardModel create();
	OpticalCardModel edit(OpticalCardModel item);
	OpticalCardModel find(Object id);
	List<OpticalCardModel> findAll();

	/**
	 * A maxItems of zero or less means no limit.
	 */
	List<OpticalCardModel> findByName(String name, int maxItems, boolean ignorecase);
}
