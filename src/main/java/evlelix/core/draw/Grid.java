/*
 * Draws a square background grid on a Canvas in two tiers: lines every density units and lines
 * every five densities, each drawn only when its on-screen spacing from View.pixel exceeds limit.
 * The public draw calls map either the whole canvas or given bounds through the view. The private
 * overloads then choose the tiers and stroke vertical and horizontal lines inside the pixel width
 * and height. density(View) reports which spacing those rules would draw.
 */
package evlelix.core.draw;

import evlelix.core.geometry.Bounds;
import evlelix.core.geometry.Vertex;
import evlelix.core.geometry.View;
import evlelix.core.platform.Canvas;
import evlelix.core.platform.Utility;

public class Grid {

    /**
     * limit is the smallest pixel spacing drawn, a tenth of an inch via Utility.inch.
     */
    private double density, limit;
    /**
     * aux set to -1 skips the coarse tier when the fine tier is shown.
     */
    private int color, aux;
    public boolean enabled;

    public Grid(double density) {
        this.density = density;
        color = 0x10000000;
        aux = 0x20000000;
        enabled = true;
        limit = Utility.inch(0.1d);
    }

    private void draw(Canvas c, View view, Vertex origin, Vertex start, Vertex end, double width, double height, double density) {
        double delta = view.pixel(density);

        Vertex start1 = view.pixel(start);
        Vertex end1 = view.pixel(end);

        // First line at or past start, aligned to origin: origin 0, density 10 and start 23 give
        // 30; the pixel x then moves by delta in step with i.
        double x = view.pixel(Math.ceil((start.x - origin.x) / density) * density + origin.x, View.Axis.X);
        for (double i = Math.ceil((start.x - origin.x) / density) * density + origin.x; i < end.x; i += density) {
            if (x >= 0 && x < width) {
                c.line(x, start1.y, x, end1.y);
            }
            x += delta;
        }

        double y = view.pixel(Math.ceil((start.y - origin.y) / density) * density + origin.y, View.Axis.Y);
        for (double i = Math.ceil((start.y - origin.y) / density) * density + origin.y; i < end.y; i += density) {
            if (y >= 0 && y < height) {
                c.line(start1.x, y, end1.x, y);
            }
            y -= delta;
        }
    }

    public void draw(Canvas c, View view, double width, double height) {
        if (enabled) {
            // Pixel (0,height) becomes start and (width,0) becomes end, the canvas corners in
            // world units.
            draw(c, view, view.meter(0d, 0d), view.meter(0d, height), view.meter(width, 0d), width, height);
        }
    }

    public void draw(Canvas c, View view, Vertex origin, Bounds bounds, double width, double height) {
        if (enabled) {
            draw(c, view, origin, bounds.min, bounds.max, width, height);
        }
    }

    private void draw(Canvas c, View view, Vertex origin, Vertex start, Vertex end, double width, double height) {
        double delta = view.pixel(density);

        c.stroke(1d, Canvas.Style.BUTT);
        // With delta 5 px and limit 10 px, only the 25 px coarse tier is drawn, in color rather
        // than aux.
        if (delta > limit) {
            c.color(color);
            draw(c, view, origin, start, end, width, height, density);
            if (aux != -1 && delta * 5 > limit) {
                c.color(aux);
                draw(c, view, origin, start, end, width, height, density * 5d);
            }
        } else if (delta * 5 > limit) {
            c.color(color);
            draw(c, view, origin, start, end, width, height, density * 5d);
        }
    }

    public void density(double density) {
        this.density = density;
    }

    public double density() {
        return density;
    }

    public double density(View view) {
        double delta = view.pixel(density);
        // Same tier rule as draw: delta 5 px and limit 10 px return density*5, and 0 when disabled
        // or both tiers are too dense.
        return enabled
            ? delta > limit ? density : delta * 5d > limit ? density * 5d : 0d
            : 0d;
    }
}
