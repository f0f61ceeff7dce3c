package evlelix.coach.draw.gadgets;

import evlelix.coach.draw.LengthButton;
import evlelix.coach.draw.Model3D;
import evlelix.coach.draw.Plan;
import evlelix.coach.property.IntegerProperty;
import evlelix.core.draw.Draw;
import evlelix.core.draw.Model;
import evlelix.core.draw.Sketch;
import evlelix.core.geometry.Bounds;
import evlelix.core.geometry.Vertex;
import evlelix.core.platform.Canvas;
import evlelix.core.util.Atom;

/**
 * Training hurdle gadget: seen from above, a coloured crossbar through origin with a dark foot
 * across each end; its 3D build raises the bar on two posts to the set height.
 */
public class Hurdle extends TurnableGadget {

	/**
	 * Turns a stored angle of 0 into a bar along the x axis, as in Stick; a click turns the bar
	 * across the clicked direction, the way a runner meets it.
	 */
	private static final double BASEROTATION = Math.PI / 2;

	/**
	 * Crossbar length and foot length in metres.
	 */
	private static final double WIDTH = 0.8;

	private static final double FOOT = 0.35;

	/**
	 * Strokes are in metres, so they scale with the view.
	 */
	private static final double BARTHICKNESS = 0.04;

	private static final double LINETHICKNESS = 0.03;

	protected static final int LINECOLOR = 0x181818;

	private IntegerProperty.Height height;

	private Vertex left;

	private Vertex right;

	/**
	 * Foot ends: 0 and 1 across the left end of the bar, 2 and 3 across the right end.
	 */
	private Vertex[] feet;

	public Hurdle(Plan plan, Vertex origin) {
		super(plan, origin);
		height = new IntegerProperty.Height(plan, this, LengthButton.hurdleHeightBase);
		update();
	}

	public Hurdle(Plan plan, Atom atom) {
		super(plan, atom);
		height = new IntegerProperty.Height(plan, this, atom, LengthButton.hurdleHeightBase);
		update();
	}

	public Hurdle(Model model, Hurdle gadget) {
		super(model, gadget);
		height = new IntegerProperty.Height(gadget.height, this);
		update();
	}

	@Override
	public String name() {
		return "hurdle";
	}

	@Override
	protected boolean touch(Vertex meter) {
		// Only the area around origin is touchable, not the ends of the bar.
		return origin.value().distance(meter) <= TOUCHRADIUS;
	}

	@Override
	protected void turn(Vertex meter) {
		// BASEROTATION is taken off here and added twice in update, so the bar lies across the
		// line from origin to the click: a click along +x stores -pi/2 and draws the bar along y.
		angle.modify(Vertex.angle(origin.value(), meter) - BASEROTATION);
	}

	public int height() {
		return height.value();
	}

	public void height(int height) {
		this.height.modify(height);
	}

	@Override
	public void update() {
		metric = plan.texts().metric();
		// Two BASEROTATIONs add pi to the snapped angle, so angle 0 lays the bar along x.
		double angle = angle() + BASEROTATION + BASEROTATION;
		// Half-bar offset: origin plus and minus it gives the two ends, 0.8 m apart.
		Vertex bar = new Vertex(WIDTH / 2 * Math.cos(angle), WIDTH / 2 * Math.sin(angle));
		// The feet run across the bar, a quarter turn further on.
		Vertex foot = new Vertex(FOOT / 2 * Math.cos(angle + BASEROTATION), FOOT / 2 * Math.sin(angle + BASEROTATION));
		left  = new Vertex(origin.value(), bar);
		right = new Vertex(origin.value(), bar.negative());
		feet = new Vertex[] {
				new Vertex(left, foot), new Vertex(left, foot.negative()),
				new Vertex(right, foot), new Vertex(right, foot.negative()) };
		// The four foot ends enclose the bar too, since each bar end is the midpoint of its foot.
		bounds = new Bounds(feet);
	}

	@Override
	public void draw(Draw draw, int layer, boolean forselect) {
		draw.color(LINECOLOR);
		// Feet are drawn before the bar, so the coloured bar lies on top.
		draw.stroke(LINETHICKNESS, Draw.Unit.METER, Canvas.Style.BUTT, 1.0);
		draw.line(feet[0], feet[1]);
		draw.line(feet[2], feet[3]);
		draw.color(color.value(forselect));
		draw.stroke(BARTHICKNESS, Draw.Unit.METER, Canvas.Style.BUTT, 1.0);
		draw.line(left, right);
		// Label is set just past the feet.
		label(draw, height.value(), origin.value().y + FOOT);
	}

	@Override
	public void draft(Draw draw) {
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
		int color = this.color.value(model3d.blanco());
		// Height in millimetres becomes a lift in metres, so 450 gives 0.45.
		Vertex lift = new Vertex(0, 0, height.value() / 1000.0);
		Vertex top0 = new Vertex(left, lift);
		Vertex top1 = new Vertex(right, lift);
		// Feet lie on the floor; posts and bar are items standing on it.
		model3d.floor(new Model3D.Line(feet[0], feet[1], LINECOLOR, LINETHICKNESS));
		model3d.floor(new Model3D.Line(feet[2], feet[3], LINECOLOR, LINETHICKNESS));
		// Posts rise straight up from both bar ends to the lifted bar.
		model3d.item(new Model3D.Line(left, top0, LINECOLOR, LINETHICKNESS));
		model3d.item(new Model3D.Line(right, top1, LINECOLOR, LINETHICKNESS));
		model3d.item(new Model3D.Line(top0, top1, color, BARTHICKNESS));
	}

	@Override
	public void save(Atom atom) {
		super.save(atom);
		height.save(atom);
	}

	@Override
	public Sketch copy(Model model, int layer) {
		return new Hurdle(model, this);
	}

}
