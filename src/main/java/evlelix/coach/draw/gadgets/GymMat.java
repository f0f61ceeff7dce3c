/*
 * Models a rectangular gadget 2.0 long and 1.0 wide. Its plan drawing shows an outer rectangle, an
 * inner 1.8 by 0.8 rectangle and lines joining their corners. Its 3D form is a box 0.1 high laid
 * on the floor. Position, colour and direction live in three properties, and each constructor,
 * move, rotate or selector click recomputes the corners through update(). Tools, angle snapping,
 * saving and copying work as in GymBench.
 */
package evlelix.coach.draw.gadgets;

import evlelix.coach.draw.ColorButton;
import evlelix.coach.draw.Model3D;
import evlelix.coach.draw.Plan;
import evlelix.coach.draw.Selector;
import evlelix.coach.draw.Sketch3D;
import evlelix.coach.property.ColorProperty;
import evlelix.coach.property.DoubleProperty;
import evlelix.coach.property.VertexProperty;
import evlelix.core.draw.Draw;
import evlelix.core.draw.Element;
import evlelix.core.draw.Model;
import evlelix.core.draw.Sketch;
import evlelix.core.draw.Tool;
import evlelix.core.geometry.Bounds;
import evlelix.core.geometry.Vertex;
import evlelix.core.platform.Canvas;
import evlelix.core.util.Atom;

import java.util.ArrayList;
import java.util.List;

public class GymMat extends Sketch3D {
    /**
     * Radius of the click area around origin for the selector tool, and of the circle draft()
     * draws.
     */
    private static final double TOUCHRADIUS = 1.4;
    /**
     * WIDTH only sets the box height in build() (WIDTH/5 = 0.1); update() places the corners from
     * its own numbers.
     */
    private static final double WIDTH = 0.5;
    private static final double LENGTH = 1.0;

    protected static final int LINECOLOR = 0x181818;
    protected static final double THICKNESS = 0.02;

    private Plan plan;
    private VertexProperty origin;
    private ColorProperty color;
    private DoubleProperty.Angle angle;

    /**
     * Each holds four corners in order around its rectangle and is rewritten by every update().
     */
    private Vertex[] frame;
    private Vertex[] inner;

    private Tool mover;
    private Tool selector;

    public GymMat(Plan plan, Vertex origin) {
        super(plan.set().model());

        this.plan = plan;
        this.origin = new VertexProperty(plan, this, origin);
        this.color = new ColorProperty(plan, this, ColorButton.lastGadget());
        this.angle = new DoubleProperty.Angle(plan, this, 0.0);

        this.layer = 57;

        update();
    }

    public GymMat(Plan plan, Atom atom) {
        super(plan.set().model());

        this.plan = plan;
        this.origin = new VertexProperty(plan, this, atom);
        this.color = new ColorProperty(plan, this, atom, ColorButton.lastGadget());
        this.angle = new DoubleProperty.Angle(plan, this, atom, 0.0);

        this.layer = 57;

        update();
    }

    public GymMat(Model model, GymMat gadget) {
        super(model);

        this.plan = gadget.plan;
        this.origin = new VertexProperty(gadget.origin, this);
        this.color = new ColorProperty(gadget.color, this);
        this.angle = new DoubleProperty.Angle(gadget.angle, this);

        this.layer = 57;

        update();
    }

    @Override
    public void rotate(double pivot, double angle, boolean apply) {
        this.origin.rotate(pivot, angle, apply);
        this.angle.rotate(apply);
        update();
    }

    // Snaps the stored angle to multiples of pi/8.
    public double angle() {
        // Example: a stored 1.0 rad gives 8/pi ≈ 2.55, which rounds to 3, so 3pi/8 ≈ 1.178 is
        // used.
        return Math.PI * Math.round((8 * this.angle.value() / Math.PI)) / 8;
    }

    @Override
    public String name() {
        return "gymmat";
    }

