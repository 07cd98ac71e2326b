/*
 * Manages a library of raster images kept in folders. Folder and image entities are created,
 * listed and deleted through the facades and elementDesignerBean. For each image the file store
 * holds a PNG copy of the original, a thumbnail icon and a grid of 100x100 PNG tiles, and the
 * entities keep only their store ids. Creating and replacing an image both follow the same order:
 * read, store the original, create the icon, then create the tiles. createTiles commits as it goes
 * and reports progress through the caller's CallBackStatus. The scale methods keep tile width and
 * height in bounds units per tile, and report 100 divided by tile width as pixels per metre.
 */
package com.dalvevan.vfd;

import com.dalvevan.api.vfd.dto.facility.ClipRect;
import com.dalvevan.api.vfd.dto.facility.DetachedLibraryImage;
import com.dalvevan.api.vnd.Key;
import com.dalvevan.api.vnd.Keyed;
import com.dalvevan.api.vnd.NamedKey;
import com.dalvevan.filestore.AdaptiveFileStoreLocal;
import com.dalvevan.vfd.entity.facility.LibraryImage;
import com.dalvevan.vfd.entity.facility.LibraryImageFolder;
import com.dalvevan.vfd.entity.facility.LibraryImageTile;
import com.dalvevan.vnd.ElementDesignerLocal;
import com.dalvevan.vnd.entity.facility.LibraryImageFacadeLocal;
import com.dalvevan.vnd.entity.facility.LibraryImageFolderFacadeLocal;
import com.dalvevan.vnd.entity.facility.LibraryImageTileFacadeLocal;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.ejb.EJB;
import javax.ejb.Stateless;
import javax.imageio.ImageIO;

import org.apache.log4j.Logger;

import rastergraphics.Thumbnail;

/**
 * Stateless session bean; the only fields besides the logger are the container-injected
 * collaborators, so no call depends on an earlier one through instance state.
 */
@Stateless
public class ImageLibraryCommands implements ImageLibraryCommandsLocal {

    private static final Logger log = Logger.getLogger(ImageLibraryCommands.class);

    /**
     * Tile edge in pixels; every tile image has this size. The literal 100 paired with tile width
     * in createTiles and in the pixels-per-metre methods is this same 100-pixel edge.
     */
    private static final int TILE_WIDTH  = 100;
    private static final int TILE_HEIGHT = 100;
    /**
     * Box the icon must fit inside; createIcon fixes one side at this size and scales the other to
     * keep the aspect ratio.
     */
    private static final int ICON_WIDTH  = 64;
    private static final int ICON_HEIGHT = 64;

    /**
     * Facades for the three entity types, elementDesignerBean for lookup and deletion by key, and
     * fileStore, which holds the PNG bytes referenced by long store ids.
     */
    @EJB LibraryImageFacadeLocal libraryImageFacade;
    @EJB LibraryImageFolderFacadeLocal libraryImageFolderFacade;
    @EJB LibraryImageTileFacadeLocal libraryImageTileFacade;
    @EJB ElementDesignerLocal elementDesignerBean;
    @EJB AdaptiveFileStoreLocal fileStore;

    /* (non-Javadoc)
     * @see com.dalvevan.vfd.ImageLibraryCommandsLocal#createFolder(java.lang.String)
     */
    public NamedKey createFolder(String name) {
        // Created without a parent; the returned NamedKey carries the key and name the new entity
        // was given.
        LibraryImageFolder folder = libraryImageFolderFacade.create().with(name);
        return new NamedKey(folder.getKey(), folder.getName());
    }

    /* (non-Javadoc)
     * @see com.dalvevan.vfd.ImageLibraryCommandsLocal#createFolder(java.lang.String, com.dalvevan.api.vnd.Key)
     */
    public NamedKey createFolder(String name, Key parentKey) {
        // Unlike createImage, parentKey is dereferenced unconditionally, so a null key throws
        // here; the one-argument overload covers folders with no parent.
        LibraryImageFolder parent = libraryImageFolderFacade.find(parentKey.getId());
        LibraryImageFolder folder = libraryImageFolderFacade.create().with(name).with(parent);
        return new NamedKey(folder.getKey(), folder.getName());
    }

