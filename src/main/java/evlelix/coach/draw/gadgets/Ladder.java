package evlelix.coach.draw.gadgets;

import evlelix.coach.draw.ColorButton;
import evlelix.coach.draw.LengthButton;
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

/**
 * Agility ladder gadget lying flat on the ground: two rails centred on origin with STEPS boxes
 * between them, the rungs one step length apart.
 */
public class Ladder extends Sketch3D {

	/**
	 * Number of boxes, so the ladder has STEPS + 1 rungs and is STEPS step lengths long.
	 */
	private static final int STEPS = 6;

	/**
	 * Distance of the rails in metres.
	 */
	private static final double WIDTH = 0.45;

	/**
	 * Grab and click also hit inside the ladder outline, not only this close to origin.
	 */
	private static final double TOUCHRADIUS = 0.5;

	private static final double LINETHICKNESS = 0.03;

	private static final String PN_TITLE = "title";

	private Plan plan;

	private VertexProperty origin;

	private ColorProperty color;

	private DoubleProperty.Angle angle;

	private BoolProperty title;

	private IntegerProperty.Length step;

	/**
	 * Rung ends: rungs[2*i] on one rail and rungs[2*i+1] on the other, from tail to head.
	 */
	private Vertex[] rungs;

	/**
	 * The four corners of the ladder, for picking.
	 */
	private Vertex[] outline;

	private boolean metric;

	private Tool mover;

	private Tool selector;

	public Ladder(Plan plan, Vertex origin) {
		super(plan.set().model());
		this.plan = plan;
		this.origin = new VertexProperty(plan, this, origin);
		color = new ColorProperty(plan, this, ColorButton.lastGadget());
		angle = new DoubleProperty.Angle(plan, this, 0.0);
		title = new BoolProperty(plan, PN_TITLE, this, false);
		step = new IntegerProperty.Length(plan, this, LengthButton.ladderStepBase);
		layer = 57;
		update();
	}

	public Ladder(Plan plan, Atom atom) {
		super(plan.set().model());
		this.plan = plan;
		origin = new VertexProperty(plan, this, atom);
		color = new ColorProperty(plan, this, atom, ColorButton.lastGadget());
		angle = new DoubleProperty.Angle(plan, this, atom, 0.0);
		step = new IntegerProperty.Length(plan, this, atom, LengthButton.ladderStepBase);
		title = new BoolProperty(plan, PN_TITLE, this, atom, false);
		layer = 57;
		update();
	}

	public Ladder(Model model, Ladder gadget) {
		super(model);
		this.plan = gadget.plan;
		origin = new VertexProperty(gadget.origin, this);
		color = new ColorProperty(gadget.color, this);
		angle = new DoubleProperty.Angle(gadget.angle, this);
		title = new BoolProperty(gadget.title, this);
		step = new IntegerProperty.Length(gadget.step, this);
		layer = 57;
		update();
	}

	@Override
	public void rotate(double angle, double angle0, boolean magnet) {
		origin.rotate(angle, angle0, magnet);
		this.angle.rotate(magnet);
		update();
	}

	public double angle() {
		// Snaps to the nearest multiple of pi/8, as in StepBox.
		return Math.PI * Math.round(8 * angle.value() / Math.PI) / 8;
	}

	@Override
	public String name() {
		return "ladder";
	}

	@Override
	public void move(Vertex displacement, boolean magnet) {
		origin.modify(new Vertex(origin.value(), displacement));
		update();
	}

	/**
	 * True when the plan point is near origin or on the ladder itself.
	 */
	private boolean touch(Vertex meter) {
		return origin.value().distance(meter) <= TOUCHRADIUS
				|| new evlelix.core.geometry.Polygon(outline).inner(meter);
	}

