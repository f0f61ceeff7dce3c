/*
 * Models a buoy marker placed at one point of a plan, with its location, color, title and style
 * type kept as plan-bound properties that can be loaded from or saved to an Atom. Every size it
 * uses, whether for hit testing, bounds, drawing, highlight or 3D export, scales with the shared
 * plan parameter BUOYSIZE. It hands the actual 2D symbol to BuoyType. The lazily built mover tool
 * switches to the selector tool on click, and either tool removes the buoy when it is dropped
 * outside the field. A link to another scene object is packed into one int.
 */
package evlelix.coach.draw.gadgets;

import evlelix.coach.draw.ColorButton;
import evlelix.coach.draw.Model3D;
import evlelix.coach.draw.OriginedSketch;
import evlelix.coach.draw.Plan;
import evlelix.coach.draw.ReferedObject;
import evlelix.coach.draw.Selector;
import evlelix.coach.draw.TitleSketch;
import evlelix.coach.draw.player.Player;
import evlelix.coach.property.ColorProperty;
import evlelix.coach.property.IntegerProperty;
import evlelix.coach.property.StringProperty;
import evlelix.coach.property.VertexProperty;
import evlelix.core.draw.Draw;
import evlelix.core.draw.Element;
import evlelix.core.draw.Model;
import evlelix.core.draw.Sketch;
import evlelix.core.draw.Tool;
import evlelix.core.geometry.Bounds;
import evlelix.core.geometry.Vertex;
import evlelix.core.util.Atom;

import java.util.ArrayList;
import java.util.List;

public class Buoy extends TitleSketch implements ReferedObject, OriginedSketch {
	/**
	 * Hit radius as a fraction of BUOYSIZE; with BUOYSIZE 2.0, a press within 1.2 m of the origin
	 * counts as a hit.
	 */
	private static final double TOUCHRADIUS = 0.6;

	public static final String BUOYSIZE = "buoy_size";
	public static final String REFOBJ = "referenceobject";
	private static final String NAME_TYPE = "type";

	private Plan plan;
	private VertexProperty origin;
	private ColorProperty color;
	private StringProperty.Title title;
	private IntegerProperty type;
	private Tool mover, selector;
	// reference object id * 100 + parameter, negative when no reference is set
	private int refObjectScene;


	/**
	 * Starts with no reference object (-1) and computes bounds at once, so the buoy can be
	 * hit-tested right after construction.
	 */
	public Buoy(Plan plan, Vertex loc, int type, int color, String title) {
		super(plan.set().model());
		this.plan = plan;
		this.origin = new VertexProperty(plan, this, loc);
		this.color = new ColorProperty(plan, this, color);
		this.title = new StringProperty.Title(plan, this, title);
		this.type = new IntegerProperty(plan, NAME_TYPE, this, type);
		this.refObjectScene = -1;
		layer = 57;
		update();
	}


	/**
	 * Missing keys fall back to the last gadget color, an empty title, type 0 and no reference;
	 * this matches save, which writes REFOBJ only when it is set.
	 */
	public Buoy(Plan plan, Atom atom) {
		super(plan.set().model());
		this.plan = plan;
		this.origin = new VertexProperty(plan, this, atom);
		this.color = new ColorProperty(plan, this, atom, ColorButton.lastGadget());
		this.title = new StringProperty.Title(plan, this, atom, "");
		this.type = new IntegerProperty(plan, NAME_TYPE, this, atom, 0);
		this.refObjectScene = atom.integer(REFOBJ, -1);
		layer = 57;
		update();
	}


	/**
	 * Builds each property from the source's property and this buoy, and carries the packed
	 * reference code over as is.
	 */
	public Buoy(Model model, Buoy src) {
		super(model);
		this.plan = src.plan;
		this.origin = new VertexProperty(src.origin, this);
		this.color = new ColorProperty(src.color, this);
		this.title = new StringProperty.Title(src.title, this);
		this.type = new IntegerProperty(src.type, this);
		this.refObjectScene = src.refObjectScene;
		layer = 57;
		update();
	}


