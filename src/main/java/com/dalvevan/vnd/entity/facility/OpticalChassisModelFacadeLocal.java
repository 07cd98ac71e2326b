/*
 * Local EJB view of the OpticalChassisModel facade, including the search by name with a limit and
 * a case option.
 */
package com.dalvevan.vnd.entity.facility;

import com.dalvevan.api.vnd.EntityFacade;
import com.dalvevan.vfd.entity.model.OpticalChassisModel;

import java.util.List;

import javax.ejb.Local;

@Local
public interface OpticalChassisModelFacadeLocal extends EntityFacade {

	OpticalChassisModel create();
	OpticalChassisModel edit(OpticalChassisModel item);
	OpticalChassisModel find(Object id);
	List<OpticalChassisModel> findAll();

	List<OpticalChassisModel> findByName(String name, int maxItems, boolean ignoreCase);
}