	@Override
	public Tool tool(Element element) {
		if(mover == null) {
			selector = new Tool() {
				private Vertex last;

				public boolean grab(Vertex mouse, boolean shift) {
					if(!touch(plan.set().view().meter(mouse)))
						return false;
					last = new Vertex(mouse);
					return true;
				}

				public void drag(Vertex mouse) {
					last = new Vertex(last, mouse);
					Ladder.this.move(new Vertex(set.view().meter(mouse.x), set.view().meter(-mouse.y)));
					invalidate();
				}

				public void drop(Vertex mouse) {
					if(!plan.field().bounds().inner(origin.value())) {
						model.drop(Ladder.this);
						set.tool(null);
						set.tool().reset();
					}
					last = null;
				}

				public boolean click(Vertex mouse, boolean opt1, boolean opt2) {
					Vertex meter = plan.set().view().meter(mouse);
					if(!touch(meter))
						return false;
					// The ladder turns to run towards the clicked point; a click on origin itself
					// has no direction and leaves it as it is.
					if(opt1 && !Double.isNaN(angle.value()) && origin.value().distance(meter) > 0)
						angle.modify(Vertex.angle(origin.value(), meter));
					Ladder.this.update();
					invalidate();
					return true;
				}

				public void draft(Draw draw) {
					Ladder.this.draft(draw);
				}
			};
			mover = new Tool() {
				public void drag(Vertex mouse) {
					Ladder.this.move(new Vertex(set.view().meter(mouse.x), set.view().meter(-mouse.y)));
					invalidate();
				}

				public void drop(Vertex mouse) {
					if(!plan.field().bounds().inner(origin.value())) {
						model.drop(Ladder.this);
					}
					set.tool(null);
				}

				public boolean click(Vertex mouse, boolean opt1, boolean opt2) {
					((Selector)set.selector()).select(element.part(), Ladder.this.selector);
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

	public int step() {
		return step.value();
	}

	public void step(int step) {
		this.step.modify(step);
		// Rungs depend on the step, so they are recomputed right away.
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
		metric = plan.texts().metric();
		double angle = angle();
		// Step in millimetres becomes metres; the ladder runs along the angle, the rungs across it.
		double length = step.value() / 1000.0;
		Vertex along = new Vertex(length * Math.cos(angle), length * Math.sin(angle));
		Vertex across = new Vertex(WIDTH / 2 * -Math.sin(angle), WIDTH / 2 * Math.cos(angle));
		Vertex tail = new Vertex(origin.value(), new Vertex(along, -STEPS / 2.0));
		rungs = new Vertex[2 * (STEPS + 1)];
		for(int i = 0; i <= STEPS; i++) {
			Vertex middle = new Vertex(tail, new Vertex(along, i));
			rungs[2 * i] = new Vertex(middle, across);
			rungs[2 * i + 1] = new Vertex(middle, across.negative());
		}
		outline = new Vertex[] { rungs[0], rungs[1], rungs[2 * STEPS + 1], rungs[2 * STEPS] };
		bounds = new Bounds(outline);
	}

	private void paint(Draw draw) {
		draw.line(rungs[0], rungs[2 * STEPS]);
		draw.line(rungs[1], rungs[2 * STEPS + 1]);
		for(int i = 0; i <= STEPS; i++)
			draw.line(rungs[2 * i], rungs[2 * i + 1]);
	}

	@Override
	public void draw(Draw draw, int layer, boolean forselect) {
		draw.color(color.value(forselect));
		draw.stroke(LINETHICKNESS, Draw.Unit.METER, Canvas.Style.BUTT, 1.0);
		paint(draw);
		if(title.value()) {
			draw.color(0x404040);
			draw.font(plan.texts().font());
			String text;
			if(metric)
				text = Integer.toString(step.value() / 10) + " cm";
			else
				text = Long.toString(Math.round(step.value() / 25.4)) + "\"";
			// Label is centred on origin, just above the ladder's highest point.
			draw.text(text, origin.value().x - draw.width(text) / 2.0, bounds.max.y + draw.descent());
		}
	}

	@Override
	public void draft(Draw draw) {
		draw.solid(0x40FFFFFF);
		draw.polygon(outline);
		draw.stroke(3, Draw.Unit.PIXEL);
		draw.color(0xe0e0e0);
		draw.polygon(outline);
		draw.circle(origin.value(), TOUCHRADIUS);
		draw.stroke(1, Draw.Unit.PIXEL);
		draw.color(0xa00000);
		draw.polygon(outline);
		draw.circle(origin.value(), TOUCHRADIUS);
	}

	@Override
	public void build(Model3D model3d, int layer) {
		int color = this.color.value(model3d.blanco());
		model3d.floor(new Model3D.Line(rungs[0], rungs[2 * STEPS], color, LINETHICKNESS));
		model3d.floor(new Model3D.Line(rungs[1], rungs[2 * STEPS + 1], color, LINETHICKNESS));
		for(int i = 0; i <= STEPS; i++)
			model3d.floor(new Model3D.Line(rungs[2 * i], rungs[2 * i + 1], color, LINETHICKNESS));
	}

	@Override
	public List<Element> elements() {
		List<Element> elements = new ArrayList<>();
		elements.add(new Element.Vertex(0, this, origin.value(), Element.Vertex.Type.GIZMO));
		elements.add(new Element.Circle(0, this, origin.value(), TOUCHRADIUS));
		elements.add(new Element.Polygon(99, this, new evlelix.core.geometry.Polygon(outline)));
		return elements;
	}

	@Override
	public boolean inner(Vertex mouse) {
		// Always false: the ladder is picked through the elements above.
		return false;
	}

	@Override
	public void save(Atom atom) {
		atom.set("name", "ladder");
		origin.save(atom);
		color.save(atom);
		angle.save(atom);
		title.save(atom);
		step.save(atom);
	}

	@Override
	public Sketch copy(Model model, int layer) {
		return new Ladder(model, this);
	}

}
