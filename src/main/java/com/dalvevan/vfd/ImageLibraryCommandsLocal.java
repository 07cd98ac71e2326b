/*
 * Local business interface of ImageLibraryCommands, listing the operations its clients call. These
 * cover folder and image creation and deletion, listing and path lookup by key, reading stored
 * icon and tile PNG bytes, name search, and updates to image data, scale, bounds and name. The
 * progress callback in the creation and replacement signatures is the type nested in the
 * implementing class.
 */
package com.dalvevan.vfd;

import com.dalvevan.api.vfd.dto.facility.ClipRect;
import com.dalvevan.api.vfd.dto.facility.DetachedLibraryImage;
import com.dalvevan.api.vnd.Key;
import com.dalvevan.api.vnd.NamedKey;
import com.dalvevan.vfd.entity.facility.LibraryImage;

import java.io.File;
import java.util.List;

public interface ImageLibraryCommandsLocal {

    public abstract NamedKey createFolder(String name);

    public abstract NamedKey createFolder(String name, Key parentKey);

    /**
     * status may be null; when given, it receives a progress percent after each tile and a
     * completion flag at the end.
     */
    public abstract NamedKey createImage(String name, Key parentKey, File file, ClipRect bounds, ImageLibraryCommands.CallBackStatus status);

    public void deleteFolder(Key key);

    public void deleteImage(Key key);

    public abstract List<NamedKey> getFoldersInFolder(Key key);

    public abstract List<NamedKey> getImagesInFolder(Key key);
    
    public abstract List<DetachedLibraryImage> getLibraryImagesInFolder(Key key);

    public abstract List<NamedKey> getFolderPath(Key key);

    public abstract byte[] getImageIconData(Key key);

    public abstract byte[] getImageTileData(Key imageKey, int row, int col);

    public abstract List<NamedKey> findImagesByName(String name,
                                                    int maxItems,
                                                    boolean ignoreCase);

    /**
     * fileKey names the folder to search; the implementation tops up from its subfolders until
     * maxItems results are found.
     */
    public List<NamedKey> findImagesByNameInFolder(Key fileKey, String name, int maxItems,
			boolean ignoreCase);

    public LibraryImage getLibraryImage(Key imageKey);

    public abstract double getImagePixelsPerMeter(NamedKey key);

    /**
     * d is the new pixels-per-metre value; tile size and bounds are rescaled to match it.
     */
    public abstract void updateImagePixelsPerMeter(NamedKey key, double d);

    public abstract void updateImageBounds(NamedKey key, ClipRect clipRect);

    public abstract NamedKey updateImageData(Key namedKey, File file, ClipRect bounds, ImageLibraryCommands.CallBackStatus status);

    public abstract void updateImageName(DetachedLibraryImage detachedLibraryImage);
}
