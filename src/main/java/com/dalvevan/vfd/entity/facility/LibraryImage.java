/*
 * Persists one image of the image library: its folder, the plan area it covers, its pixel size and
 * tiling, and the file store ids of its original picture and icon. with(LibraryImageFolder) keeps
 * the folder link in step on both sides. Each LibraryImageTile owns the link to its image, so
 * tiles must point at the image themselves. The named queries find images by exact or
 * case-insensitive name across the library, in the root (no folder) or in a given folder.
 */
package com.dalvevan.vfd.entity.facility;

import java.util.HashSet;
import java.util.Set;

import javax.persistence.AttributeOverride;
import javax.persistence.AttributeOverrides;
import javax.persistence.Column;
import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;

import com.dalvevan.api.vfd.dto.facility.ClipRect;
import com.dalvevan.api.vfd.dto.facility.DetachedLibraryImage;
import com.dalvevan.api.vnd.Key;
import com.dalvevan.api.vnd.Keyed;

/**
 * An image of the image library, optionally in a folder. The original picture, its icon and its
 * tiles are kept in the file store; the image records their file store ids, the picture's size in
 * pixels, the tiling, and the area (bounds) it covers when shown on a plan.
 */
@Entity
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@NamedQueries({
    @NamedQuery(name = "LibraryImage.getAll", query = "SELECT o FROM LibraryImage o"),
    @NamedQuery(name = "LibraryImage.getRootImages", query = "SELECT o FROM LibraryImage o WHERE o.folder IS NULL"),
    @NamedQuery(name = "LibraryImage.findByName", query = "SELECT o FROM LibraryImage o WHERE o.name = :name"),
    @NamedQuery(name = "LibraryImage.findByNameIgnoreCase",
            query = "SELECT o FROM LibraryImage o WHERE lower(o.name) = lower(:name)"),
    @NamedQuery(name = "LibraryImage.findByNameInRoot",
            query = "SELECT o FROM LibraryImage o WHERE o.folder IS NULL AND o.name = :name"),
    @NamedQuery(name = "LibraryImage.findByNameICInRoot",
            query = "SELECT o FROM LibraryImage o WHERE o.folder IS NULL AND lower(o.name) = lower(:name)"),
    @NamedQuery(name = "LibraryImage.findByNameInFolder",
            query = "SELECT o FROM LibraryImage o WHERE o.folder = :folder AND o.name = :name"),
    @NamedQuery(name = "LibraryImage.findByNameICInFolder",
            query = "SELECT o FROM LibraryImage o WHERE o.folder = :folder AND lower(o.name) = lower(:name)")
})
public class LibraryImage implements DetachedLibraryImage, Keyed {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue
    private Long id;

    private String name;

    @ManyToOne
    private LibraryImageFolder folder;

    // The four bounds columns are nullable so that an image whose bounds field is null can still
    // be stored.
    @Embedded
    @AttributeOverrides({
        @AttributeOverride(name = "x", column = @Column(name = "x", nullable = true)),
        @AttributeOverride(name = "y", column = @Column(name = "y", nullable = true)),
        @AttributeOverride(name = "width", column = @Column(name = "width", nullable = true)),
        @AttributeOverride(name = "height", column = @Column(name = "height", nullable = true))
    })
    private ClipRect bounds;

    // Size of the original picture in pixels. tileWidth and tileHeight are given per 100 pixels,
    // so an image 400 pixels wide with tileWidth 2.5 spans 400 / 100 * 2.5 = 10 plan units across.
    private int pixelWidth;

    private int pixelHeight;

    /**
     * Plan units covered by 100 pixels across.
     */
    private double tileWidth;

    /**
     * Plan units covered by 100 pixels down.
     */
    private double tileHeight;

    // Number of tile rows and columns in the tiling. Each LibraryImageTile stores its own row and
    // column number, and findByRowCol matches on those numbers.
    private int tileRows;

