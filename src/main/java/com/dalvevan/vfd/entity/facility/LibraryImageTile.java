/*
 * Persists one tile of a library image: its row and column in the image's tiling and the file
 * store id of the tile's picture. The tile owns the link to its image, so setImage is what ties it
 * to the image in the database. LibraryImage.addToTiles only updates the image's in-memory set.
 */
package com.dalvevan.vfd.entity.facility;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;

import com.dalvevan.api.vnd.Key;
import com.dalvevan.api.vnd.Keyed;

/**
 * One tile of a library image: the picture of one row and column of the image's tiling, kept in
 * the file store.
 */
@Entity
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@NamedQueries({
    @NamedQuery(name = "LibraryImageTile.getAll", query = "SELECT o FROM LibraryImageTile o"),
    @NamedQuery(name = "LibraryImageTile.findByRowCol",
            query = "SELECT o FROM LibraryImageTile o WHERE o.image = :image AND o.rowNum = :rowNum"
                    + " AND o.colNum = :colNum")
})
public class LibraryImageTile implements Serializable, Keyed {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue
    private Long id;

    // This field is the owning side of the image–tiles link, and LibraryImage.tiles is mapped by
    // it.
    @ManyToOne
    private LibraryImage image;

    private long rowNum;

    private long colNum;

    private long tileFileStoreId;

    public Long getId() {
        return id;
    }

    @Override
    public Key getKey() {
        // While the id is still null, the key is built with 0 instead.
        return new Key("library_image_tile", id == null ? 0 : id);
    }

    public LibraryImage getImage() {
        return image;
    }

    public void setImage(LibraryImage image) {
        this.image = image;
    }

    public long getRowNum() {
        return rowNum;
    }

    public void setRowNum(long rowNum) {
        this.rowNum = rowNum;
    }

    public long getColNum() {
        return colNum;
    }

    public void setColNum(long colNum) {
        this.colNum = colNum;
    }

    public long getTileFileStoreId() {
        return tileFileStoreId;
    }

    public void setTileFileStoreId(long tileFileStoreId) {
        this.tileFileStoreId = tileFileStoreId;
    }
}
