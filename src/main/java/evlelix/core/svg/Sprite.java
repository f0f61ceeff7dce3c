package evlelix.core.svg;

import evlelix.core.platform.Canvas;
import evlelix.core.util.Atom;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A vector picture read from an Atom: a list of shapes, each an SVG path with a brush. Subclasses
 * recolour it by overriding fill() and frame(), which are asked for each shape's colours by brush
 * while it is drawn (a player's shirt takes the team colour, a ball hides when not shown).
 *
 * <p>Format. A sprite is an Atom item (in a player's .spt file, in object.spt, in airbody.spt)
 * whose child items named {@code path} are its shapes, painted in order (later ones on top). The
 * sprite item keeps whatever attributes its owner reads (angle, name, elevation); the sprite
 * itself reads only its paths. Attributes of a path:
 * <ul>
 * <li>{@code d}: the outline in SVG path syntax: M x y, L x y, H x, V y, Q cx cy x y, C cx1 cy1
 * cx2 cy2 x y, Z; upper case absolute, lower case relative; spaces or commas between numbers.
 * <li>{@code brush}: the shape's role, e.g. skin, hair, shirt, trouser, sock, shoe, glove, pipe,
 * ball, ballline, patch, shadow, shine (players), body, spark (objects); any name is allowed, an
 * unknown one simply keeps the colours of the file.
 * <li>{@code fill}, {@code frame}: the colours used when the sprite does not recolour the brush,
 * "#RRGGBB" or "#AARRGGBB" (quoted, as # starts a comment), or bare 0xRRGGBB; "none" or absent
 * leaves the fill or the outline out. #FFFFFFFF is -1 and so also means none.
 * <li>{@code width}: outline width in sprite units (default 1).
 * <li>{@code mask}: layer bits, decimal (default 1): draw(..., mask) paints only the paths whose
 * mask shares a bit with it, so variants (a blinking light = 2, a rod = 4) live in one sprite.
 * </ul>
 * Coordinates are sprite units with y down and the origin at the sprite's anchor: the point that
 * draw() puts at (x, y), e.g. between the feet of a player, or the centre of a ball. There is no
 * view box: draw() magnifies the units by its sx and sy, so the size of the units is fixed by the
 * callers (players and airbodies are drawn at pixels per centimetre, so a player is about 180
 * units tall; objects at a hundredth of their size, so a ball is a circle of radius 100). Example:
 * <pre>
 *   sprite name=ball2d elevation=0 {
 *     path brush=shadow fill="#40000000" d="M -90 10 Q 0 40 90 10 Q 0 -20 -90 10 Z"
 *     path brush=body fill="#FFFFFF" frame="#202020" width=6
 *       d="M -100 0 C -100 -55 -55 -100 0 -100 C 55 -100 100 -55 100 0 C 100 55 55 100 0 100 C -55 100 -100 55 -100 0 Z"
 *     path brush=spark frame="#202020" width=8 mask=2 d="M -60 -60 L 60 60 M 60 -60 L -60 60"
 *   }
 * </pre>
 */
public class Sprite
{
    /**
     * One registry for all sprites in the run; it is only touched inside the synchronized brush().
     */
    private static final Map<String, Integer> brushes = new HashMap<>();

    /** The shapes, in painting order; shared by copies. */
    protected final List<Shape> paths;

    public Sprite(Atom atom)
    {
        List<Shape> shapes = new ArrayList<>();
        for (Atom item : atom.items("path"))
            shapes.add(new Shape(item));
        // Unmodifiable because copies share this list; none can change another's shapes.
        this.paths = Collections.unmodifiableList(shapes);
    }

    /**
     * A sprite with the same shapes, to recolour on its own.
     */
    public Sprite(Sprite sprite)
    {
        // Only the list is shared; a copy differs solely by its own fill() and frame() overrides.
        this.paths = sprite.paths;
    }

    /**
     * The handle of a brush name, the same for the same name throughout the run: subclasses
     * compare the brush argument of fill() and frame() with it.
     */
    public static synchronized int brush(String name)
    {
        // Handles count up from 0 in the order names are first asked for. They can differ between
        // runs, so compare them with brush(name) at run time and never store them.
        Integer handle = brushes.get(name);
        if (handle == null)
        {
            handle = brushes.size();
            brushes.put(name, handle);
        }
        return handle;
    }

    /**
     * Fill colour of the shapes of brush; color is the file's (-1 = none). Return -1 to leave
     * the fill out.
     */
    public int fill(int brush, int color)
    {
        // By default the file's colour is kept, -1 included.
        return color;
    }

    /**
     * Outline colour of the shapes of brush; color is the file's (-1 = none). Return -1 to leave
     * the outline out.
     */
    public int frame(int brush, int color)
    {
        return color;
    }

    /**
     * Draws every shape with the sprite's origin at (x, y), magnified by sx across and sy down (a
     * negative sx mirrors it).
     */
    public void draw(Canvas canvas, double x, double y, double sx, double sy)
    {
        // A mask of -1 has every bit set, so every shape with a non-zero mask draws.
        this.draw(canvas, x, y, sx, sy, -1);
    }

    /**
     * Draws the shapes whose layer mask shares a bit with mask.
     */
    public void draw(Canvas canvas, double x, double y, double sx, double sy, int mask)
    {
        // List order is painting order: later shapes cover earlier ones.
        for (Shape shape : this.paths)
            shape.draw(this, canvas, x, y, sx, sy, mask);
    }
}
