/*
 * Local interface for creating, merging and looking up TemplateProperty entities through the
 * container.
 */
package com.dalvevan.vnd.entity.cloud;

import com.dalvevan.api.vnd.EntityFacade;

import java.util.List;

import javax.ejb.Local;

@Local
public interface TemplatePropertyFacadeLocal extends EntityFacade {

    TemplateProperty create();

    TemplateProperty edit(TemplateProperty templateProperty);

    TemplateProperty find(Object id);

    List<TemplateProperty> findAll();
}
