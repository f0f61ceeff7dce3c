/*
 * Base for top-down figures: it holds the shared sizes, the point lists for extra outlines, an
 * oval for icons and the rotated body outline that subclasses draw first. Each constructor call
 * rewrites the static radii and angles read by both outline methods. convert turns list points
 * into rotated, scaled offsets for subclasses to join into paths.
 */
package evlelix.coach.draw.player;

import evlelix.core.draw.Draw;
import evlelix.core.geometry.Vertex;
import evlelix.core.platform.Canvas;
import evlelix.core.svg.Path;

public abstract class TopView extends AbstractShape {

    static final double WIDTH = 0.4;
    static final double DEPTH = 0.1;
    static final double HEAD = 0.18;

    static double R1, R2, A1, A2, S1, C1, S2, C2;

    final double HX[] = {
            0.0,  0.15, 0.3,  0.3,  0.28, 0.15, 0.0
    };
    final double HY[] = {
            0.4,  0.45, 0.4,  0.35, 0.32, 0.35, 0.2
    };
    final double CX[] = {
            -0.05, -0.24, -0.24
    };
    final double CY[] = {
            0.0,   0.06,  -0.06
    };



    TopView(boolean supportsColor, boolean supportsPattern, boolean supportsSkin) {
        super(supportsColor, supportsPattern, supportsSkin);

        // R1 and A1 are the polar radius and angle of the point (0.3, 0.1), since 0.09 + 0.01 =
        // 0.1 and 0.1 / 0.3 = 1/3; R2 and A2 do the same for (0.4, 0.1).
        R1 = Math.sqrt(0.10000000000000003);
        A1 = Math.atan(0.3333333333333333);
        R2 = Math.sqrt(0.17000000000000004);
        A2 = Math.atan(0.25);

        S1 = Math.sin(A1);
        C1 = Math.sin(A1);
        S2 = Math.cos(A2);
        C2 = Math.cos(A2);
        numbered = false;
    }

    public void oval(Canvas canvas, double x, double y, double w, double h) {
        double co = 0;
        // The oval is scaled by width only, and the height only places its centre. It runs as a
        // straight edge, an end curve through the R2 control points, a second straight edge and
        // the other end curve.
        double e1 = w * R1, e2 = w * R2;
        Path p;
        p = new Path(Math.cos(co + A1) * e1, Math.sin(co + A1) * e1);
        p.line(Math.cos(Math.PI - A1) * e1, Math.sin(Math.PI - A1) * e1);
        p.curve(Math.cos(Math.PI - A2) * e2, Math.sin(Math.PI - A2) * e2,
                Math.cos(Math.PI + A2) * e2, Math.sin(Math.PI + A2) * e2,
                Math.cos(Math.PI + A1) * e1, Math.sin(Math.PI + A1) * e1);
        p.line(Math.cos(co - A1) * e1, Math.sin(co - A1) * e1);
        p.curve(Math.cos(co - A2) * e2, Math.sin(co - A2) * e2,
                Math.cos(co + A2) * e2, Math.sin(co + A2) * e2,
                Math.cos(co + A1) * e1, Math.sin(co + A1) * e1);
        p.close();
        canvas.path(p, x + w / 2, y + h / 2, 1.0);
    }

    void draw(Draw draw, Vertex location, double rotation, double scale, int lineColor, int fillColor) {

        double z = draw.view().zoom;
        // At rotation 0 the straight edges lie at x = -0.1 and 0.1 from y = -0.3 to 0.3, times
        // scale and zoom, and the end curves bulge toward y = ±0.4, so the body is widest across
        // the facing direction.
        double co = -rotation + Math.PI / 2, co2 = -rotation - Math.PI / 2;
        double e1 = R1 * scale * z, e2 = R2 * scale * z;

        Path p;
        p = new Path(Math.cos(co + A1) * e1, Math.sin(co + A1) * e1);
        p.line(Math.cos(co2 - A1) * e1, Math.sin(co2 - A1) * e1);
        p.curve(Math.cos(co2 - A2) * e2, Math.sin(co2 - A2) * e2,
                Math.cos(co2 + A2) * e2, Math.sin(co2 + A2) * e2,
                Math.cos(co2 + A1) * e1, Math.sin(co2 + A1) * e1);
        p.line(Math.cos(co - A1) * e1, Math.sin(co - A1) * e1);
        p.curve(Math.cos(co - A2) * e2, Math.sin(co - A2) * e2,
                Math.cos(co + A2) * e2, Math.sin(co + A2) * e2,
                Math.cos(co + A1) * e1, Math.sin(co + A1) * e1);
        p.close();
        draw.solid(fillColor);
        draw.path(p, location);

        draw.stroke(scale * 0.05, Draw.Unit.METER, Canvas.Style.BUTT, 2);
        draw.color(lineColor);
        draw.path(p, location);
    }

    // rotates and scales point 'index' of an outline; sign mirrors it across the facing axis
    Vertex convert(double array1[], double array2[], int index, int sign, double rotation, double scale) {
        // Maps (x, sign*y) to (x cos + y sin, -x sin + y cos). Rotation 0 leaves the point as it
        // is, and rotation π/2 sends (0.3, 0.4) to (0.4, -0.3).
        return new Vertex(array1[index] * scale * Math.cos(rotation) + sign * array2[index] * scale * Math.sin(rotation),
                -array1[index] * scale * Math.sin(rotation) + sign * array2[index] * scale * Math.cos(rotation));
    }
}
