/*
 * A picket marker at one origin point with a fill color, drawn in 2D as a filled circle with a
 * stick scaled by the "buoy_size" parameter and in 3D as a floor disc with a 1.5 m pole. The three
 * constructors build it from a point, from a saved Atom, or as a copy into another model, always
 * with the same fixed layer, and then run update. tool lazily creates a mover and a selector tool;
 * the selector accepts grabs and clicks only within TOUCHRADIUS of the origin. Dropping the picket
 * outside the field bounds removes it from the model.
 */
package evlelix.coach.draw.gadgets;

import evlelix.coach.draw.ColorButton;
import evlelix.coach.draw.Model3D;
import evlelix.coach.draw.OriginedSketch;
import evlelix.coach.draw.Plan;
import evlelix.coach.draw.Selector;
import evlelix.coach.draw.Sketch3D;
import evlelix.coach.property.ColorProperty;
import evlelix.coach.property.VertexProperty;
import evlelix.core.draw.Draw;
import evlelix.core.draw.Element;
import evlelix.core.draw.Model;
import evlelix.core.draw.Sketch;
import evlelix.core.draw.Tool;
import evlelix.core.geometry.Bounds;
import evlelix.core.geometry.Vertex;
import evlelix.core.util.Atom;

import java.util.ArrayList;
import java.util.List;

public class Picket extends Sketch3D implements OriginedSketch {

    /**
     * The 2D sizes are factors multiplied by "buoy_size"; the 3D sizes are used directly in
     * meters.
     */
    private static final double RADIUS2D = 0.11;
    private static final double RADIUS3D = 0.15;

    private static final double HEIGHT2D = 0.30;
    private static final double HEIGHT3D = 1.5;

    /**
     * Grab and click distance in meters, measured from the origin.
     */
    private static final double TOUCHRADIUS = 0.60;

    private Plan plan;
    private VertexProperty origin;
    private ColorProperty color;
    private Tool mover;
    private Tool selector;

    public Picket(Plan plan, Vertex origin) {
        super(plan.set().model());
        this.plan = plan;
        this.origin = new VertexProperty(plan, this, origin);
        // New pickets take their color from ColorButton.lastGadget().
        color = new ColorProperty(plan, this, ColorButton.lastGadget());
        layer = 57;
        update();
    }

    public Picket(Plan plan, Atom atom) {
        super(plan.set().model());
        this.plan = plan;
        origin = new VertexProperty(plan, this, atom);
        color = new ColorProperty(plan, this, atom, ColorButton.lastGadget());
        layer = 57;
        update();
    }

    public Picket(Model model, Picket picket) {
        super(model);
        plan = picket.plan;
        origin = new VertexProperty(picket.origin, this);
        color = new ColorProperty(picket.color, this);
        layer = 57;
        update();
    }

    @Override
    public void color(int color) {
        this.color.modify(color);
        invalidate();
    }

    @Override
    public void rotate(double angle, double cos, boolean shift) {
        // The origin property applies the rotation, and update then recenters the bounds on the
        // new origin.
        origin.rotate(angle, cos, shift);
        update();
    }

    @Override
    public int color() {
        return color.value();
    }

    @Override
    public String name() {
        return "picket";
    }

    @Override
    public Vertex origin(int move) {
        return origin.value();
    }

    @Override
    public void move(Vertex delta, boolean mirror) {
        origin.modify(new Vertex(origin.value(), delta));
        update();
    }

    /**
     * Sets an absolute position, whereas move applies a relative delta.
     */
    public void replace(Vertex at) {
        origin.modify(at);
        update();
    }

