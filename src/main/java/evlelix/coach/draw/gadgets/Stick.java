/*
 * Models a straight stick gadget with a knob at each end. The origin, the snapped angle and the
 * length in millimetres feed update, which recomputes the two endpoints and the bounds; drawing,
 * 3D building and the label use those endpoints. Every constructor and geometry change runs update
 * afterwards, which also caches the plan's metric setting for the label. Editing uses two tools
 * built on first request: a mover that drags and selects, and a selector that rotates about the
 * origin and shows the touch circle.
 */
package evlelix.coach.draw.gadgets;

import evlelix.coach.draw.ColorButton;
import evlelix.coach.draw.Model3D;
import evlelix.coach.draw.Plan;
import evlelix.coach.draw.Selector;
import evlelix.coach.draw.Sketch3D;
import evlelix.coach.property.BoolProperty;
import evlelix.coach.property.ColorProperty;
import evlelix.coach.property.DoubleProperty;
import evlelix.coach.property.IntegerProperty;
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

public class Stick extends Sketch3D {
	
	/**
	 * Quarter turn used both to orient the stick from its angle and to offset the direction picked
	 * by a rotating click.
	 */
	private static final double BASEROTATION = Math.PI / 2;

	private static final double TOUCHRADIUS = 0.5;

	private static final double LINETHICKNESS = 0.05;

	private static final double KNOBRADIUS = 0.025;

	private static final String PN_TITLE = "title";

	private Plan plan;

	private Vertex left;

	private Vertex right;

	private VertexProperty origin;

	private ColorProperty color;

	private DoubleProperty.Angle angle;

	private BoolProperty title;

	private IntegerProperty.Length length;

	private boolean metric;

	private Tool mover;

	private Tool selector;

	public Stick(Plan plan, Vertex origin) {
		super(plan.set().model());
		this.plan = plan;
		this.origin = new VertexProperty(plan, this, origin);
		color = new ColorProperty(plan, this, ColorButton.lastGadget());
		angle = new DoubleProperty.Angle(plan, this, 0.0);
		title = new BoolProperty(plan, PN_TITLE, this, false);
		length = new IntegerProperty.Length(plan, this, 500);
		layer = 57;
		update();
	}

	/**
	 * Restores a saved stick, each property reading its entry from the atom; the set read here
	 * matches the one save writes.
	 */
	public Stick(Plan plan, Atom atom) {
		super(plan.set().model());
		this.plan = plan;
		origin = new VertexProperty(plan, this, atom);
		color = new ColorProperty(plan, this, atom, ColorButton.lastGadget());
		angle = new DoubleProperty.Angle(plan, this, atom, 0.0);
		length = new IntegerProperty.Length(plan, this, atom, 450);
		title = new BoolProperty(plan, PN_TITLE, this, atom, false);
		layer = 57;
		update();
	}

	public Stick(Model model, Stick gadget) {
		super(model);
		this.plan = gadget.plan;
		origin = new VertexProperty(gadget.origin, this);
		color = new ColorProperty(gadget.color, this);
		angle = new DoubleProperty.Angle(gadget.angle, this);
		title = new BoolProperty(gadget.title, this);
		length = new IntegerProperty.Length(gadget.length, this);
		layer = 57;
		update();
	}

	@Override
	public void rotate(double angle, double angle0, boolean magnet) {
		origin.rotate(angle, angle0, magnet);
		this.angle.rotate(magnet);
		update();
	}

	/**
	 * Rounds to the nearest multiple of pi/8: a stored 1.0 rad gives 8/pi = 2.55, rounded to 3, so
	 * 3pi/8.
	 */
	public double angle() {
		return Math.PI * Math.round(8 * angle.value() / Math.PI) / 8;
	}

	@Override
	public String name() {
		return "stick";
	}

	@Override
	public void move(Vertex displacement, boolean magnet) {
		origin.modify(new Vertex(origin.value(), displacement));
		update();
	}

