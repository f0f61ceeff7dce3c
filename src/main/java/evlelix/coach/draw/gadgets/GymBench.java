/*
 * Models a 2.0 by 0.3 rectangular gadget on a Plan. Its origin, colour and direction live in three
 * properties, and update() turns them into a plan rectangle, four marking lines and the bounds.
 * build() turns them into a raised 3D seat with a floor rod and two supports. Every constructor
 * ends with update(), and move, rotate and a selector click call it again, so the geometry follows
 * the properties. tool() hands out a mover for dragging, and its click switches to a selector that
 * turns the bench.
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

public class GymBench extends Sketch3D {
    /**
     * Radius around origin inside which the selector tool accepts clicks; draft() outlines this
     * same circle.
     */
    private static final double TOUCHRADIUS = 1.1;
    private static final double WIDTH = 0.3;
    private static final double LENGTH = 2.0;

    protected static final int LINECOLOR = 0x181818;
    protected static final double THICKNESS = 0.02;

    private Plan plan;
    private VertexProperty origin;
    private ColorProperty color;
    private DoubleProperty.Angle angle;

    /**
     * Rebuilt by update(): frame holds the four corners in order around the rectangle, and lines
     * holds four segments as endpoint pairs 0-1, 2-3, 4-5 and 6-7.
     */
    private Vertex[] frame;
    private Vertex[] lines;

    /**
     * Both are created on the first tool() call; tool() returns mover, and selector is reached
     * only through mover's click.
     */
    private Tool mover;
    private Tool selector;

    public GymBench(Plan plan, Vertex origin) {
        super(plan.set().model());

        this.plan = plan;
        this.origin = new VertexProperty(plan, this, origin);
        this.color = new ColorProperty(plan, this, ColorButton.lastGadget());
        this.angle = new DoubleProperty.Angle(plan, this, 0.0);

        this.layer = 57;

        // Must come last: frame, lines and bounds stay null until update() runs, and draw(),
        // build() and elements() read them.
        update();
    }

    /**
     * Counterpart of save(); the colour and 0.0 are passed as defaults alongside the atom.
     */
    public GymBench(Plan plan, Atom atom) {
        super(plan.set().model());

        this.plan = plan;
        this.origin = new VertexProperty(plan, this, atom);
        this.color = new ColorProperty(plan, this, atom, ColorButton.lastGadget());
        this.angle = new DoubleProperty.Angle(plan, this, atom, 0.0);

        this.layer = 57;

        update();
    }

    public GymBench(Model model, GymBench gadget) {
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
        // Example: a stored 0.45 rad gives 8*0.45/pi ≈ 1.15, which rounds to 1, so pi/8 ≈ 0.393 is
        // used; a NaN angle rounds to 0. Both update() and build() use this snapped value.
        return Math.PI * Math.round((8 * this.angle.value() / Math.PI)) / 8;
    }

    @Override
    public String name() {
        return "gymbench";
    }

    @Override
    public void move(Vertex move, boolean apply) {
        this.origin.modify(new Vertex(this.origin.value(), move));
        update();
    }

    @Override
    public Tool tool(Element element) {
        // The tools are built only once, so mover's click keeps using the element passed to the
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

                    GymBench.this.move(
                        new Vertex(
                            set.view().meter(eye.x),
                            set.view().meter(-eye.y)));

                    invalidate();
                }

                @Override
                public void drop(Vertex eye) {
                    // Dropping with origin outside the field's bounds removes the bench from the
                    // model and clears the active tool.
                    if (!GymBench.this.plan.field().bounds().inner(GymBench.this.origin.value())) {
                        model.drop(GymBench.this);
                        set.tool(null);
                        set.tool().reset();
                    }
                    last = null;
                }

                @Override
                public boolean click(Vertex eye, boolean direct, boolean extra) {
                    Vertex world = GymBench.this.plan.set().view().meter(eye);

                    // Clicks farther than TOUCHRADIUS from origin return false; for example, a
                    // click 1.5 away is refused and one 1.0 away is taken.
                    if (GymBench.this.origin.value().distance(world) > TOUCHRADIUS)
                        return false;

                    // Only a direct click turns the bench, pointing it from origin toward the
                    // clicked point; angle() later snaps this to pi/8 steps. A NaN angle is left
                    // as it is.
                    if (direct && !Double.isNaN(GymBench.this.angle.value())) {
                        GymBench.this.angle.modify(Vertex.angle(GymBench.this.origin.value(), world));
                    }

                    GymBench.this.update();
                    invalidate();
                    return true;
                }

                @Override
                public void draft(Draw draw) {
                    GymBench.this.draft(draw);
                }
            };

            mover = new Tool() {
                @Override
                public void drag(Vertex eye) {
                    GymBench.this.move(
                        new Vertex(
                            set.view().meter(eye.x),
                            set.view().meter(-eye.y)));

                    invalidate();
                }

                @Override
                public void drop(Vertex eye) {
                    if (!GymBench.this.plan.field().bounds().inner(GymBench.this.origin.value()))
                        model.drop(GymBench.this);
                    set.tool(null);
                }

                // Selects the element's part together with this bench's selector tool.
                @Override
                public boolean click(Vertex eye, boolean direct, boolean extra) {
                    ((Selector)set.selector()).select(element.part(), GymBench.this.selector);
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
        // Allocated on the first call only; each later call rewrites every slot.
        if (frame == null) {
            frame = new Vertex[4];
            lines = new Vertex[8];
        }

        double angle = this.angle();
        // normal is half the length along the snapped angle, and tangent is half the width at
        // right angles to it.
        Vertex normal = new Vertex(LENGTH/2*Math.cos(angle), LENGTH/2*Math.sin(angle));
        Vertex tangent = new Vertex(-WIDTH/2*Math.sin(angle), WIDTH/2*Math.cos(angle));

        // Corners go +n+t, +n-t, -n-t, -n+t around the rectangle; at angle 0 and origin (0,0) they
        // are (1,0.15), (1,-0.15), (-1,-0.15) and (-1,0.15).
        frame[0] = new Vertex(new Vertex(origin.value(), normal), tangent);
        frame[1] = new Vertex(new Vertex(origin.value(), normal), tangent.negative());
        frame[2] = new Vertex(new Vertex(origin.value(), normal.negative()), tangent.negative());
        frame[3] = new Vertex(new Vertex(origin.value(), normal.negative()), tangent);

        // Two long lines at 0.9 of the half-length and 0.2 of the half-width off centre; at angle
        // 0 they run (0.9,0.03) to (-0.9,0.03) and (0.9,-0.03) to (-0.9,-0.03).
        Vertex length = new Vertex(normal, 0.9);
        Vertex width = new Vertex(tangent, 0.2);

        lines[0] = new Vertex(new Vertex(origin.value(), length), width);
        lines[1] = new Vertex(new Vertex(origin.value(), length.negative()), width);
        lines[2] = new Vertex(new Vertex(origin.value(), length), width.negative());
        lines[3] = new Vertex(new Vertex(origin.value(), length.negative()), width.negative());

        // Two cross lines at 0.8 of the half-length, spanning 0.8 of the width; at angle 0 they
        // run (0.8,0.12) to (0.8,-0.12) and (-0.8,0.12) to (-0.8,-0.12).
        Vertex lengthd = new Vertex(normal, 0.8);
        Vertex widthd = new Vertex(tangent, 0.8);

        lines[4] = new Vertex(new Vertex(origin.value(), lengthd), widthd);
        lines[5] = new Vertex(new Vertex(origin.value(), lengthd), widthd.negative());
        lines[6] = new Vertex(new Vertex(origin.value(), lengthd.negative()), widthd);
        lines[7] = new Vertex(new Vertex(origin.value(), lengthd.negative()), widthd.negative());

        bounds = new Bounds(frame);
    }

    @Override
    public void draw(Draw draw, int layer, boolean active) {
        // The first polygon call fills with the colour for the active state; the second outlines
        // the same corners with the dark stroke set in between.
        draw.solid(color.value(active));

        draw.polygon(frame);

        draw.color(LINECOLOR);
        draw.stroke(
            THICKNESS,
            Draw.Unit.METER,
            Canvas.Style.BUTT,
            1.0);

        draw.polygon(frame);

        for (int i=0; i+1<lines.length; i+=2)
            draw.line(lines[i], lines[i+1]);
    }

    @Override
    public void draft(Draw draw) {
        // Translucent fill first, then a 3-pixel light ring, then a 1-pixel red ring drawn over
        // it.
        draw.solid(0x40ffffff);
        draw.circle(origin.value(), TOUCHRADIUS);
        draw.stroke(3.0, Draw.Unit.PIXEL);
        draw.color(0xe0e0e0);
        draw.circle(origin.value(), TOUCHRADIUS);
        draw.stroke(1.0, Draw.Unit.PIXEL);
        draw.color(0xa00000);
        draw.circle(origin.value(), TOUCHRADIUS);
    }

    private void poly(Model3D model3D, int color, Vertex ... vertex) {
        model3D.item(new Model3D.Path(vertex, color, 0.01, color, true));
    }

    /**
     * Adds the same kind of path as poly(); it is used for the two end caps.
     */
    private void end(Model3D model3D, int color, Vertex ... vertex) {
        model3D.item(new Model3D.Path(vertex, color, 0.01, color, true));
    }

    /**
     * Lowers each RGB channel by value only when the channel is above it, so a low channel stays
     * as it is instead of reaching 0; bits above 24 are dropped. Example: darker(0x80A010, 32) is
     * 0x608010, with blue 16 unchanged.
     */
    private int darker(int color, int value) {
        int red = (color >> 16) & 0xff;
        int green = (color >> 8) & 0xff;
        int blue = color & 0xff;

        if (red > value) red = red - value;
        if (green > value) green = green - value;
        if (blue > value) blue = blue - value;

        return (red << 16) | (green << 8)  | blue;
    }

    @Override
    public void build(Model3D model3D, int layer) {
        double angle = this.angle();

        // With a segment count that is odd or not divisible by 5, the integer divisions below
        // shift the start and the supports.
        int segments = 20;
        int color = this.color.value(model3D.blanco());
        int darker1 = darker(color, 32);
        int darker2 = darker(color, 48);

        // push is one slice, 0.1 along the angle; normal here is the half-width across the bench,
        // the vector update() calls tangent.
        Vertex push = new Vertex(LENGTH/segments*Math.cos(angle),
            LENGTH/segments*Math.sin(angle));
        Vertex normal = new Vertex(-WIDTH/2*Math.sin(angle), WIDTH/2*Math.cos(angle));

        // -segments/2 is -10, so slicing starts 1.0 before origin, at the near end.
        Vertex center = new Vertex(origin.value(), new Vertex(push, -segments/2));

        Vertex left = new Vertex(center, normal);
        Vertex right = new Vertex(center, normal.negative());

        Vertex up1 = new Vertex(left);
        Vertex up2 = new Vertex(right);
        Vertex bar = new Vertex(center);

        // Seat top sits at z = WIDTH (0.3) and the lower edges up1/up2 at 0.22, making a slab 0.08
        // thick; bar is a rod line at z 0.08.
        right.z = WIDTH;
        left.z = WIDTH;

        up1.z = up2.z = left.z - 0.08;
        bar.z = 0.08;

        end(model3D, darker2, right, left, up1, up2);

        for (int i=0; i<segments; i++) {
            // Each slice adds left, right and top faces between the previous and the new
            // cross-section, then the new one becomes the previous.
            center = new Vertex(center, push);

            Vertex left2 = new Vertex(center, normal);
            Vertex right2 = new Vertex(center, normal.negative());

            Vertex up1_2 = new Vertex(left2);
            Vertex up2_2 = new Vertex(right2);
            Vertex bar2 = new Vertex(center);

            left2.z = right2.z = left.z;
            up1_2.z = up2_2.z = up1.z;
            bar2.z = bar.z;

            // Skipping the first and last slice leaves the rod running from 0.9 before origin to
            // 0.9 past it.
            if (i > 0 && i < segments-1)
                model3D.item(new Model3D.Line(bar, bar2, LINECOLOR, 4.0e-2));

            poly(model3D, darker1, left, left2, up1_2, up1);
            poly(model3D, darker1, right, right2, up2_2, up2);
            poly(model3D, color, left, right, right2, left2);

            left = left2;
            right = right2;
            up1 = up1_2;
            up2 = up2_2;
            bar = bar2;
        }

        end(model3D, darker2, right, left, up1, up2);

        // 8*segments/20 steps put the supports 0.8 from origin, in line with update()'s cross
        // lines.
        Vertex column_up_side1 = new Vertex(origin.value(), new Vertex(push, 8*segments/20));
        Vertex column_up_side2 = new Vertex(origin.value(), new Vertex(push, -8*segments/20));

        // These copies are taken before column_up_*.z is set, so they keep the earlier z; only the
        // above points are raised to 0.2.
        Vertex column_above_side1 = new Vertex(column_up_side1);
        Vertex column_left_side1 = new Vertex(column_up_side1, normal);
        Vertex column_right_side1 = new Vertex(column_up_side1, normal.negative());

        Vertex column_above_side2 = new Vertex(column_up_side2);
        Vertex column_left_side2 = new Vertex(column_up_side2, normal);
        Vertex column_right_side2 = new Vertex(column_up_side2, normal.negative());

        column_above_side2.z = 0.2;
        column_above_side1.z = 0.2;

        column_up_side2.z = 0.08;
        column_up_side1.z = 0.08;

        double radius = 0.04;

        model3D.item(new Model3D.Line(column_up_side1, column_left_side1, LINECOLOR, radius));
        model3D.item(new Model3D.Line(column_up_side1, column_right_side1, LINECOLOR, radius));
        model3D.item(new Model3D.Line(column_up_side1, column_above_side1, LINECOLOR, radius));

        model3D.item(new Model3D.Line(column_up_side2, column_left_side2, LINECOLOR, radius));
        model3D.item(new Model3D.Line(column_up_side2, column_right_side2, LINECOLOR, radius));
        model3D.item(new Model3D.Line(column_up_side2, column_above_side2, LINECOLOR, radius));
    }

    @Override
    public List<Element> elements() {
        ArrayList<Element> list = new ArrayList<>();
        list.add(new Element.Polygon(99, this, new evlelix.core.geometry.Polygon(frame)));
        return list;
    }

    @Override
    public boolean inner(Vertex eye) {
        return false;
    }

    @Override
    public void save(Atom atom) {
        // Matches name(); each property then writes its own entries into the same atom.
        atom.set("name", "gymbench");
        origin.save(atom);
        color.save(atom);
        angle.save(atom);
    }

    @Override
    public Sketch copy(Model model, int layer) {
        // The copy gets layer 57 from the constructor, whatever layer is passed.
        return new GymBench(model, this);
    }
}
