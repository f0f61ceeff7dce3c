/*
 * Models a square step box as a plan gadget. Its properties are the origin, the color, an angle
 * snapped to steps, a height in millimetres, a type and a title flag. They feed update, which
 * recomputes an outer and an inner square of corners plus the bounds. draw, build and elements all
 * read those cached corners, and every constructor and geometry change ends in update so the
 * arrays stay in step with the properties. Editing runs through two tools built on first request:
 * a mover that drags and selects, and a selector that rotates and shows the touch circle.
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

public class StepBox extends Sketch3D {

	/**
	 * Pick radius in metres around the origin, shared by both tools, the draft circle and the hit
	 * elements.
	 */
	private static final double TOUCHRADIUS = 0.4;

	/**
	 * Distance in metres from the origin to each outer corner; inner corners sit at three quarters
	 * of it, 0.225 m.
	 */
	private static final double RADIUS = 0.3;

	private static final double LINETHICKNESS = 0.01;

	protected static final int LINECOLOR = 0x181818;

	private static final String PN_TITLE = "title";

	private static final String PN_TYPE = "type";

	private Plan plan;

	private VertexProperty origin;

	private ColorProperty color;

	private DoubleProperty.Angle angle;

	private IntegerProperty.Height height;

	private IntegerProperty type;

	private BoolProperty title;

	private Vertex[] frame;

	private Vertex[] inner;

	private boolean metric;

	private Tool mover;

	private Tool selector;

	/**
	 * Builds a new box at a placed point; the height starts at 450 mm and the fill takes the last
	 * gadget color chosen.
	 */
	public StepBox(Plan plan, Vertex origin, int type) {
		super(plan.set().model());
		this.plan = plan;
		this.origin = new VertexProperty(plan, this, origin);
		color = new ColorProperty(plan, this, ColorButton.lastGadget());
		angle = new DoubleProperty.Angle(plan, this, 0.0);
		title = new BoolProperty(plan, PN_TITLE, this, false);
		this.type = new IntegerProperty(plan, PN_TYPE, this, type);
		this.height = new IntegerProperty.Height(plan, this, 450);
		layer = 57;
		update();
	}

	/**
	 * Restores a saved box, each property reading its own entry from the atom; the set read here
	 * matches the one save writes.
	 */
	public StepBox(Plan plan, Atom atom) {
		super(plan.set().model());
		this.plan = plan;
		origin = new VertexProperty(plan, this, atom);
		color = new ColorProperty(plan, this, atom, ColorButton.lastGadget());
		angle = new DoubleProperty.Angle(plan, this, atom, 0.0);
		height = new IntegerProperty.Height(plan, this, atom, 450);
		title = new BoolProperty(plan, PN_TITLE, this, atom, false);
		type = new IntegerProperty(plan, PN_TYPE, this, atom, 0);
		layer = 57;
		update();
	}

	/**
	 * Copies another box into the given model, sharing its plan and cloning each property; update
	 * then rebuilds the corner arrays for the copy.
	 */
	public StepBox(Model model, StepBox gadget) {
		super(model);
		this.plan = gadget.plan;
		origin = new VertexProperty(gadget.origin, this);
		color = new ColorProperty(gadget.color, this);
		angle = new DoubleProperty.Angle(gadget.angle, this);
		title = new BoolProperty(gadget.title, this);
		height = new IntegerProperty.Height(gadget.height, this);
		type = new IntegerProperty(gadget.type, this);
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
	 * Rounds the stored angle to the nearest multiple of pi/8: a stored 0.5 rad gives 8*0.5/pi =
	 * 1.27, rounded to 1, so pi/8, about 0.393 rad.
	 */
	public double angle() {
		return Math.PI * Math.round(8 * angle.value() / Math.PI) / 8;
	}
	
	@Override
	public String name() {
		return "stepbox";
	}
	
	@Override
	public void move(Vertex displacement, boolean magnet) {
		origin.modify(new Vertex(origin.value(), displacement));
		update();
	}
	
	@Override
	public Tool tool(Element element) {
		// Both tools are built together on the first call and reused afterwards, so the element
		// captured for the mover's click is the one from that first call.
		if(mover == null) {
			// Active after selection: a grab or click counts only within TOUCHRADIUS of the
			// origin, once the mouse point is converted to metres.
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
					// The mouse value is taken as a screen delta, so both axes are converted to
					// metres and y is negated before the move.
					StepBox.this.move(new Vertex(set.view().meter(mouse.x), set.view().meter(-mouse.y)));
					invalidate();
				}
				public void drop(Vertex mouse) {
					// Releasing with the origin outside the field removes the box from the model
					// and clears the active tool.
					if(!plan.field().bounds().inner(origin.value())) {
						model.drop(StepBox.this);
						set.tool(null);
						set.tool().reset();
					}
					last= null;
				}
				public boolean click(Vertex mouse, boolean opt1, boolean opt2) {
					Vertex meter = plan.set().view().meter(mouse);
					if(origin.value().distance(meter) > TOUCHRADIUS)
						return false;
					// With the first option held, the angle becomes the direction from the origin
					// to the click; angle() then snaps it to pi/8 steps.
					if(opt1 && !Double.isNaN(angle.value()))
						angle.modify(Vertex.angle(origin.value(), meter));
					StepBox.this.update();
					invalidate();
					return true;
				}
				public void draft(Draw draw) {
					StepBox.this.draft(draw);
				}
			};
			// Tool handed back to the caller: dragging moves the box, and a click passes selection
			// of this element's part to the selector tool.
			mover = new Tool() {
				public void drag(Vertex mouse) {
					StepBox.this.move(new Vertex(set.view().meter(mouse.x), set.view().meter(-mouse.y)));
					invalidate();
				}
				public void drop(Vertex mouse) {
					if(!plan.field().bounds().inner(origin.value())) {
						model.drop(StepBox.this);
					}
					// Unlike the selector, this clears the active tool on every release, whether
					// or not the box was removed.
					set.tool(null);
				}
				public boolean click(Vertex mouse, boolean opt1, boolean opt2) {
					((Selector)set.selector()).select(element.part(), StepBox.this.selector);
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
		// The corner arrays are allocated once and refilled on each update.
		if(frame == null) {
			frame = new Vertex[4];
			inner = new Vertex[4];
		}
		bounds = new Bounds();
		// Corners start a quarter of a half turn past the snapped angle, so at angle 0 the first
		// corner lies at 45 degrees and the sides run along the axes.
		double angle = angle() + Math.PI / 4;
		final double RADIUS0 = RADIUS * 0.75;
		for(int i=0; i<4; i++) {
			frame[i] = new Vertex(origin.value().x + RADIUS * Math.cos(angle), origin.value().y + RADIUS * Math.sin(angle));
			inner[i] = new Vertex(origin.value().x + RADIUS0 * Math.cos(angle), origin.value().y + RADIUS0 * Math.sin(angle));
			// Only outer corners go into the bounds, because the inner square lies inside them.
			bounds.add(frame[i]);
			angle += Math.PI / 2;
		}
	}

	@Override
	public void draw(Draw draw, int layer, boolean forselect) {
		// Fills the inner square, outlines it with a 1 cm dark line, then joins each inner corner
		// to its outer corner.
		draw.solid(color.value(forselect));
		draw.polygon(inner);
		draw.color(LINECOLOR);
		draw.stroke(LINETHICKNESS, Draw.Unit.METER, Canvas.Style.BUTT, 1.0);
		draw.polygon(inner);
		for(int i=0; i<4; i++)
			draw.line(inner[i], frame[i]);
		if(title.value()) {
			draw.color(0x404040);
			draw.font(plan.texts().font());
			String text;
			// Height is in millimetres: 450 prints as "45 cm" in metric, otherwise 450/25.4 =
			// 17.7, rounded to 18 inches.
			if(metric)
				text = Integer.toString(height.value() / 10) + " cm";
			else
				text = Long.toString(Math.round(height.value() / 25.4)) + "\"";
			// The label is centered on the origin and set just past the outer radius.
			draw.text(text, origin.value().x - draw.width(text) / 2.0, origin.value().y + RADIUS + draw.descent());
		}
	}

	@Override
	public void draft(Draw draw) {
		// The touch circle is drawn three times: a translucent white fill, a 3 px light grey ring,
		// then a 1 px dark red ring on top.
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
		Vertex[] outer = new Vertex[4]; 
		// Vertical offset converting the millimetre height to metres, so 450 gives 0.45.
		Vertex vertex = new Vertex(0, 0, height.value()/1000.0);
		// Type 0 lays the outer square on the floor and runs a line from each outer corner up to
		// the raised inner corner, so the top is smaller than the base; any other type raises the
		// outer corners straight up and closes the four sides.
		if(type.value() == 0) {
			//fondo
			model3d.floor(new Model3D.Path(frame, LINECOLOR, LINETHICKNESS, -1, true));
			for(int i=0; i<4; i++) {
				outer[i] = new Vertex(inner[i], vertex);
				model3d.item(new Model3D.Line(frame[i], outer[i], LINECOLOR, LINETHICKNESS));
			}
			
		}else {
			for(int i=0; i<4; i++)
				outer[i] = new Vertex(frame[i], vertex);
			Vertex[] side = new Vertex[4];
			for(int i=0; i<4; i++) {
				// Next corner index, wrapping 3 back to 0 so the last side closes the box.
				int j = i + 1;
				if(j == 4)
					j = 0;
				side[0] = frame[i];
				side[1] = outer[i];
				side[2] = outer[j];
				side[3] = frame[j];
				model3d.item(new Model3D.Path(side, LINECOLOR, LINETHICKNESS, color.value(), true));
			}
		}
		//techo
		model3d.item(new Model3D.Path(outer, LINECOLOR, LINETHICKNESS, color.value(), true));
	}

	@Override
	public List<Element> elements() {
		List<Element> elements = new ArrayList<>();
		// Both elements sit at the origin with index 0; picking goes through them, since inner
		// never reports a hit.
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
		// Writes the name that marks a step box, then the same properties the Atom constructor
		// reads.
		atom.set("name", "stepbox");
		origin.save(atom);
		color.save(atom);
		angle.save(atom);
		title.save(atom);
		height.save(atom);
		type.save(atom);
	}

	@Override
	public Sketch copy(Model model, int layer) {
		return new StepBox(model, this);
	}

}
