package com.dalvevan.vfd.entity.facility;

import javax.persistence.Entity;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;

import com.dalvevan.api.vfd.dto.facility.DetachedImageSymbol;

/**
 * An image of the image library shown on a plan or map (a backdrop such as a scanned floor plan).
 */
@Entity
@NamedQueries({
    @NamedQuery(name = "ImageSymbol.getAll", query = "SELECT o FROM ImageSymbol o")
})
public class ImageSymbol extends VfdItem implements DetachedImageSymbol {

    private static final long serialVersionUID = 1L;

    @ManyToOne
    private LibraryImage image;

    public ImageSymbol with(LibraryImage image) {
        this.image = image;
        return this;
    }

    /**
     * Copies the user's names from a detached copy.
     */
    public ImageSymbol with(DetachedImageSymbol symbol) {
        copyUserNames(symbol);
        return this;
    }

    @Override
    public LibraryImage getImage() {
        return image;
    }

    public void setImage(LibraryImage image) {
        this.image = image;
    }
}
