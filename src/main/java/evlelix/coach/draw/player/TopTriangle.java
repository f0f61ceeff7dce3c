/*
 * Draws a triangle pointing in the facing direction over the TopView body outline, with the region
 * at its tip filled in the line colour, plus an icon box of a filled triangle. Path points are
 * offsets from location scaled by view zoom, while the stroke width is set in meters.
 */
package evlelix.coach.draw.player;

import evlelix.core.draw.Draw;
import evlelix.core.geometry.Vertex;
import evlelix.core.platform.Canvas;
import evlelix.core.svg.Path;
import evlelix.core.widget.skin.Box;

public class TopTriangle extends TopView {

    static void factorize() {
        ShapeFactory.register(new ShapeFactory("toptriangle",  0, "drawer_bp_b_player") { AbstractShape create() { return new TopTriangle(); } });
        ShapeFactory.register(new ShapeFactory("toptriangle",  0, "drawer_bp_striker") { AbstractShape create() { return new TopTriangle(); } });
    }

    TopTriangle() {
        super(false, true, false);
    }

    Box icon() {
        return new Box() {
            public void draw(Canvas canvas, double x, double y, double w, double h) {
                canvas.stroke(1.5);
                canvas.color(iconColor);
                oval(canvas, x, y, w, h);

                canvas.solid(iconColor);
                double s = w * 0.3;
                double px[] = new double[3];
                double py[] = new double[3];
                px[0] = x + w / 2;
                // In the icon, one vertex sits at cy + 0.3w and two at cy - 0.24w, 0.6w apart.
                py[0] = y + h / 2 + s;
                px[1] = x + w / 2 - s;
                px[2] = x + w / 2 + s;
                py[1] = py[2] = y + h / 2 - s * 0.8;
                canvas.polygon(px, py);
            }
        };
    }

    Path path(Vertex[] p) {
        Path path = new Path(p[0].x, p[0].y);
        for (int i = 1; i < p.length; i++) {
            path.line(p[i].x, p[i].y);
        }
        path.close();
        return path;
    }


    void draw(Draw draw, Vertex location, double rotation, double scale, int lineColor, int fillColor,
              int color1, int color2, int color3, String number, boolean goalie) {

        draw(draw, location, rotation, scale, lineColor, fillColor);
        double z = draw.view().zoom;
        // The circumradius is 1.41 head radii, which is 0.2538 at scale 1.
        double h = HEAD * scale * 1.41;

        double rot = rotation;

        Vertex p[] = new Vertex[3];

        double xm, ym;

        xm = Math.cos(rot) * h * z;
        ym = Math.sin(rot) * h * z;

        // shift the triangle back so it sits centred on the body
        xm *= -0.2;
        ym *=  0.2;

        // Vertices fall every 120 degrees from the facing angle with y negated, so p[0] is the
        // tip. At scale 1, zoom 1 and rotation 0 the offset is (-0.051, 0), p[0] is (0.203, 0),
        // p[1] is (-0.178, -0.220) and p[2] is (-0.178, 0.220).
        for (int i = 0; i < 3; i++) {
            p[i] = new Vertex(xm + Math.cos(rot) * h * z, ym - Math.sin(rot) * h * z);
            rot += Math.PI * 2 / 3;
        }
        Path P = path(p);

        draw.solid(fillColor);
        draw.path(P, location);
        draw.stroke(scale * 0.05, Draw.Unit.METER, Canvas.Style.BUTT, 2);
        draw.color(lineColor);
        draw.path(P, location);

        draw.solid(lineColor);
        // After the full triangle is drawn, Vertex.middle at 0.65 pulls p[1] and p[2] toward the
        // tip, leaving a smaller triangle that shares p[0], filled with lineColor.
        p[1] = Vertex.middle(p[0], p[1], 0.65);
        p[2] = Vertex.middle(p[0], p[2], 0.65);
        Path P2 = path(p);
        draw.path(P2, location);
    }
}
