/*
 * A goal is drawn on a plan as a sketch that holds its origin, angle, width, height, style, color,
 * title and anchor as plan properties. Each of the three constructors (defaults, a stored Atom, or
 * a copy of another gate) ends in update(), which derives the net depth and the square bounds from
 * the width and origin. The 2D canvas drawing and the 3D Model3D build are static, so both can run
 * with no Gate instance; the instance methods pass in the snapped angle and the derived depth. Two
 * lazily built tools share the pick circle: the mover drags the gate and, on a click, hands
 * selection to the selector, which drags or re-aims it.
 */
package evlelix.coach.draw.field;

import evlelix.coach.draw.ColorButton;
import evlelix.coach.draw.LengthButton;
import evlelix.coach.draw.Model3D;
import evlelix.coach.draw.Plan;
import evlelix.coach.draw.Selector;
import evlelix.coach.draw.TitleSketch;
import evlelix.coach.property.ColorProperty;
import evlelix.coach.property.DoubleProperty;
import evlelix.coach.property.IntegerProperty;
import evlelix.coach.property.StringProperty;
import evlelix.coach.property.VertexProperty;
import evlelix.core.draw.Draw;
import evlelix.core.draw.Element;
import evlelix.core.draw.Model;
import evlelix.core.draw.Part;
import evlelix.core.draw.Sketch;
import evlelix.core.draw.Tool;
import evlelix.core.geometry.Bounds;
import evlelix.core.geometry.Line;
import evlelix.core.geometry.Vertex;
import evlelix.core.platform.Canvas;
import evlelix.core.util.Atom;

import java.util.ArrayList;
import java.util.List;

public class Gate extends TitleSketch {

	/**
	 * Style codes. The 3D build treats every value other than TYPE_SOLID as striped and passes
	 * square as type == TYPE_SQUARE. The 2D drawing draws stripes only for TYPE_STRIPPED and draws
	 * light posts for any other non-solid value.
	 */
	public static final int TYPE_SOLID = 0;
	public static final int TYPE_STRIPPED = 1;
	public static final int TYPE_SQUARE = 2;
	/**
	 * Any nonzero anchor makes embeded() true, makes move() a no-op and stops a selector click
	 * from changing the angle.
	 */
	public static final int ANCHOR_HOME = 1;
	public static final int ANCHOR_GUEST = 2;

	/**
	 * Added to the snapped angle in draw and transform, and subtracted in the selector click, so
	 * the stored angle is the mouse bearing plus a quarter turn.
	 */
	private static final double BASEROTATION = -Math.PI / 2.0;
	/**
	 * Pick radius is GATERADIUS * sqrt(width²/4 + 2.25). For width 7.315: 13.377 + 2.25 = 15.627,
	 * whose square root is 3.953, times 1.1 gives about 4.35 m.
	 */
	private static final double SQGATEDEPTH = 2.25;
	/**
	 * Subtracted from both depth and height to place the rear roof corners of the 3D frame.
	 */
	private static final double GATETITLT = 0.15;
	public static final double GATERADIUS = 1.1;

	public static final String NAME_WIDTH = "width";
	public static final String NAME_HEIGHT = "height";
	public static final String NAME_TYPET = "type";

	private Plan plan;
	private VertexProperty origin;
	private ColorProperty color;
	private DoubleProperty.Angle angle;
	private DoubleProperty width;
	private DoubleProperty height;
	private IntegerProperty type;
	/**
	 * Not saved; update() recomputes it from the width table each time.
	 */
	private double depth;
	/**
	 * Both tools are created together on the first tool() call and then reused.
	 */
	private Tool mover;
	private Tool selector;
	private StringProperty.Title title;

	private int anchor;

	static final double stripeWidth = 0.05;

	public Gate(Plan plan, Vertex v) {
		// Defaults: width 7.315, angle 0, no anchor, solid style.
		this(plan, v, 7.315, 0.0, 0, 0);
	}

	public Gate(Plan plan, Vertex v, double width, int type) {
		// Portrait plans get angle 0; other plans get 3π/2.
		this(plan, v, width, plan.portrait() ? 0.0 : (3.0 * Math.PI / 2.0), 0, type);
	}

	public Gate(Plan plan, Vertex v, double width, double angle, int anchor, int type) {
		super(plan.set().model());
		this.plan = plan;
		this.origin = new VertexProperty(plan, this, v);
		this.color = new ColorProperty(plan, this, ColorButton.defaultGate());
		this.angle = new DoubleProperty.Angle(plan, this, angle);
		this.title = new StringProperty.Title(plan, this, "");
		this.width = new DoubleProperty(plan, NAME_WIDTH, false, this, width);
		this.type = new IntegerProperty(plan, NAME_TYPET, this, type);
		// Must follow the width assignment, because the default height is looked up from
		// width.value().
		this.loadHeight(null);
		this.anchor = anchor;
		this.layer = 306;
		// Runs last, since it reads width and origin to set depth and bounds.
		this.update();
	}

