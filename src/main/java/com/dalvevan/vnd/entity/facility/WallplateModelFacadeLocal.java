/*
 * Local business interface for creating, merging and loading wallplate models, and for searching
 * them by name with optional case folding and a result cap.
 */
package com.dalvevan.vnd.entity.facility;

import com.dalvevan.api.vnd.EntityFacade;
import com.dalvevan.vfd.entity.model.WallplateModel;

import java.util.List;

import javax.ejb.Local;

@Local
/*
 * Facade for wallplate model.
 */
public interface WallplateModelFacadeLocal extends EntityFacade
{

    WallplateModel create();

    WallplateModel edit(WallplateModel wallplateModel);

    WallplateModel find(Object id);

    List<WallplateModel> findAll();
    
    List<WallplateModel> findByName(String name, int maxResults, boolean ignoreCase);
}
