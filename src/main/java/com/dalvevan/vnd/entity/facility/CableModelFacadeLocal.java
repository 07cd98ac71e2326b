/*
 * Local business view of the cable model facade that callers inject, with the container routing
 * calls to the stateless bean; a maxItems of zero or less means no limit.
 */
package com.dalvevan.vnd.entity.facility;

import com.dalvevan.api.vnd.EntityFacade;
import com.dalvevan.vfd.entity.model.CableModel;

import java.util.List;

import javax.ejb.Local;

@Local
public interface CableModelFacadeLocal extends EntityFacade {
    CableModel create();
    CableModel edit(CableModel item);
    CableModel find(Object id);

    List<CableModel> findAll();

    List<CableModel> findByName(String name, int maxItems, boolean ignoreCase);

}
