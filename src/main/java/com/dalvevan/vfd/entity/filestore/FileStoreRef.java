package com.dalvevan.vfd.entity.filestore;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;

/**
 * A file store id: maps the numeric id handed out by the file store to the MD5 digest under which
 * the content is stored, so that several ids can share one file.
 */
@Entity
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@NamedQueries({
    @NamedQuery(name = "FileStoreRef.getAll", query = "SELECT o FROM FileStoreRef o"),
    @NamedQuery(name = "FileStoreRef.findByMd5", query = "SELECT o FROM FileStoreRef o WHERE o.md5 = :md5")
})
public class FileStoreRef implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue
    private Long id;

    private String md5;

    public Long getId() {
        return id;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }
}
