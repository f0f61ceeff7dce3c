/*
 * A placeable figure drawn as a filled disc with two parallel blade chords, a short facing tick, a
 * centre disc and an optional title, all scaled by the plan's player_size parameter. Its position,
 * colour, facing angle and title are held as plan-bound properties; they are built from a position
 * and name, read from an atom, or copied from another instance, and each constructor ends with
 * update() so the bounds follow the origin. tool() lazily builds a mover tool and a selector tool
 * that share the origin, so dragging with either moves the body. Dropping the body outside the
 * field bounds removes it from the model.
 */
package evlelix.coach.draw.gadgets;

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

public class AirBody extends TitleSketch
{
	//TODO: improve definition
	protected static final double [] x3d = new double [] { 0.16,0.27,0.27,0.10,0.10,0.14,0.14,0.06};
	protected static final double [] y3d = new double [] { 0.00,0.90,1.45,1.55,1.60,1.65,1.80,1.85};
	
	protected static final double MULTIPLIER = 1.15;
	
	/**
	 * Fraction of player_size used as the body diameter: with player_size 1, halfWidth is 0.275.
	 */
	protected static final double WIDTH = 0.55 ;
	
	protected static final int LINECOLOR = 0x181818 ;
	
	/**
	 * Outline thickness in meters per unit of player_size, so the outline scales with the figure.
	 */
	protected static final double THICKNESS = 0.05 ;

	/**
	 * Subtracted from the click direction on a right click, so the facing tick drawn at angle plus
	 * a quarter turn ends up pointing at the clicked spot.
	 */
	private static final double BASEROTATION = 0.5*Math.PI ;

	private static final double TOUCHRADIUS = 0.5;

	private Plan plan ;
	
	private VertexProperty origin ;
	private ColorProperty color ;
	private DoubleProperty.Angle angle ;
	private StringProperty.Title title ;
	
	private Tool mover ;
	private Tool selector;
	
	public AirBody(Plan plan, Vertex position, String name)
	{
		super(plan.set().model());
		
		this.plan = plan ;

		origin = new VertexProperty(plan,this,position);
		color = new ColorProperty(plan,this,ColorButton.lastGadget());
		angle = new DoubleProperty.Angle(plan,this,0);
		title = new StringProperty.Title(plan,this,name);
		
		layer = 57 ;
		
		update();
	}
	
	public AirBody(Plan plan, Atom atom)
	{
		super(plan.set().model());
		
		this.plan = plan ;
		
		origin = new VertexProperty(plan,this,atom);
		color = new ColorProperty(plan,this,atom,ColorButton.lastGadget());
		angle = new DoubleProperty.Angle(plan,this,atom,0);
		title = new StringProperty.Title(plan,this,atom,"");

		layer = 57 ;
		
		update();
	}
	
	public AirBody(Model model, AirBody model3d)
	{
		super(model);
		
		plan = model3d.plan ;
		
	    // Each property is copied from the source but bound to this new sketch, while the plan is
	    // shared.
	    origin = new VertexProperty(model3d.origin,this);
	    color = new ColorProperty(model3d.color,this);
	    angle = new DoubleProperty.Angle(model3d.angle,this);
	    title = new StringProperty.Title(model3d.title,this);

		layer = 57 ;
		
		update();
	}
	
	@Override
	public void rotate(double unit, double direction, boolean metered)
	{
		// Position and facing are both rotated, then bounds are recomputed because the origin may
		// have moved.
		origin.rotate(unit, direction, metered);
		angle.rotate(metered);
		
		update();
	}
	
	public double angle()
	{
		// Snaps the stored angle to the nearest multiple of pi/8: 0.42 rad gives 8*0.42/pi ≈ 1.07,
		// which rounds to 1, returning about 0.393.
		return Math.PI*Math.round(8*angle.value()/Math.PI)/8;
	}
	
	@Override
	public String name()
	{
		return "airbody";
	}
	
	@Override
	public void move(Vertex delta, boolean fine)
	{
		origin.modify(new Vertex(origin.value(),delta));
		update();
	}
	
