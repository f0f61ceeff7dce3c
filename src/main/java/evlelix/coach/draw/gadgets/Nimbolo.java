/*
 * A buoy-like gadget with a position, a short title, a height and an optional packed reference to
 * another object, plus a color and blink flag kept separately for each scene. The scenes list is
 * indexed by the plan's scene number. getScene pads it on demand with copies of the last entry, so
 * reading a color can lengthen the list. insertScene and deleteScene create a SceneHistory before
 * they edit, so undo and redo swap whole scene lists. Sizes, hit radius and title font all scale
 * with the plan's "buoy_size" parameter. build places the 3D object at its stored height and adds
 * a floor circle once it is raised.
 */
package evlelix.coach.draw.gadgets;

import evlelix.coach.draw.ColorButton;
import evlelix.coach.draw.Model3D;
import evlelix.coach.draw.MultiSceneSketch;
import evlelix.coach.draw.OriginedSketch;
import evlelix.coach.draw.Plan;
import evlelix.coach.draw.ReferedObject;
import evlelix.coach.draw.Selector;
import evlelix.coach.draw.SingleSprite;
import evlelix.coach.draw.TitleSketch;
import evlelix.coach.draw.arrow.ArrowHeight;
import evlelix.coach.draw.player.Player;
import evlelix.coach.property.AbstractProperty;
import evlelix.coach.property.BoolProperty;
import evlelix.coach.property.ColorProperty;
import evlelix.coach.property.IntegerProperty;
import evlelix.coach.property.StringProperty;
import evlelix.coach.property.VertexProperty;
import evlelix.core.draw.Draw;
import evlelix.core.draw.Element;
import evlelix.core.draw.History;
import evlelix.core.draw.Model;
import evlelix.core.draw.Sketch;
import evlelix.core.draw.Tool;
import evlelix.core.geometry.Bounds;
import evlelix.core.geometry.Vertex;
import evlelix.core.util.Atom;

import java.util.ArrayList;
import java.util.List;

public class Nimbolo extends TitleSketch implements MultiSceneSketch, ReferedObject, OriginedSketch
{
	/**
	 * Multiplied by the plan's buoy size, so a size of 2 gives a hit radius of 1.2.
	 */
	private static final double TOUCHRADIUS = 0.6;
	/**
	 * Atom key for refObjectScene; it is written only when a reference is set.
	 */
	public static final String REFOBJ = "referenceobject";
	private static final String SVGOBJECT2D = "nimbolo";
	private static final String SVGOBJECT3D = "nimbolo";
	/**
	 * Color used for the 2D title text.
	 */
	private static final int LINECOLOR = 0x181818;
	public static final String NIMBOLOSIZE = "buoy_size";
	
	private Plan plan;
	private VertexProperty origin;
	private StringProperty.Title title;
	private IntegerProperty.Height height;
	private Tool mover, selector;
	/**
	 * Packs a reference as id * 100 + parameter, so 305 means id 3 with parameter 5; -1 means no
	 * reference.
	 */
	private int refObjectScene;
	
	// scene
	private ArrayList<NimboloScene> scenes;
	
	private SingleSprite svg2d;
	
	public Nimbolo(Plan aplan, Vertex aorigin, int acolor, String atitle)
	{
		super(aplan.set().model());
		svg2d = aplan.library().object(SVGOBJECT2D).sprite();
		plan = aplan;
		origin = new VertexProperty(plan, this, aorigin);
		title = new StringProperty.Title(plan, this, atitle);
		height = new IntegerProperty.Height(plan, this, 0);
		refObjectScene = -1;
		layer = 57;
		
		// scene - new
		scenes = new ArrayList<NimboloScene>();
		// A new buoy starts with a single scene; getScene copies it when later scenes are read.
		scenes.add(new NimboloScene(acolor));
		// --------
		
		update();
	}

	public Nimbolo(Plan aplan, Atom src)
	{
		super(aplan.set().model());
		svg2d = aplan.library().object(SVGOBJECT2D).sprite();
		plan = aplan;
		origin = new VertexProperty(plan, this, src);
		title = new StringProperty.Title(plan, this, src, "");
		height = new IntegerProperty.Height(plan, this, src, 0);
		// -1 when the saved data has no reference.
		refObjectScene = src.integer(REFOBJ, -1);
		layer = 57;
		
		// scene - load
		scenes = new ArrayList<NimboloScene>();
		for(Atom sc : src.items("scene"))
		{
			int sceneIndex = sc.integer("index");
			// Saved scenes carry their own index and may be sparse or out of order, so the list is
			// padded with nulls up to each index.
			while(scenes.size() <= sceneIndex)
				scenes.add(null);
			scenes.set(sceneIndex, new NimboloScene(sc));
		}						
		// No saved scenes gives one scene in the last gadget color.
		if(scenes.size() == 0)
			scenes.add(new NimboloScene(ColorButton.lastGadget()));
		else
		{
			// Gaps are filled forward: a missing scene 0 takes the last gadget color, and each
			// later gap copies the nearest earlier scene, so saved indices 0 and 3 make scenes 1
			// and 2 copies of scene 0.
			NimboloScene defaultScene = scenes.get(0);
			if(defaultScene == null)
				scenes.set(0, defaultScene = new NimboloScene(ColorButton.lastGadget()));
			
			for(int i = 1; i < scenes.size(); i++)
			{
				NimboloScene scene = scenes.get(i);
				if(scene == null)
					scenes.set(i, new NimboloScene(defaultScene));
				else
					defaultScene = scene;
			}
		}
		// --------
		
		update();
	}
	
