/*
 * Local view of the junction facade, with create, merge, find by id and list all.
 */
package com.dalvevan.vnd.entity.facility;

import com.dalvevan.api.vnd.KeyedFacade;
import com.dalvevan.vfd.entity.model.Junction;

import java.util.List;

import javax.ejb.Local;

@Local
public interface JunctionFacadeLocal extends KeyedFacade {
     Junction create();

     Junction edit(Junction item);

     Junction find(Object id);

     List<Junction> findAll();
}
