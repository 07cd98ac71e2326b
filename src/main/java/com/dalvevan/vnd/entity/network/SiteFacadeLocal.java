/*
 * Local EJB contract for site persistence, adding name-based lookup, find-or-create and
 * duplicate-name checks to EntityFacade.
 */
package com.dalvevan.vnd.entity.network;

import com.dalvevan.api.dto.DetachedEntity;
import com.dalvevan.api.vnd.EntityFacade;

import java.util.List;

import javax.ejb.Local;

@Local
public interface SiteFacadeLocal extends EntityFacade {
   
    Site edit(Site site);
    
    Site find(Object id);
    
    Site findOrCreate(String name);

    List<Site> findAll();

    List<Site> findByName(String name, int maxItems, boolean ignoreCase);
    
    List<DetachedEntity> findByIds(List<Long> ids);
    
    boolean isNameUsed(String name, Long id);
}