	public Gate(Plan plan, Atom atom) {
		super(plan.set().model());
		this.plan = plan;
		this.origin = new VertexProperty(plan, this, atom);
		this.color = new ColorProperty(plan, this, atom, ColorButton.defaultGate());
		this.angle = new DoubleProperty.Angle(plan, this, atom, 0.0);
		this.title = new StringProperty.Title(plan, this, atom, "");
		// A stored width above 7.315 is capped to 7.315; a missing width also gives 7.315.
		double width = atom.decimal(NAME_WIDTH, 7.315);
		if (width > 7.315) {
			width = 7.315;
		}
		this.width = new DoubleProperty(plan, NAME_WIDTH, false, this, width);
		this.type = new IntegerProperty(plan, NAME_TYPET, this, atom, 0);
		this.loadHeight(atom);
		// Read with 0 as the first number given and 2 as the last.
		this.anchor = atom.integer("anchor", 0, 0, 2);
		this.layer = 306;
		this.update();
	}

	public Gate(Model model, Gate original) {
		super(model);
		this.plan = original.plan;
		this.origin = new VertexProperty(original.origin, this);
		this.color = new ColorProperty(original.color, this);
		this.angle = new DoubleProperty.Angle(original.angle, this);
		this.title = new StringProperty.Title(original.title, this);
		this.width = new DoubleProperty(original.width, this);
		this.type = new IntegerProperty(original.type, this);
		// Height is copied from the original, so a custom height on the original is kept in the
		// copy.
		this.height = new DoubleProperty(original.height, this);
		this.anchor = original.anchor;
		this.layer = 306;
		// Depth is not copied; update() derives it again from the copied width.
		this.update();
	}

	/**
	 * Without a stored height, picks the default height of the table width closest to the current
	 * width. The strict comparison keeps the first entry on a tie, and 2.44 stays if the table is
	 * empty. For example, with table widths 7.315 and 5.0, a width of 5.2 is 2.115 from the first
	 * and 0.2 from the second, so the second entry's height is used.
	 */
	private void loadHeight(Atom atom) {
		double height;
		if (atom == null || !atom.contains(NAME_HEIGHT)) {
			height = 2.44;
			double diff = 10000.000;
			for (int i = 0; i < (LengthButton.gateWidth.length); i++) {
				final double t = Math.abs(this.width.value() - LengthButton.gateWidth[i]);
				if (diff > t) {
					diff = t;
					height = LengthButton.gateDefaultHeight[i];
				}
			}
		} else {
			height = atom.decimal(NAME_HEIGHT);
		}
		this.height = new DoubleProperty(plan, NAME_HEIGHT, false, this, height);
	}

	public Vertex origin() {
		return this.origin.value();
	}

	/**
	 * The segment has the full width, is centred on the origin and runs along the snapped angle.
	 * At angle 0 and width 7.315 it runs from x − 3.6575 to x + 3.6575 at the origin's y.
	 */
	public Line goalLine() {
		double a = this.angle();
		double x = Math.cos(a) * this.width.value() / 2.0;
		double y = Math.sin(a) * this.width.value() / 2.0;
		return new Line(new Vertex(this.origin.value().x - x, this.origin.value().y - y),
				new Vertex(this.origin.value().x + x, this.origin.value().y + y));
	}

	@Override
	public void rotate(double px, double py, boolean halfrotation) {
		// Origin and angle turn together, then update() moves the bounds to the new origin.
		this.origin.rotate(px, py, halfrotation);
		this.angle.rotate(halfrotation);
		this.update();
	}

	public boolean embeded() {
		if (this.anchor != 0) {
			return true;
		}
		return false;
	}

	/**
	 * Snaps the stored angle to the nearest multiple of π/8. For example, 0.45 rad gives 8·0.45/π
	 * = 1.146, which rounds to 1, so the result is π/8 ≈ 0.393.
	 */
	public double angle() {
		return Math.PI * (double) (Math.round((8.0 * this.angle.value()) / Math.PI)) / 8.0;
	}

	@Override
	public void color(int color) {
		this.color.modify(color);
		this.invalidate();
	}

	@Override
	public int color() {
		return this.color.value();
	}

	public int type() {
		return this.type.value();
	}

	@Override
	public String name() {
		return "gate";
	}

	@Override
	public void move(Vertex displacement, boolean copy) {
		// The copy flag has no effect here; an anchored gate stays where it is.
		if (this.anchor == 0) {
			this.origin.modify(new Vertex(this.origin.value(), displacement));
			this.update();
		}
	}

