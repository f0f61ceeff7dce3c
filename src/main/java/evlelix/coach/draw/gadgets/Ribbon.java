/*
 * Draws a straight line gadget between two points on the plan: a thick colored stroke in 2D, a
 * floor line in the 3D model, and a highlighted stroke with a length label when drafted. The
 * endpoints and color are property objects bound to the plan, and every geometry change ends in
 * update, which rebuilds the bounds and the three snap elements. tool lazily creates two tools.
 * mover, the one returned, drags the whole ribbon, and its click switches selection to selector,
 * which drags whichever endpoint or line was grabbed. Both tools remove the ribbon from the model
 * when neither endpoint is left inside the field bounds.
 */
package evlelix.coach.draw.gadgets;

import evlelix.coach.draw.ColorButton;
import evlelix.coach.draw.Model3D;
import evlelix.coach.draw.Plan;
import evlelix.coach.draw.Selector;
import evlelix.coach.draw.Sketch3D;
import evlelix.coach.property.ColorProperty;
import evlelix.coach.property.VertexProperty;
import evlelix.core.draw.Draw;
import evlelix.core.draw.Element;
import evlelix.core.draw.Model;
import evlelix.core.draw.Sketch;
import evlelix.core.draw.Snap;
import evlelix.core.draw.Tool;
import evlelix.core.geometry.Bounds;
import evlelix.core.geometry.Line;
import evlelix.core.geometry.Vertex;
import evlelix.core.util.Atom;

import java.util.ArrayList;
import java.util.List;

public class Ribbon extends Sketch3D {

	/**
	 * Width in meters, used for the 2D stroke and the 3D line and also reused by RibbonCreator for
	 * its preview.
	 */
	protected static final double THICKNESS=0.25;
	protected static final String NAME_FROM="from";
	protected static final String NAME_TO="to";
	private Plan plan;
	private VertexProperty from;
	private VertexProperty to;
	private ColorProperty color;
	private Tool mover;
	private Tool selector;
	/**
	 * Snap elements rebuilt by update; elements() returns this same list instance.
	 */
	private List<Element> elements;
	
	/**
	 * Creates a ribbon from two points; the color starts from ColorButton.lastGadget().
	 */
	public Ribbon(Plan plan,Vertex start,Vertex end) {
		super(plan.set().model());
		this.plan=plan;
		from=new VertexProperty(plan, NAME_FROM, this,start);
		to=new VertexProperty(plan, NAME_TO, this,end);
		color=new ColorProperty(plan,this, ColorButton.lastGadget());
		elements=new ArrayList<Element>();
		// All three constructors set layer 57 and call update last, because update reads from and
		// to, which must already be assigned.
		layer=57;
		update();
	}
	
	/**
	 * Both endpoints are read from the same atom, told apart by the names "from" and "to".
	 */
	public Ribbon(Plan plan,Atom atom) {
		super(plan.set().model());
		this.plan=plan;
		from=new VertexProperty(plan, NAME_FROM, this,atom);
		to=new VertexProperty(plan, NAME_TO, this,atom);
		color=new ColorProperty(plan, this,atom, ColorButton.lastGadget());
		elements=new ArrayList<Element>();
		layer=57;
		update();
	}
	
	/**
	 * Copies into another model, keeping the same plan and copying each property bound to the new
	 * ribbon.
	 */
	public Ribbon(Model model,Ribbon other) {
		super(model);
		plan=other.plan;
		from=new VertexProperty(other.from,this);
		to=new VertexProperty(other.to,this);
		color=new ColorProperty(other.color, this);
		elements=new ArrayList<Element>();
		layer=57;
		update();
	}
	
	@Override
	public String name() {
		return "ribbon";
	}
	
	@Override
	public void rotate(double angle, double axle,boolean done) {
		// Both endpoints get the same rotation arguments, so the ribbon turns as one piece before
		// its bounds and elements are rebuilt.
		from.rotate(angle,axle,done);
		to.rotate(angle,axle,done);
		update();
	}

	@Override
	public void update() {
		bounds=new Bounds(from.value());
		bounds.add(to.value());
		elements.clear();
		// Indexes 1, 2 and 3 act as bit masks in the selector's drag: 1 and 2 each have one bit
		// set, and 3 has both.
		elements.add(new Element.Vertex(1, this,from.value(),Element.Vertex.Type.NONE));
		elements.add(new Element.Vertex(2, this,to.value(),Element.Vertex.Type.NONE));
		elements.add(new Element.Line(3, this, new Line(from.value(),to.value())));
	}

	@Override
	public void move(Vertex shift,boolean done) {
		// Both endpoints receive the same shift, so length and direction stay the same.
		from.modify(new Vertex(from.value(),shift));
		to.modify(new Vertex(to.value(),shift));
		update();
	}

	@Override
	public void color(int color) {
		// Changes the color property and repaints; the geometry does not change, so update is not
		// called.
		this.color.modify(color);
		invalidate();
	}

	@Override
	public int color() {
		return color.value();
	}

