/*
 * Draws a top-down figure from the TopView body outline, two mirrored side shapes, a head disc
 * pushed toward the facing direction and a small triangle behind the head, plus an icon box. Side
 * shapes are drawn first, so the body and head that follow cover the parts that overlap them.
 */
package evlelix.coach.draw.player;

import evlelix.core.draw.Draw;
import evlelix.core.geometry.Vertex;
import evlelix.core.platform.Canvas;
import evlelix.core.svg.Path;
import evlelix.core.widget.skin.Box;

public class TopCircleW extends TopView {

    static void factorize() {
        // One shape name and string key are registered with three different numeric arguments, and
        // each factory builds a new instance.
        ShapeFactory.register(new ShapeFactory("topcircle-w",  1, "drawer_bp_d_female") { AbstractShape create() { return new TopCircleW(); } });
        ShapeFactory.register(new ShapeFactory("topcircle-w",  4, "drawer_bp_d_female") { AbstractShape create() { return new TopCircleW(); } });
        ShapeFactory.register(new ShapeFactory("topcircle-w",  2, "drawer_bp_d_female") { AbstractShape create() { return new TopCircleW(); } });
    }

    TopCircleW() {
        super(false, false, false);
        girl = true;
    }

    Box icon() {
        return new Box() {
            public void draw(Canvas canvas, double x, double y, double w, double h) {
                canvas.stroke(1.5);
                canvas.color(iconColor);
                oval(canvas, x, y, w, h);

                canvas.solid(iconColor);
                // Filled disc just below centre (0.56 of the height, radius 0.22 of the width),
                // then a small disc near the top; both use the solid colour set just before.
                canvas.circle(x + w / 2, y + h * 0.56, w * 0.22);

                canvas.circle(x + w / 2, y + h * 0.27, w * 0.07);
            }
        };
    }

    void draw(Draw draw, Vertex location, double rotation, double scale, int lineColor, int fillColor,
              int color1, int color2, int color3, String number, boolean goalie) {
        double z = draw.view().zoom;
        double h = HEAD * scale;
        double cd = HEAD * scale * 0.32;

        // A thinner stroke of 0.03 m per scale unit is used for the side shapes; the body draw
        // below sets its own 0.05 stroke.
        draw.stroke(scale * 0.03, Draw.Unit.METER, Canvas.Style.BUTT, 2);
        // both mirrored halves of the outline (sign -1 and +1)
        for (int s=-1; s<2; s+=2) {
            Vertex p = convert(HX, HY, 0, s, rotation, scale * z);
            Path path = new Path(p.x, p.y);
            for (int i = 1; i < HX.length; i++) {
                Vertex v = convert(HX, HY, i, s, rotation, scale * z);
                path.line(v.x, v.y);
            }
            path.close();
            draw.solid(color3);
            draw.path(path, location);
            draw.color(lineColor);
            draw.path(path, location);
        }

        draw(draw, location, rotation, scale, lineColor, fillColor);

        // The head centre sits 0.32 head radii ahead along the facing direction; at scale 1 and
        // rotation 0 that is 0.0576 from location with radius 0.18. Unlike the path points, it is
        // not multiplied by zoom.
        Vertex c = new Vertex(location.x + cd * Math.cos(rotation), location.y + cd * Math.sin(rotation));
        draw.solid(lineColor);
        draw.circle(c, h);


        // The triangle points (-0.05, 0), (-0.24, ±0.06) lie behind the head centre and are drawn
        // last, in the head's colour.
        Vertex p = convert(CX, CY, 0, 1, rotation, scale * z);
        Path path = new Path(p.x, p.y);
        for (int i = 1; i < CX.length; i++) {
            Vertex v = convert(CX, CY, i, 1, rotation, scale * z);
            path.line(v.x, v.y);
        }
        path.close();
        draw.solid(lineColor);
        draw.path(path, location);
    }
}