    /* (non-Javadoc)
     * @see com.dalvevan.vfd.ImageLibraryCommandsLocal#createImage(java.lang.String, com.dalvevan.api.vnd.Key, java.io.File, com.dalvevan.api.vfd.dto.facility.ClipRect, com.dalvevan.vfd.ImageLibraryCommands.CallBackStatus)
     */
    public NamedKey createImage(String name, Key parentKey, File file, ClipRect bounds, CallBackStatus status) {
        // The image and all its stored files are built before any folder link; with a null
        // parentKey the image is left without a folder.
        LibraryImage image = createLibraryImage(name, file, bounds, status);
        if (parentKey != null) {
            LibraryImageFolder parent = libraryImageFolderFacade.find(parentKey.getId());
            image.with(parent);
        }
        return new NamedKey(image.getKey(), image.getName());
    }

	/**
	 * The entity is created before the file is read. Any exception after that is rethrown as an
	 * IllegalStateException.
	 */
	public LibraryImage createLibraryImage(String name, File file,
			ClipRect bounds, CallBackStatus status) {
        LibraryImage image = libraryImageFacade.create().with(name);

        try {
            // ImageIO.read returns null when no reader handles the file, so the following getWidth
            // throws and ends up wrapped like any other failure.
            BufferedImage bImage = ImageIO.read(file);
            image.setPixelWidth(bImage.getWidth());
            image.setPixelHeight(bImage.getHeight());
            // Bounds must be set before createTiles, which derives tile width and height from
            // them.
            image.setBounds(bounds);
            image.setOriginalFileName(file.getName());
            // The original is kept re-encoded as PNG, not as the uploaded file's own bytes.
            image.setOriginalImageFileStoreId(fileStore.put(new ByteArrayInputStream(toByteArray(bImage, "png"))));
            createIcon(image, bImage);
            createTiles(image, bImage, status);
        } catch (Exception e) {
        	throw new IllegalStateException(e);
        }
		return image;
	}

    /**
     * Replaces the pixels of an existing image while keeping the entity, its key and its name. The
     * old original id, icon id and tile set are captured before the setters overwrite them, so
     * their files can be deleted after the new ones exist.
     */
    public NamedKey updateImageData(Key namedKey, File file, ClipRect bounds,
            CallBackStatus status) {
        LibraryImage image = libraryImageFacade.find(namedKey.getId());
        try {
            BufferedImage bImage = ImageIO.read(file);
            image.setPixelWidth(bImage.getWidth());
            image.setPixelHeight(bImage.getHeight());
            image.setBounds(bounds);
            image.setOriginalFileName(file.getName());
            long oldOriginalId = image.getOriginalImageFileStoreId();
            long oldIconId = image.getIconFileStoreId();
            Set<LibraryImageTile> oldTiles = image.getTiles();
            image.setOriginalImageFileStoreId(fileStore.put(new ByteArrayInputStream(toByteArray(bImage, "png"))));
            createIcon(image, bImage);
            // The old tile entities are removed and an empty set is installed before createTiles
            // adds new tiles; oldTiles still refers to the previous set, so the old file ids stay
            // readable for the deletes below.
            libraryImageTileFacade.remove(image.getTiles());
            image.setTiles(new HashSet<LibraryImageTile>());
            createTiles(image, bImage, status);
            // The old files go only once the new ones are all in place.
            fileStore.delete(oldOriginalId);
            fileStore.delete(oldIconId);
            for(LibraryImageTile tile: oldTiles){
                fileStore.delete(tile.getTileFileStoreId());
            }
        } catch (Exception e) {
        	throw new IllegalStateException(e);
        }
        return new NamedKey(image.getKey(), image.getName());
	}

