/*
 * Stand-in for rastergraphics.Thumbnail, an outside image-scaling helper that no Maven package
 * serves. Only the member the project calls is here, written with java.awt.
 */
package rastergraphics;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

/**
 * Scales images down to thumbnails.
 */
public class Thumbnail
{
    private Thumbnail()
    {
    }

    /**
     * Scales an image to exactly the given size, keeping transparency. Large reductions are done
     * in steps of one half with bilinear interpolation, which keeps thin lines visible.
     *
     * @param image the source image.
     * @param width the width of the thumbnail, at least 1.
     * @param height the height of the thumbnail, at least 1.
     * @return a new ARGB image of the given size.
     */
    public static BufferedImage createThumbnail(BufferedImage image, int width, int height)
    {
        int targetW = Math.max(1, width);
        int targetH = Math.max(1, height);
        BufferedImage current = image;
        int w = image.getWidth();
        int h = image.getHeight();
        do
        {
            // Halve while the image is more than twice the target, then take the last step.
            w = (w / 2 >= targetW) ? w / 2 : targetW;
            h = (h / 2 >= targetH) ? h / 2 : targetH;
            current = scale(current, w, h);
        }
        while (w != targetW || h != targetH);
        return current;
    }

    private static BufferedImage scale(BufferedImage source, int w, int h)
    {
        BufferedImage result = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = result.createGraphics();
        try
        {
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g.drawImage(source, 0, 0, w, h, null);
        }
        finally
        {
            g.dispose();
        }
        return result;
    }
}
