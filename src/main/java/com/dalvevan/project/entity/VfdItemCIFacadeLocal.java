/*
 * Local EJB interface for the VfdItemCI facade, adding create, edit, find and findAll to
 * KeyedFacade.
 */
package com.dalvevan.project.entity;

import com.dalvevan.api.vnd.KeyedFacade;

import java.util.List;

import javax.ejb.Local;

@Local
public interface VfdItemCIFacadeLocal extends KeyedFacade {
    public VfdItemCI create();
    public VfdItemCI edit(VfdItemCI changeImpact);
    public VfdItemCI find(Object id);
    public List<VfdItemCI> findAll();
}
