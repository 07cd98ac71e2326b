/*
 * Local EJB view of the vertical raceway model facade: create, edit, find, findAll and name lookup
 * with optional case folding and row limit.
 */
package com.dalvevan.vnd.entity.facility;

import com.dalvevan.api.vnd.EntityFacade;
import com.dalvevan.vfd.entity.model.VerticalRacewayModel;

import java.util.List;

import javax.ejb.Local;

@Local
public interface VerticalRacewayModelFacadeLocal extends EntityFacade {

    VerticalRacewayModel create();

    VerticalRacewayModel edit(VerticalRacewayModel item);

    VerticalRacewayModel find(Object id);

    List<VerticalRacewayModel> findAll();

    List<VerticalRacewayModel> findByName(String name, int maxItems,boolean ignoreCase);
}
