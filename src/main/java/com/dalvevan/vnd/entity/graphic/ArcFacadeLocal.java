/*
 * Local business interface through which other beans create, merge, load and list Arc entities.
 */
package com.dalvevan.vnd.entity.graphic;

import com.dalvevan.api.vnd.EntityFacade;

import java.util.List;

import javax.ejb.Local;

@Local
/*
 * Facade for Arc entities.
 */
public interface ArcFacadeLocal extends EntityFacade
{
    
    Arc create();
    
    Arc edit(Arc arc);
    
    Arc find(Object id);
    
    List<Arc> findAll();
    
    
}