    @Override
    public void move(Vertex move, boolean apply) {
        this.origin.modify(new Vertex(this.origin.value(), move));
        update();
    }

    @Override
    public Tool tool(Element element) {
        // The tools are created once, so mover's click always selects with the element from the
        // first call.
        if (mover == null) {
            selector = new Tool() {
                private Vertex last;

                @Override
                public boolean grab(Vertex eye, boolean direct) {
                    last = new Vertex(eye);
                    return true;
                }

                @Override
                public void drag(Vertex eye) {
                    last = new Vertex(last, eye);

                    GymMat.this.move(
                        new Vertex(
                            set.view().meter(eye.x),
                            set.view().meter(-eye.y)));

                    invalidate();
                }

                @Override
                public void drop(Vertex eye) {
                    // With origin outside the field's bounds, the mat is removed from the model
                    // and the tool is reset.
                    if (!GymMat.this.plan.field().bounds().inner(GymMat.this.origin.value())) {
                        model.drop(GymMat.this);
                        set.tool(null);
                        set.tool().reset();
                    }
                    last = null;
                }

                @Override
                public boolean click(Vertex eye, boolean direct, boolean extra) {
                    Vertex world = GymMat.this.plan.set().view().meter(eye);

                    // Clicks more than 1.4 from origin are refused with false.
                    if (GymMat.this.origin.value().distance(world) > TOUCHRADIUS)
                        return false;

                    // A direct click points the mat from origin toward the clicked spot, unless
                    // the stored angle is NaN.
                    if (direct && !Double.isNaN(GymMat.this.angle.value())) {
                        GymMat.this.angle.modify(Vertex.angle(GymMat.this.origin.value(), world));
                    }

                    GymMat.this.update();
                    invalidate();
                    return true;
                }

                @Override
                public void draft(Draw draw) {
                    GymMat.this.draft(draw);
                }
            };

            mover = new Tool() {
                @Override
                public void drag(Vertex eye) {
                    GymMat.this.move(
                        new Vertex(
                            set.view().meter(eye.x),
                            set.view().meter(-eye.y)));

                    invalidate();
                }

                @Override
                public void drop(Vertex eye) {
                    if (!GymMat.this.plan.field().bounds().inner(GymMat.this.origin.value()))
                        model.drop(GymMat.this);
                    // This drop clears the active tool even when the mat stays in the model.
                    set.tool(null);
                }

                @Override
                public boolean click(Vertex eye, boolean direct, boolean extra) {
                    ((Selector)set.selector()).select(element.part(), GymMat.this.selector);
                    return true;
                }
            };
        }
        return mover;
    }

    @Override
    public int color() {
        return color.value();
    }

    @Override
    public void color(int color) {
        this.color.modify(color);
        invalidate();
    }

    @Override
    public void update() {
        if (frame == null) {
            frame = new Vertex[4];
            inner = new Vertex[4];
        }

        // Bounds restart empty and grow by each outer corner in the loop below.
        bounds = new Bounds();

        // Corners are placed by polar angle: out ≈ 1.118 is the distance from centre to a corner
        // of a 2 by 1 rectangle, and start ≈ 0.927 rad is the angle one short side spans from the
        // centre.
        double out = Math.sqrt(1.25);
        double start = 2 * Math.asin(0.5 / out);
        // Starting half of start before the snapped angle and then alternately adding start and pi
        // - start visits the corners in turn. At angle 0 and origin (0,0) the angles are -0.464,
        // 0.464, pi-0.464 and pi+0.464, giving (1,-0.5), (1,0.5), (-1,0.5) and (-1,-0.5).
        double angle = this.angle() - start/2;

        double inl = 0.4, outl = 0.9;

        // Same scheme with half-sizes 0.9 and 0.4; at angle 0 this gives (0.9,-0.4), (0.9,0.4),
        // (-0.9,0.4) and (-0.9,-0.4).
        double out2 = Math.sqrt(inl*inl + outl*outl);
        double start2 = 2 * Math.asin(inl / out2);
        double angle2 = this.angle() - start2/2;

        for (int i=0; i<4; i++) {
            frame[i] = new Vertex(origin.value().x + out*Math.cos(angle), origin.value().y + out*Math.sin(angle));
            inner[i] = new Vertex(origin.value().x + out2*Math.cos(angle2), origin.value().y + out2*Math.sin(angle2));
            bounds.add(frame[i]);

            angle += (i % 2 == 0) ? start : (Math.PI - start);
            angle2 += (i % 2 == 0) ? start2 : (Math.PI - start2);
        }
    }

