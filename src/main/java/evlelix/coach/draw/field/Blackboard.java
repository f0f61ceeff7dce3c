/*
 * Places a blackboard on the plan as a sketch that keeps an origin, facing angle, colour and title
 * as plan-bound properties. Its bounds are a square of half-side BOARDRADIUS around the origin.
 * Every origin change reruns update, while colour and title changes only repaint. Editing goes
 * through two tools built on first request: tool returns a mover that drags the board and, on
 * click, hands the set's selector a second tool that can also turn the board. The static draw and
 * build methods render the board flat and in 3D from colour, origin and angle alone and need no
 * instance.
 */
package evlelix.coach.draw.field;

import evlelix.coach.draw.ColorButton;
import evlelix.coach.draw.Model3D;
import evlelix.coach.draw.Plan;
import evlelix.coach.draw.Selector;
import evlelix.coach.draw.TitleSketch;
import evlelix.coach.property.ColorProperty;
import evlelix.coach.property.DoubleProperty;
import evlelix.coach.property.StringProperty;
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

public class Blackboard extends TitleSketch {

	/**
	 * Radius in meters of the board's pick circle; also the half-side of its bounds square and the
	 * hit limit for grab and click.
	 */
	public static final double BOARDRADIUS = 1.1;

	private Plan plan;
	private VertexProperty origin;
	private ColorProperty color;
	private DoubleProperty.Angle angle;
	private StringProperty.Title title;
	private Tool mover;
	private Tool selector;

	/**
	 * New board at a point: angle 0 in portrait plans and 1.5π otherwise, colour from the default
	 * gate, empty title.
	 */
	public Blackboard(Plan plan, Vertex at) {
		super(plan.set().model());
		this.plan = plan;
		origin = new VertexProperty(plan, this, at);
		color = new ColorProperty(plan, this, ColorButton.defaultGate());
		angle = new DoubleProperty.Angle(plan, this, plan.portrait() ? 0 : 1.5 * Math.PI);
		title = new StringProperty.Title(plan, this, "");
		layer = 306;
		update();
	}

	/**
	 * Each property reads from the atom, with angle 0, the default gate colour and an empty title
	 * passed as defaults.
	 */
	public Blackboard(Plan plan, Atom atom) {
		super(plan.set().model());
		this.plan = plan;
		origin = new VertexProperty(plan, this, atom);
		color = new ColorProperty(plan, this, atom, ColorButton.defaultGate());
		angle = new DoubleProperty.Angle(plan, this, atom, 0);
		title = new StringProperty.Title(plan, this, atom, "");
		layer = 306;
		update();
	}

	/**
	 * Used by copy: keeps the source's plan and builds new property objects from the source's
	 * properties.
	 */
	public Blackboard(Model model, Blackboard poster) {
		super(model);
		this.plan = poster.plan;
		this.origin = new VertexProperty(poster.origin, this);
		this.color = new ColorProperty(poster.color, this);
		this.angle = new DoubleProperty.Angle(poster.angle, this);
		this.title = new StringProperty.Title(poster.title, this);
		layer = 306;
		update();
	}

	public Vertex origin() {
		return origin.value();
	}

	/**
	 * Hands the rotation to both the origin and angle properties, then recomputes bounds because
	 * the origin may have moved.
	 */
	public void rotate(double x, double y, boolean shift) {
		origin.rotate(x, y, shift);
		angle.rotate(shift);
		update();
	}

	/**
	 * Snaps to the nearest multiple of π/8; for example, 0.4 rad gives 8·0.4/π ≈ 1.02, which
	 * rounds to 1, so the result is π/8 ≈ 0.393. Only build uses the snapped value; draw uses the
	 * raw angle.
	 */
	public double angle() {
		return Math.PI * Math.round(8 * angle.value() / Math.PI) / 8;
	}

	public void color(int rgba) {
		color.modify(rgba);
		invalidate();
	}

	public int color() {
		return color.value();
	}

	public String name() {
		return "blackboard";
	}

	public void move(Vertex delta, boolean shift) {
		origin.modify(new Vertex(origin.value(), delta));
		update();
	}

