package evlelix.core.platform;

import evlelix.core.platform.base.Hints;

import java.awt.AlphaComposite;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

/**
 * A raster image: a java.awt.image.BufferedImage of TYPE_INT_ARGB, made empty, filled with a
 * colour, from pixels, or read (PNG, JPEG, GIF, BMP) from a classpath resource, a stream or bytes.
 * A bitmap whose source could not be read is not valid(): it has no image and draws nothing.
 * canvas() paints into it; scale() makes a resampled copy.
 */
public class Bitmap
{
    private BufferedImage image;

    /**
     * Transparent bitmap of width by height pixels (at least 1 by 1).
     */
    public Bitmap(int width, int height)
    {
        // BufferedImage rejects zero or negative sizes, so each side is at least 1.
        this.image = new BufferedImage(Math.max(1, width), Math.max(1, height), BufferedImage.TYPE_INT_ARGB);
    }

    /**
     * Bitmap filled with color (0xRRGGBB is opaque, see Canvas).
     */
    public Bitmap(int width, int height, int color)
    {
        this(width, height);
        this.erase(color);
    }

    /**
     * Bitmap of ARGB pixels, row by row.
     */
    public Bitmap(int[] pixels, int width, int height)
    {
        this(width, height);
        // pixels must hold width * height values, row by row; width is the scan length.
        this.image.setRGB(0, 0, this.image.getWidth(), this.image.getHeight(), pixels, 0, width);
    }

    /**
     * Image resource at the root of the classpath, e.g. "image/document.png".
     */
    public Bitmap(String resource)
    {
        try (InputStream stream = Utility.resource(resource))
        {
            // A missing resource gives an invalid bitmap rather than an exception.
            this.image = stream == null ? null : read(stream);
        }
        catch (IOException e)
        {
            this.image = null;
        }
    }

    /**
     * Image resource scaled so that its longer side is the given inches (Utility.inch()).
     */
    public Bitmap(String resource, double inches)
    {
        this(resource);
        if (this.image != null)
        {
            // Integer division floors the sides. For example, 200 x 100 at size 64 gives 64 x 32.
            int size = Math.max(1, Utility.inch(inches));
            int longer = Math.max(this.image.getWidth(), this.image.getHeight());
            this.image = resample(this.image, size * this.image.getWidth() / longer,
                size * this.image.getHeight() / longer);
        }
    }

    /**
     * Image read from the stream, which the caller closes.
     */
    public Bitmap(InputStream stream)
    {
        try
        {
            // The stream is not closed here; the caller owns it.
            this.image = stream == null ? null : read(stream);
        }
        catch (IOException e)
        {
            this.image = null;
        }
    }

    /**
     * Image read from encoded bytes (e.g. a decoded Base64 PNG).
     */
    public Bitmap(byte[] data)
    {
        // null data gives an invalid bitmap.
        this(data == null ? null : new ByteArrayInputStream(data));
    }

    private Bitmap(BufferedImage image)
    {
        this.image = image;
    }

    private static BufferedImage read(InputStream stream) throws IOException
    {
        BufferedImage read = ImageIO.read(stream);
        // ImageIO.read returns null when no reader knows the format; the bitmap is then invalid.
        if (read == null)
            return null;
        // Any other type is redrawn into ARGB, so every valid bitmap has the same pixel layout.
        if (read.getType() == BufferedImage.TYPE_INT_ARGB)
            return read;
        BufferedImage image = new BufferedImage(read.getWidth(), read.getHeight(), BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics = image.createGraphics();
        graphics.drawImage(read, 0, 0, null);
        graphics.dispose();
        return image;
    }

    public boolean valid()
    {
        return this.image != null;
    }

    /**
     * The Java2D image, or null when not valid.
     */
    public BufferedImage bitmap()
    {
        return this.image;
    }

    public double width()
    {
        return this.image == null ? 0 : this.image.getWidth();
    }

    public double height()
    {
        return this.image == null ? 0 : this.image.getHeight();
    }

    /**
     * A copy of the ARGB pixels, row by row.
     */
    public int[] pixels()
    {
        // An invalid bitmap gives an empty array.
        if (this.image == null)
            return new int[0];
        int width = this.image.getWidth();
        int height = this.image.getHeight();
        // Passing null makes getRGB allocate a new array, so the caller gets a copy.
        return this.image.getRGB(0, 0, width, height, null, 0, width);
    }

    /**
     * Replaces every pixel with color.
     */
    public void erase(int color)
    {
        if (this.image == null)
            return;
        Graphics2D graphics = this.image.createGraphics();
        // Src replaces pixels instead of blending over them, so a transparent colour clears the
        // bitmap.
        graphics.setComposite(AlphaComposite.Src);
        graphics.setColor(Canvas.awt(color));
        graphics.fillRect(0, 0, this.image.getWidth(), this.image.getHeight());
        graphics.dispose();
    }

    /**
     * A new canvas painting into this bitmap; drop() it when done.
     */
    public Canvas canvas()
    {
        // Needs a valid bitmap, because image is used directly.
        return new Canvas(this.image.createGraphics(), false);
    }

    /**
     * A copy magnified by factor (0.5 halves both sides).
     */
    public Bitmap scale(double factor)
    {
        if (this.image == null)
            return new Bitmap((BufferedImage)null);
        // The sides are rounded: 101 * 0.5 gives 51.
        return this.scale((int)Math.round(this.image.getWidth() * factor), (int)Math.round(this.image.getHeight() * factor));
    }

    /**
     * A copy resampled to width by height pixels.
     */
    public Bitmap scale(int width, int height)
    {
        if (this.image == null)
            return new Bitmap((BufferedImage)null);
        return new Bitmap(resample(this.image, width, height));
    }

    private static BufferedImage resample(BufferedImage source, int width, int height)
    {
        // Resampling to zero or fewer pixels is raised to 1.
        width = Math.max(1, width);
        height = Math.max(1, height);
        // The source is never changed; each step makes a new image.
        BufferedImage current = source;
        // Large reductions go by halves, so every source pixel still counts (one bicubic step
        // from 1000 to 32 pixels would skip most of them).
        while (current.getWidth() / 2 >= width && current.getHeight() / 2 >= height)
            current = draw(current, current.getWidth() / 2, current.getHeight() / 2);
        // The last step covers what remains. For example, 1000 to 32 goes 500, 250, 125, 62, then
        // 32.
        return draw(current, width, height);
    }

    private static BufferedImage draw(BufferedImage source, int width, int height)
    {
        // Always a new ARGB image of exactly the target size.
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics = image.createGraphics();
        Hints.scaling(graphics);
        graphics.drawImage(source, 0, 0, width, height, null);
        graphics.dispose();
        return image;
    }
}
