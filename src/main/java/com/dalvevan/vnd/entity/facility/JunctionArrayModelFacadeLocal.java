/*
 * Local EJB view of the junction array model facade: create, merge, find by id, list all, and name
 * search with an optional result cap and a choice of case sensitivity.
 */
package com.dalvevan.vnd.entity.facility;

import com.dalvevan.api.vnd.EntityFacade;
import com.dalvevan.vfd.entity.model.JunctionArrayModel;

import java.util.List;

import javax.ejb.Local;

@Local
public interface JunctionArrayModelFacadeLocal extends EntityFacade {
     public JunctionArrayModel create();

     JunctionArrayModel edit(JunctionArrayModel item);

     JunctionArrayModel find(Object id);

     List<JunctionArrayModel> findAll();

     List<JunctionArrayModel> findByName(String name, int maxItems, boolean ignoreCase);
}
