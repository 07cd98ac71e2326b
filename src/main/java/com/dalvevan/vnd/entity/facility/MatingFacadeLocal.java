/*
 * Local EJB view of the Mating facade under the KeyedFacade contract.
 */
package com.dalvevan.vnd.entity.facility;

import com.dalvevan.api.vnd.KeyedFacade;
import com.dalvevan.vfd.entity.equipment.Mating;

import java.util.List;

import javax.ejb.Local;

@Local
public interface MatingFacadeLocal extends KeyedFacade {
	
	Mating create();
	Mating edit(Mating item);
	Mating find(Object id);
	List<Mating> findAll();
}
