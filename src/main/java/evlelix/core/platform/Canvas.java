package evlelix.core.platform;

import evlelix.core.platform.base.Hints;
import evlelix.core.svg.Path;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.RadialGradientPaint;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Arc2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The drawing surface every sprite, sketch and print part paints on, over a Java2D Graphics2D (a
 * component's, a bitmap's or a PDF page's). Coordinates are pixels with y down.
 * <p>
 * Colours are 0xAARRGGBB ints where an alpha byte of 0 means opaque, so the plain 0xRRGGBB
 * constants used everywhere are solid and 0x40000000 is a light shadow. The canvas is in one of
 * two modes: color() and frame() outline the shapes (box, circle, ellipse, arc, polygon, path)
 * with the current stroke; solid(), solid(int) and gradient() fill them. Lines and text are drawn
 * in either mode with the current colour.
 */
public class Canvas
{
    /**
     * Line cap of a stroke: BUTT ends at the point, ROUND and SQUARE reach half the width beyond.
     */
    public enum Style
    {
        BUTT, ROUND, SQUARE
    }

    /**
     * Shape of a gradient: LINEAR from the first point to the second, RADIAL around the first
     * point out to the distance of the second.
     */
    public enum Gradient
    {
        LINEAR, RADIAL
    }

    /** Fonts derived by size, shared by all canvases; initialize() empties it. */
    private static final Map<String, java.awt.Font> fonts = new ConcurrentHashMap<>();

    private final Graphics2D graphics;
    /** The clip the canvas was made with; clip() returns to it. */
    private final Shape area;
    private final Deque<State> states;
    private boolean solid;

    public Canvas(Graphics2D graphics, boolean subpixels)
    {
        this.graphics = graphics;
        // Captured once, so clip() and clip(x, y, width, height) never widen past the clip the
        // graphics had when the canvas was made.
        this.area = graphics.getClip();
        this.states = new ArrayDeque<>();
        this.solid = false;
        Hints.drawing(graphics, subpixels);
        graphics.setFont(Font.global().font());
    }

    /**
     * Resets the state shared by all canvases (the derived font cache), e.g. after a PDF page.
     */
    public static void initialize()
    {
        fonts.clear();
    }

    /**
     * The colour with its alpha multiplied by value (0 to 1): alpha(0xFF0000, 0.25) is 0x40FF0000.
     */
    public static int alpha(int color, double value)
    {
        // The unsigned shift gives the top byte as 0 to 255. A byte of 0 means opaque, so it
        // scales from 255: alpha(0x80123456, 0.5) is 0x40123456.
        int alpha = color >>> 24;
        if (alpha == 0)
            alpha = 255;
        // A result of 0 would read as opaque, so the faintest colour keeps an alpha of 1.
        alpha = (int)Math.round(alpha * Math.max(0.0, Math.min(1.0, value)));
        return (Math.max(1, alpha) << 24) | (color & 0xFFFFFF);
    }

    /**
     * The Java2D colour of an int colour (alpha byte 0 = opaque).
     */
    static Color awt(int color)
    {
        int alpha = color >>> 24;
        // Java2D reads an alpha of 0 as fully transparent, so the opaque 0 of this convention
        // becomes 255. The flag true keeps the top byte as alpha.
        return new Color((color & 0xFFFFFF) | ((alpha == 0 ? 255 : alpha) << 24), true);
    }

    public Graphics graphics()
    {
        return this.graphics;
    }

    /**
     * Releases the graphics; the canvas is unusable afterwards.
     */
    public void drop()
    {
        this.graphics.dispose();
    }

    public void save()
    {
        // A State copies the graphics settings and the fill mode at the moment it is made. Nested
        // save() calls are restored last saved first.
        this.states.push(new State());
    }

    public void restore()
    {
        // poll() gives null on an empty stack, so a restore() without a matching save() changes
        // nothing.
        State state = this.states.poll();
        if (state != null)
            state.apply();
    }

// --- Paint ---------------------------------------------------------------------------------------------------------------------

    /**
     * Colour for lines, text and outlines; shapes are outlined from now on.
     */
    public void color(int color)
    {
        this.graphics.setColor(awt(color));
        this.solid = false;
    }

    /**
     * Shapes are filled from now on, with colour.
     */
    public void solid(int color)
    {
        this.graphics.setColor(awt(color));
        this.solid = true;
    }

    /**
     * Shapes are filled from now on, with the current colour.
     */
    public void solid()
    {
        this.solid = true;
    }

    /**
     * Shapes are outlined from now on, with the current colour.
     */
    public void frame()
    {
        this.solid = false;
    }

    /**
     * Linear gradient fill from color1 at (x1, y1) to color2 at (x2, y2); shapes are filled from now
     * on.
     */
    public void gradient(int color1, double x1, double y1, int color2, double x2, double y2)
    {
        this.gradient(color1, x1, y1, color2, x2, y2, Gradient.LINEAR);
    }

    public void gradient(int color1, double x1, double y1, int color2, double x2, double y2, Gradient type)
    {
        Color from = awt(color1);
        Color to = awt(color2);
        double distance = Math.hypot(x2 - x1, y2 - y1);
        Paint paint;
        // Coinciding points give no direction and no radius, and RadialGradientPaint rejects a
        // radius of 0. The fill therefore falls back to plain color2.
        if (distance < 1e-9)
            paint = to;
        else if (type == Gradient.RADIAL)
            paint = new RadialGradientPaint(new Point2D.Double(x1, y1), (float)distance,
                new float[] { 0.0f, 1.0f }, new Color[] { from, to });
        else
            paint = new GradientPaint((float)x1, (float)y1, from, (float)x2, (float)y2, to);
        // The paint replaces the current colour. A later color() or solid(int) replaces the
        // gradient in turn, since setting a colour sets the paint.
        this.graphics.setPaint(paint);
        this.solid = true;
    }

// --- Stroke --------------------------------------------------------------------------------------------------------------------

    /**
     * Solid stroke of width pixels with round caps and joins.
     */
    public void stroke(double width)
    {
        this.stroke(width, Style.ROUND);
    }

    public void stroke(double width, Style style)
    {
        // BasicStroke rejects a negative width, so it is clamped. A width of 0 draws the thinnest
        // line the device can show.
        this.graphics.setStroke(new BasicStroke((float)Math.max(0.0, width), cap(style), join(style)));
    }

    /**
     * Dashed stroke: dash holds the alternating dash and gap lengths, offset is the phase.
     */
    public void stroke(double width, Style style, float[] dash, double offset)
    {
        // BasicStroke rejects an empty dash array, a negative entry, or entries that are all 0, so
        // any of these gives a solid stroke instead.
        boolean valid = dash != null && dash.length > 0;
        float sum = 0;
        if (valid)
            for (float d : dash)
            {
                valid &= d >= 0;
                sum += d;
            }
        if (!valid || sum <= 0)
            this.stroke(width, style);
        else
            this.graphics.setStroke(new BasicStroke((float)Math.max(0.0, width), cap(style), join(style), 10.0f,
                dash, (float)(((offset % (2.0 * sum)) + 2.0 * sum) % (2.0 * sum))));
    }

    /**
     * A null style counts as ROUND here and in join(). BUTT and SQUARE get mitred joins.
     */
    private static int cap(Style style)
    {
        if (style == Style.BUTT)
            return BasicStroke.CAP_BUTT;
        return style == Style.SQUARE ? BasicStroke.CAP_SQUARE : BasicStroke.CAP_ROUND;
    }

    private static int join(Style style)
    {
        return style == Style.ROUND || style == null ? BasicStroke.JOIN_ROUND : BasicStroke.JOIN_MITER;
    }

// --- Shapes --------------------------------------------------------------------------------------------------------------------

    /**
     * Fills or outlines a Java2D shape given in canvas pixels, by the current mode.
     */
    public void shape(Shape shape)
    {
        if (this.solid)
            this.graphics.fill(shape);
        else
            this.graphics.draw(shape);
    }

    public void line(double x1, double y1, double x2, double y2)
    {
        // Lines are always stroked, whatever the fill mode.
        this.graphics.draw(new Line2D.Double(x1, y1, x2, y2));
    }

    /**
     * Open polyline through the points.
     */
    public void line(double[] xs, double[] ys)
    {
        Path2D path = path(xs, ys);
        if (path != null)
            this.graphics.draw(path);
    }

    /**
     * Closed polygon through the points.
     */
    public void polygon(double[] xs, double[] ys)
    {
        Path2D path = path(xs, ys);
        if (path != null)
        {
            path.closePath();
            this.shape(path);
        }
    }

    private static Path2D path(double[] xs, double[] ys)
    {
        // Extra points in the longer array are ignored, and fewer than two points draw nothing.
        int count = Math.min(xs.length, ys.length);
        if (count < 2)
            return null;
        // The capacity holds count points plus the closePath() that polygon() adds.
        Path2D path = new Path2D.Double(Path2D.WIND_NON_ZERO, count + 1);
        path.moveTo(xs[0], ys[0]);
        for (int i = 1; i < count; i++)
            path.lineTo(xs[i], ys[i]);
        return path;
    }

    /**
     * Rectangle at (x, y) of width by height; a negative size extends left or up.
     */
    public void box(double x, double y, double width, double height)
    {
        this.shape(rectangle(x, y, width, height));
    }

    public void circle(double x, double y, double radius)
    {
        double r = Math.abs(radius);
        // A negative radius is taken by its size.
        this.shape(new Ellipse2D.Double(x - r, y - r, 2 * r, 2 * r));
    }

    /**
     * Ellipse inside the box at (x, y) of width by height.
     */
    public void ellipse(double x, double y, double width, double height)
    {
        Rectangle2D box = rectangle(x, y, width, height);
        this.shape(new Ellipse2D.Double(box.getX(), box.getY(), box.getWidth(), box.getHeight()));
    }

    /**
     * Arc of the circle around (x, y), from angle through sweep radians, counter-clockwise on the
     * screen from the positive x axis; filled as a pie slice.
     */
    public void arc(double x, double y, double radius, double angle, double sweep)
    {
        double r = Math.abs(radius);
        // Arc2D wants degrees and already counts counter-clockwise on the screen, so the radians
        // only need converting. Filled as PIE, the slice reaches the centre. Outlined as OPEN, no
        // chord or radii are drawn.
        this.shape(new Arc2D.Double(x - r, y - r, 2 * r, 2 * r, Math.toDegrees(angle), Math.toDegrees(sweep),
            this.solid ? Arc2D.PIE : Arc2D.OPEN));
    }

    /**
     * The path with its origin at (x, y), magnified by scale.
     */
    public void path(Path path, double x, double y, double scale)
    {
        path.draw(this, x, y, scale, scale);
    }

    private static Rectangle2D rectangle(double x, double y, double width, double height)
    {
        // Rectangle2D treats a negative size as empty, so the box is moved and flipped: (10, 0,
        // -4, 3) becomes (6, 0, 4, 3).
        if (width < 0)
        {
            x += width;
            width = -width;
        }
        if (height < 0)
        {
            y += height;
            height = -height;
        }
        return new Rectangle2D.Double(x, y, width, height);
    }

// --- Clip ----------------------------------------------------------------------------------------------------------------------

    /**
     * Limits drawing to the rectangle (within the canvas's own clip).
     */
    public void clip(double x, double y, double width, double height)
    {
        // Each call starts again from the canvas's own clip, so successive calls replace each
        // other rather than intersect.
        this.graphics.setClip(this.area);
        this.graphics.clip(rectangle(x, y, width, height));
    }

    /**
     * Removes the clip set by clip(x, y, width, height).
     */
    public void clip()
    {
        this.graphics.setClip(this.area);
    }

// --- Images --------------------------------------------------------------------------------------------------------------------

    /**
     * The bitmap stretched into the box at (x, y) of width by height; a negative size mirrors it.
     */
    public void image(Bitmap bitmap, double x, double y, double width, double height)
    {
        if (bitmap == null || !bitmap.valid())
            return;
        BufferedImage image = bitmap.bitmap();
        // The scale maps the bitmap's pixel size onto the box, and a negative factor mirrors
        // across x or y. Example: a 100 pixel wide bitmap given width -50 scales by -0.5 and
        // covers x - 50 to x.
        AffineTransform transform = new AffineTransform(width / image.getWidth(), 0, 0,
            height / image.getHeight(), x, y);
        this.graphics.drawImage(image, transform, null);
    }

    /**
     * The source area of the bitmap stretched into the target area of the canvas.
     */
    public void texture(Bitmap bitmap, evlelix.core.util.Rectangle target, evlelix.core.util.Rectangle source)
    {
        if (bitmap == null || !bitmap.valid())
            return;
        // Corners are rounded rather than sizes. Targets that share an edge in doubles therefore
        // meet without a gap or overlap.
        this.graphics.drawImage(bitmap.bitmap(),
            (int)Math.round(target.x), (int)Math.round(target.y),
            (int)Math.round(target.x + target.w), (int)Math.round(target.y + target.h),
            (int)Math.round(source.x), (int)Math.round(source.y),
            (int)Math.round(source.x + source.w), (int)Math.round(source.y + source.h), null);
    }

// --- Text ----------------------------------------------------------------------------------------------------------------------

    /**
     * The regular application font at size pixels.
     */
    public void font(double size)
    {
        this.graphics.setFont(derive(Font.global().font(), size));
    }

    /**
     * The bold application font at size pixels.
     */
    public void bold(double size)
    {
        this.graphics.setFont(derive(Font.bold().font(), size));
    }

    public void font(Font font)
    {
        this.graphics.setFont(font.font());
    }

    public void font(Font font, double size)
    {
        this.graphics.setFont(derive(font.font(), size));
    }

    private static java.awt.Font derive(java.awt.Font base, double size)
    {
        // Sizes below 1 become 1. Java2D treats a point as a pixel under the identity transform,
        // so the pixel size goes to deriveFont unchanged.
        float points = (float)Math.max(1.0, size);
        // Name, style and size make the key, so one cache serves every face. A new face under an
        // old name reuses the old entries until initialize().
        String key = base.getFontName() + '/' + base.getStyle() + '/' + points;
        return fonts.computeIfAbsent(key, k -> base.deriveFont(points));
    }

    private FontMetrics metrics()
    {
        return this.graphics.getFontMetrics();
    }

    public int ascent()
    {
        return this.metrics().getAscent();
    }

    public int descent()
    {
        return this.metrics().getDescent();
    }

    /**
     * Advance width of the text in the current font, in whole pixels.
     */
    public int width(String text)
    {
        // The width is rounded up so a box of this width holds the whole text. null measures 0.
        return text == null ? 0 : (int)Math.ceil(this.metrics().getStringBounds(text, this.graphics).getWidth());
    }

    /**
     * Text with its baseline starting at (x, y).
     */
    public void text(String text, double x, double y)
    {
        if (text != null && !text.isEmpty())
            this.graphics.drawString(text, (float)x, (float)y);
    }

    /**
     * Text turned around its start (x, y) by angle radians, counter-clockwise on the screen.
     */
    public void text(String text, double x, double y, double angle)
    {
        if (text == null || text.isEmpty())
            return;
        AffineTransform transform = this.graphics.getTransform();
        // With y down, a positive Java2D rotation turns clockwise, hence the minus. The saved
        // transform is put back so later drawing is not turned.
        this.graphics.rotate(-angle, x, y);
        this.graphics.drawString(text, (float)x, (float)y);
        this.graphics.setTransform(transform);
    }

    /**
     * Outline of the text's glyphs with the current stroke and colour (a halo around text drawn
     * with text()).
     */
    public void frame(String text, double x, double y)
    {
        if (text == null || text.isEmpty())
            return;
        // The outline starts at the baseline point like text(). It is always drawn as an outline,
        // whatever the fill mode.
        Shape outline = this.graphics.getFont().createGlyphVector(this.graphics.getFontRenderContext(), text)
            .getOutline((float)x, (float)y);
        this.graphics.draw(outline);
    }

    /**
     * Graphics state kept by save() and put back by restore().
     */
    private class State
    {
        /**
         * These fields are read when the State is made inside save(). The colour is part of the
         * paint.
         */
        private final AffineTransform transform = graphics.getTransform();
        private final Shape clip = graphics.getClip();
        private final Paint paint = graphics.getPaint();
        private final Stroke stroke = graphics.getStroke();
        private final java.awt.Font font = graphics.getFont();
        private final Composite composite = graphics.getComposite();
        private final boolean fill = solid;

        private void apply()
        {
            graphics.setTransform(this.transform);
            graphics.setClip(this.clip);
            graphics.setPaint(this.paint);
            graphics.setStroke(this.stroke);
            graphics.setFont(this.font);
            graphics.setComposite(this.composite);
            solid = this.fill;
        }
    }
}