	@Override
	public Tool tool(Element part) {
		// Both tools are created together the first time, so selector already exists when mover's
		// click hands it over.
		if(mover==null) {
			selector = new Tool() {
				private int index=-1;
				public boolean grab(Vertex point,boolean Master) {
					// Remembers which of this ribbon's elements was hit; a snap onto another part
					// stores -1 so that later drags do nothing, but the grab is still accepted.
					Snap snap=model.snap(point, draw, null,Ribbon.this);
					if(snap.part()==Ribbon.this) {
						index=snap.element().index();
					} else {
						index=-1;
					}
					return true;
				}
				@Override
				public void drag(final Vertex drag) {
					if(index>=0) {
						// Converts the pixel delta to meters, negating y to flip the screen
						// direction into plan coordinates.
						Vertex angle= new Vertex(set.view().meter(drag.x), set.view().meter(-drag.y));
						// element index bits: 1 moves the start, 2 the end, 3 (the line) both
						if((index&1)>0) {
							Ribbon.this.from.modify(new Vertex(from.value(),angle));
						}
						if((index&2)>0) {
							Ribbon.this.to.modify(new Vertex(to.value(),angle));
						}
						Ribbon.this.update();
						invalidate();
					}
				}
				@Override
				public void drop(Vertex drop) {
					// The ribbon is kept if at least one endpoint lies inside the field bounds;
					// otherwise it is dropped from the model and the tool is cleared.
					if(plan.field().bounds().inner(from.value())||plan.field().bounds().inner(to.value())) {
						Ribbon.this.update();
						invalidate();
					} else {
						model.drop(Ribbon.this);
						set.tool(null);
						set.tool().reset();
					}
					// Cleared after every drop, so a drag without a new grab changes nothing.
					index=-1;
				}
				@Override
				public boolean click(Vertex point,boolean modify,boolean keep) {					
					return false;
				}
				// Drafting through Ribbon.draft shows the highlight and length label while this
				// ribbon is being edited.
				@Override
				public void draft(evlelix.core.draw.Draw draw) {
					Ribbon.this.draft(draw);
				}
			};
			mover = new Tool() {
				public void drag(final Vertex drag) {
					// Moves the whole ribbon by the pixel delta converted to meters, with y
					// flipped as in the selector.
					Ribbon.this.move(new Vertex(set.view().meter(drag.x), set.view().meter(-drag.y)));
					invalidate();
				}
				public void drop(Vertex drop) {
					// The empty branch keeps the ribbon; in both cases the tool is cleared after
					// the drop.
					if(plan.field().bounds().inner(from.value())||plan.field().bounds().inner(to.value())) {
					} else {
						model.drop(Ribbon.this);
					}				
					set.tool(null);
				}
				// Clicking the ribbon selects it with its selector tool, so the next grab edits a
				// single endpoint or the line.
				@Override
				public boolean click(Vertex point,boolean modify,boolean keep) {				
					((Selector)set.selector()).select(element.part(),Ribbon.this.selector);
					return true;
				}
			};
		}
		return mover;
	}
	
	/**
	 * The second argument turns on the highlight and label; draft passes true and the public draw
	 * passes false, so the plain stroke is all that draw renders.
	 */
	private void draw(Draw draw,boolean selected,boolean anchors) {
		draw.stroke(THICKNESS, Draw.Unit.METER);
		draw.color(color.value());
		draw.line(from.value(),to.value());
		if (selected) {
			draw.stroke(3, Draw.Unit.PIXEL);
			draw.color(0xE0E0E0);
			draw.line(from.value(),to.value());
			draw.stroke(1, Draw.Unit.PIXEL);
			draw.color(0xA00000);
			draw.line(from.value(),to.value());
			draw.font(plan.texts().font());
			Vertex center=Vertex.middle(from.value(),to.value());
			String text=plan.texts().convert(from.value().distance(to.value()));
			double angle=Vertex.angle(from.value(),to.value());
			// Angles between 90 and 270 degrees are turned by half a turn so the label never reads
			// upside down, and negative results are wrapped into 0 to 2π; for example, 200 degrees
			// becomes 20 degrees, and -30 degrees becomes 330.
			if(angle>Math.PI/2&&angle<270*Math.PI/180) {
				angle-=Math.PI;
			} 
			if(angle<0) {
				angle+=2*Math.PI;
			}
			double x,y;
			double width=draw.width(text);
			double descent=draw.descent();
			double ascent=draw.ascent();
			// Offsets the label from the midpoint by quadrant: below π it shifts left by its width
			// plus the descent, otherwise right by the descent, and between π/2 and 270 degrees it
			// also moves by the ascent.
			if(angle<Math.PI/2) {
				x=-width-descent;
				y=0;
			} else if(angle<Math.PI) {
				x=-width-descent;
				y=-ascent;
			} else if(angle<270*Math.PI/180) {
				x=descent;
				y=-ascent;
			} else {
				x=descent;
				y=0;
			}
			draw.color(selected?0xE0E0E0:0x404040);
			draw.text(text, new Vertex(center.x+x,center.y+y));
		}
	}

	@Override
	public void draw(Draw draw, int size,boolean selected) {
		draw(draw,false,selected);
	}

	@Override
	public void draft(Draw draw) {
		draw(draw,true,false);
	}
	
	@Override
	public void build(Model3D viewing, int context) {
		// The 3D floor line uses the same color and width as the 2D stroke.
		viewing.floor(new Model3D.Line(from.value(),to.value(),color.value(),THICKNESS));
	}

	@Override
	public List<Element> elements() {
		return elements;
	}

	@Override
	public boolean inner(Vertex point) {
		// Never reports a point as inside.
		return false;
	}

	@Override
	public void save(Atom atom) {
		from.save(atom);
		to.save(atom);
		color.save(atom);
	}

	@Override
	public Sketch copy(Model model,int level) {
		return new Ribbon(model,this);
	}

}