    /**
     * Tile width holds bounds units per 100-pixel tile, so 100/tileWidth is pixels per bounds
     * unit. Example: a 2000-pixel-wide image with bounds width 10 has tile width 100*10/2000 =
     * 0.5, giving 100/0.5 = 200.
     */
    public double getImagePixelsPerMeter(NamedKey key) {
        LibraryImage image = (LibraryImage) elementDesignerBean.findEntity(key);
        if (image == null) {
            log.warn(key.toString() + " is not a valid LibraryImage");
        }
        if (image.getTileWidth()<0.0001) {
            // No tile width set yet: fall back to a default ppm
            return 3740;
        } else {
            return 100/image.getTileWidth();
        }
    }

    /**
     * Changes the scale without touching the pixels: tile size and every bounds coordinate are
     * divided by factor = new ppm / old ppm, so a following getImagePixelsPerMeter returns ppm.
     * Example: old ppm 200 (tile width 0.5) and new ppm 400 give factor 2, tile width 0.25
     * (100/0.25 = 400) and bounds halved.
     */
    public void updateImagePixelsPerMeter(NamedKey key, double ppm) {
        LibraryImage image = (LibraryImage) elementDesignerBean.findEntity(key);
        if (image == null) {
            log.warn(key.toString() + " is not a valid LibraryImage");
        }
        double oldppm = image.getTileWidth()<0.0001 ? 3740 : 100/image.getTileWidth();
        double factor = ppm / oldppm;

        log.debug("update ppm from "+oldppm+" to "+ppm+" factor="+factor);
        image.setTileWidth(image.getTileWidth()/factor);
        image.setTileHeight(image.getTileHeight()/factor);

        // The bounds are cloned and the copy is set back, so the setter receives a new object
        // rather than a mutated one the entity already holds.
        ClipRect bounds = image.getBounds().clone();
        bounds.setX(bounds.getX() / factor);
        bounds.setY(bounds.getY() / factor);
        bounds.setWidth(bounds.getWidth() / factor);
        bounds.setHeight(bounds.getHeight() / factor);
        image.setBounds(bounds);
    }

    /**
     * Scales tile size by the ratio of new to old bounds width, so pixels per unit follow the new
     * bounds. Only the width ratio is used, and tile height gets the same factor even if the
     * height changes by a different ratio. Example: width 10 to 20 gives factor 2, and tile width
     * 0.5 becomes 1.0.
     */
    public void updateImageBounds(NamedKey key, ClipRect bounds){
        LibraryImage image = (LibraryImage) elementDesignerBean.findEntity(key);
        if (image == null) {
            log.warn(key.toString() + " is not a valid LibraryImage");
        }
        double factor = bounds.getWidth() / image.getBounds().getWidth();
        image.setTileWidth(image.getTileWidth()*factor);
        image.setTileHeight(image.getTileHeight()*factor);

        image.setBounds(bounds);
    }

    /**
     * @see com.dalvevan.vfd.ImageLibraryCommandsLocal#deleteFolder(com.dalvevan.api.vnd.Key)
     */
    public void deleteFolder(Key key) {
        // Delegates entirely to elementDesignerBean.deleteElement; this method itself touches no
        // file-store entries.
        elementDesignerBean.deleteElement(key);
    }

    /**
     * @see com.dalvevan.vfd.ImageLibraryCommandsLocal#deleteImage(com.dalvevan.api.vnd.Key)
     */
    public void deleteImage(Key key){
        // The store files for tiles, icon and original are deleted first, while the entity still
        // supplies their ids; the entity goes last.
        LibraryImage img = (LibraryImage) elementDesignerBean.findEntity(key);

        for(LibraryImageTile tile: img.getTiles()){
            fileStore.delete(tile.getTileFileStoreId());
        }
        fileStore.delete(img.getIconFileStoreId());
        fileStore.delete(img.getOriginalImageFileStoreId());

        elementDesignerBean.deleteElement(key);
    }