	public Nimbolo(Model amodel, int scene, Nimbolo asrc)
	{
		super(amodel);
		plan = asrc.plan;
		svg2d = plan.library().object(SVGOBJECT2D).sprite();
		origin = new VertexProperty(asrc.origin, this);
		title = new StringProperty.Title(asrc.title, this);
		height = new IntegerProperty.Height(asrc.height, this);
		refObjectScene = asrc.refObjectScene;
		layer = 57;
		
		// scene - copy
		scenes = new ArrayList<NimboloScene>();
		// A negative scene copies every scene; otherwise the chosen scene is repeated once for
		// each of plan.scenes().
		if(scene < 0)
		{
			for(NimboloScene sc : asrc.scenes)
				scenes.add(new NimboloScene(sc));
		}
		else
		{
			NimboloScene sc = asrc.getScene(scene);
			for(int i = 0; i < plan.scenes(); i++)
				scenes.add(new NimboloScene(sc));
		}
		// --------
		
		update();
	}
	
	/*********
	 * SCENES
	 *********/
	protected class SceneHistory extends History
	{
		/**
		 * The list in use before the edit; undo restores it by reference.
		 */
		ArrayList<NimboloScene> original;
		/**
		 * A per-scene copy that the edit then changes; redo switches back to it.
		 */
		ArrayList<NimboloScene> last;
		
		public SceneHistory()
		{
			super(AbstractProperty.adhoc());
			original = scenes;
			last = new ArrayList<NimboloScene>();
			for(NimboloScene scene : scenes)
				last.add(new NimboloScene(scene));
		}
		
		@Override public void undo()		{ scenes = original;	};
		@Override public void redo()		{ scenes = last;		};

		@Override public Sketch sketch()	{ return Nimbolo.this;	};
	}

	@Override public void insertScene(int sc)
	{
		// Out-of-range indices are ignored.
		if(sc < 0 || sc >= scenes.size())		return;
		
		SceneHistory history = new SceneHistory();
		// The history is created before scenes is swapped for its copy, so the insert below
		// changes only the copy and undo gets the untouched original.
		scenes = history.last;
		plan.set().model().modify(history);
		
		// The copy goes directly after sc: scenes [A, B] with sc 0 become [A, A', B].
		NimboloScene newScene = new NimboloScene(scenes.get(sc));

		if(sc < scenes.size() - 1)
			scenes.add(sc + 1, newScene);
		else
			scenes.add(newScene);
	}

	@Override public void deleteScene(int sc)
	{
		// Nothing happens when only one scene remains; at least one scene is always kept.
		if(sc < 0 || sc >= scenes.size() || scenes.size() <= 1)		return;

		SceneHistory history = new SceneHistory();
		// As in insertScene, the history captures the original list before the removal edits the
		// copy.
		plan.set().model().modify(history);
		scenes = history.last;
		
		scenes.remove(sc);
	}

	@Override public void createAccessories(int type, int parameter, ArrowHeight height)
	{
	}
	
	/******
	 * END
	 ******/
	
	/**********************
	 * REFERENCE OBJECT
	 **********************/

	@Override public int getReferenceObjectId()
	{
		// Id is the hundreds part: 305 gives 3.
		return refObjectScene < 0 ? -1 : refObjectScene / 100;
	}

	@Override public int getReferenceObjectParameter()
	{
		// Parameter is the last two digits: 305 gives 5; 0 with no reference.
		return refObjectScene < 0 ? 0 : refObjectScene % 100;
	}

	@Override public void setReferenceId(int id)
	{
		// Keeps the current parameter: 305 with id 7 becomes 705; from -1 it becomes 700.
		refObjectScene = 100 * id + (refObjectScene < 0 ? 0 : refObjectScene % 100);
	}

	@Override public void setReferenceParameter(int parameter)
	{
		// Only applies once an id is set; the parameter is reduced mod 100, so 123 stores 23.
		if(refObjectScene >= 0)
			refObjectScene = 100 * (refObjectScene / 100) + (parameter % 100);
	}

