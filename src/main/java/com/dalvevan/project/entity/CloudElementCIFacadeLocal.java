/*
 * Local EJB interface for the CloudElementCI facade, adding create, edit, find and findAll to what
 * KeyedFacade declares.
 */
package com.dalvevan.project.entity;

import com.dalvevan.api.vnd.KeyedFacade;

import java.util.List;

import javax.ejb.Local;

@Local
public interface CloudElementCIFacadeLocal extends KeyedFacade {
    public CloudElementCI create();
    public CloudElementCI edit(CloudElementCI changeImpact);
    public CloudElementCI find(Object id);
    public List<CloudElementCI> findAll();
}
