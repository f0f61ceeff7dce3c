/*
 * Models a circle sketch on a plan from a center vertex property and a radius property. update()
 * keeps the derived bounds and two hit-test elements in step with them, and the vertex- and
 * radius-based constructors, rotate and move all call it. Editing goes through a pair of lazily
 * built tools: the mover handles plain drags, and its click hands control to the selector, which
 * resizes from the rim or moves from the interior. draw, draft and build render the same center
 * and radius in the 2D plan, the edit overlay and the 3D scene.
 */
package evlelix.coach.draw.gadgets;

import evlelix.coach.draw.Model3D;
import evlelix.coach.draw.Plan;
import evlelix.coach.draw.Selector;
import evlelix.coach.property.DoubleProperty;
import evlelix.coach.property.LayerProperty;
import evlelix.coach.property.VertexProperty;
import evlelix.core.draw.Draw;
import evlelix.core.draw.Element;
import evlelix.core.draw.Model;
import evlelix.core.draw.Sketch;
import evlelix.core.draw.Snap;
import evlelix.core.draw.Tool;
import evlelix.core.geometry.Bounds;
import evlelix.core.geometry.Vertex;
import evlelix.core.platform.Canvas;
import evlelix.core.util.Atom;

import java.util.List;

public class Circle extends Region {

    public static final double GRID = 0.5;
    /**
     * Label prefix that draw and draft pass to drawLength in front of the diameter value.
     */
    public static final String DIAMETER = "Ø ";

    private VertexProperty center;
    private DoubleProperty.Radius radius;

    /**
     * Both are created together on the first tool() call and then reused; tool() returns mover,
     * and selector is installed only through mover's click.
     */
    private Tool mover, selector;

    public Circle(Plan plan, Vertex c, Vertex r) {
        super(plan, plan.layerByScene(0));
        center = new VertexProperty(plan, this, c);
        // The radius is the distance from c to the rim point r, so r may lie in any direction from
        // the center.
        radius = new DoubleProperty.Radius(plan, this, c.distance(r));
        update();
    }

    public Circle(Plan plan, Vertex c, double r) {
        super(plan, plan.layerByScene(0));
        center = new VertexProperty(plan, this, c);
        radius = new DoubleProperty.Radius(plan, this, r);
        update();
    }

    public Circle(Plan plan, Atom atom) {
        super(plan, atom, 8);
        center = new VertexProperty(plan, this, atom);
        radius = new DoubleProperty.Radius(plan, this, atom, 1.0);
    }

    public Circle(Model model, int scene, Circle sketch) {
        super(model, scene, sketch);
        center = new VertexProperty(sketch.center, this);
        radius = new DoubleProperty.Radius(sketch.radius, this);
        // The layer gets a new property holding the source's current layer value, not the source's
        // property object.
        layer = new LayerProperty(plan, this, sketch.layer.value());
    }

    @Override
    public String name() {
        return "circle";
    }

    @Override
    public boolean bouys() {
        return false;
    }

    @Override
    public Vertex[] vertices() {
        return null;
    }

    @Override
    public void update() {
        // The bounds are the axis-aligned square around the circle: for center (2, 3) and radius 1
        // the corners are (3, 4) and (1, 2).
        bounds = new Bounds(new Vertex(center.value().x + radius.value(), center.value().y + radius.value()));
        bounds.add(new Vertex(center.value().x - radius.value(), center.value().y - radius.value()));
        // Elements are rebuilt from scratch, and the selector reads their indices after a snap: 0
        // for the Ring (resize) and 1 for the Circle element (move).
        elements.clear();
        elements.add(new Element.Ring(0, this, center.value(), radius.value()));
        elements.add(new Element.Circle(1, this, center.value(), radius.value()));
    }

    @Override
    public void rotate(double u, double v, boolean clockwise) {
        center.rotate(u, v, clockwise);
        update();
    }

    @Override
    public void move(Vertex offset, boolean diagonal) {
        // Only the center shifts and the radius is unchanged, so after update() the bounds move by
        // the same offset.
        center.modify(new Vertex(center.value(), offset));
        update();
    }

