/*
 * A placeable medicine-ball gadget for a plan, drawn as a sprite in 2D and as a library object in
 * 3D. Its position, variant and color are held in properties bound to this sketch. The variant
 * index picks the sprite, the 3D object and the hit radius from the parallel static arrays. Three
 * constructors cover a fresh placement, loading from an Atom, and copying into another model, and
 * each one ends by calling update to set the bounds. tool() builds a mover and selector pair once:
 * a click on the mover hands control to the selector, and dropping the ball outside the field
 * removes it from the model.
 */
package evlelix.coach.draw.gadgets;

import evlelix.coach.draw.ColorButton;
import evlelix.coach.draw.Model3D;
import evlelix.coach.draw.ObjectModel;
import evlelix.coach.draw.OriginedSketch;
import evlelix.coach.draw.Plan;
import evlelix.coach.draw.Selector;
import evlelix.coach.draw.Sketch3D;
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
import evlelix.core.svg.Sprite;
import evlelix.core.util.Atom;

import java.util.ArrayList;
import java.util.List;

public class MedicineBall extends Sketch3D implements OriginedSketch
{
	/**
	 * Indexed by type: type 0 accepts touches within 0.6 of the origin and type 1 within 0.4,
	 * measured after converting the mouse to meters.
	 */
	private static final double [] TOUCHRADIUS = new double [] { 0.6, 0.4 };
	/**
	 * Same length and indexing as TOUCHRADIUS, so a valid type selects one entry from each of the
	 * three arrays.
	 */
	private static final String [] SVGOBJECT2D = new String [] { "medicineball2D", "ball2d" };
	private static final String [] SVGOBJECT3D = new String [] { "medicineball2D", "ball2d" };
	
	private Plan plan;
	private VertexProperty origin;
	private IntegerProperty type;
	private ColorProperty color;
	private Tool mover, selector;
	private Sprite svg2d;
	private ObjectModel model3d;
	private double touchradius;

	public MedicineBall(Plan aplan, Vertex aorigin, int atype)
	{
		super(aplan.set().model());
		// atype must be 0 or 1; any other value throws ArrayIndexOutOfBoundsException from these
		// array lookups.
		svg2d = aplan.library().object(SVGOBJECT2D[atype]).sprite();
		model3d = aplan.library().object(SVGOBJECT3D[atype]);
		touchradius = TOUCHRADIUS[atype];
		plan = aplan;
		origin = new VertexProperty(plan, this, aorigin);
		type = new IntegerProperty(plan, "type", this, atype);
		color = new ColorProperty(plan, this, ColorButton.lastGadget());
		layer = 57;
		update();
	}

	public MedicineBall(Plan aplan, Atom src)
	{
		super(aplan.set().model());
		plan = aplan;
		origin = new VertexProperty(plan, this, src);
		// A missing type reads as 0.
		type = new IntegerProperty(plan, "type", this, src, 0);
		color = new ColorProperty(plan, this, src, ColorButton.lastGadget());
		// An out-of-range stored type is reset to 0 before it is used as an array index below.
		if(type.value() < 0 || type.value() >= SVGOBJECT2D.length)	type.load(0);
		svg2d = plan.library().object(SVGOBJECT2D[type.value()]).sprite();
		model3d = plan.library().object(SVGOBJECT3D[type.value()]);
		touchradius = TOUCHRADIUS[type.value()];
		layer = 57;
		update();
	}
	
	public MedicineBall(Model amodel, MedicineBall asrc)
	{
		super(amodel);
		// The sprite and 3D object references are shared with the source, while the properties
		// below are re-created and bound to this copy.
		svg2d = asrc.svg2d;
		model3d = asrc.model3d;
		touchradius = asrc.touchradius;
		plan = asrc.plan;
		origin = new VertexProperty(asrc.origin, this);
		type = new IntegerProperty(asrc.type, this);
		color = new ColorProperty(asrc.color, this);
		layer = 57;
		update();
	}
	
	@Override public void color(int acolor)
	{
		color.modify(acolor);
		// Changing the color leaves the bounds as they are, so invalidate is enough and update is
		// not needed.
		invalidate();
	}
	@Override public void rotate(double x, double y, boolean gadget)
	{
		origin.rotate(x, y, gadget);
		// update follows so the bounds track the rotated origin.
		update();
	}
	@Override public int color()
	{
		return color.value();
	}
	@Override public String name()
	{
		return "medicineball";
	}
	@Override public Vertex origin(int part)
	{
		// The ball has a single origin, so part is ignored.
		return origin.value();
	}
	@Override public void move(Vertex d, boolean gadget)
	{
		// d is an offset; the drag tools pass mouse movement already converted to meters.
		origin.modify(new Vertex(origin.value(), d));
		update();
	}
	
	/**
	 * Sets the absolute position, unlike move, which adds an offset.
	 */
	public void replace(Vertex aorigin)
	{
		origin.modify(aorigin);
		update();
	}