	@Override
	public Tool tool(Element element) {
		if (this.mover == null) {
			this.selector = new Tool() {
				private Vertex last;

				@Override
				public boolean grab(Vertex point, boolean copy) {
					// Screen point converted to metres and tested against the same circle that
					// draft() paints. A miss clears last, so the following drags do nothing.
					Vertex v = Gate.this.plan.set().view().meter(point);
					if (Gate.this.origin.value().distance(v) > GATERADIUS
							* Math.sqrt((Gate.this.width.value() * Gate.this.width.value()) / 4.0 + SQGATEDEPTH)) {
						this.last = null;
						return false;
					}
					this.last = new Vertex(point);
					return true;
				}

				@Override
				public void drag(Vertex v) {
					// Moves only after a grab inside the circle. The displacement is converted to
					// metres with the y sign flipped.
					if (this.last != null) {
						this.last = new Vertex(this.last, v);
						Gate.this.move(new Vertex(this.set.view().meter(v.x), this.set.view().meter(-v.y)));
						this.invalidate();
					}
				}

				@Override
				public void drop(Vertex v) {
					// A gate dropped with its origin outside the field bounds is removed from the
					// model, and the tool is cleared and reset.
					if (!Gate.this.plan.field().bounds().inner(Gate.this.origin.value())) {
						this.model.drop(Gate.this);
						this.set.tool(null);
						this.set.tool().reset();
					}
					this.last = null;
				}

				@Override
				public boolean click(Vertex point, boolean move, boolean context) {
					// Inside the circle an unanchored gate is turned to face the click: new angle
					// = bearing from origin to click − BASEROTATION. A NaN angle is left
					// unchanged. The click is consumed even when the gate is anchored.
					Vertex v = Gate.this.plan.set().view().meter(point);
					if (Gate.this.origin.value().distance(v) > GATERADIUS
							* Math.sqrt((Gate.this.width.value() * Gate.this.width.value()) / 4.0 + SQGATEDEPTH)) {
						return false;
					}
					if (Gate.this.anchor == 0) {
						if (!Double.isNaN(Gate.this.angle.value())) {
							Gate.this.angle
									.modify(Vertex.angle(Gate.this.origin.value(), v) - Gate.BASEROTATION);
						}
					}
					Gate.this.update();
					this.invalidate();
					return true;
				}

				@Override
				public void draft(Draw draw) {
					Gate.this.draft(draw);
				}
			};
			this.mover = new Tool() {
				@Override
				public void drag(Vertex v) {
					Gate.this.move(new Vertex(this.set.view().meter(v.x), this.set.view().meter(-v.y)));
					this.invalidate();
				}

				@Override
				public void drop(Vertex v) {
					// Removes the gate if its origin left the field bounds; the active tool is
					// cleared either way.
					if (!Gate.this.plan.field().bounds().inner(Gate.this.origin.value())) {
						this.model.drop(Gate.this);
					}
					this.set.tool(null);
				}

				@Override
				public boolean click(Vertex point, boolean b1, boolean b2) {
					((Selector) this.set.selector()).select(this.element.part(), Gate.this.selector);
					return true;
				}
			};
		}
		return this.mover;
	}

	@Override
	public void title(String text) {
		this.title.modify(text);
		this.invalidate();
	}

	public String title() {
		return this.title.value();
	}

	public void size(double width, double height) {
		this.width.modify(width);
		this.height.modify(height);
		this.update();
		this.invalidate();
	}

	public double width() {
		return this.width.value();
	}

	public double height() {
		return this.height.value();
	}

	@Override
	public void update() {
		this.depth = 1.5;
		double diff = 10000.000;
		for (int i = 0; i < (LengthButton.gateWidth.length); i++) {
			final double t = Math.abs(this.width.value() - LengthButton.gateWidth[i]);
			if (diff > t) {
				diff = t;
				this.depth = LengthButton.gateDefaulDepth[i];
			}
		}
		final double hypotenuse = GATERADIUS
				* Math.sqrt((this.width.value() * this.width.value()) / 4.0 + SQGATEDEPTH);
		this.bounds = new Bounds();
		this.bounds.add(new Vertex(this.origin.value().x + hypotenuse, this.origin.value().y + hypotenuse));
		this.bounds.add(new Vertex(this.origin.value().x - hypotenuse, this.origin.value().y - hypotenuse));
	}

	/**
	 * Returns the point at distance size from the origin, in direction BASEROTATION + angle +
	 * snapped gate angle.
	 */
	protected Vertex transform(double size, double angle) {
		final double a = Gate.BASEROTATION + angle + this.angle();
		return new Vertex(this.origin.value().x + size * Math.cos(a), this.origin.value().y + size * Math.sin(a));
	}

