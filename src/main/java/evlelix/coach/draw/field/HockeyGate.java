/*
 * Places a hockey gate on a plan as a sketch with origin, angle, color and title properties,
 * created new, loaded from an atom or copied into another model. Geometry changes call update to
 * recompute bounds, display-only changes call invalidate. tool lazily creates two tools: the
 * returned mover drags the gate and on click hands selection to the selector, which drags,
 * reorients on click and removes the gate when dropped outside the field. The static draw renders
 * the shape at any position and angle.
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

public class HockeyGate extends TitleSketch {
	/**
	 * Radius of the hit circle and half side of the bounds square, compared against points
	 * converted to metres.
	 */
	public static final double GATERADIUS = 1.45;
	private Plan plan;
	private VertexProperty origin;
	private ColorProperty color;
	private DoubleProperty.Angle angle;
	private StringProperty.Title title;
	private Tool mover;
	private Tool selector;
	public HockeyGate(Plan plan, Vertex vt) {
		super(plan.set().model());
		this.plan = plan;
		origin = new VertexProperty(plan, this, vt);
		color = new ColorProperty(plan, this, ColorButton.defaultGate());
		// Portrait plans start at 0, others at about 3π/2; a gate loaded from an atom defaults to
		// 0.
		angle = new DoubleProperty.Angle(plan, this, plan.portrait() ? 0.0 : 4.71238898038469);
		title = new StringProperty.Title(plan, this, "");
		layer = 306;
		update();
	}
	public HockeyGate(Plan plan, Atom atom) {
		super(plan.set().model());
		this.plan = plan;
		origin = new VertexProperty(plan, this, atom);
		color = new ColorProperty(plan, this, atom, ColorButton.defaultGate());
		angle = new DoubleProperty.Angle(plan, this, atom, 0.0);
		title = new StringProperty.Title(plan, this, atom, "");
		layer = 306;
		update();
	}
	public HockeyGate(Model model, HockeyGate gate) {
		super(model);
		plan = gate.plan;
		// Keeps the source gate's plan but binds each copied property to the new gate.
		origin = new VertexProperty(gate.origin, this);
		color = new ColorProperty(gate.color, this);
		angle = new DoubleProperty.Angle(gate.angle, this);
		title = new StringProperty.Title(gate.title, this);
		layer = 306;
		update();
	}
	public Vertex origin() { return origin.value(); }
	@Override public void rotate(double x, double y, boolean alt) {
		origin.rotate(x, y, alt);
		angle.rotate(alt);
		update();
	}
	/**
	 * Snaps the stored angle to the nearest multiple of π/8: 0.5 gives 8·0.5/π ≈ 1.27, rounded to
	 * 1, so π/8 ≈ 0.393.
	 */
	public double angle() { return Math.PI * Math.round(8 * angle.value() / Math.PI) / 8; }
	@Override public void color(int rgb) {
		color.modify(rgb);
		invalidate();
	}
	@Override public int color() { return color.value(); }
	@Override public String name() { return "hockeygate"; }
	@Override public void move(Vertex delta, boolean alt) {
		origin.modify(new Vertex(origin.value(), delta));
		update();
	}
	@Override public void title(String title) {
		this.title.modify(title);
		invalidate();
	}
	public String title() { return title.value(); }
	/**
	 * Bounds ignore angle, color and title: always the square of side 2·GATERADIUS centred on
	 * origin.
	 */
	@Override public void update() {
		bounds = new Bounds();
		bounds.add(new Vertex(origin.value().x + GATERADIUS, origin.value().y + GATERADIUS));
		bounds.add(new Vertex(origin.value().x - GATERADIUS, origin.value().y - GATERADIUS));
	}
	/**
	 * Both tools are built together on the first call, guarded by mover alone; only mover is
	 * returned, and selector is reached through mover's click.
	 */
	@Override public Tool tool(Element target) {
		if(mover == null) {
			selector = new Tool() {
				private Vertex last;
				@Override public boolean grab(Vertex vt, boolean ctrl) {
					// Refuses the grab when the pointer, in metres, is farther than GATERADIUS
					// from the origin.
					Vertex world = plan.set().view().meter(vt);
					if(origin.value().distance(world) > GATERADIUS) return false;
					last = new Vertex(vt);
					return true;
				}
				@Override public void drag(Vertex vt) {
					last = new Vertex(last, vt);
					// The pointer position is converted to metres per axis, with y negated, before
					// moving the gate by it.
					HockeyGate.this.move(new Vertex(set.view().meter(  vt.x), set.view().meter(- vt.y)));
					invalidate();
				}
				@Override public void drop(Vertex vt) {
					// A gate dropped with its origin outside the field is removed and the active
					// tool cleared and reset.
					if(!plan.field().bounds().inner(origin.value())) {
						model.drop(HockeyGate.this);
						set.tool(null);
						set.tool().reset();
					}
					last = null;
				}
				@Override public boolean click(Vertex vt, boolean ctrl, boolean alt) {
					Vertex world = plan.set().view().meter(vt);
					if(origin.value().distance(world) > GATERADIUS) return false;
					// Sets the angle from the origin and clicked point via Vertex.angle, then
					// updates and redraws.
					angle.modify(Vertex.angle(origin.value(), world));
					HockeyGate.this.update();
					invalidate();
					return true;
				}
				@Override public void draft(Draw draw) { HockeyGate.this.draft(draw); }
			};
			mover = new Tool() {
				@Override public void drag(Vertex vt) {
					HockeyGate.this.move(new Vertex(set.view().meter(  vt.x), set.view().meter(- vt.y)));
					invalidate();
				}
				@Override public void drop(Vertex vt) {
					// Unlike the selector, the mover clears the active tool on every drop.
					if(!plan.field().bounds().inner(origin.value())) model.drop(HockeyGate.this);
					set.tool(null);
				}
				@Override public boolean click(Vertex vt, boolean ctrl, boolean alt) {
					((Selector) set.selector()).select(element.part(), HockeyGate.this.selector);
					return true;
				}
			};
		}
		return mover;
	}
	@Override public void draw(Draw draw, int format, boolean ghost) { draw(draw, origin.value(), angle(), color.value(ghost)); }
	/**
	 * Three passes over one circle: translucent fill, 3-pixel light stroke, then 1-pixel dark
	 * stroke on top.
	 */
	@Override public void draft(Draw draw) {
		draw.solid(0x40FFFFFF);
		draw.circle(origin.value(), GATERADIUS);
		draw.stroke(3.0, Draw.Unit.PIXEL);
		draw.color(0xE0E0E0);
		draw.circle(origin.value(), GATERADIUS);
		draw.stroke(1.0, Draw.Unit.PIXEL);
		draw.color(0xA00000);
		draw.circle(origin.value(), GATERADIUS);
	}
	@Override public void build(Model3D model3D, int format) { build(model3D, origin.value(), angle(), color.value(model3D.blanco())); }
	@Override public List<Element> elements() {
		ArrayList<Element> elements = new ArrayList<Element>();
		elements.add(new Element.Vertex(0, this, origin.value(), Element.Vertex.Type.GIZMO));
		elements.add(new Element.Circle(0, this, origin.value(), GATERADIUS));
		return elements;
	}
	/**
	 * Reports no point as inside; the tools hit-test by distance to origin instead.
	 */
	@Override public boolean inner(Vertex vt) { return false; }
	@Override public void save(Atom atom) {
		// Writes name first, then the properties the atom constructor reads back.
		atom.set("name", name());
		origin.save(atom);
		angle.save(atom);
		color.save(atom);
		title.save(atom);
	}
	@Override public Sketch copy(Model model, int format) {
		HockeyGate g = new HockeyGate(model, this);
		return g;
	}
	// Static methods
	public static void draw(Draw draw, Vertex vt, double angle, int color) {
		draw.color(color);
		// Works in a turned frame: (cosa, sina) is the gate axis, (cosp, sinp) that axis rotated
		// by +π/2. For angle 0 the post line a–b runs from (x, y+0.9) to (x, y−0.9) and the back
		// bar ca–cb at x−1 spans y±0.72. The constants 1.57 and 3.14 are π/2 and π rounded.
		double cosa = Math.cos(angle);
		double sina = Math.sin(angle);
		double cosp = - sina;
		double sinp = cosa;
		draw.stroke(0.05, Draw.Unit.METER, Canvas.Style.ROUND);
		draw.line(vt, new Vertex(vt.x + 0.15 * cosa, vt.y + 0.15 * sina));
		draw.line(new Vertex(vt.x - cosa, vt.y - sina), new Vertex(vt.x - 0.5 * cosa, vt.y - 0.5 * sina));
		draw.line(new Vertex(vt.x - 0.5 * cosa + 0.4 * cosp, vt.y - 0.5 * sina + 0.4 * sinp), new Vertex(vt.x - 0.5 * cosa - 0.4 * cosp, vt.y - 0.5 * sina - 0.4 * sinp));
		draw.arc(new Vertex(vt.x - 0.4 * cosp, vt.y - 0.4 * sinp), 0.5, angle + 3.14, 1.57);
		draw.arc(new Vertex(vt.x + 0.4 * cosp, vt.y + 0.4 * sinp), 0.5, angle + 1.57, 1.57);
		draw.stroke(0.1, Draw.Unit.METER, Canvas.Style.ROUND);
		Vertex a = new Vertex(vt.x + 0.90 * cosp, vt.y + 0.90 * sinp);
		Vertex b = new Vertex(vt.x - 0.90 * cosp, vt.y - 0.90 * sinp);
		Vertex ca = new Vertex(vt.x - cosa + 0.72 * cosp, vt.y - sina + 0.72 * sinp);
		Vertex cb = new Vertex(vt.x - cosa - 0.72 * cosp, vt.y - sina - 0.72 * sinp);
		Vertex ia = new Vertex(vt.x - 0.6 * cosa + 0.72 * cosp, vt.y - 0.6 * sina + 0.72 * sinp);
		Vertex ib = new Vertex(vt.x - 0.6 * cosa - 0.72 * cosp, vt.y - 0.6 * sina - 0.72 * sinp);
		draw.line(ca, cb);
		draw.line(a, b);
		draw.arc(ia, 0.4, angle + 1.57, 1.57);
		draw.arc(ib, 0.4, angle + 3.14, 1.57);
		// The side curves have radius 1.058, centres shifted sideways by 1 − radius = −0.058 from
		// the point 0.6 back, with extents −0.6 and +0.6.
		double radius = 1.058;
		double arc = 0.6;
		draw.arc(new Vertex(vt.x - 0.6 * cosa - (1 - radius) * cosp, vt.y - 0.6 * sina - (1 - radius) * sinp), radius, angle + 1.57, - arc);
		draw.arc(new Vertex(vt.x - 0.6 * cosa + (1 - radius) * cosp, vt.y - 0.6 * sina + (1 - radius) * sinp), radius, angle - 1.57, arc);
	}
	public static void build(Model3D model3D, Vertex vt, double angle, int color) {}
}
