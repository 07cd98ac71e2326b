/*
 * Stateless bean that manages the SiteEntryModel. findOrCreateInstance returns an existing model
 * if there is one, or else creates and persists one filled from the constants below. create, edit
 * and find are plain EntityManager calls.
 */
package com.dalvevan.vnd.entity.facility;

import com.dalvevan.api.vfd.dto.model.SpecDescriptionKey;
import com.dalvevan.api.vnd.Key;
import com.dalvevan.vfd.entity.model.SiteEntryModel;

import java.util.List;

import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

@Stateless
public class SiteEntryModelFacade implements SiteEntryModelFacadeLocal {

    @PersistenceContext
    private EntityManager em;
    /**
     * Library reference, version, name and description written onto a model made by
     * findOrCreateInstance.
     */
    public static final String LIBRARY_REFERENCE = "00009999-SITEENTRY01";
    public static final String LIBRARY_VERSION = "1";
    public static final String MODEL_NAME = "Site Entry";
    public static final String MODEL_DESCRIPTION = "Site entry/exit point for cables";
    /**
     * Key built by SpecDescriptionKey.makeKey from "site_entry" together with the reference and
     * version above.
     */
    public static final Key LIBRARY_KEY = SpecDescriptionKey.makeKey("site_entry", LIBRARY_REFERENCE, LIBRARY_VERSION);

    @Override
    public SiteEntryModel create() {
        SiteEntryModel siteEntryModel = new SiteEntryModel();
        em.persist(siteEntryModel);
        return siteEntryModel;
    }

    @Override
    public SiteEntryModel edit(SiteEntryModel item) {
        return em.merge(item);
    }

    @Override
    public SiteEntryModel find(Object id) {
        return em.find(SiteEntryModel.class, id);
    }

    @Override
    public SiteEntryModel findOrCreateInstance() {
        // The first row of getAll is returned. No ordering is applied here, so if several models
        // exist, the code does not decide which one comes back.
        Query qry = em.createNamedQuery("SiteEntryModel.getAll");
        List<SiteEntryModel> list = qry.getResultList();
        if (!list.isEmpty()) {
            return list.get(0);
        } else {
            // create persists first, so the setter calls that follow act on a managed entity and
            // are tracked in the same transaction.
            SiteEntryModel siteEntryModel = create();
            siteEntryModel.setLibraryReference(LIBRARY_REFERENCE);
            siteEntryModel.setVersion(LIBRARY_VERSION);
            siteEntryModel.setName(MODEL_NAME);
            siteEntryModel.setDescription(MODEL_DESCRIPTION);
            return siteEntryModel;
        }
    }
}
