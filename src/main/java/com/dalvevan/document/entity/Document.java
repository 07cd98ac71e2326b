package com.dalvevan.document.entity;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;

import com.dalvevan.api.vnd.Key;
import com.dalvevan.api.vnd.Keyed;

/**
 * A document attached to an entity: a file name and the id of the file's content in the file
 * store. The subclasses say what the document is attached to.
 */
@Entity
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@NamedQueries({
    @NamedQuery(name = "Document.getAll", query = "SELECT o FROM Document o"),
    @NamedQuery(name = "Document.findByFilename", query = "SELECT o FROM Document o WHERE o.filename = :filename"),
    @NamedQuery(name = "Document.findByFilenameIgnoreCase",
            query = "SELECT o FROM Document o WHERE lower(o.filename) = lower(:filename)")
})
public abstract class Document implements Keyed, Serializable {

    private static final long serialVersionUID = 1L;

    /** Web address from which a document is downloaded by file name. */
    private static final String DOWNLOAD_PATH = "/nrm/document?filename=";

    @Id
    @GeneratedValue
    private Long id;

    private String filename;

    @com.dalvevan.api.vnd.FileStoreRef(getter = "getFileStoreId")
    private long fileStoreId;

    public Long getId() {
        return id;
    }

    @Override
    public Key getKey() {
        return new Key("document", id == null ? 0 : id);
    }

    protected void init(String filename, long fileStoreId) {
        this.filename = filename;
        this.fileStoreId = fileStoreId;
    }

    public String getFilename() {
        return filename;
    }

    public long getFileStoreId() {
        return fileStoreId;
    }

    /**
     * The web address from which the document can be downloaded.
     */
    public String getLink() {
        try {
            return DOWNLOAD_PATH + URLEncoder.encode(String.valueOf(filename), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