    /**
     * @see com.dalvevan.vfd.ImageLibraryCommandsLocal#getFoldersInFolder(com.dalvevan.api.vnd.Key)
     */
    public List<NamedKey> getFoldersInFolder(Key key) {
        // A null or empty key, an unknown key or a key naming a non-folder all list the root
        // folders; a null collection gives an empty list. The result is sorted by name, ignoring
        // case.
        Collection<LibraryImageFolder> folders = null;
        if (key == null || key.isEmpty()) {
            folders = libraryImageFolderFacade.findRootFolders();
        } else {
            Keyed ent = elementDesignerBean.findEntity(key);
            if (ent == null || !(ent instanceof LibraryImageFolder)) {
                folders = libraryImageFolderFacade.findRootFolders();
            } else {
                folders = ((LibraryImageFolder)ent).getChildFolders();
            }
        }
        if (folders == null) {
            return new ArrayList<NamedKey>();
        }
        ArrayList<NamedKey> list = new ArrayList<NamedKey>(folders.size());
        for (LibraryImageFolder f : folders) {
            list.add(new NamedKey(f.getKey(), f.getName()));
        }
        Collections.sort(list, new Comparator<NamedKey>() {
            public int compare(NamedKey o1, NamedKey o2) {
                return o1.getName().compareToIgnoreCase(o2.getName());
            }});
        return list;
    }

    /**
     * @see com.dalvevan.vfd.ImageLibraryCommandsLocal#getImagesInFolder(com.dalvevan.api.vnd.Key)
     */
    public List<NamedKey> getImagesInFolder(Key key) {
        // Same key resolution and case-insensitive sort as getFoldersInFolder, applied to images.
        Collection<LibraryImage> images = null;
        if (key == null || key.isEmpty()) {
            images = libraryImageFacade.findRootImages();
        } else {
            Keyed ent = elementDesignerBean.findEntity(key);
            if (ent == null || !(ent instanceof LibraryImageFolder)) {
                images = libraryImageFacade.findRootImages();
            } else {
                images = ((LibraryImageFolder)ent).getChildImages();
            }
        }
        if (images == null) {
            return new ArrayList<NamedKey>();
        }
        List<NamedKey> list = new ArrayList<NamedKey>(images.size());
        for (LibraryImage img : images) {
            list.add(new NamedKey(img.getKey(), img.getName()));
        }
        Collections.sort(list, new Comparator<NamedKey>() {
            public int compare(NamedKey o1, NamedKey o2) {
                return o1.getName().compareToIgnoreCase(o2.getName());
            }});
        return list;
    }

    @Override
    public List<DetachedLibraryImage> getLibraryImagesInFolder(Key key) {
        // Returns the entities themselves typed as DetachedLibraryImage instead of NamedKeys;
        // unlike getImagesInFolder there is no null check on the collection here.
        Collection<LibraryImage> images = null;
        if (key == null || key.isEmpty()) {
            images = libraryImageFacade.findRootImages();
        } else {
            Keyed ent = elementDesignerBean.findEntity(key);
            if (ent == null || !(ent instanceof LibraryImageFolder)) {
                images = libraryImageFacade.findRootImages();
            } else {
                images = ((LibraryImageFolder)ent).getChildImages();
            }
        }

        List<DetachedLibraryImage> list = new ArrayList<DetachedLibraryImage>(images.size());
        for (LibraryImage img : images) {
            list.add(img);
        }
        Collections.sort(list, new Comparator<DetachedLibraryImage>() {
            public int compare(DetachedLibraryImage o1, DetachedLibraryImage o2) {
                return o1.getName().compareToIgnoreCase(o2.getName());
            }});
        return list;
    }

