package evlelix.core.svg;

import evlelix.core.platform.Canvas;
import evlelix.core.util.Atom;

/**
 * One shape of a Sprite: an SVG path with its brush (the role that decides its colours, see
 * Sprite.brush()), the fill and frame colours it has when the sprite does not recolour it, the
 * frame width and the layer mask. Read from a "path" item; see Sprite for the format.
 */
public class Shape
{
    private final int brush;
    private final Path path;
    private final int fill;
    private final int frame;
    private final double width;
    private final int mask;

    Shape(Atom atom)
    {
        // Every name gets a handle, the empty one included, so shapes without a brush all share
        // one.
        this.brush = Sprite.brush(atom.string("brush", ""));
        this.path = Path.parse(atom.string("d", ""));
        this.fill = color(atom.string("fill", "none"));
        this.frame = color(atom.string("frame", "none"));
        this.width = atom.decimal("width", 1.0);
        // The default mask 1 draws the shape in plain draw() but not in a variant-only draw with
        // mask 2.
        this.mask = atom.integer("mask", 1);
    }

    /**
     * The brush handle, as Sprite.brush(name) returns it.
     */
    public int brush()
    {
        return this.brush;
    }

    /**
     * Draws the shape as the sprite's draw() does: fill, then frame; -1 leaves either out.
     */
    void draw(Sprite sprite, Canvas canvas, double x, double y, double sx, double sy, int mask)
    {
        // A shape with mask 0 is never drawn.
        if ((this.mask & mask) == 0)
            return;
        int fill = sprite.fill(this.brush, this.fill);
        int frame = sprite.frame(this.brush, this.frame);
        // Nothing to paint, so the outline is not transformed at all.
        if (fill == -1 && frame == -1)
            return;
        // Placed once, for the fill and the frame alike.
        java.awt.Shape outline = this.path.outline(x, y, sx, sy);
        if (fill != -1)
        {
            canvas.solid(fill);
            canvas.shape(outline);
        }
        if (frame != -1)
        {
            // The width scales by the geometric mean of the factors, taken absolute so mirroring
            // keeps it positive: width 6 at sx = -2, sy = 2 gives 12 pixels.
            canvas.color(frame);
            // The width is in sprite units; half a pixel keeps very small sprites outlined.
            canvas.stroke(Math.max(0.5, this.width * Math.sqrt(Math.abs(sx * sy))), Canvas.Style.ROUND);
            canvas.shape(outline);
        }
    }

    /**
     * "#RRGGBB" or "#AARRGGBB" (also with 0x), -1 for "none" or anything unreadable.
     */
    private static int color(String text)
    {
        // Letters are lower-cased, so hex digits and the 0x prefix may be either case.
        String value = text.trim().toLowerCase();
        if (value.startsWith("#"))
            value = value.substring(1);
        else if (value.startsWith("0x"))
            value = value.substring(2);
        else
            return -1;
        try
        {
            // The long parse is cast to int, so "#FF000000" becomes a negative int. Six digits
            // leave the top byte 0, and "#FFFFFFFF" becomes -1, the same as none.
            return (int)Long.parseLong(value, 16);
        }
        catch (NumberFormatException e)
        {
            return -1;
        }
    }
}
