package com.dalvevan.vnd.entity.cloud;

import com.dalvevan.api.vnd.KeyedFacade;

import java.util.List;

import javax.ejb.Local;

/**
 * Defines the API for operating on Claim entities.
 *
 */

@Local
public interface ClaimFacadeLocal extends KeyedFacade 
{
    /**
     * Returns an instance that is already persisted, not a transient one.
     */
    public Claim create();

    public Claim edit(Claim claim);

    public Claim find(Object id);

    public List<Claim> findAll();
}
