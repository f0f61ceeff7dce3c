package evlelix.coach.draw.gadgets;

import evlelix.coach.draw.ColorButton;
import evlelix.coach.draw.Plan;
import evlelix.coach.draw.Selector;
import evlelix.coach.draw.Sketch3D;
import evlelix.coach.property.BoolProperty;
import evlelix.coach.property.ColorProperty;
import evlelix.coach.property.DoubleProperty;
import evlelix.coach.property.VertexProperty;
import evlelix.core.draw.Draw;
import evlelix.core.draw.Element;
import evlelix.core.draw.Model;
import evlelix.core.draw.Tool;
import evlelix.core.geometry.Vertex;
import evlelix.core.util.Atom;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the flat gadgets that stand at an origin, turned by an angle snapped to eighths of a
 * half turn, with a colour and a switchable size label (Hurdle, Ladder). It holds the properties
 * they share and the tools that move them and turn them by a click; a gadget dropped outside the
 * field is removed. Subclasses add their size property and call update() when it is made.
 */
public abstract class TurnableGadget extends Sketch3D {

	/**
	 * Radius in plan metres of the touch circle around origin.
	 */
	protected static final double TOUCHRADIUS = 0.5;

	private static final String PN_TITLE = "title";

	protected Plan plan;

	protected VertexProperty origin;

	protected ColorProperty color;

	protected DoubleProperty.Angle angle;

	protected BoolProperty title;

	protected boolean metric;

	private Tool mover;

	private Tool selector;

	/**
	 * update() is not called here; each subclass calls it once its size property exists.
	 */
	protected TurnableGadget(Plan plan, Vertex origin) {
		super(plan.set().model());
		this.plan = plan;
		this.origin = new VertexProperty(plan, this, origin);
		color = new ColorProperty(plan, this, ColorButton.lastGadget());
		angle = new DoubleProperty.Angle(plan, this, 0.0);
		title = new BoolProperty(plan, PN_TITLE, this, false);
		layer = 57;
	}

	protected TurnableGadget(Plan plan, Atom atom) {
		super(plan.set().model());
		this.plan = plan;
		origin = new VertexProperty(plan, this, atom);
		color = new ColorProperty(plan, this, atom, ColorButton.lastGadget());
		angle = new DoubleProperty.Angle(plan, this, atom, 0.0);
		title = new BoolProperty(plan, PN_TITLE, this, atom, false);
		layer = 57;
	}

	protected TurnableGadget(Model model, TurnableGadget gadget) {
		super(model);
		this.plan = gadget.plan;
		origin = new VertexProperty(gadget.origin, this);
		color = new ColorProperty(gadget.color, this);
		angle = new DoubleProperty.Angle(gadget.angle, this);
		title = new BoolProperty(gadget.title, this);
		layer = 57;
	}

	/**
	 * True when the plan point hits the gadget for grab and click.
	 */
	protected abstract boolean touch(Vertex meter);

	/**
	 * Turns the gadget after a click at the plan point meter, which touches it.
	 */
	protected abstract void turn(Vertex meter);

	@Override
	public void rotate(double angle, double angle0, boolean magnet) {
		origin.rotate(angle, angle0, magnet);
		this.angle.rotate(magnet);
		update();
	}

	/**
	 * Example: a stored 0.42 rad gives round(1.07) = 1, so pi/8 ≈ 0.393 rad. A NaN angle reads as
	 * 0, because Math.round(NaN) is 0.
	 */
	public double angle() {
		// Snaps to the nearest multiple of pi/8, as in StepBox.
		return Math.PI * Math.round(8 * angle.value() / Math.PI) / 8;
	}

	@Override
	public void move(Vertex displacement, boolean magnet) {
		origin.modify(new Vertex(origin.value(), displacement));
		update();
	}

	@Override
	public Tool tool(Element element) {
		// Both tools are created on the first call and reused; mover is returned and its click
		// hands over to selector.
		if(mover == null) {
			selector = new Tool() {
				public boolean grab(Vertex mouse, boolean shift) {
					// Answers true only when the press touches the gadget.
					return touch(plan.set().view().meter(mouse));
				}

				public void drag(Vertex mouse) {
					// Screen y grows downward and plan y upward, hence the sign flip.
					TurnableGadget.this.move(new Vertex(set.view().meter(mouse.x), set.view().meter(-mouse.y)));
					invalidate();
				}

				public void drop(Vertex mouse) {
					if(!plan.field().bounds().inner(origin.value())) {
						model.drop(TurnableGadget.this);
						set.tool(null);
						set.tool().reset();
					}
				}

				public boolean click(Vertex mouse, boolean opt1, boolean opt2) {
					Vertex meter = plan.set().view().meter(mouse);
					if(!touch(meter))
						return false;
					// Turning needs opt1 and a defined stored angle; a NaN angle is never turned.
					if(opt1 && !Double.isNaN(angle.value()))
						turn(meter);
					TurnableGadget.this.update();
					invalidate();
					return true;
				}

				public void draft(Draw draw) {
					TurnableGadget.this.draft(draw);
				}
			};
			mover = new Tool() {
				public void drag(Vertex mouse) {
					TurnableGadget.this.move(new Vertex(set.view().meter(mouse.x), set.view().meter(-mouse.y)));
					invalidate();
				}

				public void drop(Vertex mouse) {
					// Same rule as the selector: the gadget is removed when its origin ends
					// outside the field.
					if(!plan.field().bounds().inner(origin.value())) {
						model.drop(TurnableGadget.this);
					}
					set.tool(null);
				}

				public boolean click(Vertex mouse, boolean opt1, boolean opt2) {
					((Selector)set.selector()).select(element.part(), TurnableGadget.this.selector);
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

	public void title(boolean title) {
		this.title.modify(title);
	}

	public boolean title() {
		return title.value();
	}

	/**
	 * Draws the size label, when it is switched on, centred on origin with its base line at y:
	 * millimetres shown in centimetres, or in inches when the plan is not metric.
	 */
	protected void label(Draw draw, int millimetres, double y) {
		if(title.value()) {
			draw.color(0x404040);
			draw.font(plan.texts().font());
			String text;
			if(metric)
				text = Integer.toString(millimetres / 10) + " cm";
			else
				text = Long.toString(Math.round(millimetres / 25.4)) + "\"";
			// Centred horizontally on origin by half the text width.
			draw.text(text, origin.value().x - draw.width(text) / 2.0, y + draw.descent());
		}
	}

	@Override
	public List<Element> elements() {
		// A new list on every call. Both elements carry index 0, so the gizmo and the touch circle
		// refer to the same part.
		List<Element> elements = new ArrayList<>();
		elements.add(new Element.Vertex(0, this, origin.value(), Element.Vertex.Type.GIZMO));
		elements.add(new Element.Circle(0, this, origin.value(), TOUCHRADIUS));
		return elements;
	}

	@Override
	public boolean inner(Vertex mouse) {
		// Always false, so the gadget is only picked through the elements.
		return false;
	}

	@Override
	public void save(Atom atom) {
		// name() of the concrete gadget is stored under "name", ahead of the shared properties.
		atom.set("name", name());
		origin.save(atom);
		color.save(atom);
		angle.save(atom);
		title.save(atom);
	}

}
