/*
 * Places a kicking pole on the plan, drawn flat in 2D and standing upright in 3D. The 2D radii
 * scale with the plan's buoy_size parameter, while the 3D sizes and the bounds are fixed. tool()
 * builds two cooperating tools on first use. The mover drags the pole and turns a click into a
 * selection that hands control to the selector tool. The selector grabs only within TOUCHRADIUS of
 * origin and also moves the pole. Both tools delete the pole when it is dropped outside the field
 * bounds.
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

/**
 * Kicking pole: a weighted dark base with a thick coloured pole standing on it, seen from above as
 * a dark ring around a coloured disc; sized by the plan's buoy_size parameter like Picket.
 */
public class KickPale extends Sketch3D implements OriginedSketch {

    /**
     * Each 2D radius is multiplied by buoy_size when drawn, so a buoy_size of 2 gives a 0.32 m
     * base around a 0.18 m pole.
     */
    private static final double BASERADIUS2D = 0.16;
    private static final double POLERADIUS2D = 0.09;

    /**
     * The 3D sizes are used as they stand and do not follow buoy_size.
     */
    private static final double BASERADIUS3D = 0.25;
    private static final double POLETHICKNESS3D = 0.12;
    private static final double HEIGHT3D = 1.6;

    private static final int LINECOLOR = 0x202020;

    /**
     * The grab and click hit distance is larger than the 0.45 m draft circle and the 0.25 m
     * element circle.
     */
    private static final double TOUCHRADIUS = 0.60;

    private Plan plan;
    private VertexProperty origin;
    private ColorProperty color;
    /**
     * Both tools are created together on the first tool() call; the null check on mover alone
     * guards both.
     */
    private Tool mover;
    private Tool selector;

    public KickPale(Plan plan, Vertex origin) {
        super(plan.set().model());
        this.plan = plan;
        this.origin = new VertexProperty(plan, this, origin);
        color = new ColorProperty(plan, this, ColorButton.lastGadget());
        // Each constructor sets layer 57 and calls update, so bounds exist before the first draw.
        layer = 57;
        update();
    }

    public KickPale(Plan plan, Atom atom) {
        super(plan.set().model());
        this.plan = plan;
        origin = new VertexProperty(plan, this, atom);
        color = new ColorProperty(plan, this, atom, ColorButton.lastGadget());
        layer = 57;
        update();
    }

    public KickPale(Model model, KickPale pale) {
        super(model);
        plan = pale.plan;
        origin = new VertexProperty(pale.origin, this);
        color = new ColorProperty(pale.color, this);
        layer = 57;
        update();
    }

    @Override
    public void color(int color) {
        // Only a repaint is needed, because bounds do not depend on the colour.
        this.color.modify(color);
        invalidate();
    }

    @Override
    public void rotate(double angle, double cos, boolean shift) {
        // A round pole has no direction, so rotating only moves origin; update then recentres the
        // bounds.
        origin.rotate(angle, cos, shift);
        update();
    }

    @Override
    public int color() {
        return color.value();
    }

