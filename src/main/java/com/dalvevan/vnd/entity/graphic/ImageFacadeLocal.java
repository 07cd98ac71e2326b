/*
 * Local business interface through which other beans create, merge, load and list Image entities.
 */
package com.dalvevan.vnd.entity.graphic;

import com.dalvevan.api.vnd.EntityFacade;

import java.util.List;

import javax.ejb.Local;

@Local
/*
 * Facade for Image entities.
 */
public interface ImageFacadeLocal extends EntityFacade
{
    
    Image create();
    
    Image edit(Image image);
    
    Image find(Object id);
    
    List<Image> findAll();
    
    
}