	@Override
	public int getReferenceObjectId() {
		// The code is id*100 + parameter, so 712 yields id 7; any negative code means no
		// reference.
		return refObjectScene<0? -1: refObjectScene/100;
	}


	@Override
	public int getReferenceObjectParameter() {
		// 712 yields parameter 12; the parameter is 0 while no reference is set.
		return refObjectScene<0? 0: refObjectScene%100;
	}


	@Override
	public void setReferenceId(int id) {
		// Keeps the existing parameter: from 712, setReferenceId(9) gives 912, and from -1 it
		// gives 900; an id of -1 makes the code negative again, so the reference reads as unset.
		refObjectScene = id*100 + (refObjectScene<0? 0: refObjectScene%100);
	}


	@Override
	public void setReferenceParameter(int parameter) {
		// Ignored while no reference is set; only the two low digits are kept, so 123 is stored as
		// 23.
		if (refObjectScene>=0)
			refObjectScene = refObjectScene/100*100 + (parameter%100);
	}


	@Override
	public void color(int color) {
		this.color.modify(color);
		invalidate();
	}


	@Override
	public void rotate(double length, double angle, boolean id) {
		origin.rotate(length, angle, id);
		update();
	}


	@Override
	public int color() {
		return color.value();
	}


	public void type(int type) {
		this.type.modify(type);
		invalidate();
	}


	public int type() {
		return type.value();
	}


	@Override
	public String name() {
		return "buoy";
	}


	@Override
	public Vertex origin(int id) {
		return origin.value();
	}


	@Override
	public void move(Vertex movement, boolean id) {
		// update must follow every origin change so the cached bounds track the new position.
		origin.modify(new Vertex(origin.value(), movement));
		update();
	}


	/**
	 * Sets the origin to the given vertex, unlike move, which builds it from the current origin
	 * plus the movement.
	 */
	public void replace(Vertex movement) {
		origin.modify(movement);
		update();
	}

	
	@Override
	public Tool tool(Element element) {
		// Both tools are created together on the first call and reused; only mover is returned,
		// and selector is reached through mover's click.
		if (mover==null) {
			selector = new Tool() {
				private Vertex last;


				@Override
				public boolean grab(Vertex loc, boolean first) {
					// The screen point is converted to meters before it is compared with the
					// origin, so the touch radius follows BUOYSIZE and not zoom.
					Vertex most = plan.set().view().meter(loc);
					if (origin.value().distance(most)>plan.parameter(BUOYSIZE)*TOUCHRADIUS)
						return false;
					last = new Vertex(loc);
					return true;
				}


				@Override
				public void drag(Vertex loc) {
					last = new Vertex(last, loc);

					// Drag coordinates are converted to meters and passed to move as the movement;
					// the vertical component is negated before conversion.
					move(new Vertex(set.view().meter(loc.x), set.view().meter(-loc.y)));
					invalidate();
				}


				@Override
				public void drop(Vertex loc) {
					// A buoy dropped outside the field is removed from the model, and the default
					// tool is restored and reset.
					if (!plan.field().bounds().inner(origin.value())) {
						model.drop(Buoy.this);
						set.tool(null);
						set.tool().reset();
					}
					last = null;
				}


				@Override
				public boolean click(Vertex loc, boolean force, boolean hot) {
					Vertex most = plan.set().view().meter(loc);
					if (origin.value().distance(most)>plan.parameter(BUOYSIZE)*TOUCHRADIUS)
						return false;
					return true;
				}


				@Override
				public void zoom(Vertex vart, double axis) {
			  		// Zooming in (axis above 1) steps the size up, zooming out steps it down;
			  		// refresh happens only when plan.step reports a change.
			  		if (plan.step(BUOYSIZE, axis>1.0)) {
						plan.set().update();
			  			plan.invalidate();
					}
				}


				@Override
				public void draft(Draw draw) {
					Buoy.this.draft(draw);
				}
			};
			mover = new Tool() {
				@Override
				public void drag(Vertex loc) {
					move(new Vertex(set.view().meter(loc.x), set.view().meter(-loc.y)));
					invalidate();
				}


				@Override
				public void drop(Vertex loc) {
					// Unlike selector's drop, this clears the tool even when the buoy stays inside
					// the field.
					if (!plan.field().bounds().inner(origin.value()))
						model.drop(Buoy.this);
					set.tool(null);
				}


				@Override
				public boolean click(Vertex loc, boolean force, boolean hot) {
					((Selector)set.selector()).select(element.part(), selector);
					return true;
				}
			};
		}
		return mover;
	}