	@Override
	public void draw(Draw draw, int mode, boolean mark) {
		Vertex v = draw.view().pixel(this.origin.value());
		int color = this.color.value(mark);
		// The pen is 0.1 m in pixels but never thinner than 1 px. The net spacing comes from 0.2 m
		// for gates wider than 3.1 m and 0.12 m otherwise.
		double penwidth = draw.view().pixel(0.1);
		if (penwidth < 1.0) {
			penwidth = 1.0;
		}
		double dx = draw.view().pixel(this.width.value());
		double dy = draw.view().pixel(this.depth);
		double line = draw.view().pixel((this.width.value() > 3.1) ? 0.2 : 0.12);
		draw(draw.canvas(), v, penwidth, this.angle() + Gate.BASEROTATION, dx, dy, line, color, this.type.value());
	}

	public static void draw(Draw draw, Vertex p, double angle, double width, double depth, int color, int type) {
		// Same pixel conversion as the instance draw, but the given angle is used as is, with no
		// snapping and no BASEROTATION added.
		Vertex v = draw.view().pixel(p);
		double penwidth = draw.view().pixel(0.1);
		if (penwidth < 1.0) {
			penwidth = 1.0;
		}
		double dx = draw.view().pixel(width);
		double dy = draw.view().pixel(depth);
		double line = draw.view().pixel((width > 3.1) ? 0.2 : 0.12);
		draw(draw.canvas(), v, penwidth, angle, dx, dy, line, color, type);
	}

	public static void draw(Canvas canvas, Vertex position, double penwidth, double angle, double dx,
			double dy, double line, int color, int type) {
		// Half-length of the post bar: half the width, plus a third of the line spacing for
		// non-solid styles.
		final double base = dx / 2.0 + ((type == TYPE_SOLID) ? 0 : line / 3.0);
		final double step = line * 2.0;
		final double cross = line;
		final double ox = position.x;
		final double oy = position.y;
		final double bx = Math.cos(angle + Math.PI / 2.0) * base;
		final double by = Math.sin(angle + Math.PI / 2.0) * base;
		final double hx = Math.cos(angle + Math.PI / 2.0) * dx / 2.0;
		final double hy = Math.sin(angle + Math.PI / 2.0) * dx / 2.0;
		final double dex = Math.cos(angle) * -dy;
		final double dey = Math.sin(angle) * -dy;
		final double deltax = Math.cos(angle + Math.PI / 2.0) * step;
		final double deltay = Math.sin(angle + Math.PI / 2.0) * step;
		final double depthx = Math.cos(angle) * -step;
		final double depthy = Math.sin(angle) * -step;
		canvas.color(color);
		canvas.stroke(1.0, Canvas.Style.ROUND);
		// rejilla
		double i = deltax / 2.0;
		double j = deltay / 2.0;
		for (int a = (int) (dx / (step * 2.0)); a > 0; a--) {
			canvas.line(ox + i, oy - j, ox + i + dex, oy - j - dey);
			canvas.line(ox - i, oy + j, ox - i + dex, oy + j - dey);
			i = i + deltax;
			j = j + deltay;
		}
		i = depthx;
		j = depthy;
		// Lines parallel to the goal, one every step back from the goal line, dy/step of them.
		for (int a = (int) (dy / step); a > 0; a--) {
			canvas.line(ox + hx + i, oy - hy - j, ox - hx + i, oy + hy - j);
			i = i + depthx;
			j = j + depthy;
		}
		// bordes
		canvas.stroke(((type == TYPE_SOLID) ? 1.0 : 0.33) * penwidth, Canvas.Style.ROUND);
		canvas.line(ox + hx, oy - hy, ox + hx + dex, oy - hy - dey);
		canvas.line(ox - hx, oy + hy, ox - hx + dex, oy + hy - dey);
		canvas.line(ox + hx + dex, oy - hy - dey, ox - hx + dex, oy + hy - dey);
		if (type == TYPE_SOLID) {
			// linea indicadora
			canvas.line(ox, oy, ox + Math.cos(angle) * cross, oy - Math.sin(angle) * cross);
			// poste
			canvas.stroke(penwidth * 2.0, Canvas.Style.ROUND);
			canvas.line(ox + bx, oy - by, ox - bx, oy + by);
		} else {
			// Post bar is dark for striped gates and light for every other non-solid style. BUTT
			// caps keep its ends flush.
			canvas.color((type == TYPE_STRIPPED) ? 0x202020 : 0xE0E0E0);
			canvas.stroke(penwidth * 2.0, Canvas.Style.BUTT);
			canvas.line(ox + bx, oy - by, ox - bx, oy + by);
			canvas.stroke(penwidth * 1.5, Canvas.Style.BUTT);
			if (type == TYPE_STRIPPED) {
				// The bar is cut into 15 equal parts. Seven light dashes cover parts 1–2, 3–4, up
				// to 13–14, so the base color shows at both ends and between dashes.
				final double sx = -2.0 * hx / 15.0;
				final double sy = 2.0 * hy / 15.0;
				double x = ox + hx + sx;
				double y = oy - hy + sy;
				canvas.color(0xE0E0E0);
				for (int c = 0; c < 7; c++) {
					canvas.line(x, y, x + sx, y + sy);
					x = x + 2.0 * sx;
					y = y + 2.0 * sy;
				}
			}
		}
	}

