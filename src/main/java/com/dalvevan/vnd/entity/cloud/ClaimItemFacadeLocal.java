package com.dalvevan.vnd.entity.cloud;

import com.dalvevan.api.vnd.KeyedFacade;

import java.util.List;

import javax.ejb.Local;

/**
 * Defines the API for operating on ClaimItem entities.
 *
 */

@Local
public interface ClaimItemFacadeLocal extends KeyedFacade
{
    /**
     * Returns an instance that is already persisted, not a transient one.
     */
    public ClaimItem create();

    public ClaimItem edit(ClaimItem claimItem);

    public ClaimItem find(Object id);

    public List<ClaimItem> findAll();
}