    @Override
    public void draw(Draw draw, int layer, boolean active) {
        draw.solid(color.value(active));

        draw.polygon(frame);

        draw.color(LINECOLOR);
        draw.stroke(
            THICKNESS,
            Draw.Unit.METER,
            Canvas.Style.BUTT,
            1.0);

        draw.polygon(frame);

        // Joins each outer corner to the inner one at the same index, which lines up because both
        // loops visit corners in the same order.
        for (int i=0; i<4; i++) draw.line(frame[i], inner[i]);

        draw.polygon(inner);
    }

    @Override
    public void draft(Draw draw) {
        draw.solid(0x40ffffff);
        draw.circle(origin.value(), TOUCHRADIUS);
        draw.stroke(3.0, Draw.Unit.PIXEL);
        draw.color(0xe0e0e0);
        draw.circle(origin.value(), TOUCHRADIUS);
        draw.stroke(1.0, Draw.Unit.PIXEL);
        draw.color(0xa00000);
        draw.circle(origin.value(), TOUCHRADIUS);
    }

    @Override
    public void build(Model3D model3D, int layer) {
        int color = this.color.value(model3D.blanco());

        // Outline of the floor footprint, with -1 in the slot where the top path passes the fill
        // colour.
        model3D.floor(new Model3D.Path(frame, LINECOLOR, THICKNESS, -1, true));

        Vertex[] up = new Vertex[4];
        // Top corners are copies of the footprint raised to 0.1.
        for (int i=0; i<4; i++) {
            up[i] = new Vertex(frame[i]);
            up[i].z = WIDTH/5;
        }

        Vertex[] side = new Vertex[4];
        for (int i=0; i<4; i++) {
            // next wraps from 3 back to 0 so the fourth side closes the box; the side array is
            // refilled for each face.
            int next = i + 1;
            if (next > 3) next = 0;
            side[0] = frame[i]; side[1] = up[i]; side[2] = up[next]; side[3] = frame[next];
            model3D.floor(new Model3D.Path(side, -1, 0.02, color, true));
        }

        for (int i=0; i<4; i++)
            model3D.floor(new Model3D.Line(frame[i], up[i], LINECOLOR, THICKNESS));

        model3D.floor(new Model3D.Path(up, LINECOLOR, THICKNESS, color, true));
    }

    @Override
    public List<Element> elements() {
        ArrayList<Element> list = new ArrayList<>();
        list.add(new Element.Polygon(99, this, new evlelix.core.geometry.Polygon(frame)));
        // Besides the footprint polygon, each corner is exposed as a vertex element numbered 0 to
        // 3.
        for (int i=0; i<frame.length; i++)
            list.add(new Element.Vertex(i, this, frame[i], Element.Vertex.Type.NONE));
        return list;
    }

    @Override
    public boolean inner(Vertex eye) {
        return false;
    }

    @Override
    public void save(Atom atom) {
        atom.set("name", "gymmat");
        origin.save(atom);
        color.save(atom);
        angle.save(atom);
    }

    @Override
    public Sketch copy(Model model, int layer) {
        // The copy gets layer 57 from the constructor, whatever layer is passed.
        return new GymMat(model, this);
    }
}