	/**************************
	 * END OF REFERENCE OBJECT
	 **************************/

	@Override public void rotate(double x, double y, boolean gadget)
	{
		origin.rotate(x, y, gadget);
		// update follows so the bounds track the rotated origin.
		update();
	}
	
	protected NimboloScene getScene()
	{
		return getScene(plan.scene());
	}
	
	private NimboloScene getScene(int scene)
	{
		// Past the end, the list grows with copies of the last scene until the index exists.
		if(scene >= scenes.size())
		{
			NimboloScene last = scenes.get(scenes.size() - 1);
			while(scene >= scenes.size())
				scenes.add(new NimboloScene(last));
		}
		return scenes.get(scene);
	}
	
	public void height(int aheight)
	{
		height.modify(aheight);
	}
	public int height()
	{
		return height.value();
	}

	@Override public void color(int acolor)
	{
		// Color and blink belong to the current plan scene; other scenes keep their values.
		getScene().color.modify(acolor);
		invalidate();
	}
	@Override public int color()
	{
		return getScene().color.value();
	}
	public void blink(boolean ablink)
	{
		getScene().blink.modify(ablink);
		invalidate();
	}
	public boolean blink()
	{
		return getScene().blink.value();
	}
	
	@Override public String name()
	{
		return "nimbolo";
	}
	@Override public Vertex origin(int part)
	{
		return origin.value();
	}
	@Override public void move(Vertex d, boolean gadget)
	{
		// d is an offset; the drag tools pass mouse movement converted to meters with y negated.
		origin.modify(new Vertex(origin.value(), d));
		update();
	}
	
	public void replace(Vertex aorigin)
	{
		origin.modify(aorigin);
		update();
	}

	@Override public Tool tool(Element touched)
	{
		if(mover == null)
		{
			selector = new Tool()
			{
				private Vertex last;
				@Override public boolean grab(Vertex mouse, boolean second)
				{
					Vertex m = plan.set().view().meter(mouse);
					// Hit test: a buoy size of 2 accepts points within 1.2 m of the origin.
					if(origin.value().distance(m) > plan.parameter(NIMBOLOSIZE) * TOUCHRADIUS)	return false;
					last = new Vertex(mouse);
					return true;
				}
				@Override public boolean click(Vertex mouse, boolean first, boolean second)
				{
					Vertex m = plan.set().view().meter(mouse);
					if(origin.value().distance(m) > plan.parameter(NIMBOLOSIZE) * TOUCHRADIUS)	return false;
					return true;
				}
				@Override public void drag(Vertex mouse)
				{
					last = new Vertex(last, mouse);
					Nimbolo.this.move(new Vertex(set.view().meter(mouse.x), set.view().meter(-mouse.y)));
					invalidate();
				}
				@Override public void drop(Vertex mouse)
				{
					// Dropping outside the field bounds deletes the buoy from the model, then
					// clears the active tool and resets whatever tool set.tool() now returns.
					if(!plan.field().bounds().inner(origin.value()))	
					{
						model.drop(Nimbolo.this);
						set.tool(null);
						set.tool().reset();
					}
					last = null;
				}
				// Overridden empty, so zooming does nothing while this tool is active.
				@Override public void zoom(Vertex mouse, double zoom)
				{
				}
				@Override public void draft(Draw draw)
				{
					Nimbolo.this.draft(draw);
				}
			};
			mover = new Tool()
			{
				@Override public boolean click(Vertex mouse, boolean first, boolean second)
				{
					((Selector)set.selector()).select(element.part(), Nimbolo.this.selector);
					return true;
				}
				@Override public void drag(Vertex mouse)
				{
					Nimbolo.this.move(new Vertex(set.view().meter(mouse.x), set.view().meter(-mouse.y)));
					invalidate();
				}
				@Override public void drop(Vertex mouse)
				{
					// The mover clears the active tool on every drop, whether or not the buoy was
					// removed.
					if(!plan.field().bounds().inner(origin.value()))	model.drop(Nimbolo.this);
					set.tool(null);

				}
			};
		}
		return mover;
	}
	@Override public void title(String atitle)
	{
		title.modify(atitle);
		invalidate();
	}
	public String title()
	{
		return title.value();
	}