	/**
	 * Both tools are built on the first call and reused afterwards; only mover is returned, and
	 * selector is reached through mover's click.
	 */
	public Tool tool(Element picked) {
		if (mover == null) {
			selector = new Tool() {
				private Vertex last;
				@Override
				public boolean grab(Vertex at, boolean shift) {
					// Grab succeeds only when the pointer, converted to meters, lies within
					// BOARDRADIUS of the origin.
					if (origin.value()
							.distance(plan.set().view().meter(at))
							> BOARDRADIUS)
						return false;
					last = new Vertex(at);
				    return true;
				}
				@Override
				public void drag(Vertex delta) {
					last = new Vertex(last, delta);
					// The screen delta is converted to meters with its y negated before the board
					// is moved.
					Blackboard.this.move(new Vertex(set.view().meter(delta.x), set.view().meter(-delta.y)));
					invalidate();
				}
				@Override
				public void drop(Vertex at) {
					// A drop outside the field bounds removes the board from the model, clears the
					// tool, then resets whatever set.tool() returns.
					if (!plan.field().bounds().inner(origin.value())) {
				    	model.drop(Blackboard.this);
				    	set.tool(null);
				        set.tool().reset();
					}
					last = null;
				}
				@Override
				public boolean click(Vertex at, boolean down, boolean shift) {
					Vertex position = plan.set().view().meter(at);
					if (origin.value().distance(position) > BOARDRADIUS) {
				        return false;
				    }
					// A click inside the circle sets the angle to Vertex.angle from the origin to
					// the click point, then recomputes bounds and repaints.
					angle.modify(Vertex.angle(origin.value(), position));
					Blackboard.this.update();
				    invalidate();
				    return true;
				}
				@Override
				public void draft(Draw draw) {
					Blackboard.this.draft(draw);
				}
			};
			mover = new Tool() {
				@Override
				public void drag(Vertex delta) {
					Blackboard.this.move(new Vertex(set.view().meter(delta.x), set.view().meter(-delta.y)));
					invalidate();
				}
				@Override
				public void drop(Vertex at) {
					if (!plan.field().bounds().inner(origin.value()))
				    	model.drop(Blackboard.this);
					// Unlike selector's drop, this clears the tool on every drop, not only when
					// the board leaves the field.
					set.tool(null);
				}
				@Override
				public boolean click(Vertex at, boolean down, boolean shift) {
					((Selector)set.selector()).select(element.part(), Blackboard.this.selector);
					return true;
				}
			};
		}
		return mover;
	}

	public void title(String at) {
		title.modify(at);
		invalidate();
	}
	public String title() {
		return title.value();
	}

	/**
	 * Axis-aligned square around the origin; origin (10, 5) gives corners (8.9, 3.9) and (11.1,
	 * 6.1).
	 */
	public void update() {
		bounds = new Bounds();
		bounds.add(new Vertex(origin.value().x + BOARDRADIUS, origin.value().y + BOARDRADIUS));
		bounds.add(new Vertex(origin.value().x - BOARDRADIUS, origin.value().y - BOARDRADIUS));
	}

	public void draw(Draw draw, int state, boolean selection) {
		draw(draw, color.value(selection), origin.value(), angle.value());
	}

	/**
	 * Outline while the selector tool is active: translucent white fill, a 3-pixel light-grey
	 * ring, then a 1-pixel dark-red ring on top.
	 */
	public void draft(Draw draw) {
		draw.solid(0x40ffffff);
		draw.circle(origin.value(), BOARDRADIUS);
		draw.stroke(3, Draw.Unit.PIXEL);
		draw.color(0xe0e0e0);
		draw.circle(origin.value(), BOARDRADIUS);
		draw.stroke(1, Draw.Unit.PIXEL);
		draw.color(0xa00000);
		draw.circle(origin.value(), BOARDRADIUS);
	}

	public void build(Model3D block, int state) {
		build(block, color.value(block.blanco()), origin.value(), angle());
	}

	/**
	 * Pick targets: a gizmo vertex at the origin and a circle of BOARDRADIUS around it.
	 */
	public List<Element> elements() {
		List<Element> objects = new ArrayList<Element>();
		objects.add(new Element.Vertex(0, this, origin.value(), Element.Vertex.Type.GIZMO));
		objects.add(new Element.Circle(0, this, origin.value(), BOARDRADIUS));
		return objects;
	}

	/**
	 * Always false, so area hit tests never pick the board.
	 */
	public boolean inner(Vertex at) {
		return false;
	}

	public void save(Atom atom) {
		atom.set("name", "blackboard");
		origin.save(atom);
		angle.save(atom);
		color.save(atom);
		title.save(atom);
	}

	public Sketch copy(Model model, int mode) {
		return new Blackboard(model, this);
	}

	/**
	 * Sizes in meters: a 0.15 stem runs from the origin along the angle to a ring of radius 0.23
	 * centred 0.38 out. The board is a line through the origin, perpendicular to the angle and
	 * 0.915 each way. A dot of radius 0.075 sits 1.22 behind the origin.
	 */
	public static void draw(Draw draw, int color, Vertex origin, double angle) {
		double frame = 0.15;
		double width = 0.23;
		double length = frame + width;
		double side = 0.915;
		double x = origin.x;
		double y = origin.y;
		double cos = Math.cos(angle);
		double sin = Math.sin(angle);
		draw.color(color);
		draw.stroke(0.1, Draw.Unit.METER, Canvas.Style.ROUND, 1);
		draw.line(x, y, x + cos * frame, y + sin * frame);
		draw.circle(x + cos * length, y + sin * length, width);
		draw.line(x - sin * side, y + cos * side, x + sin * side, y - cos * side);
		// Sets the top bit of the alpha byte, so a colour given without alpha becomes half-opaque.
		draw.solid(0x80000000 | color);
		draw.circle(x - 1.22 * cos, y - 1.22 * sin, 0.075);
	}

