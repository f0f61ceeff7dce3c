/*
 * Defines a 15 by 28 handball field, registered in portrait and landscape forms under id 2.
 * build() sets sizes and flag words and adds four color choices. It then adds groups for the
 * background, side areas, outline, goal-area curves, side ticks and fixed gates. sample() adjusts
 * a color word.
 */
package evlelix.coach.draw.field;

public class HandballJuniorTemplate extends Template {

    static void factorize() {
        TemplateFactory.register(new TemplateFactory(2,"handballjunior-portrait", "handball", false) {
            Template instance() {return new HandballJuniorTemplate();}
        });
        TemplateFactory.register(new TemplateFactory(2,"handballjunior-landscape", "handball", true) {
            Template instance() {return new HandballJuniorTemplate();}
        });
    }

    @Override
    VertexCalculator[] build() {

        this.focus = 30;
        this.distance = 60;
        this.font = 0.7;
        this.width = new Dimension(15);
        this.length = new Dimension(28);

        this.main = 0x00001000;
        this.aux = 0x00002000;
        this.basic = 0x0001b102;
        this.sample = 0x00001082;

        new Choice(variants, 0x00000401, 0x0000077f, color(0x00ffffff));
        new Choice(variants, 0x00000002, 0x0000077f, color(0x005bc9f2));
        new Choice(variants, 0x00000004, 0x0000077f, color(0x00f0ef3d));
        new Choice(variants, 0x00000008, 0x0000077f, color(0x00e07000));

        VertexCalculator[] s = frame(2);
        VertexCalculator[] border = frame();

        VertexCalculator center = F(0.5, 0.5);
        VertexCalculator center0 = F(0.5, 0.0);
        VertexCalculator center1 = F(0.5, 1.0);
        VertexCalculator center2 = F(0, 0.5);
        VertexCalculator center3 = F(1, 0.5);

        Group a = new Group(this, 0, 0x00ffffff, 0x00ffffff);
        new Group(this, a, 1, 0x005bc9f2);
        new Group(this, a, 2, 0x00efcd33);
        new Group(this, a, 3, 0x00e07000);
        new Polygon(a, s);

        // Clears bit 0x80 of the inherited uses word once the background groups exist, while
        // sample() sets that bit in each color it returns.
        uses &= ~0x80;

        Group e = new Group(this, 13, 0x50000000, 0x00ffffff);
        // Adds one polygon to group e for each array returned by sides(2).
        for (VertexCalculator[] side : sides(2)) {
            new Polygon(e, side);
        }
        new Polygon(new Group(this, 10, 0x00000000, 0x00000000, 0.02), s);

        Group f = new Group(this, 12, 0x00e0e0e0, 0x00404040, 0.1);
        new Polygon(f, border);
        new Line(f, center2, center3);
        // The ends at ±1.26 and 5.87 lie about 6 from center1 (1.26² + 5.87² ≈ 36.04), which is
        // the arc radius. Also 258 − 78 = 180 and 282 + 78 = 360, so the line meets both arcs and
        // the arcs run out to 180 and 360 degrees.
        new Line(f, R(-1.26, -5.87, center1), R(+1.26, -5.87, center1));
        new Arc(f, center1, 6, 258, -78);
        new Arc(f, center1, 6, 282, 78);
        new Line(f, R(-1.26, 5.87, center0), R(1.26, 5.87, center0));
        new Arc(f, center0, 6, 78, -78);
        new Arc(f, center0, 6, 102, 78);
        new Line(f, R(0, 0.4, center), R(0, -0.4, center));

        Group g = new Group(this, 13, 0x00e0e0e0, 0x00404040, 0.1);
        new Line(g, R(0, 1.5, center3), R(0.25, 1.5, center3));
        new Line(g, R(0, -1.5, center3), R(0.25, -1.5, center3));


        Group zc = new Group(this, 13, 0x00e0e0e0, 0x00404040, 0.1, false);
        new FixedGates(zc, 3, 2, 1, 1);

        return s;

    }

    @Override
    int sample(int color) {
        // Clears bit 0x20000 and sets 0x80. For example, basic 0x1b102 has no 0x20000 bit and
        // becomes 0x1b182.
        return (color & ~0x20000) | 0x80;
    }

}
