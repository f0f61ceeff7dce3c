/*
 * A straight offside line that spans the field, stored as a single offset coordinate: along y when
 * the plan is portrait, along x otherwise, reaching from 0 to the field template width on the
 * other axis. The three constructors build it from a clicked vertex, from a saved Atom, or as a
 * copy into another model, and each ends with update to refresh the cached width and bounds. tool
 * lazily builds two Tools; mover drags the line and, on a click, hands selection to the selector
 * tool, which keeps dragging while selected. Either tool removes the line from the model when it
 * is dropped with its point outside the field bounds. The drawing, 3D, element and save code all
 * derive their geometry from offset and width.
 */
package evlelix.coach.draw.gadgets;

import evlelix.coach.draw.Model3D;
import evlelix.coach.draw.Plan;
import evlelix.coach.draw.Selector;
import evlelix.coach.draw.Sketch3D;
import evlelix.coach.property.DoubleProperty;
import evlelix.core.draw.Draw;
import evlelix.core.draw.Element;
import evlelix.core.draw.Model;
import evlelix.core.draw.Sketch;
import evlelix.core.draw.Tool;
import evlelix.core.geometry.Bounds;
import evlelix.core.geometry.Line;
import evlelix.core.geometry.Vertex;
import evlelix.core.platform.Canvas;
import evlelix.core.util.Atom;

import java.util.ArrayList;
import java.util.List;

public class Offside extends Sketch3D {

    /**
     * Thickness in meters; it is used as a METER stroke width, as the 3D line width, and to pad
     * the bounds.
     */
    private static final double LINETHICKNESS = 0.2;
    private static final int LINECOLOR = 0xffa000;
    private static final int TEXTCOLOR = 0xffff80;
    protected static final String NAME_OFFSET = "offset";

    private Plan plan;
    private DoubleProperty offset;
    /**
     * Cached by update from the field template width; it is the far end of the line on the axis
     * the line runs along.
     */
    private double width;
    private Tool mover;
    private Tool selector;

    public Offside(Plan plan, Vertex offset) {
        super(plan.set().model());
        this.plan = plan;
        layer = plan.layerByScene(0);
        // Keeps only the click coordinate that crosses the line: y in portrait, x otherwise.
        this.offset = new DoubleProperty(plan, NAME_OFFSET, true, this, plan.portrait() ? offset.y : offset.x);
        update();
    }

    public Offside(Plan plan, Atom atom) {
        super(plan.set().model());
        this.plan = plan;
        layer = atom.integer("layer", 8, 8, 306);
        offset = new DoubleProperty(plan, NAME_OFFSET, true, this, atom, atom.decimal("y"));
        update();
    }

    public Offside(Model model, Offside offside) {
        super(model);
        plan = offside.plan;
        layer = offside.plan.layerByScene(0);
        // Takes a copy of the source's offset property bound to this sketch, while the layer comes
        // from layerByScene(0) and is not copied from the source.
        offset = new DoubleProperty(offside.offset, this);
        update();
    }

    @Override
    public String name() {
        return "offside";
    }

    /**
     * Ignored, so the line always stays parallel to the field axis.
     */
    @Override
    public void rotate(double angle, double cos, boolean shift) {
    }

    @Override
    public void move(Vertex delta, boolean mirror) {
        // Only the delta component across the line applies; for example, in portrait with offset
        // 30 and delta (2, -1.5) the offset becomes 28.5.
        offset.modify(offset.value() + (plan.portrait() ? delta.y : delta.x));
        update();
    }

    @Override
    public Tool tool(Element clicked) {
        // Both tools are created together, and only on the first call; later calls return the same
        // mover.
        if (mover == null) {
            selector = new Tool() {

                @Override
                public boolean grab(Vertex mouse, boolean touch) {
                    // Accepts any press, unlike Picket, which checks the distance first.
                    return true;
                }

                @Override
                public void drag(Vertex mouse) {
                    // Converts the pixel delta to meters with y negated, then moves by it.
                    move(new Vertex(set.view().meter(mouse.x), set.view().meter(-mouse.y)));
                    invalidate();
                }

                @Override
                public void drop(Vertex mouse) {
                    // The point where the line meets the axis, used as the in-field test.
                    Vertex vertex = plan.portrait() ? new Vertex(0, offset.value()) : new Vertex(offset.value(), 0);
                    if (!plan.field().bounds().inner(vertex)) {
                        model.drop(Offside.this);
                        set.tool(null);
                        // Clears the current tool and resets whatever tool the set then reports.
                        set.tool().reset();
                    }
                }

                @Override
                public boolean click(Vertex vertex, boolean touch, boolean plural) {
                    // Returns false so clicks are left to other handlers.
                    return false;
                }

                @Override
                public void draft(Draw draw) {
                    Offside.this.draft(draw);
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
                    Vertex vertex = plan.portrait() ? new Vertex(0, offset.value()) : new Vertex(offset.value(), 0);
                    if (!plan.field().bounds().inner(vertex)) {
                        model.drop(Offside.this);
                    }
                    // The mover always gives up the tool after a drop, whether or not the line was
                    // removed.
                    set.tool(null);
                }

                @Override
                public boolean click(Vertex vertex, boolean touch, boolean plural) {
                    // A click on the line selects the clicked element part with the selector tool
                    // as its handler.
                    Selector selector = (Selector) set.selector();
                    selector.select(element.part(), Offside.this.selector);
                    return true;
                }
            };
        }
        return mover;
    }

