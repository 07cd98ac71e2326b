/*
 * Local EJB view of the stack model facade: basic persistence and name lookups plus the bulk
 * repair of models without a library reference.
 */
package com.dalvevan.vnd.entity.facility;

import com.dalvevan.api.vnd.EntityFacade;
import com.dalvevan.vfd.entity.model.StackModel;

import java.util.List;

import javax.ejb.Local;

@Local
public interface StackModelFacadeLocal extends EntityFacade {

    public StackModel create();

    public StackModel edit(StackModel item);

    public StackModel find(Object id);

    public List<StackModel> findAll();

    public List<StackModel> findByName(String name, int maxItems,boolean ignoreCase);

    /**
     * Returns a human-readable summary rather than counts or a status code.
     */
    public String patchStackModelWithLibRef();
}