    private void createTiles(LibraryImage image, BufferedImage bImage, CallBackStatus status) throws Exception {
        // Calculate the tiling instructions
        // every tile image is TILE_WIDTH x TILE_HEIGHT; the last column and
        // the last row hold the remaining pixels on a white background
        int columns = (bImage.getWidth()+TILE_WIDTH-1)/TILE_WIDTH;
        // Ceiling division, as for the columns: a 250x130 image gives 3 columns and 2 rows.
        int rows = (bImage.getHeight()+TILE_HEIGHT-1)/TILE_HEIGHT;

        image.setTileRows(rows);
        image.setTileCols(columns);
        // Bounds units per tile, read from the bounds already set on the image: bounds width 10
        // over 250 pixels gives 100*10/250 = 4.
        image.setTileWidth(100*image.getBounds().getWidth()/bImage.getWidth());
        image.setTileHeight(100*image.getBounds().getHeight()/bImage.getHeight());
        libraryImageFacade.commitTransaction();

        // Create tiles of image
        int tailW = TILE_WIDTH - (columns * TILE_WIDTH - bImage.getWidth());
        // Pixels left for the last column and row: width 250 leaves 3*100-250 = 50 short, so tailW
        // = 50; an exact multiple such as 200 gives tailW = 100.
        int tailH = TILE_HEIGHT - (rows * TILE_HEIGHT - bImage.getHeight());
        // Column-major order: every row of column x is done before the next column, and the
        // progress count below relies on this.
        for(int x=0; x<columns; ++x){
            for (int y=0; y<rows; ++y){

                // Create the tile image
                BufferedImage img = new BufferedImage(TILE_WIDTH, TILE_HEIGHT, BufferedImage.TYPE_INT_RGB);

                // Fill the background
                Graphics2D newGraphics = (Graphics2D) img.getGraphics();
                newGraphics.setBackground(Color.WHITE);
                newGraphics.clearRect(0, 0, TILE_WIDTH, TILE_HEIGHT);

                // Only the last column or row copies a partial strip; the rest of that tile stays
                // white from clearRect.
                int w = (x+1==columns) ? tailW : TILE_WIDTH;
                int h = (y+1==rows) ? tailH : TILE_HEIGHT;
                // Source and destination are both w by h, so the source rectangle from (100x,
                // 100y) is copied to the tile's top-left corner without scaling.
                newGraphics.drawImage(bImage, 0, 0, w, h, TILE_WIDTH*x, TILE_HEIGHT*y,
                    TILE_WIDTH*x + w, TILE_HEIGHT*y + h, Color.WHITE, null);

                // Persist the tile
                LibraryImageTile tile = libraryImageTileFacade.create();
                tile.setColNum(x);
                tile.setRowNum(y);
                tile.setImage(image);
                image.addToTiles(tile);
                libraryImageTileFacade.commitTransaction();

                // Store the tile image in the tile
                tile.setTileFileStoreId(fileStore.put(new ByteArrayInputStream(toByteArray(img, "png"))));

                libraryImageTileFacade.commitTransaction();

                // Ordinal of this tile in column-major order: with 3 columns and 2 rows, tile x=1,
                // y=0 is number 3, and integer division gives 100*3/6 = 50 percent.
                int progress = x * rows + y + 1;
                log.debug(100*progress/(rows*columns));
                if(status != null){
                    status.setProgressPercent(100*progress/(rows*columns));
                }

            }
        }
        // Completed is set only after the last tile has been stored, so a caller polling the
        // status sees it after the final percent.
        if(status != null){
            status.setCompleted(true);
        }
    }

    private void createIcon(LibraryImage image, BufferedImage bImage) throws Exception {
        // Get the icon size by keeping the aspect ratio of the original image
        int w = bImage.getWidth();
        int h = bImage.getHeight();
        int iconW = ICON_WIDTH;
        int iconH = ICON_HEIGHT;
        // An image wider than the icon box keeps width 64 and scales its height; otherwise height
        // stays 64 and width is scaled. Example: 250x130 gives 64x33 (64*130/250 = 33.28,
        // truncated). The long cast keeps the product from overflowing int, and the floor of 2
        // stops a very thin image shrinking to 0 or 1 pixel.
        if((double)w/h > (double)iconW/iconH){
            iconH = (int)((((long) iconW)*h)/w);
            if(iconH<2) iconH=2;
        }else{
            iconW = (int)((((long) iconH)*w)/h);
            if(iconW<2) iconW=2;
        }

        // Create a thumbnail of the right size
        BufferedImage thumbnail = Thumbnail.createThumbnail(bImage, iconW, iconH);

        // Store the thumbnail image in the image icon
        image.setIconFileStoreId(fileStore.put(new ByteArrayInputStream(toByteArray(thumbnail, "png"))));
    }

