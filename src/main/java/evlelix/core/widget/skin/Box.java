package evlelix.core.widget.skin;

import evlelix.core.platform.Bitmap;
import evlelix.core.platform.Canvas;
import evlelix.core.platform.Utility;

import java.util.HashMap;
import java.util.Map;

/**
 * Something drawn into a rectangle by draw(canvas, x, y, width, height): an icon image, a symbol
 * character, a solid frame, or a composition built by name from a registered Prototype (the
 * built-in "box" is the plain button face of a brush). Subclasses override draw. The plain Box
 * draws nothing.
 */
public class Box
{
    /**
     * One static registry; registering a name again replaces the earlier builder.
     */
    private static final Map<String, Prototype> prototypes = new HashMap<String, Prototype>();
    private static final Map<String, Bitmap> bitmaps = new HashMap<String, Bitmap>();

    static
    {
        prototype("box", new Prototype()
        {
            @Override
            public Box build(final Brush brush)
            {
                return new Box()
                {
                    @Override
                    public void draw(Canvas canvas, double x, double y, double width, double height)
                    {
                        // −1 means no gradient; otherwise the colour runs from background at the
                        // top to gradient at the bottom.
                        if (brush.gradient() != -1)
                            canvas.gradient(brush.background(), 0, y, brush.gradient(), 0, y + height);
                        else
                            canvas.solid(brush.background());
                        canvas.box(x, y, width, height);
                        if (brush.shading() != -1)
                        {
                            canvas.color(brush.shading());
                            canvas.box(x + 1, y + 1, width - 2, height - 2);
                        }
                        // The frame is drawn last, so it stays on top of the shading.
                        if (brush.frame() != -1)
                        {
                            canvas.color(brush.frame());
                            canvas.box(x, y, width - 1, height - 1);
                        }
                    }
                };
            }
        });
    }

    public void draw(Canvas canvas, double x, double y, double width, double height)
    {
    }

    public static int inch(double inches)
    {
        return Utility.inch(inches);
    }

    public static Box empty()
    {
        return new Box();
    }

    /** Registers the builder of the boxes called name. */
    public static void prototype(String name, Prototype prototype)
    {
        prototypes.put(name, prototype);
    }

    /** The box called name built for the brush; an empty box if nothing is registered by that name. */
    public static Box build(String name, Brush brush)
    {
        return build(name, brush, empty());
    }

    /** The box called name built for the brush, or otherwise when nothing is registered by that name. */
    public static Box build(String name, Brush brush, Box otherwise)
    {
        Prototype prototype = prototypes.get(name);
        // Each call builds a new box.
        return prototype == null ? otherwise : prototype.build(brush);
    }

    /** The box called name in the skin's own colours (e.g. the field of an input). */
    public static Box build(String name, Skin skin)
    {
        return build(name, new Brush(skin));
    }

    /** The image resource fitted into the rectangle. */
    public static Box icon(String resource)
    {
        return icon(resource, 0, 0);
    }

    /** The image resource with margin pixels around it, at most height inches tall (0: fitted). */
    public static Box icon(String resource, double margin, double height)
    {
        Bitmap bitmap;
        // Guards the shared cache, so each resource is loaded once and then kept. A bitmap that
        // fails to load is kept too; draw() then skips it.
        synchronized (bitmaps)
        {
            bitmap = bitmaps.get(resource);
            if (bitmap == null)
                bitmaps.put(resource, bitmap = new Bitmap(resource));
        }
        // Height in inches becomes pixels; 0 stays 0, meaning fitted. Note that size comes before
        // margin here.
        return icon(bitmap, height > 0 ? inch(height) : 0, margin);
    }

    /** The bitmap, centred, at most size pixels tall (0: fitted into the rectangle), keeping its aspect. */
    public static Box icon(Bitmap bitmap, double size)
    {
        return icon(bitmap, size, 0);
    }

    /** The same with margin pixels left free on every side. */
    private static Box icon(final Bitmap bitmap, final double size, final double margin)
    {
        return new Box()
        {
            @Override
            public void draw(Canvas canvas, double x, double y, double width, double height)
            {
                if (bitmap == null || !bitmap.valid() || bitmap.width() <= 0 || bitmap.height() <= 0)
                    return;
                double w = width - 2 * margin;
                double h = height - 2 * margin;
                // The size only caps the height; it never enlarges the image beyond the free
                // height.
                if (size > 0 && size < h)
                    h = size;
                // The smaller ratio keeps the aspect. For example, a 64×32 bitmap in 40×40 gives
                // 0.625 and is drawn at 40×20.
                double scale = Math.min(w / bitmap.width(), h / bitmap.height());
                // Margins as large as the rectangle leave no room, so nothing is drawn.
                if (scale <= 0)
                    return;
                double iw = bitmap.width() * scale;
                double ih = bitmap.height() * scale;
                // Centred in the full rectangle, which puts the margin on both sides.
                canvas.image(bitmap, x + (width - iw) / 2, y + (height - ih) / 2, iw, ih);
            }
        };
    }

    /** A character in the colour, centred and sized to the rectangle. */
    public static Box symbol(final char symbol, final int color)
    {
        return new Box()
        {
            @Override
            public void draw(Canvas canvas, double x, double y, double width, double height)
            {
                String text = Character.toString(symbol);
                // The font is 60% of the shorter side; for example, 30×20 gives 12.
                canvas.font(Math.min(width, height) * 0.6);
                canvas.color(color);
                // The baseline is placed so that the glyph's ascent minus descent sits centred
                // vertically.
                canvas.text(text, x + (width - canvas.width(text)) / 2,
                    y + (height + canvas.ascent() - canvas.descent()) / 2);
            }
        };
    }

    /** A filled rectangle with a frame line and a shading line inside it (-1: not drawn). */
    public static Box solid(final int background, final int frame, final int shading)
    {
        // −1 marks a part as not drawn. Since −1 is 0xFFFFFFFF, opaque white given in that form is
        // skipped.
        return new Box()
        {
            @Override
            public void draw(Canvas canvas, double x, double y, double width, double height)
            {
                if (background != -1)
                {
                    canvas.solid(background);
                    canvas.box(x, y, width, height);
                }
                if (shading != -1)
                {
                    canvas.color(shading);
                    canvas.box(x + 1, y + 1, width - 3, height - 3);
                }
                if (frame != -1)
                {
                    canvas.color(frame);
                    canvas.box(x, y, width - 1, height - 1);
                }
            }
        };
    }

    /** Builds the box of a registered name for a brush. */
    public abstract static class Prototype
    {
        public abstract Box build(Brush brush);
    }
}