	@Override
	public void draft(Draw draw) {
		// Paints a translucent disc, then a 3 px light ring and a 1 px dark red ring over it, all
		// with the pick radius used by grab and click.
		final double hypotenuse = GATERADIUS
				* Math.sqrt((this.width.value() * this.width.value()) / 4.0 + SQGATEDEPTH);
		draw.solid(0x40FFFFFF);
		draw.circle(this.origin.value(), hypotenuse);
		draw.stroke(3.0, Draw.Unit.PIXEL);
		draw.color(0xE0E0E0);
		draw.circle(this.origin.value(), hypotenuse);
		draw.stroke(1.0, Draw.Unit.PIXEL);
		draw.color(0xA00000);
		draw.circle(this.origin.value(), hypotenuse);
	}

	/**
	 * Fills the quad between edge down0→up0 and edge down1→up1 with panels. The step halves until
	 * step × length(down0, up0) ≤ 1, then shrinks by 0.9999 so the loop adds one more panel. For a
	 * length of 1.5 the step is 0.5, then 0.49995, which gives panels up to 0.49995 and 0.9999.
	 * Without the shrink there would be a single panel to 0.5. A length of at most 1 gives one
	 * panel.
	 */
	private static void curtain(Model3D model, Vertex down0, Vertex up0, Vertex down1, Vertex up1,
			int fillColor, int strokeColor) {
		final double size = down0.distance(up0);
		double samples = 1;
		while (samples * size > 1.0) {
			samples = samples / 2.0;
		}
		samples = samples * 0.9999;
		Vertex prevLow = new Vertex(down0);
		Vertex prevHigh = new Vertex(down1);
		for (double a = samples; a < 1.0; a = a + samples) {
			Vertex currentLow = Vertex.middle(down0, up0, a);
			Vertex currentHigh = Vertex.middle(down1, up1, a);
			model.item(new Model3D.Curtain(prevLow, currentLow, prevHigh, currentHigh, fillColor));
			prevLow = currentLow;
			prevHigh = currentHigh;
		}
	}

	@Override
	public void build(Model3D model, int mode) {
		// Color chosen with the model's blanco flag; the angle is snapped and the depth comes from
		// update().
		int color = this.color.value(model.blanco());
		build(model, this.origin.value(), this.angle(), this.width.value(), this.height.value(), this.depth,
				color, this.type.value());
	}

	public static void build(Model3D model, Vertex origin, double angle, double width, double height,
			double depth, int color, int type) {
		if (type == TYPE_SOLID) {
			build_solid(model, origin, angle, width, height, depth, color);
		} else {
			build_striped(model, origin, angle, width, height, depth, color, type == TYPE_SQUARE);
		}
	}