    @Override
    public Tool tool(Element element) {
        // Both tools are built only once; the anonymous classes capture this circle and, for
        // mover, the element passed on this first call.
        if (mover == null) {
            selector = new Tool() {
                private Vertex orig;
                private int index;

                @Override
                public boolean grab(Vertex pos, boolean mod) {
                    // The snap decides which element was grabbed; a grab that lands on another
                    // part leaves orig null, so drag does nothing.
                    Snap snap = model.snap(pos, draw, null, Circle.this);
                    if (snap.part() == Circle.this) {
                        // orig starts at the grab point in meters and is moved by each drag delta,
                        // so it follows the pointer while resizing.
                        orig = Circle.this.plan.set().view().meter(pos);
                        index = snap.element().index();
                        return true;
                    }
                    orig = null;
                    return false;
                }

                @Override
                public void drag(Vertex pos) {
                    // pos is used as a movement delta here, with y negated to turn screen
                    // direction into plan direction.
                    double dx = Circle.this.plan.set().view().meter(pos.x);
                    double dy = -Circle.this.plan.set().view().meter(pos.y);
                    if (orig != null) {
                        if (index == 0) {
                            orig.x += dx;
                            orig.y += dy;
                            // Dragging the rim sets the radius to the pointer's distance from the
                            // center, so pulling inward shrinks the circle.
                            double distance = Circle.this.center.value().distance(orig);
                            if (Circle.this.plan.alt()) {
                                // With alt held, the radius snaps to a multiple of a step chosen
                                // by the metric setting: with step 0.5, a distance of 1.3 becomes
                                // round(2.6) × 0.5 = 1.5.
                                double discrete = Circle.this.plan.texts().metric() ? 0.5 : 0.4572;
                                distance = Math.round(distance / discrete) * discrete;
                            }
                            Circle.this.radius.modify(distance);
                        } else {
                            Circle.this.move(new Vertex(set.view().meter(pos.x), set.view().meter(-pos.y)));
                            invalidate();
                        }
                        Circle.this.update();
                        invalidate();
                    }
                }

                @Override
                public void drop(Vertex pos) {
                    // Releasing with the center outside the field bounds hands the circle to
                    // model.drop and resets the active tool.
                    if (!Circle.this.plan.field().bounds().inner(Circle.this.center.value())) {
                        model.drop(Circle.this);
                        set.tool(null);
                        set.tool().reset();
                    }
                    orig = null;
                }

                @Override
                public boolean click(Vertex pos, boolean mod, boolean second) {
                    // A click strictly inside the radius is a hit. Without the modifier it fits
                    // the view to the circle's bounds and resets the tool; with it, the click is
                    // only consumed.
                    if (Circle.this.center.value().distance(Circle.this.plan.set().view().meter(pos))
                            < Circle.this.radius.value()) {
                        if (!mod) {
                            set.view().fit(Circle.this.plan.width(), Circle.this.plan.height(), Circle.this.bounds);
                            set.tool(null);
                            set.tool().reset();
                        }
                        return true;
                    }
                    return false;
                }

                @Override
                public void draft(Draw draw) {
                    Circle.this.draft(draw);
                }

            };
            mover = new Tool() {
                @Override
                public void drag(Vertex pos) {
                    // The mover shifts the circle only while the plan is in pan mode; otherwise
                    // drags leave it in place.
                    if (Circle.this.plan.pan()) {
                        Circle.this.move(new Vertex(set.view().meter(pos.x), set.view().meter(-pos.y)));
                        invalidate();
                    }
                }

                @Override
                public void drop(Vertex pos) {
                    if (Circle.this.plan.pan() && !Circle.this.plan.field().bounds().inner(Circle.this.center.value())) {
                        model.drop(Circle.this);
                    }
                    // The tool is cleared on every drop, whether or not the circle was passed to
                    // model.drop.
                    set.tool(null);
                }

                // A click gives the clicked element's part and this circle's selector tool to the
                // Selector, which switches editing from moving to the selector's behavior.
                @Override
                public boolean click(Vertex pos, boolean mod, boolean second) {
                    ((Selector) set.selector()).select(element.part(), Circle.this.selector);
                    return true;
                }
            };
        }
        return mover;
    }

    @Override
    public void draw(Draw draw, int pass, boolean selected) {
        // fill decides whether a filled circle is drawn first. The outline below is drawn on every
        // pass, in the sketch color on pass 1 and in fixed translucent colors on other passes.
        if (fill(draw, pass, selected))
            draw.circle(center.value(), radius.value());
        draw.color(pass == 1 ? color.value(selected) : (selected ? 0x38000000 : 0xA0FFFFFF));
        draw.circle(center.value(), radius.value());
        // The label shows twice the radius at the point radius along +y from the center: radius 2
        // at center (0, 0) shows Ø 4 at (0, 2).
        if (pass == 1 && title2D.value())
            drawLength(draw, DIAMETER, radius.value() * 2, new Vertex(center.value().x, center.value().y + radius.value()), 0, Region.Align.CENTER, selected);
    }

    @Override
    public void draft(Draw draw) {
        // A wide light stroke under a thin dark one gives the outline a halo, and a cross then
        // marks the center.
        draw.color(0xE0E0E0);
        draw.stroke(3, Draw.Unit.PIXEL, Canvas.Style.SQUARE);
        draw.circle(center.value(), radius.value());
        draw.color(0xA00000);
        draw.stroke(1, Draw.Unit.PIXEL, Canvas.Style.SQUARE);
        draw.circle(center.value(), radius.value());
        draw.cross(center.value());
        // The draft shows the diameter label only when draw does not already show it on pass 1.
        if (!title2D.value())
            drawLength(draw, DIAMETER, radius.value() * 2, new Vertex(center.value().x, center.value().y + radius.value()), 0, Region.Align.CENTER, 0xA00000);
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
        super.save(atom);
        center.save(atom);
        radius.save(atom);
    }

    @Override
    public Sketch copy(Model model, int scene) {
        return new Circle(model, scene, this);
    }

    @Override
    public void build(Model3D scene, int pass) {
        // Only pass 1 adds geometry: a floor circle of the shared THICKNESS, colored and filled
        // according to scene.blanco().
        if (pass == 1) {
            int color = this.color.value(scene.blanco());
            scene.floor(new Model3D.Circle(center.value(), radius.value(), color, fill(scene.blanco()), THICKNESS));
        }
    }

}