	@Override public void update()
	{
		// Half-size is 0.3 × buoy size: size 1 at (4, 2) gives bounds (3.7, 1.7) to (4.3, 2.3).
		double r =  plan.parameter(NIMBOLOSIZE) * 0.3;
		bounds = new Bounds();
		bounds.add(new Vertex(origin.value().x + r, origin.value().y + r));
		bounds.add(new Vertex(origin.value().x - r, origin.value().y - r));

	}
	protected void draw(Draw draw, boolean gadget, boolean print)
	{
		// The sprite is recolored with the current scene's color on each draw.
		svg2d.color(color());
		double scale = plan.parameter(NIMBOLOSIZE) * 0.01;
		// Passes 3 when the current scene blinks and 1 otherwise.
		draw.sprite(svg2d, origin.value(), scale, blink() ? 3 : 1);
		
		String title = this.title.value();
		// Only titles of 1 to 3 characters are drawn in 2D.
		if(title.length() > 0 && title.length() < 4)
		{
			double buoysize = plan.parameter(NIMBOLOSIZE) * plan.field().font();
			double x = origin.value().x;
			double y = origin.value().y;

			// Font size is 2 × 0.25 × 0.57 = 0.285 of buoy size × field font.
			draw.font(buoysize * 2 * 0.25 * 0.57); 
			
			// Centered horizontally on the origin and shifted in y by a tenth of buoysize plus the
			// text's ascent and descent.
			Vertex a = new Vertex(x - draw.width(title) / 2, y - buoysize * 0.10 - draw.ascent() - draw.descent());

			draw.color(LINECOLOR);
			draw.text(title, a);
		}
	}
	@Override public void draw(Draw draw, int part, boolean print)
	{
		draw(draw, true, print);
	}
	@Override public void draft(Draw draw)
	{
		// Highlight radius is 0.7 × buoy size: 2.8 × 0.25 = 0.7.
		double r =  2.8 * plan.parameter(NIMBOLOSIZE) * 0.25;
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
		Vertex a = new Vertex(origin.value());
		// Height is stored in thousandths, so 1500 places the object 1.5 up.
		a.z = height.value() / 1000.0f;
		double textrate = Player.playertextrate3D(plan);
		// The title label sits 0.2 above the object and is scaled by the player text rate.
		Model3D.SVGObject o = new Model3D.SVGObject(a, color(), plan.library().object(SVGOBJECT3D), a.z + 0.2, title.value(), textrate, 1.0);
		o.mask(blink() ? 3 : 1);
		model.item(o);
		
		// Heights above 0.1 add a small translucent circle on the floor under the origin.
		if(a.z > 0.1)
			model.floor(new Model3D.Circle(origin.value(), 0.1, 0x40000000, 0x20000000, 0.02));
	}

	@Override public List<Element> elements()
	{
		ArrayList<Element> elements = new ArrayList<Element>();
		elements.add(new Element.Vertex(0, this, origin.value(), Element.Vertex.Type.GIZMO));
		// Pick circle radius is 0.25 × buoy size.
		elements.add(new Element.Circle(0, this, origin.value(), plan.parameter(NIMBOLOSIZE) * 0.25));
		
		return elements;
	}
	@Override public boolean inner(Vertex vertex)
	{
		return false;
	}
	@Override public void save(Atom dst)
	{
		dst.set("name", "nimbolo");
		origin.save(dst);
		title.save(dst);
		height.save(dst);
		
		if(refObjectScene >= 0)
			dst.set(REFOBJ, refObjectScene);
		
		// scene
		for(int i = 0; i < scenes.size(); i++)
		{
			NimboloScene scene = scenes.get(i);
			if(scene == null)	continue;
			
			Atom sc = new Atom(dst, "scene");
			
			sc.set("index", i);
			
			scene.color.save(sc);
			scene.blink.save(sc);
		}
	}
	@Override public Sketch copy(Model amodel, int scene)
	{
		return new Nimbolo(amodel, scene, this);
	}
	
	/*******************
	 * NIMBOLO SCENE
	 *******************/

	protected class NimboloScene
	{
		/**
		 * Scene properties are bound to the outer Nimbolo rather than to the scene.
		 */
		protected ColorProperty color;
		protected BoolProperty blink;
		
		public NimboloScene(int acolor)
		{
			color = new ColorProperty(plan, Nimbolo.this, acolor);
			blink = new BoolProperty(plan, "blink", Nimbolo.this, false);
		}
		public NimboloScene(Atom src)
		{
			// Loading falls back to the last gadget color and to no blinking.
			color = new ColorProperty(plan, Nimbolo.this, src, ColorButton.lastGadget());
			blink = new BoolProperty(plan, "blink", Nimbolo.this, src, false);
		}
		public NimboloScene(NimboloScene srcScene)
		{
			// Copies the source scene's values into new properties, so the two scenes can then
			// change independently.
			color = new ColorProperty(plan, Nimbolo.this, srcScene.color.value());
			blink = new BoolProperty(plan, "blink", Nimbolo.this, srcScene.blink.value());
		}
	}

	/*******************
	 * NIMBOLO SCENE END
	 *******************/
}
