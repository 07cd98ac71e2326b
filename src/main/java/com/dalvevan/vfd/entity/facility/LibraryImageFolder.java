/*
 * Persists a folder of the image library as a node of a tree. Each folder points at its parent.
 * The parent's childFolders set and its childImages set are the inverse sides of the children's
 * parent and folder fields. with(LibraryImageFolder) keeps a folder's parent and the parents'
 * child sets in step, and with(DetachedLibraryImageFolder) copies the name only.
 */
package com.dalvevan.vfd.entity.facility;

import java.util.HashSet;
import java.util.Set;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;

import com.dalvevan.api.vfd.dto.facility.DetachedLibraryImageFolder;
import com.dalvevan.api.vnd.Key;
import com.dalvevan.api.vnd.Keyed;

/**
 * A folder of the image library; holds images and sub-folders. Root folders have no parent.
 */
@Entity
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@NamedQueries({
    @NamedQuery(name = "LibraryImageFolder.getAll", query = "SELECT o FROM LibraryImageFolder o"),
    @NamedQuery(name = "LibraryImageFolder.getRootFolders",
            query = "SELECT o FROM LibraryImageFolder o WHERE o.parent IS NULL")
})
public class LibraryImageFolder implements DetachedLibraryImageFolder, Keyed {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue
    private Long id;

    private String name;

    @ManyToOne
    private LibraryImageFolder parent;

    // Both sets are inverse sides (mappedBy). The database link lives in each child folder's
    // parent field and in each image's folder field, so changing only these sets saves nothing.
    @OneToMany(mappedBy = "parent")
    private Set<LibraryImageFolder> childFolders = new HashSet<>();

    @OneToMany(mappedBy = "folder")
    private Set<LibraryImage> childImages = new HashSet<>();

    public LibraryImageFolder with(String name) {
        this.name = name;
        return this;
    }

    /**
     * Copies the name from a detached copy.
     */
    public LibraryImageFolder with(DetachedLibraryImageFolder folder) {
        // Only the name is copied; the parent and the children stay as they are.
        name = folder.getName();
        return this;
    }

    /**
     * Moves the folder into the parent folder.
     */
    public LibraryImageFolder with(LibraryImageFolder parent) {
        // The folder is removed from its old parent's childFolders before the switch. Passing null
        // makes it a root folder, which getRootFolders returns.
        if (this.parent != null) {
            this.parent.getChildFolders().remove(this);
        }
        this.parent = parent;
        if (parent != null) {
            parent.getChildFolders().add(this);
        }
        return this;
    }

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public Key getKey() {
        // An unsaved folder's key is built with 0 in place of its null id.
        return new Key("library_image_folder", id == null ? 0 : id);
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public LibraryImageFolder getParent() {
        return parent;
    }

    public Set<LibraryImageFolder> getChildFolders() {
        return childFolders;
    }

    public Set<LibraryImage> getChildImages() {
        return childImages;
    }

    @Override
    public String toString() {
        return "LibraryImageFolder[" + id + ", " + name + "]";
    }
}
