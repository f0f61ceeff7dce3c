/*
 * Draws a triangle figure with an optional hockey accessory and a number on top, plus an icon box.
 * Unlike the TopView shapes, it extends AbstractShape directly, turns on the colour and pattern
 * flags, and takes its scale from prepare.
 */
package evlelix.coach.draw.player;

import evlelix.core.draw.Draw;
import evlelix.core.geometry.Vertex;
import evlelix.core.platform.Canvas;
import evlelix.core.widget.skin.Box;

public class Triangle extends AbstractShape {

    static void factorize() {
        ShapeFactory.register(new ShapeFactory("triangle",  32, "") { AbstractShape create() { return new Triangle(null); } });
        ShapeFactory.register(new ShapeFactory("triangle-ahs",  32, "") { AbstractShape create() { return new Triangle(new AccessoryHockeyStick(false)); } });
        ShapeFactory.register(new ShapeFactory("triangle-ahks",  32, "") { AbstractShape create() { return new Triangle(new AccessoryHockeyKeeper(false)); } });
    }

    ShaleAccessory accessory;

    Triangle(ShaleAccessory accessory) {
        super(true, true, false);
        this.accessory = accessory;
    }

    Box icon() {
        return new Box() {
            public void draw(Canvas canvas, double x, double y, double w, double h) {
                canvas.stroke(1.5);
                canvas.color(iconColor);
                double px[] = new double[3];
                double py[] = new double[3];
                double r = (w < h ? w : h) * 0.27 * 1.2;
                // The centre is rounded to whole pixels and shifted by +0.4r in y, but r itself is
                // not rounded. With w = h = 20 and integer x, y: r = 6.48, cy = y + 13, x0 = 6 and
                // y0 = 3, giving vertices (x+10, y+6.52), (x+16, y+16) and (x+4, y+16).
                double cx = Math.round(x + w / 2);
                double cy = Math.round(y + h / 2 + r* 0.4);
                double x0 = Math.round(Math.sin(Math.PI / 3) * r);
                double y0 = Math.round(Math.cos(Math.PI / 3) * r);
                px[0] = cx;
                py[0] = cy - r;
                px[1] = cx + x0;
                py[1] = cy + y0;
                px[2] = cx - x0;
                py[2] = cy + y0;
                canvas.polygon(px, py);

                if (accessory != null) {
                    accessory.icon(canvas, x, y, w, h, r);
                }
            }
        };
    }


    void draw(Draw draw, Vertex location, double rotation, double size, int lineColor, int fillColor,
              int color1, int color2, int color3, String number, boolean goalie) {

        // The first polygon call uses whatever colour state is current after prepare; only the
        // outline pass sets lineColor here.
        double scale = prepare(draw, location, size, fillColor, color1);

        double strokeW = 0.05 * size;
        Vertex[] p = polygon(location, scale * 1.2, 3, rotation);
        draw.polygon(p);
        draw.color(lineColor);
        draw.stroke(strokeW, Draw.Unit.METER, Canvas.Style.BUTT, 2);
        draw.polygon(p);

        if (accessory != null) {
            // The accessory is sized to the triangle's radius of 1.2 scale, with the raw size
            // passed alongside.
            accessory.draw(draw, location, rotation, scale * 1.2, size, lineColor, fillColor, color1, color2, color3, number, goalie);
        }

        // The number is drawn last, in color2, so it sits over the triangle and the accessory.
        text(draw, location, scale, color2, number);
    }
}
