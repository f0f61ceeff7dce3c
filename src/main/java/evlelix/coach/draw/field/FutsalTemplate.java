/*
 * Defines a futsal field template. factorize() registers a portrait factory and a landscape
 * factory, and both build this class. build() fills the inherited size and flag fields and the
 * variants list, then attaches shapes to numbered groups. sample() adjusts a color word by
 * clearing one bit.
 */
package evlelix.coach.draw.field;

import evlelix.core.widget.skin.Box;

public class FutsalTemplate extends Template {

    /**
     * Both factories share id 1 and the category "futsal". They differ only in name, the boolean
     * flag and the alias passed to register, so both orientations run the same build().
     */
    static void factorize() {
        TemplateFactory.register(new TemplateFactory(1,"futsal-portrait", "futsal", false) {
            Template instance() {return new FutsalTemplate();}
        }, "footsal");
        TemplateFactory.register(new TemplateFactory(1,"futsal-landscape", "futsal", true) {
            Template instance() {return new FutsalTemplate();}
        }, "footsal90");
    }

    @Override
    VertexCalculator[] build() {

        this.focus = 30;
        this.distance = 60;
        this.font = 0.8;
        this.width = new Dimension(15, 25, 20);
        this.length = new Dimension(25, 42, 38);

        this.background = 224;
        this.main = 256;
        this.aux = 512;
        this.basic = 2562;
        this.sample = 258;

        // Every choice here uses mask 255. The value 136 is 128 + 8 and 144 is 128 + 16, so each
        // diagonal fill reuses the bit of a plain choice plus bit 128.
        new Choice(variants, 1, 255, color(0x00ffffff));
        new Choice(variants, 2, 255, color(0x004040ff));
        new Choice(variants, 4, 255, diagonal(0x004040ff, 0x000000e0));
        new Choice(variants, 8, 255, color(0x0040c040));
        new Choice(variants, 136, 255, diagonal(0x0040c040, 0x40000000));
        new Choice(variants, 16, 255, color(0x00c04040));
        new Choice(variants, 144, 255, diagonal(0x00c04040, 0x40000000));
        new Choice(variants, 2048, Box.icon("image/goal.png",0, 0.3));

        VertexCalculator[] s = frame(2);
        VertexCalculator[] border = frame();

        VertexCalculator center = F(0.5, 0.5);
        VertexCalculator center0 = F(0.5, 0.0);
        VertexCalculator center1 = F(0.5, 1.0);
        VertexCalculator center2 = F(0, 0.5);
        VertexCalculator center3 = F(1, 0.5);

        Group a = new Group(this, 0, 0x00ffffff, 0x00ffffff);
        new Group(this, a, 1, 0x004040ff);
        new Group(this, a, 2, 0x004040ff);
        new Group(this, a, 3, 0x0040c040);
        new Group(this, a, 4, 0x00c04040);
        new Polygon(a, s);

        // za and zb hold the same circle and two Round shapes and differ only in group number and
        // colors. An edit to the marking pattern must be repeated in both and in f.
        Group za = new Group(this, 2, 0x000000e0, 0x000000e0);
        new Circle(za, center, 3);
        new Round(za, center0, 1.58, 6, false, true);
        new Round(za, center1, 1.58, 6, true, true);

        Group zb = new Group(this, 7, 0x40000000, 0x40000000);
        new Circle(zb, center, 3);
        new Round(zb, center0, 1.58, 6, false, true);
        new Round(zb, center1, 1.58, 6, true, true);

        Group f = new Group(this, 8, 0x00e0e0e0, 0x00404040, 0.15);
        new Polygon(f, border);
        new Line(f, center2, center3);
        new Circle(f, center, 3);
        new Round(f, center0, 1.58, 6, false, false);
        new Round(f, center1, 1.58, 6, true, false);

        Group g = new Group(this, 9, 0x00e0e0e0, 0x00404040, 0.15);
        // Each corner of border gets a 90-degree arc of radius 0.25, and the start angle steps by
        // 90 as the index rises from 0 to 3.
        new Arc(g, border[0], 0.25, 0, 90);
        new Arc(g, border[1], 0.25, 90, 90);
        new Arc(g, border[2], 0.25, 180, 90);
        new Arc(g, border[3], 0.25, 270, 90);
        // Ticks of length 0.25 sit at offsets 5 and 10 on both sides of center3 and center2. The
        // center3 ticks use +0.25 and the center2 ticks use -0.25.
        new Line(g, R(0, 5, center3), R(0.25, 5, center3));
        new Line(g, R(0, 10, center3), R(0.25, 10, center3));
        new Line(g, R(0, -5, center3), R(0.25, -5, center3));
        new Line(g, R(0, -10, center3), R(0.25, -10, center3));
        new Line(g, R(0, 5, center2), R(-0.25, 5, center2));
        new Line(g, R(0, 10, center2), R(-0.25, 10, center2));
        new Line(g, R(0, -5, center2), R(-0.25, -5, center2));
        new Line(g, R(0, -10, center2), R(-0.25, -10, center2));

        Group g2 = new Group(this, 9, 0x00e0e0e0, 0x00404040);
        new Circle(g2, center, 0.15);
        new Circle(g2, R(0, 10, center0), 0.15);
        new Circle(g2, R(0, 6, center0), 0.15);
        new Circle(g2, R(0, -10, center1), 0.15);
        new Circle(g2, R(0, -6, center1), 0.15);

        Group zc = new Group(this, 11, 0x00e0e0e0, 0x00404040, 0.10, false);
        new FixedGates(zc, 3, 2, 1, 0);

        return s;

    }

    @Override
    int sample(int color) {
        return color & ~0x200;
    }

}
