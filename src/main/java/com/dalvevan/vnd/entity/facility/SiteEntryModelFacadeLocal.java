/*
 * Local EJB contract for SiteEntryModel persistence and for obtaining the model instance.
 */
package com.dalvevan.vnd.entity.facility;

import com.dalvevan.api.vnd.EntityFacade;
import com.dalvevan.vfd.entity.model.SiteEntryModel;

import javax.ejb.Local;

@Local
public interface SiteEntryModelFacadeLocal extends EntityFacade {

    SiteEntryModel create();

    SiteEntryModel edit(SiteEntryModel item);

    SiteEntryModel find(Object id);

    /**
     * Returns an existing model, or else a newly persisted one.
     */
    SiteEntryModel findOrCreateInstance();
}
