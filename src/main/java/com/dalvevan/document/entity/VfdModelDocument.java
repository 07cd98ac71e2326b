package com.dalvevan.document.entity;

import javax.persistence.Entity;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;

import com.dalvevan.api.vnd.Cascade;
import com.dalvevan.vfd.entity.model.VfdModel;

/**
 * A document attached to an equipment model (shared by all equipment of that model).
 */
@Entity
@NamedQueries({
    @NamedQuery(name = "VfdModelDocument.getAll", query = "SELECT o FROM VfdModelDocument o"),
    @NamedQuery(name = "VfdModelDocument.findOnModelByFilename",
            query = "SELECT o FROM VfdModelDocument o WHERE o.filename = :filename AND o.model = :model"),
    @NamedQuery(name = "VfdModelDocument.findOnModelByFilenameIgnoreCase",
            query = "SELECT o FROM VfdModelDocument o WHERE lower(o.filename) = lower(:filename) AND o.model = :model"),
    @NamedQuery(name = "VfdModelDocument.findOnModelByFileStoreId",
            query = "SELECT o FROM VfdModelDocument o WHERE o.fileStoreId = :fileStoreId AND o.model = :model")
})
public class VfdModelDocument extends Document {

    private static final long serialVersionUID = 1L;

    @Cascade
    @ManyToOne
    private VfdModel model;

    /**
     * Names the document and its stored content and sets its owner; the caller adds it to the
     * owner's documents.
     */
    public VfdModelDocument with(String filename, long fileStoreId, VfdModel model) {
        init(filename, fileStoreId);
        this.model = model;
        return this;
    }

    public VfdModel getVfdModel() {
        return model;
    }
}
