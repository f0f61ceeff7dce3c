package evlelix.coach.draw.gadgets;

import evlelix.coach.draw.LengthButton;
import evlelix.coach.draw.Model3D;
import evlelix.coach.draw.Plan;
import evlelix.coach.property.IntegerProperty;
import evlelix.core.draw.Draw;
import evlelix.core.draw.Element;
import evlelix.core.draw.Model;
import evlelix.core.draw.Sketch;
import evlelix.core.geometry.Bounds;
import evlelix.core.geometry.Vertex;
import evlelix.core.platform.Canvas;
import evlelix.core.util.Atom;

import java.util.List;

/**
 * Agility ladder gadget lying flat on the ground: two rails centred on origin with STEPS boxes
 * between them, the rungs one step length apart. Grab and click also hit inside the ladder
 * outline, not only within TOUCHRADIUS of origin.
 */
public class Ladder extends TurnableGadget {

	/**
	 * Number of boxes, so the ladder has STEPS + 1 rungs and is STEPS step lengths long.
	 */
	private static final int STEPS = 6;

	/**
	 * Distance of the rails in metres.
	 */
	private static final double WIDTH = 0.45;

	private static final double LINETHICKNESS = 0.03;

	private IntegerProperty.Length step;

	/**
	 * Rung ends: rungs[2*i] on one rail and rungs[2*i+1] on the other, from tail to head.
	 */
	private Vertex[] rungs;

	/**
	 * The four corners of the ladder, for picking.
	 */
	private Vertex[] outline;

	public Ladder(Plan plan, Vertex origin) {
		super(plan, origin);
		step = new IntegerProperty.Length(plan, this, LengthButton.ladderStepBase);
		update();
	}

	public Ladder(Plan plan, Atom atom) {
		super(plan, atom);
		step = new IntegerProperty.Length(plan, this, atom, LengthButton.ladderStepBase);
		update();
	}

	public Ladder(Model model, Ladder gadget) {
		super(model, gadget);
		step = new IntegerProperty.Length(gadget.step, this);
		update();
	}

	@Override
	public String name() {
		return "ladder";
	}

	/**
	 * True when the plan point is near origin or on the ladder itself.
	 */
	@Override
	protected boolean touch(Vertex meter) {
		return origin.value().distance(meter) <= TOUCHRADIUS
				|| new evlelix.core.geometry.Polygon(outline).inner(meter);
	}

	/**
	 * The ladder turns to run towards the clicked point; a click on origin itself has no
	 * direction and leaves it as it is.
	 */
	@Override
	protected void turn(Vertex meter) {
		if(origin.value().distance(meter) > 0)
			angle.modify(Vertex.angle(origin.value(), meter));
	}

	public int step() {
		return step.value();
	}

	public void step(int step) {
		this.step.modify(step);
		// Rungs depend on the step, so they are recomputed right away.
		update();
	}

	@Override
	public void update() {
		metric = plan.texts().metric();
		// No BASEROTATION here: the ladder runs along the stored angle, towards the clicked point,
		// and angle 0 runs it along x.
		double angle = angle();
		// Step in millimetres becomes metres; the ladder runs along the angle, the rungs across it.
		double length = step.value() / 1000.0;
		// along is one step long; across is half the rail distance, at a right angle to it.
		Vertex along = new Vertex(length * Math.cos(angle), length * Math.sin(angle));
		Vertex across = new Vertex(WIDTH / 2 * -Math.sin(angle), WIDTH / 2 * Math.cos(angle));
		// The tail lies half the ladder behind origin, so origin is the centre: with a 450 mm step
		// the ladder is 2.7 m long and starts 1.35 m back.
		Vertex tail = new Vertex(origin.value(), new Vertex(along, -STEPS / 2.0));
		// Two ends per rung for STEPS + 1 = 7 rungs, 14 points.
		rungs = new Vertex[2 * (STEPS + 1)];
		for(int i = 0; i <= STEPS; i++) {
			Vertex middle = new Vertex(tail, new Vertex(along, i));
			rungs[2 * i] = new Vertex(middle, across);
			rungs[2 * i + 1] = new Vertex(middle, across.negative());
		}
		// Corners in ring order, across the tail rung and back across the head rung, so the
		// polygon does not cross itself.
		outline = new Vertex[] { rungs[0], rungs[1], rungs[2 * STEPS + 1], rungs[2 * STEPS] };
		bounds = new Bounds(outline);
	}

	private void paint(Draw draw) {
		// Each rail joins the first and last rung ends on its side.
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
		// Label is set just above the ladder's highest point.
		label(draw, step.value(), bounds.max.y);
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
		// Every part lies on the floor; the ladder has nothing raised.
		model3d.floor(new Model3D.Line(rungs[0], rungs[2 * STEPS], color, LINETHICKNESS));
		model3d.floor(new Model3D.Line(rungs[1], rungs[2 * STEPS + 1], color, LINETHICKNESS));
		for(int i = 0; i <= STEPS; i++)
			model3d.floor(new Model3D.Line(rungs[2 * i], rungs[2 * i + 1], color, LINETHICKNESS));
	}

	@Override
	public List<Element> elements() {
		List<Element> elements = super.elements();
		// The outline element lets the ladder be picked anywhere on it, not only at origin.
		elements.add(new Element.Polygon(99, this, new evlelix.core.geometry.Polygon(outline)));
		return elements;
	}

	@Override
	public void save(Atom atom) {
		super.save(atom);
		step.save(atom);
	}

	@Override
	public Sketch copy(Model model, int layer) {
		return new Ladder(model, this);
	}

}
