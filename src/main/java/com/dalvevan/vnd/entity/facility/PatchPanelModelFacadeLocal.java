package com.dalvevan.vnd.entity.facility;

import com.dalvevan.api.vnd.EntityFacade;
import com.dalvevan.vfd.entity.model.PatchPanelModel;

import java.util.List;

import javax.ejb.Local;

/**
 * Local view of PatchPanelModel persistence. In findByName, maxFromExact of zero or less returns
 * all matches, and ignoreCase selects between two named queries.
 */
@Local
public interface PatchPanelModelFacadeLocal extends EntityFacade {

    /** Create new attached instance with default values. */
    PatchPanelModel create();

    /** Save f to the database; f must exist in the database. */
    PatchPanelModel edit(PatchPanelModel f);

    /**
     * Locate instance by primary key.
     *
     * @param id corresponds to patchPanelModel.id
     */
    PatchPanelModel find(Object id);

    /** Locate all - note that some tables may be too large for this method. */
    List<PatchPanelModel> findAll();

    /**
     * Retrieve zero or more patch panel models that match a name.
     *
     * @param maxFromExact if not zero, the maximum number of matches to return
     *                     from exact search
     * @param ignoreCase   whether to ignore case when searching by name
     */
    List<PatchPanelModel> findByName (String name, int maxFromExact, boolean ignoreCase);

}
