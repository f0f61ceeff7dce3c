/*
 * Draws a circle gadget centered on an origin, with its diameter stored in millimetres and an
 * optional label giving it in centimetres or inches, both on the plan and as a floor circle in 3D.
 * Plan-bound properties hold the origin, color, diameter and title flag. update caches the unit
 * choice and recomputes the bounds, so draw uses the unit read at the last update. As in Ribbon,
 * the lazily built mover drags the whole ring and its click switches to selector, which only grabs
 * within TOUCHRADIUS of the origin; a drop with the origin outside the field bounds removes the
 * ring.
 */
package evlelix.coach.draw.gadgets;

import evlelix.coach.draw.ColorButton;
import evlelix.coach.draw.Model3D;
import evlelix.coach.draw.Plan;
import evlelix.coach.draw.Selector;
import evlelix.coach.draw.Sketch3D;
import evlelix.coach.property.BoolProperty;
import evlelix.coach.property.ColorProperty;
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

public class Ring extends Sketch3D {

	/**
	 * Radius in meters of the grab area and of the drafted handle, independent of the diameter.
	 */
	private static final double TOUCHRADIUS=0.5;
	private static final double LINETHICKNESS=0.05;
	private static final String PN_TITLE="title";
	private static final String PN_DIAMETER="diameter";
	
	private Plan plan;
	private VertexProperty origin;
	private ColorProperty color;
	private IntegerProperty diameter;
	private BoolProperty title;
	/**
	 * Cached by update from plan.texts().metric() and read by draw to pick the label unit.
	 */
	private boolean metric;
	private Tool mover;
	private Tool selector;
	
	public Ring(Plan plan,Vertex origin) {
		super(plan.set().model());
		this.plan=plan;
		this.origin=new VertexProperty(plan, this, origin);
		color=new ColorProperty(plan,this, ColorButton.lastGadget());
		title=new BoolProperty(plan, PN_TITLE, this,false);
		// The default diameter is 600 mm, drawn as a 0.3 m radius.
		diameter=new IntegerProperty(plan, PN_DIAMETER, this,600);
		layer=56;
		update();
	}
	
	public Ring(Plan plan,Atom atom) {
		super(plan.set().model());
		this.plan=plan;
		origin=new VertexProperty(plan, this, atom);
		color=new ColorProperty(plan,this,atom, ColorButton.lastGadget());
		// Falls back to 600 mm when the atom has no diameter entry.
		diameter=new IntegerProperty(plan, PN_DIAMETER, this,atom.integer(PN_DIAMETER, 600));
		title=new BoolProperty(plan, PN_TITLE, this,atom,false);
		layer=56;
		update();
	}

	public Ring(Model model,Ring other) {
		super(model);
		this.plan=other.plan;
		origin=new VertexProperty(other.origin,this);
		color=new ColorProperty(other.color,this);
		diameter=new IntegerProperty(other.diameter, this);
		title=new BoolProperty(other.title, this);
		layer=56;
		update();
	}
	
	@Override
	public String name() {
		return "ring";
	}
	
	@Override
	public void rotate(double angle, double axle,boolean done) {
		// Only the origin is rotated; the circle itself looks the same at any angle.
		origin.rotate(angle,axle,done);
		update();
	}
	
	@Override
	public void color(int color) {
		this.color.modify(color);
		invalidate();
	}

	@Override
	public int color() {
		return color.value();
	}
	
	public int diameter() {
		return diameter.value();
	}
	
	public void diameter(int diameter) {
		// Changes only the property; the bounds follow on the next update.
		this.diameter.modify(diameter);
	}

	public void title(boolean title) {
		this.title.modify(title);
	}
	
	public boolean title() {
		return title.value();
	}

	@Override
	public void move(Vertex shift,boolean done) {
		origin.modify(new Vertex(origin.value(),shift));
		update();
	}