	/**
	 * a[0] and a[3] are the crossbar ends at height h on either side of the origin, along the
	 * angle. b0 and b3 are their ground points. b1 and b2 are the ground points set back by depth
	 * along angle + π/2. a[1] and a[2] are the roof corners set back by depth − 0.15 at height h −
	 * 0.15. Curtains cover the sides, floor and roof. Edges of width 0.2 mark the posts and
	 * crossbar, and thinner edges mark the rest of the frame.
	 */
	public static void build_solid(Model3D model, Vertex or, double ang, double w, double h, double depth, int color) {
		double angle = ang;
		final double width = w / 2.0;
		final double height0 = depth - GATETITLT;
		final double height2 = h - GATETITLT;
		// translucent fill from the base color
		final int fillColor = color | 0x40000000;
		final int strokeColor = color;
		Vertex[] a = new Vertex[4];
		// vector
		final double mx = Math.cos(angle + Math.PI / 2.0) * depth;
		final double my = Math.sin(angle + Math.PI / 2.0) * depth;
		// vector postes
		final double px = Math.cos(angle + Math.PI / 2.0) * height0;
		final double py = Math.sin(angle + Math.PI / 2.0) * height0;
		// base
		a[0] = new Vertex(-Math.cos(angle) * width + or.x, -Math.sin(angle) * width + or.y, h);
		a[3] = new Vertex(Math.cos(angle) * width + or.x, Math.sin(angle) * width + or.y, h);
		// techo
		a[1] = new Vertex(a[0].x + px, a[0].y + py, height2);
		a[2] = new Vertex(a[3].x + px, a[3].y + py, height2);
		Vertex b0 = new Vertex(a[0].x, a[0].y);
		Vertex b1 = new Vertex(a[0].x + mx, a[0].y + my);
		Vertex b2 = new Vertex(a[3].x + mx, a[3].y + my);
		Vertex b3 = new Vertex(a[3].x, a[3].y);
		// cortinas
		curtain(model, b0, b1, a[0], a[1], fillColor, strokeColor);
		curtain(model, b1, b2, a[1], a[2], fillColor, strokeColor);
		curtain(model, b2, b3, a[2], a[3], fillColor, strokeColor);
		model.item(new Model3D.Edge(b1, a[1], strokeColor, 0.1));
		model.item(new Model3D.Edge(b2, a[2], strokeColor, 0.1));
		curtain(model, a[0], a[3], a[1], a[2], fillColor, strokeColor);
		model.item(new Model3D.Edge(b0, b1, strokeColor, 0.05));
		model.item(new Model3D.Edge(b1, b2, strokeColor, 0.05));
		model.item(new Model3D.Edge(b2, b3, strokeColor, 0.05));
		final Vertex c0 = Vertex.middle(a[0], a[3]);
		final Vertex c1 = Vertex.middle(a[1], a[2]);
		model.item(new Model3D.Edge(a[1], c1, strokeColor, 0.05));
		model.item(new Model3D.Edge(a[2], c1, strokeColor, 0.05));
		model.item(new Model3D.Edge(a[0], a[1], strokeColor, 0.1));
		model.item(new Model3D.Edge(a[2], a[3], strokeColor, 0.1));
		model.item(new Model3D.Edge(b0, a[0], strokeColor, 0.2));
		model.item(new Model3D.Edge(b3, a[3], strokeColor, 0.2));
		model.item(new Model3D.Edge(a[0], c0, strokeColor, 0.2));
		model.item(new Model3D.Edge(a[3], c0, strokeColor, 0.2));
	}

	/**
	 * Builds the same frame as build_solid, 0.05 higher and shifted 0.05 backwards. The front
	 * posts and crossbar are then drawn as striped boxes at the unshifted front line (b4 and b5),
	 * in place of thick edges.
	 */
	public static void build_striped(Model3D model, Vertex or, double ang, double w, double h, double depth, int color, boolean square) {
		double angle = ang;
		final double height = h + 0.05;
		final double width = w / 2.0;
		final double height0 = depth - GATETITLT;
		final double height2 = height - GATETITLT;
		// translucent fill from the base color
		final int fillColor = color | 0x40000000;
		final int strokeColor = color;
		final Vertex vborder = new Vertex(0.05 * Math.cos(ang + Math.PI / 2.0),
				0.05 * Math.sin(ang + Math.PI / 2.0));
		final Vertex ver = new Vertex(or, vborder);
		Vertex[] a = new Vertex[4];
		// vector
		final double mx = Math.cos(angle + Math.PI / 2.0) * depth;
		final double my = Math.sin(angle + Math.PI / 2.0) * depth;
		// vector postes
		final double px = Math.cos(angle + Math.PI / 2.0) * height0;
		final double py = Math.sin(angle + Math.PI / 2.0) * height0;
		// base
		a[0] = new Vertex(-Math.cos(angle) * width + ver.x, -Math.sin(angle) * width + ver.y, height);
		a[3] = new Vertex(Math.cos(angle) * width + ver.x, Math.sin(angle) * width + ver.y, height);
		// techo
		a[1] = new Vertex(a[0].x + px, a[0].y + py, height2);
		a[2] = new Vertex(a[3].x + px, a[3].y + py, height2);
		Vertex b0 = new Vertex(a[0].x, a[0].y);
		Vertex b1 = new Vertex(a[0].x + mx, a[0].y + my);
		Vertex b2 = new Vertex(a[3].x + mx, a[3].y + my);
		Vertex b3 = new Vertex(a[3].x, a[3].y);
		// cortinas
		curtain(model, b0, b1, a[0], a[1], fillColor, strokeColor);
		curtain(model, b1, b2, a[1], a[2], fillColor, strokeColor);
		curtain(model, b2, b3, a[2], a[3], fillColor, strokeColor);
		model.item(new Model3D.Edge(b1, a[1], strokeColor, 0.1));
		model.item(new Model3D.Edge(b2, a[2], strokeColor, 0.1));
		curtain(model, a[0], a[3], a[1], a[2], fillColor, strokeColor);
		model.item(new Model3D.Edge(b0, b1, strokeColor, 0.05));
		model.item(new Model3D.Edge(b1, b2, strokeColor, 0.05));
		model.item(new Model3D.Edge(b2, b3, strokeColor, 0.05));
		final Vertex c0 = Vertex.middle(a[1], a[2]);
		model.item(new Model3D.Edge(a[1], c0, strokeColor, 0.05));
		model.item(new Model3D.Edge(a[2], c0, strokeColor, 0.05));
		model.item(new Model3D.Edge(a[0], a[1], strokeColor, 0.1));
		model.item(new Model3D.Edge(a[2], a[3], strokeColor, 0.1));
		final Vertex nvert = vborder.negative();
		final Vertex b4 = new Vertex(a[0], nvert);
		final Vertex b5 = new Vertex(a[3], nvert);
		// rayas
		stripes_v(model, b4, ang, square);
		// The second post is built with the angle turned by π, so its square section is rotated
		// half a turn from the first.
		stripes_v(model, b5, ang + Math.PI, square);
		stripes_h(model, b4, b5, ang, square);
	}

