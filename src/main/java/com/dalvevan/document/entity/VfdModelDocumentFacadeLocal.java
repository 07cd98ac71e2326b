/*
 * Local EJB view of the VfdModelDocument facade, including single lookups on a VfdModel by
 * file-store id or by filename.
 */
package com.dalvevan.document.entity;

import com.dalvevan.api.vnd.KeyedFacade;
import com.dalvevan.vfd.entity.model.VfdModel;

import java.util.List;

import javax.ejb.Local;

@Local
public interface VfdModelDocumentFacadeLocal extends KeyedFacade {
    public VfdModelDocument create();

    public VfdModelDocument edit(VfdModelDocument d);

    public VfdModelDocument find(Object id);

    public List<VfdModelDocument> findAll();

    public VfdModelDocument findOnModelByFileStoreId (VfdModel model, long id);

    public VfdModelDocument findOnModelByFilename (VfdModel model, String filename, boolean ignoreCase);
}