	@Override public Tool tool(Element touched)
	{
		// Both tools are built on the first call and cached; the touched element is not consulted,
		// so every call returns the same mover.
		if(mover == null)
		{
			selector = new Tool()
			{
				private Vertex last;
				@Override public boolean grab(Vertex mouse, boolean second)
				{
					Vertex m = plan.set().view().meter(mouse);
					// Hit test: with type 0, a mouse point 0.5 m from the origin is grabbed and
					// one 0.7 m away is rejected.
					if(origin.value().distance(m) > touchradius)	return false;
					last = new Vertex(mouse);
					return true;
				}
				@Override public boolean click(Vertex mouse, boolean first, boolean second)
				{
					Vertex m = plan.set().view().meter(mouse);
					if(origin.value().distance(m) > touchradius)	return false;
					return true;
				}
				@Override public void drag(Vertex mouse)
				{
					last = new Vertex(last, mouse);
					// The y component is negated before conversion, so vertical drag motion is
					// applied with its sign flipped.
					MedicineBall.this.move(new Vertex(set.view().meter(mouse.x), set.view().meter(-mouse.y)));
					invalidate();
				}
				@Override public void drop(Vertex mouse)
				{
					// Dropping the ball outside the field bounds deletes it from the model, then
					// clears the active tool and resets whatever tool set.tool() now returns.
					if(!plan.field().bounds().inner(origin.value()))	
					{
						model.drop(MedicineBall.this);
						set.tool(null);
						set.tool().reset();
					}
					last = null;
				}
				@Override public void draft(Draw draw)
				{
					MedicineBall.this.draft(draw);
				}
			};
			mover = new Tool()
			{
				@Override public boolean click(Vertex mouse, boolean first, boolean second)
				{
					((Selector)set.selector()).select(element.part(), MedicineBall.this.selector);
					return true;
				}
				@Override public void drag(Vertex mouse)
				{
					MedicineBall.this.move(new Vertex(set.view().meter(mouse.x), set.view().meter(-mouse.y)));
					invalidate();
				}
				@Override public void drop(Vertex mouse)
				{
					// Unlike the selector, the mover clears the active tool on every drop, whether
					// or not the ball was removed.
					if(!plan.field().bounds().inner(origin.value()))	model.drop(MedicineBall.this);
					set.tool(null);

				}
			};
		}
		return mover;
	}
	@Override public void update()
	{
		// A fixed half-size for every type: an origin at (10, 5) gives bounds from (9.7, 4.7) to
		// (10.3, 5.3).
		double r =  0.3;
		bounds = new Bounds();
		bounds.add(new Vertex(origin.value().x + r, origin.value().y + r));
		bounds.add(new Vertex(origin.value().x - r, origin.value().y - r));

	}
	protected void draw(Draw draw, boolean gadget, boolean print)
	{
		draw.sprite(svg2d, origin.value(), 0.01);
	}
	@Override public void draw(Draw draw, int part, boolean print)
	{
		// part is ignored; it always draws as a gadget.
		draw(draw, true, print);
	}
	/**
	 * Selection highlight of radius 0.7: a translucent white fill, then a 3-pixel light ring with
	 * a 1-pixel dark red ring on top, so the red line stays visible.
	 */
	@Override public void draft(Draw draw)
	{
		double r =  0.7;
		draw.solid(0x40FFFFFF);
		draw.circle(origin.value(), r);
		draw.stroke(3, Draw.Unit.PIXEL);
		draw.color(0x00E0E0E0);
		draw.circle(origin.value(), r);
		draw.stroke(1, Draw.Unit.PIXEL);
		draw.color(0x00A00000);
		draw.circle(origin.value(), r);
	}
	@Override public void build(Model3D model, int scene)
	{
		// Placed at the origin with white passed as its color; z is whatever the origin holds.
		model.item(new Model3D.SVGObject(origin.value(), 0xFFFFFF, model3d));

	}
	@Override public List<Element> elements()
	{
		ArrayList<Element> elements = new ArrayList<Element>();
		// Both elements use part 0: a gizmo point at the origin and a pick circle of radius 0.25.
		elements.add(new Element.Vertex(0, this, origin.value(), Element.Vertex.Type.GIZMO));
		elements.add(new Element.Circle(0, this, origin.value(), 0.25));
		
		return elements;
	}
	@Override public boolean inner(Vertex vertex)
	{
		// Always false, so containment tests never match this gadget.
		return false;
	}
	@Override public void save(Atom dst)
	{
		// The name matches name(), and type is saved so loading picks the same variant.
		dst.set("name", "medicineball");
		origin.save(dst);
		type.save(dst);
		color.save(dst);
	}
	@Override public Sketch copy(Model amodel, int scene)
	{
		// The scene argument is ignored; the ball holds no per-scene state.
		return new MedicineBall(amodel, this);
	}
}
