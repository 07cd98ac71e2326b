/*
 * Local EJB view of the MapModel facade, including the lookup by type name.
 */
package com.dalvevan.vnd.entity.facility;

import com.dalvevan.api.vnd.EntityFacade;
import com.dalvevan.vfd.entity.model.MapModel;

import java.util.List;

import javax.ejb.Local;

@Local
public interface MapModelFacadeLocal extends EntityFacade {

	MapModel create();
	MapModel edit(MapModel item);
	MapModel find(Object id); 

	MapModel findByTypeName(String typeName);
	List<MapModel> findAll();
}
