package evlelix.core.platform;

import java.awt.GraphicsEnvironment;
import java.io.InputStream;

/**
 * An application font: a java.awt.Font of a pixel size. The regular (global) and the bold face
 * are read once at start-up from TrueType resources by global() and bold(); every font made later
 * by size or by Canvas.font(size)/bold(size) derives from them. A missing resource falls back to
 * the logical SansSerif font, so the program still runs without its font files.
 */
public class Font
{
    private static Font global;
    private static Font bold;

    private final java.awt.Font font;

    private Font(java.awt.Font font)
    {
        this.font = font;
    }

    /**
     * The same face as base, at size pixels.
     */
    public Font(Font base, int size)
    {
        // The face and style stay those of base; only the size changes.
        this(base.font.deriveFont((float)size));
    }

    /**
     * Registers the regular application font from a TrueType resource.
     */
    public static void global(String resource, int size)
    {
        // Canvases read global() when they are made, so canvases made before this call keep the
        // previous font.
        global = load(resource, size, java.awt.Font.PLAIN);
    }

    /**
     * Registers the bold application font from a TrueType resource.
     */
    public static void bold(String resource, int size)
    {
        bold = load(resource, size, java.awt.Font.BOLD);
    }

    /**
     * The regular application font (SansSerif 0.14 inch until global() is called).
     */
    public static Font global()
    {
        // The font is made on first use, from the scale Utility has at that moment. 0.14 inch is
        // 13 pixels at 96 dpi and scale 1.
        if (global == null)
            global = load(null, Utility.inch(0.14), java.awt.Font.PLAIN);
        return global;
    }

    /**
     * The bold application font (SansSerif bold 0.14 inch until bold(String, int) is called).
     */
    public static Font bold()
    {
        if (bold == null)
            bold = load(null, Utility.inch(0.14), java.awt.Font.BOLD);
        return bold;
    }

    public int size()
    {
        return this.font.getSize();
    }

    /**
     * The Java2D font, e.g. for a Swing text component.
     */
    public java.awt.Font font()
    {
        return this.font;
    }

    private static Font load(String resource, int size, int style)
    {
        java.awt.Font face = null;
        if (resource != null)
        {
            // try-with-resources accepts a null stream and simply does not close it. A resource
            // that is not found leaves face null.
            try (InputStream stream = Utility.resource(resource))
            {
                if (stream != null)
                {
                    face = java.awt.Font.createFont(java.awt.Font.TRUETYPE_FONT, stream);
                    // Registered so that the face is also found by its name, e.g. by a PDF
                    // graphics that maps AWT fonts to embedded ones.
                    GraphicsEnvironment.getLocalGraphicsEnvironment().registerFont(face);
                }
            }
            catch (Exception e)
            {
                // A broken or non-TrueType resource falls back like one that is not found.
                face = null;
            }
        }
        if (face == null)
            return new Font(new java.awt.Font(java.awt.Font.SANS_SERIF, style, size));
        // createFont gives a face of size 1, so the size is set here. style applies only to the
        // SansSerif fallback; a loaded face keeps its file's weight.
        return new Font(face.deriveFont((float)size));
    }
}
