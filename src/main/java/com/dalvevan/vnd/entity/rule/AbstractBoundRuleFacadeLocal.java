/*
 * Local EJB view adding merge editing and listing of bound rules to KeyedFacade.
 */
package com.dalvevan.vnd.entity.rule;

import com.dalvevan.api.vnd.KeyedFacade;

import java.util.List;

import javax.ejb.Local;

@Local
public interface AbstractBoundRuleFacadeLocal extends KeyedFacade {

    public AbstractBoundRule edit(AbstractBoundRule boundRule);
    public List<AbstractBoundRule> findAll();

}
