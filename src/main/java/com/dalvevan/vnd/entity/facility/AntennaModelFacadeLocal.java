/*
 * Local EJB view of the antenna model facade: create, find, merge, list-all and name search, where
 * a maxItems of zero or less means no limit.
 */
package com.dalvevan.vnd.entity.facility;

import com.dalvevan.api.vnd.EntityFacade;
import com.dalvevan.vfd.entity.model.AntennaModel;

import java.util.List;

import javax.ejb.Local;

@Local
public interface AntennaModelFacadeLocal extends EntityFacade {

	public abstract AntennaModel create();

	public abstract AntennaModel find(Object id);

	public abstract List<AntennaModel> findAll();

	public abstract AntennaModel edit(AntennaModel item);

	public abstract List<AntennaModel> findByName(String name, int maxItems, boolean ignoreCase);

}
