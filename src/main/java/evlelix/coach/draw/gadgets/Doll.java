/*
 * Places a row of figures along the segment between two endpoint properties, from and to, in both
 * the 2D plan and the 3D scene. update() derives the figure count, clamped to 1 through 10, plus
 * the start point and step vector that wall, draw, draft and build all walk along. Editing goes
 * through two lazily built tools. The mover shifts both ends together, and a click on it installs
 * the selector, which drags one end or both and on release trims the far end to fit the count.
 */
package evlelix.coach.draw.gadgets;

import evlelix.coach.draw.Model3D;
import evlelix.coach.draw.Plan;
import evlelix.coach.draw.Selector;
import evlelix.coach.draw.Sketch3D;
import evlelix.coach.property.VertexProperty;
import evlelix.core.draw.Draw;
import evlelix.core.draw.Element;
import evlelix.core.draw.Model;
import evlelix.core.draw.Sketch;
import evlelix.core.draw.Snap;
import evlelix.core.draw.Tool;
import evlelix.core.geometry.Bounds;
import evlelix.core.geometry.Line;
import evlelix.core.geometry.Vertex;
import evlelix.core.platform.Canvas;
import evlelix.core.util.Atom;

import java.util.ArrayList;
import java.util.List;

public class Doll extends Sketch3D {

    /**
     * Half-width and height pairs of the figure profile. doll() mirrors them into a closed outline
     * and scales the heights by MULTIPLIER, so the top reaches 1.85 × 1.15 = 2.1275.
     */
    protected static final double [] x3d = { 0.16, 0.27, 0.27, 0.10, 0.10, 0.14, 0.14, 0.06};
    protected static final double [] y3d = { 0.0, 0.90, 1.45, 1.55, 1.60, 1.65, 1.80, 1.85};
    /**
     * Spacing between neighbouring figures along the segment, and the diameter of each plan
     * circle.
     */
    protected static final double WIDTH = 0.55;
    
    protected static final int LINECOLOR = 0x181818;
    protected static final double THICKNESS = 0.05;
    protected static final double MULTIPLIER = 1.15;

    protected static final String NAME_FROM = "from";
    protected static final String NAME_TO = "to";

    private Plan plan;
    private VertexProperty from, to;
    private Vertex st, bg;
    /**
     * Number of figures; update() keeps it between 1 and 10.
     */
    private int count;
    private Tool mover, selector;
    private List<Element> elements;

    public Doll(Plan plan, Vertex orig, Vertex dest) {
        super(plan.set().model());
        this.plan = plan;
        from = new VertexProperty(plan, NAME_FROM, this, orig);
        to = new VertexProperty(plan, NAME_TO, this, dest);
        elements = new ArrayList<Element>();
        layer = 57;
        update();
    }

    public Doll(Plan plan, Atom atom) {
        super(plan.set().model());
        this.plan = plan;
        from = new VertexProperty(plan, NAME_FROM, this, atom);
        to = new VertexProperty(plan, NAME_TO, this, atom);
        elements = new ArrayList<Element>();
        layer = 57;
        update();
    }

    public Doll(Model model, Doll sketch) {
        super(model);
        this.plan = sketch.plan;
        from = new VertexProperty(sketch.from, this);
        to = new VertexProperty(sketch.to, this);
        elements = new ArrayList<Element>();
        layer = 57;
        update();
    }

    @Override
    public String name() {
        return "doll";
    }

    @Override
    public void rotate(double u, double v, boolean clockwise) {
        from.rotate(u, v, clockwise);
        to.rotate(u, v, clockwise);
        update();
    }

    @Override
    public void update() {

        // d is the unit direction from from to to. count is how many whole widths fit, e.g. a 2.0
        // segment gives floor(2.0 / 0.55) = 3.
        Vertex d = new Vertex(to.value(), from.value().negative()).unit();
        count = (int) Math.floor(from.value().distance(to.value()) / WIDTH);
        if (count > 10) count = 10;
        if (count < 1) count = 1;
        bounds = new Bounds(from.value());
        bounds.add(to.value());
        // bg is the first figure's center, half a width past from, and st is the step between
        // neighbouring centers, so the last center lies (count − 0.5) × WIDTH along d.
        bg = new Vertex(from.value(), new Vertex(d, WIDTH * 0.5));
        st = new Vertex(d, WIDTH);
        elements.clear();
        // Element indices double as bit masks for the selector: 1 moves from, 2 moves to, and 3
        // (the line) moves both.
        elements.add(new Element.Vertex(1, this, from.value(), Element.Vertex.Type.NONE));
        elements.add(new Element.Vertex(2, this, to.value(), Element.Vertex.Type.NONE));
        elements.add(new Element.Line(3, this, new Line(from.value(), to.value())));

    }

    @Override
    public void move(Vertex offset, boolean diagonal) {
        from.modify(new Vertex(from.value(), offset));
        to.modify(new Vertex(to.value(), offset));
        update();
    }

