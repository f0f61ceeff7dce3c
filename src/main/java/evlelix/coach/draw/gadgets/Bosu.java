/*
 * Places a bosu gadget on a plan: a disc whose origin, colour and up/down orientation are
 * plan-bound properties, drawn flat in 2D or as one of two library models in 3D. Three
 * constructors cover a new placement, loading from a saved Atom and copying into another model,
 * and each ends with update() so the 0.3 m square bounds track the origin. Edits go through the
 * properties' modify() followed by update() or invalidate(). Interaction uses two tools built
 * together on first request, a mover for dragging and a selector for grabbing within reach.
 */
package evlelix.coach.draw.gadgets;

import evlelix.coach.draw.ColorButton;
import evlelix.coach.draw.Model3D;
import evlelix.coach.draw.ObjectModel;
import evlelix.coach.draw.OriginedSketch;
import evlelix.coach.draw.Plan;
import evlelix.coach.draw.Selector;
import evlelix.coach.draw.Sketch3D;
import evlelix.coach.property.BoolProperty;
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

public class Bosu extends Sketch3D implements OriginedSketch {

	/**
	 * Distance in metres from the origin within which a press or click counts as touching the
	 * gadget.
	 */
	private static final double TOUCHRADIUS = 0.6; // metre

	private Plan plan;

	private VertexProperty origin;
	private ColorProperty color;
	private BoolProperty up;

	private Tool mover;

	private Tool selector;

	private ObjectModel up3d;

	private ObjectModel down3d;

	public Bosu(Plan plan, Vertex origin, boolean up) {
		super(plan.set().model());
		this.up3d = plan.library().object("bosu_up");
		this.down3d = plan.library().object("bosu_down");
		this.plan = plan;
		this.origin = new VertexProperty(plan, this, origin);
		color = new ColorProperty(plan, this, ColorButton.lastGadget());
		this.up = new BoolProperty(plan, "up", this, up);
		layer = 57;
		update();
	}

	public Bosu(Plan plan, Atom xa) {
		super(plan.set().model());
		this.plan = plan;
		this.up3d = plan.library().object("bosu_up");
		this.down3d = plan.library().object("bosu_down");
		this.origin = new VertexProperty(plan, this, xa);
		color = new ColorProperty(plan, this, xa, ColorButton.lastGadget());
		up = new BoolProperty(plan, "up", this, xa, true);
		layer = 57;
		update();
	}

	public Bosu(Model model, Bosu gadget) {
		super(model);
		this.plan = gadget.plan;
		this.up3d = plan.library().object("bosu_up");
		this.down3d = plan.library().object("bosu_down");
		this.origin = new VertexProperty(gadget.origin, this);
		this.color = new ColorProperty(gadget.color, this);
		this.up = new BoolProperty(gadget.up, this);
		layer = 57;
		update();
	}

	public void rotate(double angle, double pivot, boolean commit) {
		origin.rotate(angle, pivot, commit);
		update();
	}

	public void color(int co) {
		color.modify(co);
		invalidate();
	}

	public int color() {
		return color.value();
	}

	public void up(boolean up) {
		this.up.modify(up);
		invalidate();
	}

	public boolean up() {
		return this.up.value();
	}

	public String name() {
		return "bosu";
	}

	/**
	 * Every part index maps to the single origin.
	 */
	public Vertex origin(int part) {
		return origin.value();
	}

	public void move(Vertex delta, boolean commit) {
		origin.modify(new Vertex(origin.value(), delta));
		update();
	}

	public void replace(Vertex loc) {
		origin.modify(loc);
		update();
	}