    @Override
    public String name() {
        return "kickpale";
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

    @Override
    public Tool tool(Element clicked) {
        // The clicked element is not consulted, so every call returns the same mover.
        if (mover == null) {
            selector = new Tool() {

                @Override
                public boolean grab(Vertex mouse, boolean touch) {
                    // The screen point is turned into metres, and the grab succeeds only within
                    // TOUCHRADIUS: a point 0.5 m away is grabbed, one 0.7 m away is not.
                    Vertex vertex = plan.set().view().meter(mouse);
                    return origin.value().distance(vertex) <= TOUCHRADIUS;
                }

                @Override
                public void drag(Vertex mouse) {
                    // The screen drag becomes a plan delta in metres, with y negated, as in
                    // DragCreator.
                    KickPale.this.move(new Vertex(set.view().meter(mouse.x), set.view().meter(-mouse.y)));
                    invalidate();
                }

                @Override
                public void drop(Vertex mouse) {
                    // Dropping outside the field removes the pole and resets the active tool.
                    if (!plan.field().bounds().inner(origin.value())) {
                        model.drop(KickPale.this);
                        set.tool(null);
                        set.tool().reset();
                    }
                }

                @Override
                public boolean click(Vertex vertex, boolean touch, boolean plural) {
                    Vertex mouse = plan.set().view().meter(vertex);
                    // This is the same test as grab, written as a negation, so a point exactly
                    // TOUCHRADIUS away still counts as a hit.
                    return !(origin.value().distance(mouse) > TOUCHRADIUS);
                }

                @Override
                public void draft(Draw draw) {
                    KickPale.this.draft(draw);
                }
            };

            mover = new Tool() {

                @Override
                public void drag(Vertex mouse) {
                    KickPale.this.move(new Vertex(set.view().meter(mouse.x), set.view().meter(-mouse.y)));
                    invalidate();
                }

                @Override
                public void drop(Vertex mouse) {
                    // Unlike the selector, the mover clears the active tool after every drop,
                    // whether or not the pole was removed.
                    if (!plan.field().bounds().inner(origin.value())) {
                        model.drop(KickPale.this);
                    }
                    set.tool(null);
                }

                @Override
                public boolean click(Vertex vertex, boolean touch, boolean plural) {
                    // The click selects this pole's part with the selector tool, so later gestures
                    // on it are handled by that tool instead of the mover.
                    Selector selector = (Selector) set.selector();
                    selector.select(element.part(), KickPale.this.selector);
                    return true;
                }
            };
        }
        return mover;
    }

    @Override
    public void update() {
        // The bounds are a fixed square with a 0.3 m half-size, whatever buoy_size is; origin (5,
        // 5) gives corners (4.7, 4.7) and (5.3, 5.3).
        double radius = 0.3;
        bounds = new Bounds();
        bounds.add(new Vertex(origin.value().x + radius, origin.value().y + radius));
        bounds.add(new Vertex(origin.value().x - radius, origin.value().y - radius));
    }

    @Override
    public void draw(Draw draw, int layer, boolean selected) {
        // Paint order matters: the dark base disc first, then the coloured pole disc over it, then
        // a 2 cm dark ring around the pole.
        double size = plan.parameter("buoy_size");
        Vertex base = origin.value();

        draw.solid(LINECOLOR);
        draw.circle(base, size * BASERADIUS2D);
        draw.solid(color.value(selected));
        draw.circle(base, size * POLERADIUS2D);
        draw.stroke(0.02, Draw.Unit.METER);
        draw.color(LINECOLOR);
        draw.circle(base, size * POLERADIUS2D);
    }

    @Override
    public void draft(Draw draw) {
        // The highlight is a translucent white disc edged by a wide light stroke and a thin dark
        // red one.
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
    public void build(Model3D model, int layer) {
        // In 3D the base lies on the floor as a disc, and the pole is a line from origin up to the
        // same point raised to HEIGHT3D.
        model.floor(new Model3D.Circle(origin.value(), BASERADIUS3D, LINECOLOR, LINECOLOR, 0.05));
        Vertex top = new Vertex(origin.value());
        top.z = HEIGHT3D;
        model.item(new Model3D.Line(origin.value(), top, color.value(model.blanco()), POLETHICKNESS3D));
    }

    @Override
    public List<Element> elements() {
        List<Element> elements = new ArrayList<>();
        // Picking offers a gizmo vertex at origin and a 0.25 m circle around it, both with index
        // 0.
        elements.add(new Element.Vertex(0, this, origin.value(), Element.Vertex.Type.GIZMO));
        elements.add(new Element.Circle(0, this, origin.value(), 0.25));
        return elements;
    }

    @Override
    public boolean inner(Vertex vertex) {
        return false;
    }

    @Override
    public void save(Atom atom) {
        // The stored name matches name(); origin and colour are read back by the Atom constructor.
        atom.set("name", "kickpale");
        origin.save(atom);
        color.save(atom);
    }

    @Override
    public Sketch copy(Model model, int layer) {
        return new KickPale(model, this);
    }

}
