/*
 * Declares the local EJB contract for ImageSymbol entities: create, merge, id lookup and listing
 * all.
 */
package com.dalvevan.vnd.entity.facility;

import com.dalvevan.api.vnd.EntityFacade;
import com.dalvevan.vfd.entity.facility.ImageSymbol;

import java.util.List;

import javax.ejb.Local;

@Local
public interface ImageSymbolFacadeLocal extends EntityFacade {
    public ImageSymbol create();

    public ImageSymbol edit(ImageSymbol imageSymbol);

    public ImageSymbol find(Object id);

    public List<ImageSymbol> findAll();
}
