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
 * Training hurdle gadget: seen from above, a coloured crossbar through origin with a dark foot
 * across each end; its 3D build raises the bar on two posts to the set height.
 */
public class Hurdle extends Sketch3D {

	/**
	 * Turns a stored angle of 0 into a bar along the x axis, as in Stick; a click turns the bar
	 * across the clicked direction, the way a runner meets it.
	 */
	private static final double BASEROTATION = Math.PI / 2;

	private static final double TOUCHRADIUS = 0.5;

	/**
	 * Crossbar length and foot length in metres.
	 */
	private static final double WIDTH = 0.8;

	private static final double FOOT = 0.35;

	private static final double BARTHICKNESS = 0.04;

	private static final double LINETHICKNESS = 0.03;

	protected static final int LINECOLOR = 0x181818;

	private static final String PN_TITLE = "title";

	private Plan plan;

	private VertexProperty origin;

	private ColorProperty color;

	private DoubleProperty.Angle angle;

	private IntegerProperty.Height height;

	private BoolProperty title;

	private Vertex left;

	private Vertex right;

	/**
	 * Foot ends: 0 and 1 across the left end of the bar, 2 and 3 across the right end.
	 */
	private Vertex[] feet;

	private boolean metric;

	private Tool mover;

	private Tool selector;

	public Hurdle(Plan plan, Vertex origin) {
		super(plan.set().model());
		this.plan = plan;
		this.origin = new VertexProperty(plan, this, origin);
		color = new ColorProperty(plan, this, ColorButton.lastGadget());
		angle = new DoubleProperty.Angle(plan, this, 0.0);
		title = new BoolProperty(plan, PN_TITLE, this, false);
		height = new IntegerProperty.Height(plan, this, LengthButton.hurdleHeightBase);
		layer = 57;
		update();
	}

	public Hurdle(Plan plan, Atom atom) {
		super(plan.set().model());
		this.plan = plan;
		origin = new VertexProperty(plan, this, atom);
		color = new ColorProperty(plan, this, atom, ColorButton.lastGadget());
		angle = new DoubleProperty.Angle(plan, this, atom, 0.0);
		height = new IntegerProperty.Height(plan, this, atom, LengthButton.hurdleHeightBase);
		title = new BoolProperty(plan, PN_TITLE, this, atom, false);
		layer = 57;
		update();
	}

	public Hurdle(Model model, Hurdle gadget) {
		super(model);
		this.plan = gadget.plan;
		origin = new VertexProperty(gadget.origin, this);
		color = new ColorProperty(gadget.color, this);
		angle = new DoubleProperty.Angle(gadget.angle, this);
		title = new BoolProperty(gadget.title, this);
		height = new IntegerProperty.Height(gadget.height, this);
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
		return "hurdle";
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
				private Vertex last;

				public boolean grab(Vertex mouse, boolean shift) {
					Vertex meter = plan.set().view().meter(mouse);
					if(origin.value().distance(meter) > TOUCHRADIUS)
						return false;
					last = new Vertex(mouse);
					return true;
				}

				public void drag(Vertex mouse) {
					last = new Vertex(last, mouse);
					Hurdle.this.move(new Vertex(set.view().meter(mouse.x), set.view().meter(-mouse.y)));
					invalidate();
				}

				public void drop(Vertex mouse) {
					// A hurdle dropped outside the field is removed from the model.
					if(!plan.field().bounds().inner(origin.value())) {
						model.drop(Hurdle.this);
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
					Hurdle.this.update();
					invalidate();
					return true;
				}

				public void draft(Draw draw) {
					Hurdle.this.draft(draw);
				}
			};
			mover = new Tool() {
				public void drag(Vertex mouse) {
					Hurdle.this.move(new Vertex(set.view().meter(mouse.x), set.view().meter(-mouse.y)));
					invalidate();
				}

				public void drop(Vertex mouse) {
					if(!plan.field().bounds().inner(origin.value())) {
						model.drop(Hurdle.this);
					}
					set.tool(null);
				}

				public boolean click(Vertex mouse, boolean opt1, boolean opt2) {
					((Selector)set.selector()).select(element.part(), Hurdle.this.selector);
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

	public int height() {
		return height.value();
	}

	public void height(int height) {
		this.height.modify(height);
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
		// Two BASEROTATIONs add pi to the snapped angle, so angle 0 lays the bar along x.
		double angle = angle() + BASEROTATION + BASEROTATION;
		Vertex bar = new Vertex(WIDTH / 2 * Math.cos(angle), WIDTH / 2 * Math.sin(angle));
		// The feet run across the bar, a quarter turn further on.
		Vertex foot = new Vertex(FOOT / 2 * Math.cos(angle + BASEROTATION), FOOT / 2 * Math.sin(angle + BASEROTATION));
		left  = new Vertex(origin.value(), bar);
		right = new Vertex(origin.value(), bar.negative());
		feet = new Vertex[] {
				new Vertex(left, foot), new Vertex(left, foot.negative()),
				new Vertex(right, foot), new Vertex(right, foot.negative()) };
		bounds = new Bounds(feet);
	}

	@Override
	public void draw(Draw draw, int layer, boolean forselect) {
		draw.color(LINECOLOR);
		draw.stroke(LINETHICKNESS, Draw.Unit.METER, Canvas.Style.BUTT, 1.0);
		draw.line(feet[0], feet[1]);
		draw.line(feet[2], feet[3]);
		draw.color(color.value(forselect));
		draw.stroke(BARTHICKNESS, Draw.Unit.METER, Canvas.Style.BUTT, 1.0);
		draw.line(left, right);
		if(title.value()) {
			draw.color(0x404040);
			draw.font(plan.texts().font());
			String text;
			if(metric)
				text = Integer.toString(height.value() / 10) + " cm";
			else
				text = Long.toString(Math.round(height.value() / 25.4)) + "\"";
			// Label is centred horizontally and set just past the feet.
			draw.text(text, origin.value().x - draw.width(text) / 2.0, origin.value().y + FOOT + draw.descent());
		}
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
		model3d.floor(new Model3D.Line(feet[0], feet[1], LINECOLOR, LINETHICKNESS));
		model3d.floor(new Model3D.Line(feet[2], feet[3], LINECOLOR, LINETHICKNESS));
		model3d.item(new Model3D.Line(left, top0, LINECOLOR, LINETHICKNESS));
		model3d.item(new Model3D.Line(right, top1, LINECOLOR, LINETHICKNESS));
		model3d.item(new Model3D.Line(top0, top1, color, BARTHICKNESS));
	}

	@Override
	public List<Element> elements() {
		List<Element> elements = new ArrayList<>();
		elements.add(new Element.Vertex(0, this, origin.value(), Element.Vertex.Type.GIZMO));
		elements.add(new Element.Circle(0, this, origin.value(), TOUCHRADIUS));
		return elements;
	}

	@Override
	public boolean inner(Vertex mouse) {
		// Always false, so the hurdle is only picked through the touch circle returned by
		// elements().
		return false;
	}

	@Override
	public void save(Atom atom) {
		atom.set("name", "hurdle");
		origin.save(atom);
		color.save(atom);
		angle.save(atom);
		title.save(atom);
		height.save(atom);
	}

	@Override
	public Sketch copy(Model model, int layer) {
		return new Hurdle(model, this);
	}

}