    /**
     * Encodes with ImageIO under the given format name. A null image gives an empty array, and an
     * IOException becomes an IllegalStateException that carries only its string form, not the
     * cause.
     */
    private byte[] toByteArray(BufferedImage source, String type) {
        if (source != null) {
            BufferedImage image;
            image = source;
            ByteArrayOutputStream baos = new ByteArrayOutputStream(1024);
            try {
                ImageIO.write(image, type, baos);
            } catch (IOException e) {
                throw new IllegalStateException(e.toString());
            }
            byte[] b = baos.toByteArray();
            return b;
        } else {
            return new byte[0];
        }
    }

    /* (non-Javadoc)
     * @see com.dalvevan.vfd.ImageLibraryCommandsLocal#getFolderPath(com.dalvevan.api.vnd.Key)
     */
    public List<NamedKey> getFolderPath(Key key) {
        // Builds the ancestor chain root first by inserting each parent at index 0; the entity
        // itself is not included. An image starts from its folder, a folder from its parent.
        // Example: an image in B inside A gives [A, B]. A null, empty or unknown key, or any other
        // entity type, gives an empty list.
        List<NamedKey> path = new ArrayList<NamedKey>();
        if (key == null || key.isEmpty()) {
            ;
        } else {
            Keyed ent = elementDesignerBean.findEntity(key);
            if (ent == null) {
                return path;
            }
            LibraryImageFolder par = null;
            if (ent instanceof LibraryImage) {
                par = ((LibraryImage)ent).getFolder();
            } else if (ent instanceof LibraryImageFolder) {
                par = ((LibraryImageFolder)ent).getParent();
            }
            while (par != null) {
                path.add(0, new NamedKey(par.getKey(), par.getName()));
                par = par.getParent();
            }
        }
        return path;
    }

    /* (non-Javadoc)
     * @see com.dalvevan.vfd.ImageLibraryCommandsLocal#getImageIconData(com.dalvevan.api.vnd.Key)
     */
    public byte[] getImageIconData(Key key) {
        // Reads exactly fileStore.size bytes with readFully. Any failure, including a stream
        // shorter than that size, returns null, as does a key that is not a LibraryImage.
        Keyed ent = elementDesignerBean.findEntity(key);
        byte[] imageData = new byte[0];
        if (ent != null && ent instanceof LibraryImage) {
            LibraryImage img = (LibraryImage) ent;
            try {
                InputStream is = fileStore.get(img.getIconFileStoreId());
                imageData = new byte[fileStore.size(img.getIconFileStoreId())];
                new DataInputStream(is).readFully(imageData);
                is.close();
                return imageData;
            } catch (Exception e) {
                /* Fall through to return null. */
            }
        } else {
            log.warn("Invalid image key " + key);
        }
        return null;
    }

    /* (non-Javadoc)
     * @see com.dalvevan.vfd.ImageLibraryCommandsLocal#getImageTileData(com.dalvevan.api.vnd.Key, int, int)
     */
    public byte[] getImageTileData(Key imageKey, int row, int col) {
        Keyed ent = elementDesignerBean.findEntity(imageKey);
        byte[] imageData = new byte[0];
        if (ent != null && ent instanceof LibraryImage) {
            LibraryImage img = (LibraryImage) ent;

            // The tile is looked up by grid position; when none is found the method returns null
            // without reading the store.
            LibraryImageTile tile = libraryImageTileFacade.findByRowCol(img, row, col);
            if( tile == null ) return null;

            try {
                InputStream is = fileStore.get(tile.getTileFileStoreId());
                imageData = new byte[fileStore.size(tile.getTileFileStoreId())];
                new DataInputStream(is).readFully(imageData);
                is.close();
                return imageData;
            } catch (Exception e) {
                /* Fall through to return null. */
            }
        } else {
            log.warn("Invalid image key " + imageKey);
        }
        return null;
    }

