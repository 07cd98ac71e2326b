package com.dalvevan.vnd.entity.cloud;

import com.dalvevan.api.vnd.EntityFacade;

import java.util.List;

import javax.ejb.Local;

@Local
public interface ExternalCloudElementFacadeLocal extends EntityFacade {

    ExternalCloudElement create();

    ExternalCloudElement edit(ExternalCloudElement cloudElement);

    ExternalCloudElement find(Object id);

    /**
     * Looks up an element by external id within a cloud element. Returns null when nothing
     * matches.
     */
    ExternalCloudElement findbyExternalId(Object id, Object cloudElement);

    List<ExternalCloudElement> findAll();

}
