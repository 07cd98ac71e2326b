/*
 * Local EJB view of the adapter model facade: create, find, merge, list-all and name search, with
 * a maxItems of zero or less meaning no limit.
 */
package com.dalvevan.vnd.entity.facility;

import com.dalvevan.api.vnd.EntityFacade;
import com.dalvevan.vfd.entity.model.AdapterModel;

import java.util.List;

import javax.ejb.Local;

@Local
public interface AdapterModelFacadeLocal extends EntityFacade {

	public abstract AdapterModel create();

	public abstract AdapterModel find(Object id);

	public abstract List<AdapterModel> findAll();

	public abstract AdapterModel edit(AdapterModel item);

	public abstract List<AdapterModel> findByName(String name, int maxItems, boolean ignoreCase);

}
