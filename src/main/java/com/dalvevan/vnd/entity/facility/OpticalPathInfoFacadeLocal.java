/*
 * Local EJB view of the OpticalPathInfo facade, adding a lookup of path records by their two
 * bound-connector ends.
 */
package com.dalvevan.vnd.entity.facility;

import com.dalvevan.api.vnd.KeyedFacade;
import com.dalvevan.vfd.entity.equipment.OpticalPathInfo;
import com.dalvevan.vfd.entity.model.BoundConnector;

import java.util.List;

import javax.ejb.Local;

@Local
public interface OpticalPathInfoFacadeLocal extends KeyedFacade {

	OpticalPathInfo create();
	OpticalPathInfo edit(OpticalPathInfo item);
	OpticalPathInfo find(Object id);
	List<OpticalPathInfo> findAll();

	/**
	 * Both parameters are BoundConnector objects; the first is matched as the a-side and the
	 * second as the z-side.
	 */
	List<OpticalPathInfo> findByEnds(BoundConnector aConnectorId,
			BoundConnector zConnectorId);
}
