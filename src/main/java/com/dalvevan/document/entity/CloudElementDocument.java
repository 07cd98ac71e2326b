/*
 * Ties a stored file to one cloud element. with() names the file and its file store content
 * through Document.init and then records the owning element. The named queries find documents by
 * file name, exactly or ignoring case, or by file store id, each within one element.
 */
package com.dalvevan.document.entity;

import javax.persistence.Entity;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;

import com.dalvevan.api.vnd.Cascade;
import com.dalvevan.vnd.entity.cloud.CloudElement;

/**
 * A document attached to a cloud element.
 */
@Entity
@NamedQueries({
    // getAll ignores the element. Each find query needs :element bound, plus :filename or
    // :fileStoreId; the IgnoreCase variant lowercases both sides, so "Spec.PDF" matches
    // "spec.pdf".
    @NamedQuery(name = "CloudElementDocument.getAll", query = "SELECT o FROM CloudElementDocument o"),
    @NamedQuery(name = "CloudElementDocument.findOnElementByFilename",
            query = "SELECT o FROM CloudElementDocument o WHERE o.filename = :filename AND o.cloudElement = :element"),
    @NamedQuery(name = "CloudElementDocument.findOnElementByFilenameIgnoreCase",
            query = "SELECT o FROM CloudElementDocument o WHERE lower(o.filename) = lower(:filename) AND o.cloudElement = :element"),
    @NamedQuery(name = "CloudElementDocument.findOnElementByFileStoreId",
            query = "SELECT o FROM CloudElementDocument o WHERE o.fileStoreId = :fileStoreId AND o.cloudElement = :element")
})
public class CloudElementDocument extends Document {

    private static final long serialVersionUID = 1L;

    // Many documents may point at one element; this side holds the association.
    @Cascade
    @ManyToOne
    private CloudElement cloudElement;

    /**
     * Names the document and its stored content and sets its owner; the caller adds it to the
     * owner's documents.
     */
    public CloudElementDocument with(String filename, long fileStoreId, CloudElement cloudElement) {
        init(filename, fileStoreId);
        this.cloudElement = cloudElement;
        // Returns this, so a call can be chained onto the constructor, as in new
        // CloudElementDocument().with(name, id, element).
        return this;
    }

    public CloudElement getCloudElement() {
        return cloudElement;
    }
}
