/*
 * Tests the image library through its remote API and the local commands bean. The first test
 * writes a 250 × 150 PNG with one red corner pixel to a temp file and imports it into a folder. It
 * then checks the tile grid, the icon size and one tile's pixels, renames the folder, and finds
 * the image again by name and by folder path. The second test builds a parent folder with two
 * subfolders, each holding two images of the same name, and checks that a search from the parent
 * stops at the requested count.
 */
package com.dalvevan.vfd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.dalvevan.Container;
import com.dalvevan.Start;
import com.dalvevan.api.vfd.ImageLibraryApiRemote;
import com.dalvevan.api.vfd.dto.facility.ClipRect;
import com.dalvevan.api.vfd.dto.facility.DetachedLibraryImageFolder;
import com.dalvevan.api.vnd.NamedKey;
import com.dalvevan.vfd.entity.facility.LibraryImage;
import com.dalvevan.vfd.entity.facility.LibraryImageFolder;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;

/**
 * The backdrop image library: a picture uploaded into a folder, the folder renamed.
 */
public class ImageLibraryTest {

    @Test
    public void anUploadedPngBecomesAnImageWithIconAndTilesInARenamedFolder() throws Exception {
        ImageLibraryApiRemote api = Container.lookup("com.dalvevan.api.vfd.ImageLibraryApiRemote");
        ImageLibraryCommandsLocal commands = (ImageLibraryCommandsLocal) Start.boot().getContext()
                .lookup("java:global/dalvevan/ImageLibraryCommands!com.dalvevan.vfd.ImageLibraryCommandsLocal");
        DetachedLibraryImageFolder folder = api.createLibraryImageFolder("Backdrops");
        BufferedImage picture = new BufferedImage(250, 150, BufferedImage.TYPE_INT_RGB);
        // Only the bottom-right pixel is set to red.
        picture.setRGB(249, 149, 0xff0000);
        File file = File.createTempFile("floor", ".png");
        ImageIO.write(picture, "png", file);

        NamedKey key = commands.createImage("Floor 1", folder.getKey(), file, new ClipRect(0, 0, 25, 15), null);

        LibraryImage image = commands.getLibraryImage(key);
        // With the 100 px tiles checked below, the 250 px width needs 3 columns with the last one
        // partly filled, and the 150 px height needs 2 rows.
        assertEquals(3, image.getTileCols());
        assertEquals(2, image.getTileRows());
        BufferedImage icon = ImageIO.read(new ByteArrayInputStream(commands.getImageIconData(key)));
        // The icon keeps the aspect ratio: 64 px wide gives 150 × 64 / 250 = 38.4, expected as 38.
        assertEquals(64, icon.getWidth());
        assertEquals(38, icon.getHeight());
        BufferedImage tile = ImageIO.read(new ByteArrayInputStream(commands.getImageTileData(key, 1, 2)));
        assertEquals(100, tile.getWidth());
        // The red pixel at (249, 149), offset by 200 and 100, lands at (49, 49) in this tile; (50,
        // 50) lies past the image's right and bottom edges and is expected white.
        assertEquals(0xff0000, tile.getRGB(49, 49) & 0xffffff);
        assertEquals(0xffffff, tile.getRGB(50, 50) & 0xffffff);

        LibraryImageFolder renamed = (LibraryImageFolder) api.getLibraryImageFolder(folder.getId());
        renamed.setName("Floor plans");
        api.updateLibraryImageFolder(renamed);
        assertEquals("Floor plans", api.getLibraryImageFolder(folder.getId()).getName());
        // Lower-case "floor 1" is expected to match "Floor 1", with the image as the first hit.
        assertEquals(key, commands.findImagesByNameInFolder(folder.getKey(), "floor 1", 10, true).get(0));
        // The first element of the image's folder path carries the new name.
        assertEquals("Floor plans", commands.getFolderPath(key).get(0).getName());
        assertNotNull(api.getLibraryImage(key.getId()));
    }

    @Test
    public void aSearchThroughSeveralFoldersStopsAtMaxItems() throws Exception {
        ImageLibraryApiRemote api = Container.lookup("com.dalvevan.api.vfd.ImageLibraryApiRemote");
        ImageLibraryCommandsLocal commands = (ImageLibraryCommandsLocal) Start.boot().getContext()
                .lookup("java:global/dalvevan/ImageLibraryCommands!com.dalvevan.vfd.ImageLibraryCommandsLocal");
        DetachedLibraryImageFolder top = api.createLibraryImageFolder("Sites");
        for (DetachedLibraryImageFolder folder : new DetachedLibraryImageFolder[] {
                api.createLibraryImageFolder("North", top), api.createLibraryImageFolder("South", top) }) {
            // Two same-named images per subfolder, four in all.
            api.createLibraryImage("Basement", folder);
            api.createLibraryImage("Basement", folder);
        }

        // The parent has no images of its own, so 3 hits out of the four means the search reached
        // both subfolders and stopped at the limit.
        assertEquals(3, commands.findImagesByNameInFolder(top.getKey(), "Basement", 3, false).size());
    }
}