	private static void stripes_h(Model3D model, Vertex a4, Vertex a5, double angle, boolean square) {
		// Splits the bar into an odd number of segments near 0.2 long, so both end segments share
		// a color. For 7.315, floor(36.575) = 36, raised to 37 segments of about 0.198.
		final double dist = a4.distance(a5);
		int num = (int) Math.floor(dist / 0.2);
		if ((num % 2) == 0) {
			num++;
		}
		final double size = dist / num;
		final double displacement_v = size * Math.cos(angle);
		final double displacement_h = size * Math.sin(angle);
		Vertex[] stripa = new Vertex[4];
		Vertex[] stripb = new Vertex[4];
		Vertex[] stripc = new Vertex[4];
		final Vertex vdownscale = new Vertex(0.05 * Math.cos(angle), 0.05 * Math.sin(angle));
		final Vertex vupscale = vdownscale.negative();
		// Box section 0.1 across the bar and 0.1 tall, hanging down from a4.z.
		stripa[0] = new Vertex(a4.x + 0.05 * Math.cos(angle + Math.PI / 2.0),
				a4.y + 0.05 * Math.sin(angle + Math.PI / 2.0), a4.z - 0.1);
		stripa[1] = new Vertex(a4.x - 0.05 * Math.cos(angle + Math.PI / 2.0),
				a4.y - 0.05 * Math.sin(angle + Math.PI / 2.0), a4.z - 0.1);
		stripa[2] = new Vertex(stripa[1].x, stripa[1].y, a4.z);
		stripa[3] = new Vertex(stripa[0].x, stripa[0].y, a4.z);
		// In the first segment, and in the last one below, the bottom corners are pulled 0.05
		// inward along the bar and the top corners pushed 0.05 outward, slanting the end faces.
		stripc[0] = new Vertex(stripa[0], vdownscale);
		stripc[1] = new Vertex(stripa[1], vdownscale);
		stripc[2] = new Vertex(stripa[2], vupscale);
		stripc[3] = new Vertex(stripa[3], vupscale);
		for (int k = 1; k <= num; k++) {
			for (int i = 0; i < 4; i++) {
				stripb[i] = new Vertex(stripa[i].x + displacement_v, stripa[i].y + displacement_h, stripa[i].z);
			}
			if (k > 1) {
				if (k == num) {
					stripb[0] = new Vertex(stripb[0], vupscale);
					stripb[1] = new Vertex(stripb[1], vupscale);
					stripb[2] = new Vertex(stripb[2], vdownscale);
					stripb[3] = new Vertex(stripb[3], vdownscale);
				}
				// After the first segment, each box starts where the previous one ended.
				stripc = stripa;
			}
			// Odd segments are dark unless square, so with the odd count both ends are dark. Sides
			// use the edge color and the top uses the fill color; no bottom face is drawn.
			int othercolor = (!square && (k % 2) != 0) ? 0x202020 : 0xE0E0E0;
			int othercolorFill = (!square && (k % 2) != 0) ? 0x383838 : 0xFFFFFF;
			model.item(new Model3D.Path(array(stripb[1], stripb[2], stripc[2], stripc[1]), othercolor));
			model.item(new Model3D.Path(array(stripb[2], stripb[3], stripc[3], stripc[2]), othercolorFill));
			model.item(new Model3D.Path(array(stripb[3], stripb[0], stripc[0], stripc[3]), othercolor));
			// Swap, so that the end ring of this segment becomes the start ring of the next.
			Vertex[] temp = stripb;
			stripb = stripa;
			stripa = temp;
		}
	}

