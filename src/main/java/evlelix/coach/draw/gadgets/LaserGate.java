/*
 * Models a light-barrier gadget as two post positions and a colour, all held in undoable
 * properties, and renders it as a flat plan drawing, a cursor draft and 3D items. Every change of
 * the posts, by move, rotate or the drag tools, ends in update(), which rebuilds the bounds and
 * the three pickable elements. tool() hands out a mover for the whole gate; its click switches to
 * a selector that drags one post or the beam. Either tool deletes the gate when it is dropped with
 * both posts outside the field.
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
import evlelix.core.platform.Canvas;
import evlelix.core.util.Atom;

import java.util.ArrayList;
import java.util.List;

/**
 * A light-barrier timing gate: two coloured posts, one at each end, with a dashed red beam between
 * them; in 3D the posts stand POSTHEIGHT tall and the beam runs at BEAMHEIGHT.
 */
public class LaserGate extends Sketch3D {

	protected static final double POSTRADIUS=0.1;
	private static final double POSTHEIGHT=1.0;
	private static final double BEAMHEIGHT=0.9;
	private static final double BEAMTHICKNESS=0.03;
	private static final int BEAMCOLOR=0xE00000;
	private static final int LINECOLOR=0x202020;
	protected static final String NAME_FROM="from";
	protected static final String NAME_TO="to";
	private Plan plan;
	private VertexProperty from;
	private VertexProperty to;
	private ColorProperty color;
	private Tool mover;
	private Tool selector;
	private List<Element> elements;
	
	/**
	 * Starts with the current default gadget colour; update() runs last so that bounds and
	 * elements exist before the gate is drawn or picked.
	 */
	public LaserGate(Plan plan,Vertex start,Vertex end) {
		super(plan.set().model());
		this.plan=plan;
		from=new VertexProperty(plan, NAME_FROM, this,start);
		to=new VertexProperty(plan, NAME_TO, this,end);
		color=new ColorProperty(plan,this, ColorButton.lastGadget());
		elements=new ArrayList<Element>();
		layer=57;
		update();
	}
	
	public LaserGate(Plan plan,Atom atom) {
		super(plan.set().model());
		this.plan=plan;
		// Both posts read from the same atom; their names "from" and "to" keep their keys apart.
		from=new VertexProperty(plan, NAME_FROM, this,atom);
		to=new VertexProperty(plan, NAME_TO, this,atom);
		color=new ColorProperty(plan, this,atom, ColorButton.lastGadget());
		elements=new ArrayList<Element>();
		layer=57;
		update();
	}
	
	/**
	 * Copy into another model: the properties are copied for this sketch and the plan is shared.
	 */
	public LaserGate(Model model,LaserGate other) {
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
		return "lasergate";
	}
	
	@Override
	public void rotate(double angle, double axle,boolean done) {
		from.rotate(angle,axle,done);
		to.rotate(angle,axle,done);
		update();
	}

	@Override
	public void update() {
		// The bounds span the two post centres only, without the post radius.
		bounds=new Bounds(from.value());
		bounds.add(to.value());
		// The list is cleared and refilled rather than replaced, so callers holding the list from
		// elements() see the new elements.
		elements.clear();
		elements.add(new Element.Vertex(1, this,from.value(),Element.Vertex.Type.NONE));
		elements.add(new Element.Vertex(2, this,to.value(),Element.Vertex.Type.NONE));
		// Index 3 is the bitwise union of 1 and 2: grabbing the beam moves both posts.
		elements.add(new Element.Line(3, this, new Line(from.value(),to.value())));
	}

	@Override
	public void move(Vertex shift,boolean done) {
		// Both posts shift by the same vector, so the gate keeps its length and direction.
		from.modify(new Vertex(from.value(),shift));
		to.modify(new Vertex(to.value(),shift));
		update();
	}

	@Override
	public void color(int color) {
		// Only a repaint is needed, because bounds and elements do not depend on the colour.
		this.color.modify(color);
		invalidate();
	}

	@Override
	public int color() {
		return color.value();
	}

