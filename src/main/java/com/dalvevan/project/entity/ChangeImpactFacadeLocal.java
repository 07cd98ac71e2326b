/*
 * Local EJB view of the ChangeImpact operations, on top of those inherited from KeyedFacade.
 */
package com.dalvevan.project.entity;

import com.dalvevan.api.vnd.KeyedFacade;

import java.util.List;

import javax.ejb.Local;

@Local
public interface ChangeImpactFacadeLocal extends KeyedFacade {
    public ChangeImpact create();
    public ChangeImpact edit(ChangeImpact changeImpact);
    public ChangeImpact find(Object id);
    public List<ChangeImpact> findAll();
    /**
     * A maxItems of zero or less means no limit.
     */
    public List<ChangeImpact> findByPurpose(String purpose, int maxItems, boolean ignoreCase);
}