	/**
	 * Shadow edge on the floor, a frame from 2.75 to 3.95 high along the board line, and a ring
	 * and stem at 3.05 along the facing direction. A grip frame 0.6 wide spans from 3.05 to 3.5.
	 */
	public static void build(Model3D block, int color, Vertex at, double angle) {
		double frame = 0.15;
		double width = 0.23;
		double length = frame + width;
		double side = 0.915;
		double x = at.x;
		double y = at.y;
		double gripwidth = 0.3;
		double cos = Math.cos(angle);
		double sin = Math.sin(angle);
		double edgex = -sin * side;
		double edgey = cos * side;
		double gripx = -sin * gripwidth;
		double gripy = cos * gripwidth;
		int gray = 0;
		
		Vertex bl = new Vertex(x + edgex, y + edgey, 2.75);
		Vertex tl = new Vertex(x + edgex, y + edgey, 3.95);
		Vertex br = new Vertex(x - edgex, y - edgey, 2.75);
		Vertex tr = new Vertex(x - edgex, y - edgey, 3.95);
		// offset is the zero vector, so the board corners equal bl, br, tl and tr.
		Vertex offset = new Vertex();

		block.floor(new Model3D.Edge(new Vertex(x + edgex, y + edgey), new Vertex(x - edgex, y - edgey),
				0x20000000 + gray, 0.1));
		List<Model3D.Element> boardfront = new ArrayList<Model3D.Element>();
		List<Model3D.Element> boardback = new ArrayList<Model3D.Element>();
		Vertex boardbl = new Vertex(bl, offset);
		Vertex boardbr = new Vertex(br, offset);
		Vertex boardtl = new Vertex(tl, offset);
		Vertex boardtr = new Vertex(tr, offset);
		boardback.add(new Model3D.Edge(boardbl, boardtl, gray, 0.05));
		boardback.add(new Model3D.Edge(boardbr, boardtr, gray, 0.05));
		boardback.add(new Model3D.Edge(boardbl, boardbr, gray, 0.05));
		boardback.add(new Model3D.Edge(boardtl, boardtr, gray, 0.05));
		Vertex boardcenter = new Vertex(x + cos * length, y + sin * length, 3.05);
		boardfront.add(new Model3D.Circle(boardcenter, width, gray, -1, 0.07));
		boardfront.add(new Model3D.Edge(new Vertex(x, y, 3.05), new Vertex(x + cos * frame, y + sin * frame, 3.05),
				gray, 0.07));
		Vertex boardgripl0 = new Vertex(x + gripx + offset.x, y + gripy + offset.y, 3.05);
		Vertex boardgripl1 = new Vertex(x + gripx + offset.x, y + gripy + offset.y, 3.5);
		Vertex boardgripr0 = new Vertex(x - gripx + offset.x, y - gripy + offset.y, 3.05);
		Vertex boardgripr1 = new Vertex(x - gripx + offset.x, y - gripy + offset.y, 3.5);
		boardfront.add(new Model3D.Edge(boardgripl0, boardgripl1, gray, 0.05));
		boardfront.add(new Model3D.Edge(boardgripr0, boardgripr1, gray, 0.05));
		boardfront.add(new Model3D.Edge(boardgripl0, boardgripr0, gray, 0.05));
		boardfront.add(new Model3D.Edge(boardgripl1, boardgripr1, gray, 0.05));
		// Front and back hold the same items in a different order, with the curtain after the
		// front items in back; both go to DoubleFace with the angle.
		Model3D.Block front = new Model3D.Block(new Vertex(x + cos * 0, y + sin * 0, 3.05));
		front.item(new Model3D.Curtain(
				boardbl, boardbr, boardtl, boardtr, Vertex.middle(boardgripl0, boardgripr1), 0x50ffffff));
		front.items(boardfront);
		front.items(boardback);
		Model3D.Block back = new Model3D.Block(new Vertex(x + cos * 0, y + sin * 0, 3.05));
		back.items(boardfront);
		back.item(new Model3D.Curtain(
				boardbl, boardbr, boardtl, boardtr, Vertex.middle(boardgripl0, boardgripr1), 0x50ffffff));
		back.items(boardback);
		block.item(new Model3D.DoubleFace(front, back, angle));

		{
			// Ring of 16 translucent curtains joins the outer circle of radius width to an inner
			// circle of 0.7·width lying 0.35 lower, shifted four steps (a quarter turn). Index 16
			// repeats index 0, which closes the ring.
			int number = 16;
			Vertex prev = null;
			Vertex prevdark = null;
			double part = Math.PI * 2 / number;
			double cradius = width * 0.7;
			for (int index = 0; index <= number; index++) {
				Vertex current = new Vertex(
						boardcenter.x + Math.cos(part * index) * width,
						boardcenter.y + Math.sin(part * index) * width, boardcenter.z);
				Vertex lightdark = new Vertex(
						boardcenter.x + Math.cos(part * (index + 4)) * cradius,
						boardcenter.y + Math.sin(part * (index + 4)) * cradius, boardcenter.z - 0.35);
				// The first point only seeds prev and prevdark, so 17 points give 16 curtains.
				if (index > 0)
					block.item(new Model3D.Curtain(prev, prevdark, current, lightdark, 0x50ffffff));
				prev = current;
				prevdark = lightdark;
			}
		}
	}
}
