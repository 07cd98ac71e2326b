/*
 * Local EJB contract for ConnectorType persistence, extending KeyedFacade; create is declared here
 * although the bean's implementation throws and points callers to findOrCreate.
 */
package com.dalvevan.vnd.entity.facility;

import com.dalvevan.api.vnd.KeyedFacade;
import com.dalvevan.vfd.entity.model.ConnectorType;

import java.util.List;

import javax.ejb.Local;

@Local
public interface ConnectorTypeFacadeLocal extends KeyedFacade
{
    ConnectorType create();

    ConnectorType edit(ConnectorType item);

    ConnectorType find(Object id);

    List<ConnectorType> findAll();

    List<ConnectorType> findByName(String name, int maxItems, boolean ignoreCase);

    ConnectorType findOrCreate(String name);

}