    @Override
    public Tool tool(Element element) {

        if (mover == null) {
            selector = new Tool() {

                private int index = -1;

                @Override
                public boolean grab(Vertex pos, boolean mod) {
                    // grab always returns true, so the tool keeps the gesture; index stays -1 when
                    // the snap misses this doll, which makes drag a no-op.
                    Snap snap = model.snap(pos, draw, null, Doll.this);
                    if (snap.part() == Doll.this) {
                        index = snap.element().index();
                    } else {
                        index = -1;
                    }
                    return true;
                }

                @Override
                public void drag(Vertex pos) {
                    if (index >= 0) {
                        // pos is a drag delta, converted to meters with y negated.
                        Vertex m = new Vertex(set.view().meter(pos.x), set.view().meter(-pos.y));
                        if ((index & 1) > 0) from.modify(new Vertex(from.value(), m));
                        if ((index & 2) > 0) to.modify(new Vertex(to.value(), m));
                        Doll.this.update();
                        invalidate();
                    }
                }

                @Override
                public void drop(Vertex pos) {
                    // The doll goes to model.drop only when both ends lie outside the field
                    // bounds.
                    if (!Doll.this.plan.field().bounds().inner(from.value()) && !Doll.this.plan.field().bounds().inner(to.value())) {
                        model.drop(Doll.this);
                        set.tool(null);
                        set.tool().reset();
                    } else {
                        // Otherwise to is placed count + 0.5 widths from from along the current
                        // direction, half a width past the last figure: count 3 gives 1.925, and
                        // the next update still yields floor(3.5) = 3.
                        to.modify(new Vertex(from.value(), new Vertex(new Vertex(to.value(), from.value().negative()).unit(), (count+0.5) * WIDTH)));
                        Doll.this.update();
                        invalidate();
                    }
                    index = -1;
                }

                @Override
                public boolean click(Vertex pos, boolean mod, boolean second) {
                    return false;
                }

                @Override
                public void draft(Draw draw) {
                    Doll.this.draft(draw);
                }
            };
            mover = new Tool() {
                @Override
                public void drag(Vertex pos) {
                    // The mover shifts both ends by the same delta, with no pan-mode check.
                    Doll.this.move(new Vertex(set.view().meter(pos.x), set.view().meter(-pos.y)));
                    invalidate();
                }

                @Override
                public void drop(Vertex pos) {
                    if (!Doll.this.plan.field().bounds().inner(from.value()) && !Doll.this.plan.field().bounds().inner(to.value())) {
                        model.drop(Doll.this);
                    }
                    set.tool(null);
                }

                @Override
                public boolean click(Vertex pos, boolean mod, boolean second) {
                    ((Selector) set.selector()).select(element.part(), Doll.this.selector);
                    return true;
                }
            };
        }
        return mover;
    }

    /**
     * Draws one circle per figure, starting at bg and stepping by st; draw and draft share it, so
     * the two always match.
     */
    private void wall(Draw draw) {
        Vertex p = new Vertex(bg);
        for (int i = 0; i < count; i++) {
            draw.circle(p, WIDTH * 0.5);
            p = new Vertex(p, st);
        }
    }

    @Override
    public void draw(Draw draw, int pass, boolean selected) {
        draw.color(LINECOLOR);
        // The stroke width is in meters, so the line scales with the view.
        draw.stroke(THICKNESS, Draw.Unit.METER, Canvas.Style.ROUND, 2.0);
        wall(draw);
    }

    @Override
    public void draft(Draw draw) {
        draw.stroke(3, Draw.Unit.PIXEL);
        draw.color(0xE0E0E0);
        wall(draw);
        draw.stroke(1, Draw.Unit.PIXEL);
        draw.color(0xA00000);
        draw.font(plan.texts().font());
        // The count label is placed on the to endpoint, shifted by half the text width and by half
        // of ascent minus descent, so it sits around that point.
        String s = Integer.toString(count);
        Vertex p = new Vertex(to.value());
        p.x -= draw.width(s) / 2.0;
        p.y -= (draw.ascent() - draw.descent()) / 2.0;
        draw.text(s, p);
        wall(draw);
    }

    private void doll(Model3D scene, Vertex v, double angle) {
        // The outline holds 2 × 8 = 16 points. Index i takes the profile point on one side and
        // index 15 − i its mirror, so walking the array traces one side up and the other side
        // down.
        Vertex[] xs = new Vertex[2 * x3d.length];
        for (int i = 0; i < x3d.length; i++) {
            xs[i] = new Vertex(v.x + Math.cos(angle) * x3d[i], v.y + Math.sin(angle) * x3d[i], y3d[i] * MULTIPLIER);
            xs[xs.length - i - 1] = new Vertex(v.x - Math.cos(angle) * x3d[i], v.y - Math.sin(angle) * x3d[i], y3d[i] * MULTIPLIER);
        }
        scene.item(new Model3D.Path(xs, LINECOLOR, THICKNESS, 0xE0E0E0, true));
    }

    @Override
    public void build(Model3D scene, int pass) {
        // Every figure uses the segment's angle, so the width offsets of each outline lie along
        // (cos angle, sin angle); the figures stand at the same centers as the plan circles.
        double angle = Vertex.angle(from.value(), to.value());
        Vertex p = new Vertex(bg);
        for (int i = 0; i < count; i++) {
            doll(scene, p, angle);
            p = new Vertex(p, st);
        }
    }

    @Override
    public List<Element> elements() {
        return elements;
    }

    @Override
    public boolean inner(Vertex point) {
        return false;
    }

    @Override
    public void save(Atom atom) {
        // Only the two endpoints are saved; the Atom constructor rebuilds count and the derived
        // points through update().
        from.save(atom);
        to.save(atom);
    }

    @Override
    public Sketch copy(Model model, int scene) {
        return new Doll(model, this);
    }

}
