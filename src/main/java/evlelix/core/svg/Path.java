package evlelix.core.svg;

import evlelix.core.platform.Canvas;

import java.awt.geom.AffineTransform;
import java.awt.geom.Path2D;

/**
 * A vector outline built point by point: the constructor moves to the start, line() and curve()
 * extend it, close() joins it back to the start. draw() puts the path's origin at a point of the
 * canvas and magnifies it, then fills or outlines it by the canvas's mode. Sprite shapes are paths
 * read from SVG path data (see parse()).
 */
public class Path
{
    private final Path2D.Double path;

    /**
     * Only parse() uses this, as SVG data supplies its own initial M.
     */
    private Path()
    {
        this.path = new Path2D.Double();
    }

    public Path(double x, double y)
    {
        this();
        this.path.moveTo(x, y);
    }

    public void line(double x, double y)
    {
        this.path.lineTo(x, y);
    }

    /**
     * Quadratic curve to (x, y) pulled towards the control point (cx, cy).
     */
    public void curve(double cx, double cy, double x, double y)
    {
        this.path.quadTo(cx, cy, x, y);
    }

    /**
     * Cubic curve to (x, y) with the control points (cx1, cy1) and (cx2, cy2).
     */
    public void curve(double cx1, double cy1, double cx2, double cy2, double x, double y)
    {
        this.path.curveTo(cx1, cy1, cx2, cy2, x, y);
    }

    public void close()
    {
        this.path.closePath();
    }

    /**
     * Draws the path with its origin at (x, y), magnified by sx across and sy down (a negative
     * factor mirrors it).
     */
    public void draw(Canvas canvas, double x, double y, double sx, double sy)
    {
        canvas.shape(this.outline(x, y, sx, sy));
    }

    /**
     * The path in canvas pixels, placed and magnified as draw() does.
     */
    java.awt.Shape outline(double x, double y, double sx, double sy)
    {
        // Scale first, then translate: point (10, -5) with sx = sy = 2 at (100, 200) lands at
        // (120, 190).
        return new AffineTransform(sx, 0, 0, sy, x, y).createTransformedShape(this.path);
    }

    /**
     * The path of SVG path data: M, L, H, V, Q, C and Z, absolute (upper case) or relative (lower
     * case), numbers separated by spaces or commas, a command letter repeating for further numbers.
     * Reading stops at anything else (e.g. the arc command A), keeping the path read so far.
     */
    static Path parse(String data)
    {
        Path result = new Path();
        Path2D.Double path = result.path;
        // Null data reads as empty, giving an empty path.
        Scanner scanner = new Scanner(data == null ? "" : data);
        double x = 0, y = 0, startx = 0, starty = 0;
        char command = 0;
        try
        {
            while (scanner.more())
            {
                // A letter switches the command; bare numbers repeat the last one.
                if (scanner.letter())
                    command = scanner.next();
                else if (command == 0 || command == 'Z' || command == 'z')
                    break;
                boolean relative = Character.isLowerCase(command);
                // For relative commands every number, control points included, is offset from the
                // point before this segment: "m 10 10 l 5 0" lines to (15, 10).
                double ox = relative ? x : 0, oy = relative ? y : 0;
                switch (Character.toUpperCase(command))
                {
                    case 'M':
                        x = ox + scanner.number();
                        y = oy + scanner.number();
                        path.moveTo(x, y);
                        // Kept so Z can return to where this subpath began.
                        startx = x;
                        starty = y;
                        // Further pairs after a move are lines.
                        command = relative ? 'l' : 'L';
                        break;
                    case 'L':
                        x = ox + scanner.number();
                        y = oy + scanner.number();
                        path.lineTo(x, y);
                        break;
                    // H keeps y and V keeps x, so each takes a single number.
                    case 'H':
                        x = ox + scanner.number();
                        path.lineTo(x, y);
                        break;
                    case 'V':
                        y = oy + scanner.number();
                        path.lineTo(x, y);
                        break;
                    case 'Q':
                    {
                        // All numbers are read before the path call, so a segment cut off by a bad
                        // number adds nothing.
                        double cx = ox + scanner.number(), cy = oy + scanner.number();
                        x = ox + scanner.number();
                        y = oy + scanner.number();
                        path.quadTo(cx, cy, x, y);
                        break;
                    }
                    case 'C':
                    {
                        double cx1 = ox + scanner.number(), cy1 = oy + scanner.number();
                        double cx2 = ox + scanner.number(), cy2 = oy + scanner.number();
                        x = ox + scanner.number();
                        y = oy + scanner.number();
                        path.curveTo(cx1, cy1, cx2, cy2, x, y);
                        break;
                    }
                    // Z moves the current point back to the subpath start, so a following relative
                    // command continues from there.
                    case 'Z':
                        path.closePath();
                        x = startx;
                        y = starty;
                        break;
                    // An unknown letter such as A ends reading with the path so far.
                    default:
                        return result;
                }
            }
        }
        catch (IllegalStateException e)
        {
            // Malformed data: the path keeps what was read before it.
        }
        return result;
    }

    /**
     * Reads the letters and numbers of SVG path data.
     */
    private static class Scanner
    {
        private final String text;
        private int index;

        Scanner(String text)
        {
            this.text = text;
        }

        private void skip()
        {
            // Commas count as spaces, so "1,2", "1 2" and "1 ,, 2" all read alike.
            while (this.index < this.text.length()
                && (Character.isWhitespace(this.text.charAt(this.index)) || this.text.charAt(this.index) == ','))
                this.index++;
        }

        boolean more()
        {
            this.skip();
            return this.index < this.text.length();
        }

        boolean letter()
        {
            char c = this.text.charAt(this.index);
            // e and E belong to exponents, never commands. One at the start of a token makes
            // number() fail and ends reading.
            return Character.isLetter(c) && c != 'e' && c != 'E';
        }

        char next()
        {
            return this.text.charAt(this.index++);
        }

        double number()
        {
            this.skip();
            int start = this.index;
            int length = this.text.length();
            if (this.index < length && (this.text.charAt(this.index) == '-' || this.text.charAt(this.index) == '+'))
                this.index++;
            // One dot per number, so the SVG shorthand "1.5.5" reads as 1.5 then .5.
            boolean dot = false;
            while (this.index < length)
            {
                char c = this.text.charAt(this.index);
                if (Character.isDigit(c))
                    this.index++;
                else if (c == '.' && !dot)
                {
                    dot = true;
                    this.index++;
                }
                else if ((c == 'e' || c == 'E') && this.index > start)
                {
                    this.index++;
                    if (this.index < length && (this.text.charAt(this.index) == '-' || this.text.charAt(this.index) == '+'))
                        this.index++;
                }
                else
                    break;
            }
            try
            {
                // An empty token or a lone sign throws here, e.g. when a command's numbers run
                // out.
                return Double.parseDouble(this.text.substring(start, this.index));
            }
            catch (NumberFormatException e)
            {
                // Reported as IllegalStateException, which parse() catches to keep the partial
                // path.
                throw new IllegalStateException("bad number at " + start);
            }
        }
    }
}
