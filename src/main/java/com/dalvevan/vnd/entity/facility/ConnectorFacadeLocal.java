/*
 * Local contract for connector access; unlike the other facade interfaces here it extends
 * KeyedFacade, and although it declares create, the bean always rejects that call.
 */
package com.dalvevan.vnd.entity.facility;

import com.dalvevan.api.vnd.KeyedFacade;
import com.dalvevan.vfd.entity.model.Connector;

import java.util.List;

import javax.ejb.Local;

@Local
public interface ConnectorFacadeLocal extends KeyedFacade {
    Connector create();

    Connector edit(Connector item);
    
    Connector find(Object id);

    List<Connector> findAll();

    List<Connector> findByLabel(String label, int maxItems, boolean ignoreCase);

}