	@Override
	public Tool tool(Element element)
	{
    	// Both tools are built once and reused, so the element the mover selects on click is the
    	// one passed to the first call.
    	if(mover==null)
    	{
    		selector = new Tool()
    		{
    			private Vertex last ;
    			
    			@Override
    			public boolean grab(Vertex position, boolean alt)
	    		{
    				// The grab only succeeds within half of player_size, in meters, of the origin;
    				// this is the same radius as the draft ring and the hit circle in elements().
    				Vertex meter = plan.set().view().meter(position);
    				double limit = 0.5*plan.parameter("player_size") ;
    				if(origin.value().distance(meter)>limit) return false;
	    			last = new Vertex(position);
	    			return true ;
	    		}

	    		@Override
	    		public void drag(Vertex position)
	    		{
	    			last = new Vertex(last,position);
	    			// The drag position is converted to meters with y negated and is passed to
	    			// move as a displacement.
	    			AirBody.this.move(new Vertex(set.view().meter(position.x),set.view().meter(-position.y)));
	    			invalidate();
	    		}

	    		@Override
	    		public void drop(Vertex position)
	    		{
	    			// A drop outside the field deletes the body, clears the active tool, then
	    			// resets whatever tool the set then reports.
	    			if(!plan.field().bounds().inner(origin.value()))
	    			{
	    				model.drop(AirBody.this);
	    				set.tool(null);
	    				set.tool().reset();
	    			}
	    			last = null ;
	    		}
	    		
	    		@Override
    	        public boolean click(Vertex position, boolean right, boolean alt)
    	        {
    	        	position = plan.set().view().meter(position);
    	        	double limit = 0.5*plan.parameter("player_size") ;
    	        	if(origin.value().distance(position)>limit) return false ;
    	        	
    	        	// Right click turns the body toward the click point; a NaN angle is left
    	        	// untouched.
    	        	if(right && !Double.isNaN(angle.value()))
    	        		angle.modify(Vertex.angle(origin.value(),position)-BASEROTATION);
    	        	
    	        	AirBody.this.update();
    	        	invalidate();
    	        	
    	        	return true;
    	        }
    	        
    	        @Override
    	        public void zoom(Vertex center, double direction)
    	        {
    	        	// direction>1 picks the step direction of the shared player_size, and the set
    	        	// is refreshed only when the step reports a change.
    	        	if(plan.step("player_size",direction>1)) {set.update(); invalidate();}
    	        }

	    		@Override
	    		public void draft(Draw draw)
	    		{
	    			AirBody.this.draft(draw);
	    			
	    		}
    		};
    		
    		mover = new Tool()
    		{
    			@Override
	    		public void drag(Vertex position)
	    		{
	    			AirBody.this.move(new Vertex(set.view().meter(position.x),set.view().meter(-position.y)));
	    			invalidate();
	    		}

	    		@Override
	    		public void drop(Vertex position)
	    		{
	    			// Unlike the selector, the mover always clears the active tool on drop,
	    			// whether or not the body was deleted.
	    			if(!plan.field().bounds().inner(origin.value()))
	    				model.drop(AirBody.this);

	    			set.tool(null);
	    		}
	    		
	    		@Override
    	        public boolean click(Vertex position, boolean right, boolean alt)
    	        {
    				((Selector)set.selector()).select(element.part(), AirBody.this.selector);
    				return true;
    	        }
    		};
    	}
    	    	
    	return mover ;
	}
	
	@Override
	public int color() {return color.value();}
	
	@Override
	public void color(int color)
	{
		this.color.modify(color);
		invalidate();
	}
	
	@Override
	public void title(String title)
	{
		this.title.modify(title);
		invalidate();
	}
	
	public String title()
	{
		return title.value();
	}
	
	@Override
	public void update()
	{
		// The bounds are a fixed square of half side 0.3905 around the origin, independent of
		// player_size.
		bounds = new Bounds();
		Vertex offset = new Vertex(0.3905,0.3905);
		
		bounds.add(new Vertex(origin.value(),offset));
		bounds.add(new Vertex(origin.value(),offset.negative()));
	}
	
