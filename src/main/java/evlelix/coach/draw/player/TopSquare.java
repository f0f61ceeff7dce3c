/*
 * Draws a square over the TopView body outline and fills the half of the square toward the facing
 * direction in the line colour, plus an icon box of a filled square. The constructor turns on the
 * second support flag, the pattern flag.
 */
package evlelix.coach.draw.player;

import evlelix.core.draw.Draw;
import evlelix.core.geometry.Vertex;
import evlelix.core.platform.Canvas;
import evlelix.core.svg.Path;
import evlelix.core.widget.skin.Box;

public class TopSquare extends TopView {

    static void factorize() {
        ShapeFactory.register(new ShapeFactory("topsquare",  0, "drawer_bp_b_player") { AbstractShape create() { return new TopSquare(); } });
        // One shape name is registered under three string keys.
        ShapeFactory.register(new ShapeFactory("topsquare",  0, "drawer_bp_c_player") { AbstractShape create() { return new TopSquare(); } });
        ShapeFactory.register(new ShapeFactory("topsquare",  0, "drawer_bp_player") { AbstractShape create() { return new TopSquare(); } });
    }

    TopSquare() {
        super(false, true, false);
    }

    Box icon() {
        return new Box() {
            public void draw(Canvas canvas, double x, double y, double w, double h) {
                canvas.stroke(1.5);
                canvas.color(iconColor);
                oval(canvas, x, y, w, h);

                canvas.solid(iconColor);
                double s = w * 0.25;
                canvas.box(x + w / 2 - s, y + h / 2 - s, s * 2, s * 2);
            }
        };
    }

    /**
     * Builds a closed polyline through the vertices in order; it needs at least one element.
     */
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
        double h = HEAD * scale * 1.3;

        // Corners start 45 degrees off the facing angle, so the sides run along and across the
        // facing direction. At scale 1 and zoom 1 the corner radius is 0.234 and the first corner
        // is (0.165, 0.165).
        double rot = -rotation + Math.PI / 4;
        Vertex p[] = new Vertex[4];
        for (int i=0; i<4; i++) {
            p[i] = new Vertex(Math.cos(rot) * h * z, Math.sin(rot) * h * z);
            rot += Math.PI / 2;
        }
        Path P = path(p);

        draw.solid(fillColor);
        draw.path(P, location);
        draw.stroke(scale * 0.05, Draw.Unit.METER, Canvas.Style.BUTT, 2);
        draw.color(lineColor);
        draw.path(P, location);

        draw.solid(lineColor);
        // Moving p[1] and p[2] to the Vertex.middle of the sides leaving p[0] and p[3] keeps the
        // half nearest those corners, which at rotation 0 is the +x facing side.
        p[1] = Vertex.middle(p[0], p[1]);
        p[2] = Vertex.middle(p[3], p[2]);
        Path P2 = path(p);
        draw.path(P2, location);
    }
}
