/*
 * Draws the TopView body outline, then a pentagon over it with a band filled in the line colour
 * and an optional accessory on top, plus an icon box. The accessory is fixed when a factory builds
 * the shape and may be null; the icon and the figure both skip it in that case.
 */
package evlelix.coach.draw.player;

import evlelix.core.draw.Draw;
import evlelix.core.geometry.Vertex;
import evlelix.core.platform.Canvas;
import evlelix.core.widget.skin.Box;

public class TopPentagon extends TopView {

    static void factorize() {
        ShapeFactory.register(new ShapeFactory("toppentagon",  0, "drawer_bp_coach") { AbstractShape create() { return new TopPentagon(null); } });
        // The second name builds the same shape with a keeper accessory.
        ShapeFactory.register(new ShapeFactory("toppentagon-ahks",  32, "drawer_bp_coach") { AbstractShape create() { return new TopPentagon(new AccessoryHockeyKeeper(0.7)); } });
    }

    ShaleAccessory accessory;

    TopPentagon(ShaleAccessory accessory) {
        super(false, false, false);
        this.accessory = accessory;
    }

    Box icon() {
        return new Box() {
            public void draw(Canvas canvas, double x, double y, double w, double h) {
                canvas.stroke(1.5);
                canvas.color(iconColor);
                oval(canvas, x, y, w, h);

                canvas.stroke(1.5);
                canvas.color(iconColor);
                double px[] = new double[5];
                double py[] = new double[5];
                // The radius is 0.297 of the smaller side; the first vertex sits at angle 90
                // degrees, at cy + r, and the rest follow every 72 degrees.
                double r = (w < h ? w : h) * 0.27 * 1.1;
                double a = Math.PI / 2;
                double cx = x + w / 2;
                double cy = y + h / 2;

                for (int i = 0; i < 5; i++) {
                    px[i] = cx + Math.cos(a) * r;
                    py[i] = cy + Math.sin(a) * r;
                    a += Math.PI * 2 / 5;
                }
                canvas.solid(iconColor);
                canvas.polygon(px, py);

                if (accessory != null) {
                    accessory.icon(canvas, x, y, w, h, r);
                }
            }
        };
    }

    void draw(Draw draw, Vertex location, double rotation, double scale, int lineColor, int fillColor,
              int color1, int color2, int color3, String number, boolean goalie) {

        draw(draw, location, rotation, scale, lineColor, fillColor);

        double h = HEAD * scale;
        Vertex[] p = polygon(location, h * 1.23, 5, rotation);
        draw.solid(fillColor);
        draw.polygon(p);
        draw.color(lineColor);
        draw.polygon(p);

        // This overwrites two vertices of the pentagon already drawn with Vertex.middle points at
        // factor 0.25, so the same five-slot array now outlines a smaller region filled with
        // lineColor. The full pentagon must be drawn before this step.
        p[2] = Vertex.middle(p[1], p[2], 0.25);
        p[3] = Vertex.middle(p[4], p[3], 0.25);
        draw.solid(lineColor);
        draw.polygon(p);

        if (accessory != null) {
            // The accessory gets half the figure scale plus the full scale as a separate argument.
            accessory.draw(draw, location, rotation, scale * 0.5, scale, lineColor, fillColor, color1, color2, color3, number, goalie);
        }
    }
}
