/*
 * Volleyball court template: a 9 by 18 field with a 4 unit surround, registered twice under sport
 * bit 128 for portrait and landscape. build() sets lens focus, viewing distance and font scale,
 * the layer bits and colour variants, then stacks groups for the surround, the court fill and the
 * lines, with a Net stripe in the lines group. The net exists only in the 3D model, since its
 * canvas and Draw methods are empty.
 */
package evlelix.coach.draw.field;

import evlelix.coach.draw.Model3D;
import evlelix.core.draw.Draw;
import evlelix.core.geometry.Vertex;
import evlelix.core.platform.Canvas;

public class VolleyballTemplate extends Template {

    static void factorize(){

        // Both entries build the same class; only the factory's landscape flag, applied after
        // construction, differs.
        TemplateFactory.register(new TemplateFactory(128, "volleybal-portrait", "volleybal", false){
            Template instance(){
                return new VolleyballTemplate();
            }
        });

        TemplateFactory.register(new TemplateFactory(128, "volleybal-landscape", "volleybal", true) {
            Template instance(){
                return new VolleyballTemplate();
            }
        });

    }

    /**
     * Clears bit 0x20000 and sets 0x80, whatever the incoming state.
     */
    int sample(int state){
        state &= ~0x20000;
        state |= 0x80;
        return state;
    }

    VertexCalculator[] build(){

        focus = 20.0;
        distance = 40.0;
        font = 0.8;

        width = new Dimension(9);
        length = new Dimension(18);

        // main 0x1000 and aux 0x2000 are the bits the draw and build methods force on.
        main = 4096;
        aux = 8192;

        basic = 0x1b102;
        sample = 0x1082;

        // Variants
        new Choice(variants, 0x401, 0x77f, color(0xffffff));
        new Choice(variants, 0x002, 0x77f, color(0x5bc9f2));
        new Choice(variants, 0x102, 0x77f, diagonal(0x5bc9f2, 0x12afea));
        new Choice(variants, 0x004, 0x77f, color(0xf0ef3d));
        new Choice(variants, 0x204, 0x77f, diagonal(0xf0ef3d, 0x12afea));
        new Choice(variants, 0x008, 0x77f, color(0xe07000));
        new Choice(variants, 0x018, 0x77f, diagonal(0xe07000, 0xb05000));

        // A second set under mask 0xf00000, given no box.
        new Choice(variants, 0x000000, 0xf00000);
        new Choice(variants, 0x100000, 0xf00000);
        new Choice(variants, 0x200000, 0xf00000);
        new Choice(variants, 0x400000, 0xf00000);

        // The surround frame is what build returns, so the bounds include it: 17 by 26 overall.
        VertexCalculator[] border = frame(4);
        VertexCalculator[] field = frame();

        VertexCalculator middle1 = fixed(0, 0.5);
        VertexCalculator middle2 = fixed(1, 0.5);

        // Base
        Group base = new Group(this, 0, 0xffffff, 0xffffff);
        new Group(this, base, 1, 0x5bc9f2);
        new Group(this, base, 2, 0xefcd33);
        new Group(this, base, 3, 0xe07000);
        new Polygon(base, border);

        // Background
        Group background = new Group(this, 0x8, 0x12afea, 0x12afea);

        // Team color
        new Group(this, background, 9, 0x12afea);

        // 2nd color
        new Group(this, background, 4, 0xb05000);

        new Polygon(background, field);

        // Lines
        uses &= ~0x80;
        Group lines = new Group(this, 0xc, 0xe0e0e0, 0x404040, 0.1);
        new Polygon(lines, field);
        new Line(lines, middle1, middle2);
        new Line(lines, offset(0, 3, middle1), offset(0, 3, middle2));
        new Line(lines, offset(0, -3, middle1), offset(0, -3, middle2));

        new Net(lines);

        return border;
    }

    @SuppressWarnings("unused")
    static class Net extends Stripe {

        /**
         * Net top height; the curtain hangs from here down one unit.
         */
        double height = 2.43;
        Vertex netLeft, netRight;
        Vertex postLeft, postRight;
        Net(Group group){
            super(group);
        }

        /**
         * Net ends reach 0.5 past each sideline at mid-length and the posts 1 past, e.g. x -0.5
         * and 9.5 for the net on a 9 wide court.
         */
        void calculate(double width, double length, boolean landscape){
            netLeft = offset(-0.5, 0, fixed(0, 0.5)).vertex(width, length, landscape);
            netRight = offset(0.5, 0, fixed(1, 0.5)).vertex(width, length, landscape);
            postLeft = offset(-1, 0, fixed(0, 0.5)).vertex(width, length, landscape);
            postRight = offset(1, 0, fixed(1, 0.5)).vertex(width, length, landscape);
        }

        /**
         * Empty, like the Draw overload below.
         */
        void draw(Canvas canvas, double sx, double sy, double middle, double scale, int state){
        }

        void draw(Draw draw, int state){
        }

        void build(Model3D model, int state, double parts, int n){

            curtain(model,
                    elevate(netLeft, height), elevate(netRight, height),
                    elevate(netLeft, height - 1), elevate(netRight, height - 1),
                    0x40ffffff, 0x404040);

            // Posts rise from the ground to net height as thicker grey edges.
            model.item(new Model3D.Edge(postLeft, elevate(postLeft, height), 0x404040, 0.15));
            model.item(new Model3D.Edge(postRight, elevate(postRight, height), 0x404040, 0.15));
        }

        /**
         * Copy of the point at height z; the point's own z is discarded.
         */
        private Vertex elevate(Vertex v, double z){
            return new Vertex(v.x, v.y, z);
        }

        private void curtain(Model3D model, Vertex top1, Vertex top2, Vertex bot1, Vertex bot2, int fill, int border){

            // Steps
            double d = top1.distance(top2);
            // The step halves until a segment is at most one unit long; a 10 unit net gives 1/16,
            // so 16 segments.
            double step = 1;
            while(step * d > 1)
                step /= 2;

            // Slightly shorten the step against rounding at the end
            step *= 0.9999;

            // Start with left
            Vertex p0 = new Vertex(top1);
            Vertex b0 = new Vertex(bot1);

            // Vertical edge closing the left end.
            model.item(new Model3D.Edge(p0, b0, border, 0.02));

            // Iterate to other side
            for(double p = step; p < 1; p += step){
                // Without the shortening, 16 times 1/16 is exactly 1, the loop would stop at 15/16
                // and drop the last segment; shortened, the last p is 0.9999, next to the far end.
                Vertex p1 = Vertex.middle(top1, top2, p);
                Vertex b1 = Vertex.middle(bot1, bot2, p);

                // Each segment adds a filled panel plus its top and bottom edges, then p0 and b0
                // advance.
                model.item(new Model3D.Curtain(p0, p1, b0, b1, fill));

                model.item(new Model3D.Edge(p0, p1, border, 0.02));
                model.item(new Model3D.Edge(b0, b1, border, 0.02));

                p0 = p1;
                b0 = b1;
            }

            // Vertical edge at the last point, which sits at 0.9999 of the way across.
            model.item(new Model3D.Edge(p0, b0, border, 0.02));

        }
    }

}
