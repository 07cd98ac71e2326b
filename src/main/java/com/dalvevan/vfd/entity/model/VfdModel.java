/*
 * Abstract base of every library model entity. All subclasses live in one table, with a
 * discriminator telling them apart, so the named queries here search across every kind of model at
 * once. It holds the identity (generated id and key), the descriptive strings taken from a library
 * entry, the outer size and the documents attached to the model. Subclasses fill their values
 * through withNameAndSize and copyNameAndSize, which set the name and all three dimensions
 * together.
 */
package com.dalvevan.vfd.entity.model;

import com.dalvevan.api.vfd.dto.model.DetachedVfdModel;
import com.dalvevan.api.vnd.Key;
import com.dalvevan.api.vnd.Keyed;
import com.dalvevan.document.entity.VfdModelDocument;

import java.util.HashSet;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;

/**
 * A library model of facility equipment (rack, frame, device, junction array, cable ...): the
 * library reference and version it was built from and the dimensions shared by every piece of
 * equipment of that model.
 */
@Entity
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@NamedQueries({
    // getAll and the name queries return rows of every subclass; for example, a rack and a stack
    // with the same name both match findByName.
    @NamedQuery(name = "VfdModel.getAll", query = "SELECT m FROM VfdModel m"),
    @NamedQuery(name = "VfdModel.findByName", query = "SELECT m FROM VfdModel m WHERE m.name = :name"),
    @NamedQuery(name = "VfdModel.findByNameIgnoreCase", query = "SELECT m FROM VfdModel m WHERE lower(m.name) = lower(:name)"),
    @NamedQuery(name = "VfdModel.findByLibraryReference",
            query = "SELECT m FROM VfdModel m WHERE m.libraryReference = :libraryReference ORDER BY m.id"),
    @NamedQuery(name = "VfdModel.findByLibraryReferenceAndVersion",
            query = "SELECT m FROM VfdModel m WHERE m.libraryReference = :libraryReference AND m.version = :version")
})
public abstract class VfdModel implements DetachedVfdModel, Keyed {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue
    private Long id;

    private String name;

    @Column(length = 255)
    private String description;

    private String libraryReference;

    private String version;

    private String partNumber;

    private String contractId;

    private String materialId;

    private String type;

    private String customAttrRev;

    private double width;

    private double depth;

    private double height;

    // Inverse side of the link: the document's model field owns it, so adding to this set alone
    // changes only the in-memory view and is not what gets stored.
    @OneToMany(mappedBy = "model")
    private Set<VfdModelDocument> documents = new HashSet<>();

    @Override
    public Long getId() {
        return id;
    }

    // Takes a primitive long, so it cannot reset the id to null.
    public void setId(long id) {
        this.id = id;
    }

    @Override
    public Key getKey() {
        // An unsaved model with a null id gets key id 0.
        return new Key("vfd_model", id == null ? 0 : id);
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getLibraryReference() {
        return libraryReference;
    }

    public void setLibraryReference(String libraryReference) {
        this.libraryReference = libraryReference;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * The version as a number; 0 when it is missing or not an integer.
     */
    public int getVersionAsInteger() {
        if (version == null) {
            return 0;
        }
        try {
            // Surrounding spaces are trimmed first, so " 12 " gives 12. Inputs such as "1.2", "v3"
            // or a value beyond Integer.MAX_VALUE throw NumberFormatException and give 0, so 0
            // cannot tell a missing version from version 0.
            return Integer.parseInt(version.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public String getPartNumber() {
        return partNumber;
    }

    public void setPartNumber(String partNumber) {
        this.partNumber = partNumber;
    }

    public String getContractId() {
        return contractId;
    }

    public void setContractId(String contractId) {
        this.contractId = contractId;
    }

    public String getMaterialId() {
        return materialId;
    }

    public void setMaterialId(String materialId) {
        this.materialId = materialId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCustomAttrRev() {
        return customAttrRev;
    }

    public void setCustomAttrRev(String customAttrRev) {
        this.customAttrRev = customAttrRev;
    }

    @Override
    public double getWidth() {
        return width;
    }

    public void setWidth(double width) {
        this.width = width;
    }

    @Override
    public double getDepth() {
        return depth;
    }

    public void setDepth(double depth) {
        this.depth = depth;
    }

    @Override
    public double getHeight() {
        return height;
    }

    public void setHeight(double height) {
        this.height = height;
    }

    public Set<VfdModelDocument> getDocuments() {
        return documents;
    }

    public void addToDocuments(VfdModelDocument document) {
        // Only this side of the link is changed; the document's own model field is not set here.
        documents.add(document);
    }

    /**
     * Sets the name and the outer size; used by the subclasses' initialisers.
     */
    protected void withNameAndSize(String name, double width, double depth, double height) {
        // All four values are overwritten together, so pass the current height to keep it.
        this.name = name;
        this.width = width;
        this.depth = depth;
        this.height = height;
    }

    /**
     * Copies the name and the outer size from a detached copy of a model.
     */
    protected void copyNameAndSize(DetachedVfdModel model) {
        // Reads through the DetachedVfdModel getters, so any detached model can be the source,
        // including another VfdModel entity.
        withNameAndSize(model.getName(), model.getWidth(), model.getDepth(), model.getHeight());
    }
}
