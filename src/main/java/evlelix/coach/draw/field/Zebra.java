package evlelix.coach.draw.field;

import evlelix.core.geometry.Vertex;

import java.util.Arrays;

/**
 * Mowing stripes: the rectangle between two field corners cut into equal bands across the length
 * of the field, of which every other one, starting with the first, is painted.
 */
public class Zebra extends Line {
    VertexCalculator from;
    VertexCalculator to;
    int stripes;
    boolean vertical;

    Zebra(Group group, VertexCalculator from, VertexCalculator to, int stripes){
        this(group, from, to, stripes, false);
    }

    /**
     * Vertical bands run along the length, side by side across the width.
     */
    Zebra(Group group, VertexCalculator from, VertexCalculator to, int stripes, boolean vertical){
        super(group, true);
        this.from = from;
        this.to = to;
        this.stripes = stripes;
        this.vertical = vertical;
    }

    void calculate(double width, double length, boolean landscape){
        Vertex a = from.vertex(width, length);
        Vertex b = to.vertex(width, length);
        // One part per painted band at even index: 5 stripes give 3 parts (0, 2, 4), 10 give 5,
        // and 0 gives none.
        parts = new Vertex[(stripes + 1) / 2][];
        for(int i = 0; i < stripes; i += 2){
            // Band i covers the fractions i/stripes to (i+1)/stripes of the corner span; with 10
            // stripes band 2 covers 0.2 to 0.3.
            double t0 = (double) i / stripes, t1 = (double) (i + 1) / stripes;
            // The axis that is not cut keeps the full extent between the two corners.
            double x0 = a.x, x1 = b.x, y0 = a.y, y1 = b.y;
            if(vertical){
                x0 = a.x + (b.x - a.x) * t0;
                x1 = a.x + (b.x - a.x) * t1;
            } else {
                y0 = a.y + (b.y - a.y) * t0;
                y1 = a.y + (b.y - a.y) * t1;
            }
            // Corners are computed in upright coordinates and passed through orient with the
            // landscape flag.
            parts[i / 2] = orient(Arrays.asList(
                    new Vertex(x0, y0), new Vertex(x1, y0), new Vertex(x1, y1), new Vertex(x0, y1)), width, landscape);
        }
    }
}
