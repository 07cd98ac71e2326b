/*
 * Local EJB view of the stack placement facade, exposing only create, edit, find and findAll.
 */
package com.dalvevan.vnd.entity.facility;

import com.dalvevan.api.vnd.EntityFacade;
import com.dalvevan.vfd.entity.placement.StackPlacement;

import java.util.List;

import javax.ejb.Local;

@Local
public interface StackPlacementFacadeLocal extends EntityFacade {

    StackPlacement create();

    StackPlacement edit(StackPlacement item);

    StackPlacement find(Object id);

    List<StackPlacement> findAll();

}
