/*
 * Ties a stored file to one facility item. with() names the file and its file store content
 * through Document.init and sets the item. The named queries look documents up within one item by
 * file name, exact or ignoring case, or by file store id.
 */
package com.dalvevan.document.entity;

import javax.persistence.Entity;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;

import com.dalvevan.api.vnd.Cascade;
import com.dalvevan.vfd.entity.facility.VfdItem;

/**
 * A document attached to a facility item.
 */
@Entity
@NamedQueries({
    // getAll returns every item document; the find queries also need :item bound and match only
    // documents of that item.
    @NamedQuery(name = "VfdItemDocument.getAll", query = "SELECT o FROM VfdItemDocument o"),
    @NamedQuery(name = "VfdItemDocument.findOnItemByFilename",
            query = "SELECT o FROM VfdItemDocument o WHERE o.filename = :filename AND o.vfdItem = :item"),
    @NamedQuery(name = "VfdItemDocument.findOnItemByFilenameIgnoreCase",
            query = "SELECT o FROM VfdItemDocument o WHERE lower(o.filename) = lower(:filename) AND o.vfdItem = :item"),
    @NamedQuery(name = "VfdItemDocument.findOnItemByFileStoreId",
            query = "SELECT o FROM VfdItemDocument o WHERE o.fileStoreId = :fileStoreId AND o.vfdItem = :item")
})
public class VfdItemDocument extends Document {

    private static final long serialVersionUID = 1L;

    // This side holds the association; many documents may point at one item.
    @Cascade
    @ManyToOne
    private VfdItem vfdItem;

    /**
     * Names the document and its stored content and sets its owner; the caller adds it to the
     * owner's documents.
     */
    public VfdItemDocument with(String filename, long fileStoreId, VfdItem vfdItem) {
        init(filename, fileStoreId);
        this.vfdItem = vfdItem;
        // Returning this lets the call be chained right after construction.
        return this;
    }

    public VfdItem getVfdItem() {
        return vfdItem;
    }
}
