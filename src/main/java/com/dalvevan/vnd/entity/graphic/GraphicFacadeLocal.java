/*
 * Local interface through which callers merge, load by id and list Graphic entities.
 */
package com.dalvevan.vnd.entity.graphic;

import com.dalvevan.api.vnd.EntityFacade;

import java.util.List;

import javax.ejb.Local;

@Local
public interface GraphicFacadeLocal extends EntityFacade
{
    
    Graphic edit(Graphic graphic);
    
    Graphic find(Object id);
    
    List<Graphic> findAll();
    
}