	@Override
	public Tool tool(Element element) {
		// Both tools are built together on the first call and reused afterwards.
		if(mover == null) {
			selector = new Tool() {
				private Vertex last;

				public boolean grab(Vertex mouse, boolean shift) {
					Vertex meter = plan.set().view().meter(mouse);
					// A grab counts only within TOUCHRADIUS of the origin, measured in metres.
					if(origin.value().distance(meter) > TOUCHRADIUS)
						return false;
					last = new Vertex(mouse);
					return true;
				}

				public void drag(Vertex mouse) {
					last = new Vertex(last, mouse);
					// The mouse value is treated as a screen delta: both axes go to metres and y
					// is negated.
					Stick.this.move(new Vertex(set.view().meter(mouse.x), set.view().meter(-mouse.y)));
					invalidate();
				}

				public void drop(Vertex mouse) {
					// Releasing with the origin outside the field removes the stick and clears the
					// active tool.
					if(!plan.field().bounds().inner(origin.value())) {
						model.drop(Stick.this);
						set.tool(null);
						set.tool().reset();
					}
					last = null;
				}

				public boolean click(Vertex mouse, boolean opt1, boolean opt2) {
					Vertex meter = plan.set().view().meter(mouse);
					if(origin.value().distance(meter) > TOUCHRADIUS)
						return false;
					if(opt1 && !Double.isNaN(angle.value()))
						angle.modify(Vertex.angle(origin.value(), meter) - BASEROTATION);
					Stick.this.update();
					invalidate();
					return true;
				}

				public void draft(Draw draw) {
					Stick.this.draft(draw);
				}
			};
			// Tool handed back to the caller: dragging moves, every release clears the active
			// tool, and a click passes selection to the selector tool.
			mover = new Tool() {
				public void drag(Vertex mouse) {
					Stick.this.move(new Vertex(set.view().meter(mouse.x), set.view().meter(-mouse.y)));
					invalidate();
				}

				public void drop(Vertex mouse) {
					if(!plan.field().bounds().inner(origin.value())) {
						model.drop(Stick.this);
					}
					set.tool(null);
				}

				public boolean click(Vertex mouse, boolean opt1, boolean opt2) {
					((Selector)set.selector()).select(element.part(), Stick.this.selector);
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
	}

	public int length() {
		return length.value();
	}

	/**
	 * Length changes run update at once, because both endpoints depend on it.
	 */
	public void length(int length) {
		this.length.modify(length);
		update();
	}

	public void title(boolean title) {
		this.title.modify(title);
	}

	public boolean title() {
		return title.value();
	}

	@Override
	public void update() {
		// knob update
		metric = plan.texts().metric();
		// Two quarter turns put the stick half a turn past the snapped angle; at angle 0 the left
		// endpoint lies on the negative x side of the origin.
		double angle = angle() + BASEROTATION + BASEROTATION;
		// Half the length in metres: 500 mm gives 0.25, so each end lies 0.25 m from the origin.
		double radius = length.value() / 2000.0;
		Vertex dif = new Vertex(radius * Math.cos(angle), radius * Math.sin(angle));
		left  = new Vertex(origin.value(), dif);
		right = new Vertex(origin.value(), dif.negative());
		bounds = new Bounds();
		bounds.add(left);
		bounds.add(right);
	}
	
	/**
	 * Draws the bar and both end knobs with whatever color and stroke the caller has set.
	 */
	private void paint(Draw draw) {
		draw.line(left, right);
		draw.circle(left,  KNOBRADIUS);
		draw.circle(right, KNOBRADIUS);
	}

	@Override
	public void draw(Draw draw, int layer, boolean forselect) {
		draw.color(color.value(forselect));
		// A 5 cm butt stroke, given in metres so it scales with the view.
		draw.stroke(LINETHICKNESS, Draw.Unit.METER, Canvas.Style.BUTT, 1.0);
		paint(draw);
		if(title.value()) {
			draw.color(0x404040);
			draw.font(plan.texts().font());
			String text;
			// 500 mm prints as "50 cm" in metric, otherwise 500/25.4 = 19.7, rounded to 20 inches.
			if(metric)
				text = Integer.toString(length.value() / 10) + " cm";
			else
				text = Long.toString(Math.round(length.value() / 25.4)) + "\"";
			// The label is centered on the origin and pushed down by half the length.
			draw.text(text, origin.value().x - draw.width(text) / 2.0, origin.value().y + length.value()/2000.0 + draw.descent());
		}
	}

	@Override
	public void draft(Draw draw) {
		// The touch circle is drawn as a translucent white fill, a 3 px light grey ring and a 1 px
		// dark red ring.
		draw.solid(0x40FFFFFF);
		draw.circle(origin.value(), TOUCHRADIUS);
		draw.stroke(3, Draw.Unit.PIXEL);
		draw.color(0xe0e0e0);
		draw.circle(origin.value(), TOUCHRADIUS);
		draw.stroke(1, Draw.Unit.PIXEL);
		draw.color(0xa00000);
		draw.circle(origin.value(), TOUCHRADIUS);
	}

	@Override
	public void build(Model3D model3d, int layer) {
		// The color variant is picked with model3d.blanco(); the stick is laid flat on the floor
		// as one line plus a spot at each end.
		int color = this.color.value(model3d.blanco());
		model3d.floor(new Model3D.Line(left, right, color, LINETHICKNESS));
		model3d.floor(new Model3D.Spot(left,  KNOBRADIUS, -1, color, LINETHICKNESS));
		model3d.floor(new Model3D.Spot(right, KNOBRADIUS, -1, color, LINETHICKNESS));
	}

	@Override
	public List<Element> elements() {
		List<Element> elements = new ArrayList<>();
		// Both elements sit at the origin with index 0; inner never reports a hit, so picking
		// relies on them.
		elements.add(new Element.Vertex(0, this, origin.value(), Element.Vertex.Type.GIZMO));
		elements.add(new Element.Circle(0, this, origin.value(), TOUCHRADIUS));
		return elements;
	}

	@Override
	public boolean inner(Vertex mouse) {
		return false;
	}

	@Override
	public void save(Atom atom) {
		// Writes the name that marks a stick, then the properties the Atom constructor reads.
		atom.set("name", "stick");
		origin.save(atom);
		color.save(atom);
		angle.save(atom);
		title.save(atom);
		length.save(atom);
	}

	@Override
	public Sketch copy(Model model, int layer) {
		return new Stick(model, this);
	}

}
