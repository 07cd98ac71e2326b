/*
 * Local EJB contract implemented by PortTypeFacade, extending KeyedFacade.
 */
package com.dalvevan.vnd.entity.facility;

import com.dalvevan.api.vnd.KeyedFacade;
import com.dalvevan.vfd.entity.model.PortType;

import java.util.List;

import javax.ejb.Local;

/**
 * Access to PortType data
 */
@Local
public interface PortTypeFacadeLocal extends KeyedFacade {

    /**
     * The implementation always throws UnsupportedOperationException; use findOrCreate instead.
     */
    public PortType create();

    public PortType edit(PortType item);

    public PortType find(Object id);

    public List<PortType> findAll();

    public List<PortType> findByName(String name, int maxItems, boolean ignoreCase);

    /**
     * Returns an existing type whose name matches ignoring case, or a newly persisted one.
     */
    public PortType findOrCreate(String name);
}