    private int tileCols;

    private String originalFileName;

    private long originalImageFileStoreId;

    private long iconFileStoreId;

    // The tile's image field owns this link (mappedBy), so the foreign key is written through
    // LibraryImageTile.setImage. Adding a tile only to this set is not saved to the database.
    @OneToMany(mappedBy = "image")
    private Set<LibraryImageTile> tiles = new HashSet<>();

    public LibraryImage with(String name) {
        this.name = name;
        return this;
    }

    /**
     * Copies the name and the bounds from a detached copy.
     */
    public LibraryImage with(DetachedLibraryImage image) {
        name = image.getName();
        // A null bounds on the detached copy clears this image's bounds. Otherwise the result of
        // ClipRect.clone() is stored, not the detached copy's object itself. The folder, sizes,
        // tiling and file store ids are left untouched.
        bounds = image.getBounds() == null ? null : image.getBounds().clone();
        return this;
    }

    /**
     * Moves the image into the folder.
     */
    public LibraryImage with(LibraryImageFolder folder) {
        // The image leaves the old folder's childImages before the switch, so the in-memory sets
        // list it under one folder only. Passing null moves it to the root, where getRootImages
        // and the InRoot queries find it.
        if (this.folder != null) {
            this.folder.getChildImages().remove(this);
        }
        this.folder = folder;
        if (folder != null) {
            folder.getChildImages().add(this);
        }
        return this;
    }

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public Key getKey() {
        // Until the image is saved its id is null, so the key is built with 0 in its place.
        return new Key("library_image", id == null ? 0 : id);
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public LibraryImageFolder getFolder() {
        return folder;
    }

    @Override
    public ClipRect getBounds() {
        return bounds;
    }

    // Unlike with(DetachedLibraryImage), this method stores the given ClipRect object itself.
    public void setBounds(ClipRect bounds) {
        this.bounds = bounds;
    }

    public int getPixelWidth() {
        return pixelWidth;
    }

    public void setPixelWidth(int pixelWidth) {
        this.pixelWidth = pixelWidth;
    }

    public int getPixelHeight() {
        return pixelHeight;
    }

    public void setPixelHeight(int pixelHeight) {
        this.pixelHeight = pixelHeight;
    }

    public double getTileWidth() {
        return tileWidth;
    }

    public void setTileWidth(double tileWidth) {
        this.tileWidth = tileWidth;
    }

    public double getTileHeight() {
        return tileHeight;
    }

    public void setTileHeight(double tileHeight) {
        this.tileHeight = tileHeight;
    }

    public int getTileRows() {
        return tileRows;
    }

    public void setTileRows(int tileRows) {
        this.tileRows = tileRows;
    }

    public int getTileCols() {
        return tileCols;
    }

    public void setTileCols(int tileCols) {
        this.tileCols = tileCols;
    }

    public String getOriginalFileName() {
        return originalFileName;
    }

    public void setOriginalFileName(String originalFileName) {
        this.originalFileName = originalFileName;
    }

    public long getOriginalImageFileStoreId() {
        return originalImageFileStoreId;
    }

    public void setOriginalImageFileStoreId(long originalImageFileStoreId) {
        this.originalImageFileStoreId = originalImageFileStoreId;
    }

    public long getIconFileStoreId() {
        return iconFileStoreId;
    }

    public void setIconFileStoreId(long iconFileStoreId) {
        this.iconFileStoreId = iconFileStoreId;
    }

    public Set<LibraryImageTile> getTiles() {
        return tiles;
    }

    public void setTiles(Set<LibraryImageTile> tiles) {
        this.tiles = tiles;
    }

    // This updates only this side of the link. The tile's own image reference must also be set for
    // the link to be saved.
    public void addToTiles(LibraryImageTile tile) {
        tiles.add(tile);
    }

    @Override
    public String toString() {
        return "LibraryImage[" + id + ", " + name + "]";
    }
}
