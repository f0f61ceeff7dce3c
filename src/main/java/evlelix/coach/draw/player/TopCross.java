/*
 * Draws the TopView body outline, then a head disc crossed by two diagonal diameters and a filled
 * wedge on the facing side, plus an icon box of a crossed circle. The steps run in paint order, so
 * each later shape covers the ones before it.
 */
package evlelix.coach.draw.player;

import evlelix.core.draw.Draw;
import evlelix.core.geometry.Vertex;
import evlelix.core.platform.Canvas;
import evlelix.core.svg.Path;
import evlelix.core.widget.skin.Box;

public class TopCross extends TopView {

    static void factorize() {
        ShapeFactory.register(new ShapeFactory("topcross",  0, "drawer_bp_keeper") { AbstractShape create() { return new TopCross(); } });
    }

    TopCross() {
        super(false, false, false);
    }

    Box icon() {
        return new Box() {
            public void draw(Canvas canvas, double x, double y, double w, double h) {
                canvas.stroke(1.5);
                canvas.color(iconColor);
                oval(canvas, x, y, w, h);

                double circleSize = w * 0.22;
                // Dividing by 1.414, about the square root of 2, puts both diagonal ends on the
                // circle; with w = 20 the radius is 4.4 and each end is 3.11 out along x and y.
                double crossSize = circleSize / 1.414;
                double cx = x + w / 2;
                double cy = y + h / 2;
                canvas.circle(cx, cy, circleSize);
                canvas.line(cx + crossSize, cy + crossSize, cx - crossSize, cy - crossSize);
                canvas.line(cx - crossSize, cy + crossSize, cx + crossSize, cy - crossSize);
            }
        };
    }

    void draw(Draw draw, Vertex location, double rotation, double scale, int lineColor, int fillColor,
              int color1, int color2, int color3, String number, boolean goalie) {
        draw(draw, location, rotation, scale, lineColor, fillColor);

        double h = HEAD * scale;
        draw.solid(fillColor);
        draw.circle(location, h);
        draw.color(lineColor);
        draw.circle(location, h);

        double a1 = Math.sin(rotation);
        double a2 = Math.cos(rotation);
        // The diagonals start 45 degrees from facing and step by 90 degrees; each one runs from
        // the head's rim through location to the opposite rim.
        double a = rotation + Math.PI / 4;
        for (int i=0; i<2; i++) {
            double ca = Math.sin(a), sa = Math.cos(a);
            draw.line(location.x + h * sa, location.y + h * ca, location.x - h * sa, location.y - h * ca);
            a += Math.PI / 2;
        }

        // filled cap pointing in the facing direction
        draw.solid(lineColor);
        double a4 = Math.PI / 4;
        double r = h * 1.2;
        // The wedge runs from the head centre to the rim 45 degrees either side of facing and
        // bulges through a control point 1.2 radii ahead. y is negated to match the (cos, -sin)
        // facing direction used by TopView.convert.
        Path P = new Path(0, 0);
        P.line(h * Math.cos(rotation - a4), -h * Math.sin(rotation - a4));
        P.curve(r * Math.cos(rotation), -r * Math.sin(rotation), h * Math.cos(rotation + a4), -h * Math.sin(rotation + a4));
        P.close();
        draw.path(P, location, 1.0);
    }
}