	@Override
	public void title(String title) {
		this.title.modify(title);
		invalidate();
	}


	public String title() {
		return title.value();
	}


	@Override
	public void update() {
		// Bounds form a square of half-side 0.3*BUOYSIZE around the origin; BUOYSIZE 2.0 gives a
		// 1.2 m square.
		double radius = plan.parameter(BUOYSIZE)*0.3;
		this.bounds = new Bounds();
		bounds.add(new Vertex(origin.value().x+radius, origin.value().y+radius));
		bounds.add(new Vertex(origin.value().x-radius, origin.value().y-radius));
	}


	protected void draw(Draw draw, boolean line, boolean shadow) {
		double radius = plan.parameter(BUOYSIZE);
		// The size handed to the style is BUOYSIZE scaled by the field's font factor; an unknown
		// type id falls back to style 0.
		BuoyType.type(type.value()).draw(draw, origin.value(), radius*plan.field().font(), color.value(), title.value());
	}


	@Override
	public void draw(Draw draw, int id, boolean part) {
		draw(draw, true, part);
	}


	@Override
	public void draft(Draw draw) {
		// Highlight radius is 0.7*BUOYSIZE, drawn as a translucent fill, then a 3 px light ring,
		// then a 1 px dark red ring on top.
		double size = plan.parameter(BUOYSIZE)*2.8*0.25;
		draw.solid(0x40FFFFFF);
		draw.circle(origin.value(), size);
		draw.stroke(3f, Draw.Unit.PIXEL);
		draw.color(0xE0E0E0);
		draw.circle(origin.value(), size);
		draw.stroke(1f, Draw.Unit.PIXEL);
		draw.color(0xA00000);
		draw.circle(origin.value(), size);
	}


	@Override
	public void build(Model3D model, int id) {
		double zoom = Player.playertextrate3D(plan);
		// Labels sit farther off (1.5 instead of 1.0) when the player_yeti parameter is at least
		// 0.5.
		double dist = plan.parameter("player_yeti")<0.5? 1.0: 1.5;
		String name = BuoyType.type(type.value()).model;
		// Type 1 gets scale 1.6; every other type gets 0.2.
		model.item(new Model3D.SVGObject(origin.value(), color.value(), plan.library().object(name),
											type.value()==1? 1.6: 0.2,
											title.value(), zoom, dist));
	}


	@Override
	public List<Element> elements() {
		ArrayList<Element> elements = new ArrayList<>();
		elements.add(new Element.Vertex(0, this, origin.value(), Element.Vertex.Type.GIZMO));
		// Exposes a draggable gizmo at the origin and a circle of radius 0.25*BUOYSIZE, both with
		// id 0.
		elements.add(new Element.Circle(0, this, origin.value(), plan.parameter(BUOYSIZE)*0.25));
		return elements;
	}


	@Override
	public boolean inner(Vertex loc) {
		// Area hits are never reported; selection depends on the elements and the tools' distance
		// test.
		return false;
	}


	@Override
	public void save(Atom atom) {
		atom.set("name", "buoy");
		origin.save(atom);
		color.save(atom);
		title.save(atom);
		type.save(atom);
		if (refObjectScene>=0)
			atom.set(REFOBJ, refObjectScene);
	}


	@Override
	public Sketch copy(Model model, int version) {
		return new Buoy(model, this);
	}
}