    /* (non-Javadoc)
     * @see com.dalvevan.vfd.ImageLibraryCommandsLocal#findImagesByName(java.lang.String, int, boolean)
     */
    public List<NamedKey> findImagesByName(String name, int maxItems, boolean ignoreCase) {
        // maxItems and ignoreCase go straight to the facade, and the facade's order is kept;
        // nothing is sorted here.
        List<LibraryImage> images = libraryImageFacade.findByName(name, maxItems, ignoreCase);
        List<NamedKey> keys = new ArrayList<NamedKey>(images.size());
        for (LibraryImage image : images) {
            keys.add(new NamedKey(image.getKey(), image.getName()));
        }
        return keys;
    }

    public List<NamedKey> findImagesByNameInFolder(Key key, String name, int maxItems, boolean ignoreCase) {
    	// Searches the given folder first, then tops up from subfolders until maxItems is reached.
    	// When the key resolves to no folder, the facade is called with null and the top-up walks
    	// the root folders; otherwise it walks the folder's children. A key naming a non-folder
    	// fails on the cast.
    	LibraryImageFolder folder = (LibraryImageFolder) elementDesignerBean.findEntity(key);
        List<LibraryImage> images = libraryImageFacade.findByNameInFolder(folder, name, maxItems, ignoreCase);
        if (images.size() < maxItems && folder == null) {
        	Set<LibraryImageFolder> folders = new HashSet<LibraryImageFolder>();
        	folders.addAll(libraryImageFolderFacade.findRootFolders());
        	// add images from subdir till reach maxItems
            recursiveSearch(maxItems - images.size(), folders, images, name, ignoreCase);
		} else if (images.size() < maxItems && folder != null && folder.getChildFolders() != null && folder.getChildFolders().size() != 0) {
        	recursiveSearch(maxItems - images.size(), folder.getChildFolders(), images, name, ignoreCase);
		}
        List<NamedKey> keys = new ArrayList<NamedKey>(images.size());
        for (LibraryImage image : images) {
            keys.add(new NamedKey(image.getKey(), image.getName()));
        }
        return keys;
    }

	/**
	 * Depth first: a folder's own matches are added, then its subfolders are searched before the
	 * next sibling. limit is the list size to stop at, so each query asks only for the room left.
	 * Example: max 5 with 2 already found sets limit 7; a folder returning 3 leaves room for 2
	 * more. Sibling order follows set iteration, which is unspecified for the HashSet of root
	 * folders.
	 */
	private void recursiveSearch(int max, Set<LibraryImageFolder> folders, List<LibraryImage> images, String name, boolean ignoreCase) {
		int limit = images.size() + max;
		for (LibraryImageFolder folder : folders) {
			if (limit - images.size() > 0) {
				images.addAll(libraryImageFacade.findByNameInFolder(folder, name, limit - images.size(), ignoreCase));
			}
			if (folder.getChildFolders() != null && folder.getChildFolders().size() != 0 && limit - images.size() > 0) {
				recursiveSearch(limit - images.size(), folder.getChildFolders(), images, name, ignoreCase);
			}
		}
	}

    @Override
    public LibraryImage getLibraryImage(Key imageKey) {
        // Looks up by id through the facade and returns the entity itself rather than a NamedKey.
        return libraryImageFacade.find(imageKey.getId());
    }

    @Override
    public void updateImageName(DetachedLibraryImage detachedLibraryImage) {
        // what if entity is not found?
        LibraryImage image = libraryImageFacade.find(detachedLibraryImage.getId());
        // Only the name is copied from the detached object; its other fields are ignored.
        image.setName(detachedLibraryImage.getName());
    }

    /**
     * Progress sink supplied by the caller of createImage or updateImageData, and it may be null.
     * createTiles sets the percent after each tile and sets completed at the end; the getters are
     * not read in this class.
     */
    public interface CallBackStatus {
        void setProgressPercent(int progress);
        int getProgressPercent();
        boolean isCompleted();
        void setCompleted(boolean completed);
    }

}