    @Override
    public Tool tool(Element clicked) {
        if (mover == null) {
            selector = new Tool() {

                private Vertex last;

                @Override
                public boolean grab(Vertex mouse, boolean touch) {
                    Vertex vertex = plan.set().view().meter(mouse);
                    // Rejects presses farther than 0.6 m away; for example, with the origin at
                    // (10, 5), a press at (10.5, 5.4) is about 0.64 m away and is refused.
                    if (origin.value().distance(vertex) > TOUCHRADIUS) {
                        return false;
                    }
                    // Stored in screen units, as received.
                    last = new Vertex(mouse);
                    return true;
                }

                @Override
                public void drag(Vertex mouse) {
                    last = new Vertex(last, mouse);
                    move(new Vertex(set.view().meter(mouse.x), set.view().meter(-mouse.y)));
                    invalidate();
                }

                @Override
                public void drop(Vertex mouse) {
                    if (!plan.field().bounds().inner(origin.value())) {
                        model.drop(Picket.this);
                        set.tool(null);
                        set.tool().reset();
                    }
                    // Cleared on every drop, whether or not the picket was removed.
                    last = null;
                }

                @Override
                public boolean click(Vertex vertex, boolean touch, boolean plural) {
                    Vertex mouse = plan.set().view().meter(vertex);
                    // True when the click is within 0.6 m, with exactly 0.6 m counting as a hit.
                    return !(origin.value().distance(mouse) > TOUCHRADIUS);
                }

                @Override
                public void draft(Draw draw) {
                    Picket.this.draft(draw);
                }
            };

            mover = new Tool() {

                @Override
                public void drag(Vertex mouse) {
                    move(new Vertex(set.view().meter(mouse.x), set.view().meter(-mouse.y)));
                    invalidate();
                }

                @Override
                public void drop(Vertex mouse) {
                    if (!plan.field().bounds().inner(origin.value())) {
                        model.drop(Picket.this);
                    }
                    set.tool(null);
                }

                @Override
                public boolean click(Vertex vertex, boolean touch, boolean plural) {
                    Selector selector = (Selector) set.selector();
                    selector.select(element.part(), Picket.this.selector);
                    return true;
                }
            };
        }
        return mover;
    }

    @Override
    public void update() {
        // A fixed 0.3 m half-size that does not depend on "buoy_size"; for example, origin (10, 5)
        // gives bounds (9.7, 4.7) to (10.3, 5.3).
        double radius = 0.3;
        bounds = new Bounds();
        bounds.add(new Vertex(origin.value().x + radius, origin.value().y + radius));
        bounds.add(new Vertex(origin.value().x - radius, origin.value().y - radius));
    }

    protected void draw1(Draw draw, boolean dummy1, boolean dummy2) {
    }

    @Override
    public void draw(Draw draw, int dummy1, boolean dummy2) {
        // For example, with "buoy_size" 2 the radius is 0.22 m and the stick is 0.6 m tall.
        double size = plan.parameter("buoy_size");
        double radius = size * RADIUS2D;
        double height = size * HEIGHT2D;
        Vertex base = origin.value();

        // Fills with the picket color, outlines the circle in dark gray, then draws the stick in
        // +y from the base.
        draw.solid(color.value());
        draw.circle(base, radius);

        draw.stroke(0.05, Draw.Unit.METER);
        draw.color(0x202020);
        draw.circle(base, radius);
        draw.line(base, new Vertex(base.x, base.y + height));
    }

    @Override
    public void draft(Draw draw) {
        // Highlight circle of radius 0.45 m, filled in translucent white and outlined with the
        // same light-then-dark-red strokes as Offside.
        final double ttt = 0.45;
        draw.solid(0x40ffffff);
        draw.circle(origin.value(), ttt);
        draw.stroke(3.0, Draw.Unit.PIXEL);
        draw.color(0xe0e0e0);
        draw.circle(origin.value(), ttt);
        draw.stroke(1.0, Draw.Unit.PIXEL);
        draw.color(0xa00000);
        draw.circle(origin.value(), ttt);
    }

    @Override
    public void build(Model3D model, int dummy) {
        // Floor disc of radius 0.15 m with a dark outline and the picket color as fill.
        model.floor(new Model3D.Circle(origin.value(), RADIUS3D, 0x202020, color.value(), 0.05));
        // A new Vertex, so raising z to 1.5 for the pole top leaves the stored origin on the
        // floor.
        Vertex vi = new Vertex(origin.value());
        vi.z = HEIGHT3D;
        model.item(new Model3D.Line(origin.value(), vi, 0x202020, 0.05));
    }

    @Override
    public List<Element> elements() {
        List<Element> elements = new ArrayList<>();
        elements.add(new Element.Vertex(0, this, origin.value(), Element.Vertex.Type.GIZMO));
        // Hit circle of 0.25 m, smaller than the 0.6 m touch radius used by the tools.
        elements.add(new Element.Circle(0, this, origin.value(), 0.25));
        return elements;
    }

    @Override
    public boolean inner(Vertex vertex) {
        return false;
    }

    @Override
    public void save(Atom atom) {
        // Writes the name followed by the origin and color properties.
        atom.set("name", "picket");
        origin.save(atom);
        color.save(atom);
    }

    @Override
    public Sketch copy(Model model, int dummy) {
        return new Picket(model, this);
    }

}
