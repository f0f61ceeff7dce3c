/*
 * Defines a plain grass area template with one registered factory. build() sets a square size
 * range, flag words and a title, and fills variants with color, mark and stripe choices. It then
 * builds groups for the background, stripes, side ticks, border and corner marks. sample() returns
 * its argument untouched.
 */
package evlelix.coach.draw.field;

import evlelix.core.platform.Canvas;
import evlelix.core.widget.skin.Box;

public class GrassTemplate extends Template {

    /**
     * Only one form is registered, with id 17, the flag false and the alias "grass".
     */
    static void factorize() {
        TemplateFactory.register(new TemplateFactory(17,"grass-portrait", "grass", false) {
            Template instance() {return new GrassTemplate();}
        }, "grass");
    }

    @Override
    VertexCalculator[] build() {

        // Width and length share the same three values. The title text repeats 4 and 100, so a
        // change to the range means changing the title too.
        this.width = new Dimension(4, 100, 25);
        this.length = new Dimension(4, 100, 25);

        this.background = 0x00007000;
        this.main = 0x00000000;
        this.aux = 0x00000100;
        this.basic = 0x00000302;
        this.sample = 0x00000202;

        this.playersize = 5;
        this.title = "4 - 100 m";

        new Choice(variants, 1, 0x000000ff, color(0x00ffffff));
        new Choice(variants, 2, 0x000000ff, color(0x0040c040));
        new Choice(variants, 4, 0x000000ff, color(0x0050e050));
        new Choice(variants, 8, 0x000000ff, color(0x0090ee90));
        new Choice(variants, 16, 0x000000ff, color(0x00d0b060));

        // Draws an outline inset by a tenth of the width on every side, so a 50 by 50 cell gets
        // margin 5 and a 40 by 40 box. The vertical margin is also taken from the width.
        new Choice(variants, 512, 0x00000600, new Box() {

            @Override
            public void draw(Canvas canvas, double x, double y, double width, double height) {
                canvas.color(0x00e0e0e0);
                double m = width / 10;
                canvas.box(x + m, y + m, width - 2 * m, height - 2 * m);
            }
        });
        // Draws four dots of radius width/15, each placed width/5 in from a corner. Both offsets
        // come from the width, so a non-square cell keeps equal insets.
        new Choice(variants, 1024, 0x00000600, new Box() {

            @Override
            public void draw(Canvas canvas, double x, double y, double width, double height) {
                canvas.solid(0x00e0e0e0);
                double m = width / 5;
                double r = width / 15;
                canvas.circle(x + m, y + m, r);
                canvas.circle(x + m, y + height - m, r);
                canvas.circle(x + width - m, y + height - m, r);
                canvas.circle(x + width - m, y + m, r);
            }
        });

        // These four share mask 0x3000 and take the values 0x0000, 0x1000, 0x2000 and 0x3000,
        // every setting of those two bits. They select plain, horizontal, vertical and cross
        // fills.
        new Choice(variants, 0x000000, 0x00003000, color(0x0040c040));
        new Choice(variants, 0x001000, 0x00003000, horizontal(0x0040c040, 0x40000000));
        new Choice(variants, 0x002000, 0x00003000, vertical(0x0040c040, 0x40000000));
        new Choice(variants, 0x003000, 0x00003000, cross(0x0040c040, 0x40000000));


        VertexCalculator[] s = frame(2);
        VertexCalculator[] border = frame();

        VertexCalculator line0 = F(0.5, 0);
        VertexCalculator line1 = F(0.5, 1);
        VertexCalculator line2 = F(0, 0.5);
        VertexCalculator line3 = F(1, 0.5);

        double dx = 0.2;

        Group a = new Group(this, 0, 0x00ffffff, 0x00ffffff);
        new Group(this, a, 1, 0x0040c040);
        new Group(this, a, 2, 0x0050e050);
        new Group(this, a, 3, 0x0090ee90);
        new Group(this, a, 4, 0x00d0b060);
        new Polygon(a, s);


        Group r = new Group(this, 12, 0x18000000, 0x18000000);
        new HorizontalZebra(r, F(0, 0), F(1, 1));
        Group rr = new Group(this, 13, 0x18000000, 0x18000000);
        new VerticalZebra(rr, F(0, 0), F(1, 1));

        Group f = new Group(this, 8, 0x00f0f0f0, 0x00404040, 0.15);
        // Each line runs from a side midpoint to a point offset by dx along one axis. The sign is
        // flipped between opposite sides.
        new Line(f, R(dx, 0, line2), line2);
        new Line(f, R(-dx, 0, line3), line3);
        new Line(f, R(0, -dx, line1), line1);
        new Line(f, R(0, dx, line0), line0);

        Group g = new Group(this, 9, 0x00f0f0f0, 0x00404040, 0.15);
        new Polygon(g, border);

        Group h = new Group(this, 10, 0x00f0f0f0, 0x00404040, 0.15);
        double l = 0.4;
        // Each corner of border gets a two-segment mark of length l along both axes. The sign
        // pairs go (+,+), (-,+), (-,-) and (+,-) for indices 0 to 3.
        new Line(h, R(l, 0, border[0]), border[0], R(0, l, border[0]));
        new Line(h, R(-l, 0, border[1]), border[1], R(0, l, border[1]));
        new Line(h, R(-l, 0, border[2]), border[2], R(0, -l, border[2]));
        new Line(h, R(l, 0, border[3]), border[3], R(0, -l, border[3]));

        return s;

    }

    protected Box cross(int color, int color1) {
        return new Box() {
            @Override
            public void draw(Canvas canvas, double x, double y, double width, double height) {
                // Paints the whole cell in color, then the half from y + height/2 and the half
                // from x + width/2 in color1. The quarter where those halves overlap receives
                // color1 twice.
                canvas.solid(color);
                canvas.box(x, y, width, height);
                canvas.solid(color1);
                canvas.box(x, y + height / 2, width, height / 2);
                canvas.box(x + width / 2, y, width / 2, height);
            }
        };
    }

    @Override
    int sample(int color) {
        return color;
    }

}