	public Tool tool(Element target) {
		// Both tools are created on the first call and reused afterwards; the target element isn't
		// consulted.
		if (mover == null) {
			selector = new Tool() {
				private Vertex last;

				public boolean grab(Vertex hit, boolean x) {
					Vertex m = plan.set().view().meter(hit);
					if (origin.value().distance(m) > TOUCHRADIUS)
						return false;
					last = new Vertex(hit);
					return true;
				}

				public void drag(Vertex hit) {
					last = new Vertex(last, hit);
					// Converts the dragged position to metres per axis, negating y, before moving.
					Bosu.this.move(new Vertex(set.view().meter(hit.x), set.view().meter(-hit.y)));
					invalidate();
				}

				public void drop(Vertex hit) {
					// Releasing outside the field bounds removes the gadget from the model and
					// clears the active tool.
					if (!plan.field().bounds().inner(origin.value())) {
						model.drop(Bosu.this);
						set.tool(null);
						set.tool().reset();
					}
					last = null;
				}

				public boolean click(Vertex m, boolean long_, boolean right) {
					Vertex c = plan.set().view().meter(m);
					if (origin.value().distance(c) > TOUCHRADIUS)
						return false;
					return true;
				}

				public void draft(Draw draw) {
					Bosu.this.draft(draw);
				}

			};
			mover = new Tool() {

				public void drag(Vertex hit) {
					Bosu.this.move(new Vertex(set.view().meter(hit.x), set.view().meter(-hit.y)));
					invalidate();
				}

				public void drop(Vertex hit) {
					if (!plan.field().bounds().inner(origin.value()))
						model.drop(Bosu.this);
					set.tool(null);
				}

				public boolean click(Vertex m, boolean long_, boolean right) {
					((Selector) set.selector()).select(element.part(), Bosu.this.selector);
					return true;
				}

			};
		}
		return mover;
	}

	public void update() {
		// Bounds are a square of half-side 0.3 m around the origin, the same radius the disc is
		// drawn with.
		double radius = 0.300;
		bounds = new Bounds();
		bounds.add(new Vertex(origin.value().x + radius, origin.value().y + radius));
		bounds.add(new Vertex(origin.value().x - radius, origin.value().y - radius));
	}

	protected void draw1(Draw draw, boolean icon, boolean highlight) {
	}

	public void draw(Draw draw, int pass, boolean highlight) {
		Vertex at = origin.value();
		draw.solid(color.value());
		draw.circle(at, 0.300);
		draw.color(0x202020);
		draw.stroke(0.07, Draw.Unit.METER);
		draw.circle(at, 0.300);
		draw.stroke(0.04, Draw.Unit.METER);
		// Half-arcs start at 0 when up and at pi when down, so the same sweep of pi puts them on
		// opposite sides of the centre line.
		double start = up.value() ? 0 : Math.PI;
		draw.line(at.x - 0.200, at.y, at.x + 0.200, at.y);
		draw.stroke(0.03, Draw.Unit.METER);
		draw.arc(at, 0.180, start, Math.PI);
		draw.arc(at, 0.100, start, Math.PI);
	}

	/**
	 * Selection highlight: a translucent disc of 0.45 m ringed by a light 3-pixel and a dark red
	 * 1-pixel circle.
	 */
	public void draft(Draw draw) {
		double r = 0.45;
		draw.solid(0x40ffffff);
		draw.circle(origin.value(), r);
		draw.stroke(3, Draw.Unit.PIXEL);
		draw.color(0xe0e0e0);
		draw.circle(origin.value(), r);
		draw.stroke(1, Draw.Unit.PIXEL);
		draw.color(0xa00000);
		draw.circle(origin.value(), r);
	}

	@Override
	public void build(Model3D model, int pass) {
		// Picks the up or down library model by the current orientation, tinted with the gadget
		// colour.
		model.item(new Model3D.SVGObject(origin.value(), color.value(), up.value() ? up3d : down3d));
	}

	public List<Element> elements() {
		ArrayList<Element> list = new ArrayList<Element>();
		// Exposes a gizmo vertex at the origin and a 0.25 m circle, both as part 0.
		list.add(new Element.Vertex(0, this, origin.value(), Element.Vertex.Type.GIZMO));
		list.add(new Element.Circle(0, this, origin.value(), 0.25));
		return list;
	}

	public boolean inner(Vertex hit) {
		return false;
	}

	public void save(Atom a) {
		// The name tag goes with the origin, colour and up values that the Atom constructor reads
		// back.
		a.set("name", "bosu");
		origin.save(a);
		color.save(a);
		up.save(a);
	}

	public Sketch copy(Model model, int context) {
		return new Bosu(model, this);
	}

}