	@Override
	public void draw(Draw draw, int index, boolean part)
	{
		// With player_size 1: halfWidth 0.275, blade tips at 0.261, blade mids at 0.22, centre
		// disc radius about 0.144.
		final double size = plan.parameter("player_size");
		//TODO: squeeze on the y-axis
		
		final double angle = this.angle.value();
		final Vertex origin = this.origin.value();
		
		final double halfWidth = 0.5*size*WIDTH;
		final double spread = 0.3;
		
		// Each blade joins tips at angle±spread and angle+pi∓spread, giving two chords parallel to
		// angle, offset from the centre by bladeTipWidth*sin(spread).
		final double angle1 = angle;
		final double angle2 = angle+Math.PI;
		
		// The facing tick runs along angle3 from the rim in to bladeMidWidth.
		final double angle3 = angle+Math.PI*0.5 ;
		
		//Body
		draw.solid(color.value(part));
		draw.circle(origin, halfWidth);
		
		draw.color(LINECOLOR);
		draw.stroke(THICKNESS*size, Draw.Unit.METER, Canvas.Style.ROUND, 2);
		draw.circle(origin, halfWidth);

		//Blades
		final double bladeTipWidth = halfWidth*0.95 ;
		final double bladeMidWidth = halfWidth*0.8 ;
		
		draw.line
		(
			new Vertex
			(
				origin.x+Math.cos(angle1+spread)*bladeTipWidth,
				origin.y+Math.sin(angle1+spread)*bladeTipWidth
			),
			new Vertex(new Vertex
			(
				origin.x+Math.cos(angle2-spread)*bladeTipWidth,
				origin.y+Math.sin(angle2-spread)*bladeTipWidth
			))
		);

		draw.line
		(
			new Vertex
			(
				origin.x+Math.cos(angle1-spread)*bladeTipWidth,
				origin.y+Math.sin(angle1-spread)*bladeTipWidth
			),
			new Vertex(new Vertex
			(
				origin.x+Math.cos(angle2+spread)*bladeTipWidth,
				origin.y+Math.sin(angle2+spread)*bladeTipWidth
			))
		);
		
		//Body-center
		draw.line
		(
			new Vertex
			(
				origin.x+Math.cos(angle3)*halfWidth,
				origin.y+Math.sin(angle3)*halfWidth
			),
			new Vertex(new Vertex
			(
				origin.x+Math.cos(angle3)*bladeMidWidth,
				origin.y+Math.sin(angle3)*bladeMidWidth
			))
		);
		
		//Center
		final double centerWidth = 0.55*bladeTipWidth;
		
		// The centre disc is painted after the blades so it covers their crossing area; its
		// outline reuses the stroke set above.
		draw.solid(color.value(part));
		draw.circle(origin, centerWidth);
		draw.color(LINECOLOR);
		
		draw.circle(origin, centerWidth);
		
		//Name
		String name = title.value() ;
		
		if(name.length()>0)
		{
			// Text height is 0.45*player_size; the base is centred horizontally and offset from
			// the origin by the height plus the font ascent.
			double height = 1.5*size*0.3 ;
			draw.font(height);
			
			double width = draw.width(name);
			
			Vertex base = new Vertex(origin.x-width*0.5,origin.y-height-draw.ascent());
		
			draw.color(LINECOLOR);
			draw.text(name,base);
		}
	}
	
	@Override
	public void draft(Draw draw)
	{
		// Highlight shown by the selector: a translucent fill, a 3px light ring, then a 1px dark
		// red ring on top, all at the hit radius.
		double radius = 0.5 * plan.parameter("player_size");
		
		draw.solid(0x40FFFFFF);
		draw.circle(origin.value(), radius);
		
		draw.stroke(3,Draw.Unit.PIXEL);
		
		draw.color(0xE0E0E0);
		draw.circle(origin.value(), radius);

		draw.stroke(1,Draw.Unit.PIXEL);
		
		draw.color(0xA00000);
		draw.circle(origin.value(), radius);
	}
	
	@Override
	public void build(Model3D model3d, int index)
	{
		// The 3D instance is turned half a turn relative to the 2D angle.
		double angle = this.angle.value()+Math.PI ;
		model3d.item(plan.library().airbody().instance(origin.value(),angle,color.value()));
	}
	
	@Override
	public List<Element> elements()
	{
		ArrayList<Element> elements = new ArrayList<Element>();
		
		elements.add(new Element.Vertex(0,this,origin.value(),Element.Vertex.Type.GIZMO));
		
		elements.add(new Element.Circle(0, this, origin.value(), plan.parameter("player_size")*0.5));
		
		return elements;
	}
	
	@Override
	public boolean inner(Vertex position)
	{
		// Always false, so picking depends on the elements() gizmo and circle and on the tools'
		// distance checks.
		return false;
	}
	
	@Override
	public void save(Atom atom)
	{
		// Stores the same tag that name() returns, alongside the four properties the atom
		// constructor reads.
		atom.set("name","airbody");

		origin.save(atom);
		color.save(atom);
		angle.save(atom);
		title.save(atom);
	}
	
	@Override
	public Sketch copy(Model model, int flags)
	{
		return new AirBody(model,this);
	}
}