	@Override
	public Tool tool(Element part) {
		if(mover==null) {
			selector = new Tool() {
				private Vertex last;
				@Override
				public boolean grab(Vertex grab,boolean Master) {
					Vertex point=plan.set().view().meter(grab);
					if(origin.value().distance(point)>TOUCHRADIUS) {
						return false;
					}
					last=new Vertex(grab);
					return true;
				}
				@Override
				public void drag(final Vertex drag) {
					last=new Vertex(last,drag);
					// Moves the ring by the pixel delta converted to meters, with y flipped.
					Ring.this.move(new Vertex(set.view().meter(drag.x), set.view().meter(-drag.y)));
					invalidate();
				}
				@Override
				public void drop(Vertex drop) {
					// The empty branch keeps the ring; one whose origin lies outside the field is
					// dropped and the tool is cleared.
					if(plan.field().bounds().inner(origin.value())) {
					} else {
						model.drop(Ring.this);
						set.tool(null);
						set.tool().reset();
					}
					last=null;
				}
				@Override
				public boolean click(Vertex point,boolean modify,boolean keep) {
					// A click counts only near the origin, using the same radius test as grab.
					Vertex meter=plan.set().view().meter(point);
					if(origin.value().distance(meter)>TOUCHRADIUS) {
						return false;
					}
					return true;
				}
				@Override
				public void draft(Draw draw) {
					Ring.this.draft(draw);
				}
			};
			mover = new Tool() {
				public void drag(final Vertex drag) {
					Ring.this.move(new Vertex(set.view().meter(drag.x), set.view().meter(-drag.y)));
					invalidate();
				}
				public void drop(Vertex drop) {
					if(plan.field().bounds().inner(origin.value())) {
					} else {
						model.drop(Ring.this);
					}				
					set.tool(null);
				}
				@Override
				public boolean click(Vertex point,boolean modify,boolean keep) {				
					((Selector)set.selector()).select(element.part(),Ring.this.selector);
					return true;
				}
			};
		}
		return mover;
	}
	
	@Override
	public void update() {
		metric=plan.texts().metric();
		// The bounds half-size is diameter/1800 m, slightly larger than the drawn radius of
		// diameter/2000; for 600 mm that is 0.333 m against 0.3 m.
		double radius=diameter.value()/(1800.0/*mm*/)/*meters*/;
		bounds=new Bounds(new Vertex(origin.value(),new Vertex(radius,radius)));
		bounds.add(new Vertex(origin.value(),new Vertex(-radius,-radius)));
	}

	@Override
	public void draw(Draw draw, int size,boolean selected) {
		draw.color(color.value(selected));
		draw.stroke(LINETHICKNESS, Draw.Unit.METER,Canvas.Style.BUTT,1);
		// Converts the diameter in millimetres to a radius in meters: 600 gives 0.3.
		double radius=diameter.value()/(2000.0/*mm*/)/*meters*/;
		draw.circle(origin.value(),radius);
		if(title.value()) {
			draw.color(0x404040);
			draw.font(plan.texts().font());
			String value;
			if(metric) {
				// Integer division truncates, so 605 mm is labelled "60 cm".
				value=Integer.toString(diameter.value()/10)+" cm";
			} else {
				// Rounded to whole inches: 600 mm is 23.62 and is labelled 24".
				value=Long.toString(Math.round(diameter.value()/25.4))+"\"";
			}
			// The label is centered on the origin's x and set off in y by the radius plus the
			// descent, which places it past the circle's edge.
			draw.text(value, origin.value().x-draw.width(value)/2.0, origin.value().y+radius+draw.descent());
		}
	}
	
	@Override
	public void draft(Draw draw) {
		// The handle is a translucent disc with a light 3-pixel outline and a dark red 1-pixel
		// outline, always TOUCHRADIUS wide.
		draw.solid(0x40FFFFFF);
		draw.circle(origin.value(),TOUCHRADIUS);
		draw.stroke(3,Draw.Unit.PIXEL);
		draw.color(0xE0E0E0);
		draw.circle(origin.value(),TOUCHRADIUS);
		draw.stroke(1,Draw.Unit.PIXEL);
		draw.color(0xA00000);
		draw.circle(origin.value(),TOUCHRADIUS);
	}

	@Override
	public void build(Model3D viewing, int context) {
		int color=this.color.value(viewing.blanco());
		viewing.floor(new Model3D.Circle(origin.value(),diameter.value()/(2000.0/*mm*/)/*meters*/,color,-1,LINETHICKNESS));
	}

	@Override
	public List<Element> elements() {
		ArrayList<Element> elements=new ArrayList<Element>();
		// Rebuilt on each call; the gizmo vertex and the touch circle both use index 0.
		elements.add(new Element.Vertex(0, this,origin.value(),Element.Vertex.Type.GIZMO));
		elements.add(new Element.Circle(0, this,origin.value(),TOUCHRADIUS));
		return elements;
	}

	@Override
	public boolean inner(Vertex point) {
		return false;
	}


	@Override
	public void save(Atom atom) {
		// Writes the name entry explicitly along with the four properties.
		atom.set("name", "ring");
		origin.save(atom);
		color.save(atom);
		title.save(atom);
		diameter.save(atom);
	}
	
	@Override
	public Sketch copy(Model model,int level) {
		// The level argument is ignored; each copy is a full copy.
		return new Ring(model,this);
	}  
}