	@Override
	public Tool tool(Element part) {
		// Both tools are built on the first call and then reused; the selector is reached only
		// through the mover's click.
		if(mover==null) {
			selector = new Tool() {
				private int index=-1;
				public boolean grab(Vertex point,boolean master) {
					// Only a snap onto this gate's own element sets index; a snap onto anything
					// else leaves the grab with nothing to drag.
					Snap snap=model.snap(point, draw, null,LaserGate.this);
					if(snap.part()==LaserGate.this) {
						index=snap.element().index();
					} else {
						index=-1;
					}
					return true;
				}
				@Override
				public void drag(final Vertex drag) {
					if(index>=0) {
						// The drag offset is converted from pixels to metres with y flipped.
						// Example: for index 2, 2&1 is 0 and 2&2 is 2, so only the second post
						// moves.
						Vertex shift= new Vertex(set.view().meter(drag.x), set.view().meter(-drag.y));
						// element index bits: 1 moves the first post, 2 the second, 3 (the beam) both
						if((index&1)>0) {
							LaserGate.this.from.modify(new Vertex(from.value(),shift));
						}
						if((index&2)>0) {
							LaserGate.this.to.modify(new Vertex(to.value(),shift));
						}
						LaserGate.this.update();
						invalidate();
					}
				}
				@Override
				public void drop(Vertex drop) {
					// A gate dropped with both posts outside the field is deleted.
					if(plan.field().bounds().inner(from.value())||plan.field().bounds().inner(to.value())) {
						LaserGate.this.update();
						invalidate();
					} else {
						// After the gate is dropped, the current tool is cleared and whatever
						// set.tool() then returns is reset.
						model.drop(LaserGate.this);
						set.tool(null);
						set.tool().reset();
					}
					// Reset so that a later drag without a fresh grab moves nothing.
					index=-1;
				}
				@Override
				public boolean click(Vertex point,boolean modify,boolean keep) {
					// Clicks are not handled by this tool.
					return false;
				}
				@Override
				public void draft(Draw draw) {
					LaserGate.this.draft(draw);
				}
			};
			// Whole-gate tool: a drag moves both posts. Unlike the selector, it clears the current
			// tool on every drop, whether or not the gate is deleted.
			mover = new Tool() {
				public void drag(final Vertex drag) {
					LaserGate.this.move(new Vertex(set.view().meter(drag.x), set.view().meter(-drag.y)));
					invalidate();
				}
				public void drop(Vertex drop) {
					if(!plan.field().bounds().inner(from.value())&&!plan.field().bounds().inner(to.value())) {
						model.drop(LaserGate.this);
					}
					set.tool(null);
				}
				@Override
				public boolean click(Vertex point,boolean modify,boolean keep) {
					((Selector)set.selector()).select(element.part(),LaserGate.this.selector);
					return true;
				}
			};
		}
		return mover;
	}

	@Override
	public void draw(Draw draw, int layer,boolean selected) {
		// The beam is drawn first so the post discs painted after it cover its ends; its stroke is
		// BEAMTHICKNESS metres wide with butt caps.
		draw.stroke(BEAMTHICKNESS, Draw.Unit.METER, Canvas.Style.BUTT, 1.0, 0.1);
		draw.color(BEAMCOLOR);
		draw.line(from.value(),to.value());
		draw.solid(color.value(selected));
		draw.circle(from.value(),POSTRADIUS);
		draw.circle(to.value(),POSTRADIUS);
		// A thin dark outline is then drawn around each post disc.
		draw.stroke(0.02, Draw.Unit.METER);
		draw.color(LINECOLOR);
		draw.circle(from.value(),POSTRADIUS);
		draw.circle(to.value(),POSTRADIUS);
	}

	@Override
	public void draft(Draw draw) {
		// Two passes give a halo: a 3-pixel light grey stroke, then a 1-pixel dark red stroke on
		// top; the post circles are drawn at twice POSTRADIUS.
		for(int pass=0;pass<2;pass++) {
			draw.stroke(pass==0?3:1, Draw.Unit.PIXEL);
			draw.color(pass==0?0xE0E0E0:0xA00000);
			draw.line(from.value(),to.value());
			draw.circle(from.value(),POSTRADIUS*2);
			draw.circle(to.value(),POSTRADIUS*2);
		}
	}
	
	@Override
	public void build(Model3D model3d, int layer) {
		int color=this.color.value(model3d.blanco());
		Vertex post=new Vertex(0,0,POSTHEIGHT);
		Vertex beam=new Vertex(0,0,BEAMHEIGHT);
		// Each post is a vertical line from its ground point up to POSTHEIGHT (1.0), with
		// POSTRADIUS as its thickness; the beam joins the posts at BEAMHEIGHT (0.9), 0.1 below
		// their tops.
		model3d.item(new Model3D.Line(from.value(),new Vertex(from.value(),post),color,POSTRADIUS));
		model3d.item(new Model3D.Line(to.value(),new Vertex(to.value(),post),color,POSTRADIUS));
		model3d.item(new Model3D.Line(new Vertex(from.value(),beam),new Vertex(to.value(),beam),BEAMCOLOR,BEAMTHICKNESS));
	}

	@Override
	public List<Element> elements() {
		return elements;
	}

	@Override
	public boolean inner(Vertex point) {
		// Always false, so the gate is picked only through its elements.
		return false;
	}

	@Override
	public void save(Atom atom) {
		// Only the two posts and the colour are saved; the atom constructor reads the same three
		// back.
		from.save(atom);
		to.save(atom);
		color.save(atom);
	}

	@Override
	public Sketch copy(Model model,int layer) {
		return new LaserGate(model,this);
	}

}
