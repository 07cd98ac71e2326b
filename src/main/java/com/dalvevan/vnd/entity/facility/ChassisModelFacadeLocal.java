/*
 * Local contract for chassis model access, including a slot count read from a given model and the
 * list of chassis models that use a particular stack model.
 */
package com.dalvevan.vnd.entity.facility;

import com.dalvevan.api.vnd.EntityFacade;
import com.dalvevan.vfd.entity.model.ChassisModel;
import com.dalvevan.vfd.entity.model.StackModel;

import java.util.List;

import javax.ejb.Local;

@Local
public interface ChassisModelFacadeLocal extends EntityFacade {
    ChassisModel create();

    ChassisModel edit(ChassisModel item);

    ChassisModel find(Object id);

    List<ChassisModel> findAll();

    List<ChassisModel> findByName(String name, int maxItems, boolean ignoreCase);

    /**
     * Takes a model instance rather than an id, so callers must already hold the model.
     */
    int getSlotCount(ChassisModel item);

    List<ChassisModel> getChassisModelWithStackModel(StackModel stackModel);
}
