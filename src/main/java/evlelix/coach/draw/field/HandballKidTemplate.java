/*
 * Defines a 10 by 20 handball field with a smaller goal-area radius, laid out like
 * HandballJuniorTemplate. It registers portrait and landscape factories under id 2. build() fills
 * sizes, flags, four color choices and the same group structure, and sample() adjusts a color
 * word.
 */
package evlelix.coach.draw.field;

public class HandballKidTemplate extends Template {

    static void factorize() {
        TemplateFactory.register(new TemplateFactory(2,"handballkid-portrait", "handball", false) {
            Template instance() {return new HandballKidTemplate();}
        });
        TemplateFactory.register(new TemplateFactory(2,"handballkid-landscape", "handball", true) {
            Template instance() {return new HandballKidTemplate();}
        });
    }

    @Override
    VertexCalculator[] build() {

        this.focus = 30;
        this.distance = 60;
        this.font = 0.7;
        this.width = new Dimension(10);
        this.length = new Dimension(20);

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

        // Bit 0x80 of uses is cleared here, while sample() sets 0x80 in each color it returns.
        uses &= ~0x80;

        Group e = new Group(this, 13, 0x50000000, 0x00ffffff);
        for (VertexCalculator[] side : sides(2)) {
            new Polygon(e, side);
        }
        new Polygon(new Group(this, 10, 0x00000000, 0x00000000, 0.02), s);

        Group f = new Group(this, 12, 0x00e0e0e0, 0x00404040, 0.1);
        new Polygon(f, border);
        new Line(f, center2, center3);
        // 1.25² + 5.36² ≈ 30.29 ≈ 5.5², so the line ends sit on the circle of radius 5.5. Also
        // 256.9 − 52.4 = 204.5 and 283.1 + 52.4 = 335.5, so unlike the junior field these arcs
        // stop short of 180 and 360 degrees.
        new Line(f, R(-1.25, -5.36, center1), R(+1.25, -5.36, center1));
        new Arc(f, center1, 5.5, 256.9, -52.4);
        new Arc(f, center1, 5.5, 283.1, 52.4);
        new Line(f, R(-1.25, 5.36, center0), R(1.25, 5.36, center0));
        new Arc(f, center0, 5.5, 76.9, -52.4);
        new Arc(f, center0, 5.5, 103.1, 52.4);
        // A tick 0.8 long through center, running from +0.4 to -0.4 in the second offset.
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
        // The sample word 0x1082 already has bit 0x80 and lacks 0x20000, so it comes back
        // unchanged.
        return (color & ~0x20000) | 0x80;
    }

}
