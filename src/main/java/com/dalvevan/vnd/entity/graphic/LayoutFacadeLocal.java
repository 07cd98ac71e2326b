/*
 * Local business interface through which other beans create, merge, load and list Layout entities.
 */
package com.dalvevan.vnd.entity.graphic;

import com.dalvevan.api.vnd.EntityFacade;

import java.util.List;

import javax.ejb.Local;

@Local
/*
 * Facade class for Layout entities.
 */
public interface LayoutFacadeLocal extends EntityFacade
{
    
    Layout create();
    
    Layout edit(Layout layout);
    
    Layout find(Object id);
    
    List<Layout> findAll();
        
}
