/*
 * Local interface for creating, merging and looking up Property entities.
 */
package com.dalvevan.vnd.entity.cloud;

import com.dalvevan.api.vnd.EntityFacade;

import java.util.List;

import javax.ejb.Local;

@Local
public interface PropertyFacadeLocal extends EntityFacade {

    Property create();

    Property edit(Property property);

    Property find(Object id);

    List<Property> findAll();
}
