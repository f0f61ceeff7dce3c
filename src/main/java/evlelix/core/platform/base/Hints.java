package evlelix.core.platform.base;

import java.awt.Graphics2D;
import java.awt.RenderingHints;

/**
 * The Java2D rendering hints shared by the platform's drawing surfaces: every Canvas sets them on
 * the Graphics2D it wraps, and Bitmap uses the scaling set when it resamples an image.
 */
public final class Hints
{
    /**
     * Holds no state, so it is never instantiated; callers use the static setters.
     */
    private Hints()
    {
    }

    /**
     * Smooth shapes, text and images. With subpixels the text is antialiased for LCD stripes
     * (only sensible on an opaque surface); fractional metrics are always on, so text measured on
     * a bitmap matches text drawn on the screen or in a PDF.
     */
    public static void drawing(Graphics2D graphics, boolean subpixels)
    {
        graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        // LCD_HRGB assumes horizontal RGB stripes. Plain greyscale antialiasing is used otherwise,
        // since subpixel colour fringes need an opaque background to blend against.
        graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, subpixels ?
            RenderingHints.VALUE_TEXT_ANTIALIAS_LCD_HRGB : RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        graphics.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
        graphics.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        // Images drawn during ordinary drawing are resampled bilinearly; scaling() raises this to
        // bicubic for size changes.
        graphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
    }

    /**
     * Best quality resampling, for copying an image into one of another size.
     */
    public static void scaling(Graphics2D graphics)
    {
        graphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
        graphics.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        // Favours accurate blending of translucent pixels over speed, so edges with alpha stay
        // smooth when resized.
        graphics.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
    }
}