    @Override
    public void update() {
        width = plan.field().template().width().value();
        // Half-height of the bounds band: 0.4 + 2 × 0.2 = 0.8 m. For example, portrait at offset
        // 30 gives bounds from y 29.2 to 30.8 and from x 0 to width.
        double count = 0.4 + 2 * LINETHICKNESS;
        bounds = new Bounds();
        if (plan.portrait()) {
            bounds.add(new Vertex(0, offset.value() + count));
            bounds.add(new Vertex(width, offset.value() - count));
        } else {
            bounds.add(new Vertex(offset.value() + count, 0));
            bounds.add(new Vertex(offset.value() - count, width));
        }
    }

    @Override
    public void draw(Draw draw, int type, boolean out) {
        // Type 1 uses the solid line color; other types use a translucent dark color when out is
        // true and translucent white otherwise.
        draw.color(type == 1 ? LINECOLOR : out ? 0x38000000 : 0xa0ffffff);
        draw.stroke(LINETHICKNESS, Draw.Unit.METER, Canvas.Style.BUTT, 1);
        if (plan.portrait()) {
            draw.line(0, offset.value(), width, offset.value());
        } else {
            draw.line(offset.value(), 0, offset.value(), width);
        }

        draw.color(type == 1 ? TEXTCOLOR : out ? 0x40000000 : 0xc0ffffff);
        // Label size grows with the "player_size" parameter and the field font factor.
        draw.font(3.0 * plan.parameter("player_size") * 0.30 * plan.field().font());
        // Measured with a trailing space, so the far-end label stops one space short of width,
        // matching the leading space of the near-end label.
        double twidth = draw.width("offside ");
        // Shadows the offset field; it puts the text baseline past the line by the font descent
        // plus the line thickness.
        double offset = this.offset.value() + draw.descent() + LINETHICKNESS;
        // label at both ends of the line
        if (plan.portrait()) {
            draw.text(" offside", 0, offset);
            draw.text("offside", width - twidth, offset);
        } else {
            // In landscape the labels are rotated by -π/2 to run along the vertical line.
            draw.text("offside", offset, twidth, -Math.PI / 2);
            draw.text(" offside", offset, width, -Math.PI / 2);
        }
    }

    @Override
    public void draft(Draw draw) {
        // Draws a wide light stroke first and then a 1-pixel dark red line over it, giving an
        // outlined highlight.
        draw.stroke(3.0, Draw.Unit.PIXEL);
        draw.color(0xe0e0e0);
        if (plan.portrait()) {
            draw.line(0, offset.value(), width, offset.value());
            draw.stroke(1.0, Draw.Unit.PIXEL);
            draw.color(0xa00000);
            draw.line(0, offset.value(), width, offset.value());
        } else {
            draw.line(offset.value(), 0, offset.value(), width);
            draw.stroke(1.0, Draw.Unit.PIXEL);
            draw.color(0xa00000);
            draw.line(offset.value(), 0, offset.value(), width);
        }
    }

    @Override
    public void build(Model3D model, int type) {
        // Only type 1 produces 3D geometry; other types add nothing.
        switch (type) {
            case 1:
                if (plan.portrait()) {
                    model.floor(new Model3D.Line(new Vertex(0, offset.value()),
                            new Vertex(width, offset.value()), LINECOLOR, LINETHICKNESS));
                } else {
                    model.floor(new Model3D.Line(new Vertex(offset.value(), 0),
                            new Vertex(offset.value(), width), LINECOLOR, LINETHICKNESS));
                }
                break;
        }
    }

    @Override
    public List<Element> elements() {
        List<Element> elements = new ArrayList<>();
        Vertex start, end;
        if (plan.portrait()) {
            start = new Vertex(0, offset.value());
            end = new Vertex(width, offset.value());
        } else {
            start = new Vertex(offset.value(), 0);
            end = new Vertex(offset.value(), width);
        }
        // Both ends are GIZMO vertices with index 0, and the line itself has index 1.
        elements.add(new Element.Vertex(0, this, start, Element.Vertex.Type.GIZMO));
        elements.add(new Element.Vertex(0, this, end, Element.Vertex.Type.GIZMO));
        elements.add(new Element.Line(1, this, new Line(start, end)));
        return elements;
    }

    @Override
    public boolean inner(Vertex vertex) {
        return false;
    }

    @Override
    public void save(Atom atom) {
        // Writes the name, the offset property and the layer.
        atom.set("name", "offside");
        offset.save(atom);
        atom.set("layer", layer);
    }

    @Override
    public Sketch copy(Model model, int dummy) {
        return new Offside(model, this);
    }
}