	private static void stripes_v(Model3D model, Vertex a4, double angle, boolean square) {
		// Counts 0.2 segments up to the post height, with the last one clamped at a4.z. If the
		// first ring sits at z 0 and a4.z is 2.49, then 12 full segments reach 2.4 and the 13th
		// stops at 2.49.
		final int num = ((int) Math.floor((a4.z - 0.05) / 0.2001)) + 1;
		final double size = 0.2;
		// The corners sit at radius 0.0707 at 45° offsets, giving a square section about 0.1 on a
		// side.
		final double radius = 0.0707;
		final double displacement_h = angle - Math.PI / 4;
		Vertex[] stripa = new Vertex[4];
		Vertex[] stripb = new Vertex[4];
		for (int i = 0; i < 4; i++) {
			final double a = displacement_h + (i * Math.PI / 2.0);
			stripa[i] = new Vertex(a4.x + radius * Math.cos(a), a4.y + radius * Math.sin(a));
		}
		for (int k = 1; k <= num; k++) {
			final double size_z = stripa[0].z + size;
			double final_z = size_z > a4.z ? a4.z : size_z;
			for (int i = 0; i < 4; i++) {
				stripb[i] = new Vertex(stripa[i].x, stripa[i].y, final_z);
			}
			if (k == num) {
				// The top of the last segment is raised 0.05 on two corners so the post reaches
				// into the crossbar.
				stripb[2].z += 0.05;
				stripb[3].z += 0.05;
			}
			// Even segments are dark unless square. The four faces alternate between the edge and
			// fill shades.
			int othercolor = (!square && (k % 2) != 1) ? 0x202020 : 0xE0E0E0;
			int othercolorFill = (!square && (k % 2) != 1) ? 0x303030 : 0xF0F0F0;
			model.item(new Model3D.Path(array(stripa[0], stripa[1], stripb[1], stripb[0]), othercolorFill));
			model.item(new Model3D.Path(array(stripa[1], stripa[2], stripb[2], stripb[1]), othercolor));
			model.item(new Model3D.Path(array(stripa[2], stripa[3], stripb[3], stripb[2]), othercolorFill));
			model.item(new Model3D.Path(array(stripa[3], stripa[0], stripb[0], stripb[3]), othercolor));
			Vertex[] temp = stripb;
			stripb = stripa;
			stripa = temp;
		}
	}

	/**
	 * Turns the varargs into the array that Model3D.Path takes.
	 */
	private static Vertex[] array(Vertex... vertices) {
		return vertices;
	}

	@Override
	public List<Element> elements() {
		ArrayList<Element> elements = new ArrayList<Element>();
		elements.add(new Element.Vertex(0, this, this.origin.value(), Element.Vertex.Type.GIZMO));
		elements.add(new RectangleElement(0, this));
		return elements;
	}

	@Override
	public void save(Atom atom) {
		atom.set("name", "gate");
		this.origin.save(atom);
		this.angle.save(atom);
		this.color.save(atom);
		this.title.save(atom);
		this.width.save(atom);
		this.height.save(atom);
		this.type.save(atom);
		atom.set("anchor", this.anchor);
	}

	@Override
	public Sketch copy(Model model, int depth) {
		return new Gate(model, this);
	}

	/**
	 * The gate itself reports no point inside; hits go through the tools' pick circle and
	 * RectangleElement.
	 */
	@Override
	public boolean inner(Vertex point) {
		return false;
	}

	/**
	 * Hit area covering the net's footprint in the gate's own frame.
	 */
	private class RectangleElement extends Element {

		public RectangleElement(int n, Part part) {
			super(n, part);
		}

		@Override
		public int priority() {
			return 8;
		}

		@Override
		public double distance(evlelix.core.geometry.Vertex point) {
			// Distance is 0 inside and the maximum double outside, so only points within the
			// footprint can win a hit.
			return inner(point) ? 0.0 : Double.MAX_VALUE;
		}
		
		@Override
		public boolean relevant(Element element) {
			// Relevant only when no other element is given.
			if (element == null) {
				return true;
			}
			return false;
		}
		
		@Override
		public void draft(Draw draw, evlelix.core.geometry.Vertex mouse) {
		}

		@Override
		protected evlelix.core.geometry.Vertex fit(evlelix.core.geometry.Vertex point) {
			return inner(point) ? point : null;
		}

		@Override
		protected evlelix.core.geometry.Vertex fit(Element element, evlelix.core.geometry.Vertex point) {
			return inner(point) ? point : null;
		}

		/**
		 * Rotates the point into the gate frame: x runs along the goal line, y points into the
		 * net. A hit needs |x| < width/2 and −0.25 ≤ y < depth. At angle 0 with width 7.315, the
		 * offset (1, 1) gives x 1 and y 1 and is inside if depth exceeds 1; the offset (4, 0)
		 * gives x 4 > 3.6575 and is outside.
		 */
		private boolean inner(evlelix.core.geometry.Vertex point) {
			double ang = evlelix.core.geometry.Vertex.angle(Gate.this.origin.value(), point) - Gate.this.angle();
			double dist = Gate.this.origin.value().distance(point);
			double x = Math.cos(ang) * dist;
			double y = Math.sin(ang) * dist;
			if (Math.abs(x) < Gate.this.width.value() / 2.0 && y >= -0.25 && y < Gate.this.depth) {
				return true;
			}
			return false;
		}
	}
}
