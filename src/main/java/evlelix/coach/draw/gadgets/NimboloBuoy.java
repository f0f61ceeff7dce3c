/*
 * A buoy gadget on a plan. It keeps position, title, height and rod as shared properties, and
 * keeps colour and blink per scene in a list indexed by scene number. The three constructors build
 * a buoy from scratch, from a saved Atom, or as a copy of another buoy, and each ends with
 * update() so the bounds match the origin. Scene-dependent getters and setters go through
 * getScene(), which pads the list with copies of the last scene when the plan's current scene lies
 * beyond it. Inserting or deleting a scene swaps the whole list through a SceneHistory, so undo
 * and redo restore a complete list. draw() paints a 2D sprite whose mask follows blink and rod,
 * and build() adds a 3D object raised by the height.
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

public class NimboloBuoy extends TitleSketch implements MultiSceneSketch, ReferedObject, OriginedSketch {
	/**
	 * Multiplied by the "buoy_size" parameter to give the hit distance in meters around the
	 * origin, e.g. buoy_size 2 accepts grabs and clicks within 1.2.
	 */
	private static final double TOUCHRADIUS = 0.6;
	/**
	 * Key under which refObjectScene is saved and loaded; the stored value packs id * 100 +
	 * parameter.
	 */
	public static final String REFOBJ = "referenceobject";
	private final static String SVGOBJECT2D = "nimbolobuoy";
	private final static String SVGOBJECT3D = "nimbolobuoy3d";
	private static final int LINECOLOR = 0x181818;
	
	private Plan plan;
	private VertexProperty origin;
	private StringProperty.Title title;
	private IntegerProperty.Height height;
	private BoolProperty rod;
	private Tool mover;
	private Tool selector;
	/**
	 * -1 means no reference object; otherwise the value is id * 100 + parameter, so 1203 is id 12
	 * with parameter 3.
	 */
	private int refObjectScene;

	/**
	 * Entry i holds the colour and blink for scene i; the constructors leave it with at least one
	 * entry, and getScene relies on that.
	 */
	private ArrayList<NimboloBuoyScene> scenes;
	
	private SingleSprite svg2d;

	public NimboloBuoy(Plan plan, Vertex origin, int color, String title) {
		super(plan.set().model());
		svg2d = plan.library().object(SVGOBJECT2D).sprite();

		this.plan = plan;
		this.origin = new VertexProperty(plan, this, origin);
		this.title = new StringProperty.Title(plan, this, title);
		this.rod = new BoolProperty(plan, "rod", this, false);
		this.height = new IntegerProperty.Height(plan, this, 0);
		this.refObjectScene = -1;
		layer = 57;

		scenes = new ArrayList<NimboloBuoyScene> ();
		// A new buoy starts with one scene; later scenes are created on demand by getScene copying
		// this one.
		scenes.add(new NimboloBuoyScene(color));
		
		update();
	}

	public NimboloBuoy(Plan plan, Atom source) {
		super(plan.set().model());
		svg2d = plan.library().object(SVGOBJECT2D).sprite();

		this.plan = plan;
		origin = new VertexProperty(plan, this, source);
		title = new StringProperty.Title(plan, this, source, "");
		height = new IntegerProperty.Height(plan, this, source, 0);
		rod = new BoolProperty(plan, "rod", this, source, false);
		refObjectScene = source.integer(REFOBJ, -1);
		layer = 57;

		scenes = new ArrayList<NimboloBuoyScene> ();
		// Saved scene items carry explicit indexes and may be sparse or out of order, so the list
		// is padded with nulls up to each index before the entry is set.
		for (Atom item : source.items("scene")) {
			int index = item.integer("index");
			while (scenes.size() <= index) {
				scenes.add(null);
			}
			scenes.set(index, new NimboloBuoyScene(item));
		}
		// Gaps are filled in order: a missing scene 0 gets the last gadget colour, and each later
		// gap copies the nearest filled scene before it, e.g. saved indexes 0 and 3 make scenes 1
		// and 2 copies of scene 0.
		if (scenes.size() != 0) {
			NimboloBuoyScene last = scenes.get(0);
			if (last == null) {
				scenes.set(0, last = new NimboloBuoyScene(ColorButton.lastGadget()));
			}
			for (int i = 1; i < scenes.size(); ++ i) {
				NimboloBuoyScene current = scenes.get(i);
				if (current == null) {
					scenes.set(i, new NimboloBuoyScene(last));
				}
				else {
					last = current;
				}
			}
		}
		else {
			// With no saved scenes at all, one scene is created so the list is never empty.
			scenes.add(new NimboloBuoyScene(ColorButton.lastGadget()));
		}
		update();
	}

	public NimboloBuoy(Model model, int scene, NimboloBuoy original) {
		super(model);
		plan = original.plan;
		svg2d = plan.library().object(SVGOBJECT2D).sprite();

		origin = new VertexProperty(original.origin, this);
		title = new StringProperty.Title(original.title, this);
		height = new IntegerProperty.Height(original.height, this);
		rod = new BoolProperty(original.rod, this);
		refObjectScene = original.refObjectScene;
		layer = 57;
		
		scenes = new ArrayList<NimboloBuoyScene> ();
		// A negative scene copies every scene; otherwise the attributes of that one scene are
		// repeated for each of the plan's scenes.
		if (scene < 0) {
			for (NimboloBuoyScene ste : original.scenes) {
				scenes.add(new NimboloBuoyScene(ste));
			}
		}
		else {
			// May grow the original's list through getScene padding when scene lies past its end.
			NimboloBuoyScene last = original.getScene(scene);
			for (int i = 0; i < plan.scenes(); ++ i) {
				scenes.add(new NimboloBuoyScene(last));
			}
		}
		
		update();
	}
	
	@Override
	public void insertScene(int scene) {
		// Duplicates the given scene just after itself. The history keeps the current list as its
		// undo state and a deep copy as its redo state; the buoy switches to that copy before
		// inserting, so undo returns the untouched list.
		if (scene >= 0 && scene < scenes.size()) {
			SceneHistory insert = new SceneHistory();
			scenes = insert.last;
			plan.set().model().modify(insert);
			NimboloBuoyScene repeat = new NimboloBuoyScene(scenes.get(scene));
			// When the duplicated scene is the last one, the copy is appended at the end.
			if (scene < scenes.size() - 1) {
				scenes.add(scene + 1, repeat);
			}
			else {
				scenes.add(repeat);
			}
		}
	}
	
	@Override
	public void deleteScene(int scene) {
		// Out-of-range indexes are ignored, and the last remaining scene can't be deleted. The
		// removal is applied to the history's copied list, so undo restores the old one.
		if (scene >= 0 && scene < scenes.size() && scenes.size() > 1) {
			SceneHistory delete = new SceneHistory();
			plan.set().model().modify(delete);
			scenes = delete.last;
			scenes.remove(scene);
		}
	}

	@Override
	public void createAccessories(int plus, int minus, ArrowHeight type) {
   	}

	@Override
	public int getReferenceObjectId() {
		// Integer division drops the parameter part, e.g. 1203 gives 12.
		return refObjectScene < 0 ? -1 : refObjectScene / 100;
	}

	@Override
	public int getReferenceObjectParameter() {
		return refObjectScene < 0 ? 0 : refObjectScene % 100;
	}

	@Override
	public void setReferenceId(int id) {
		// Keeps the current parameter, or 0 when no reference was set, e.g. id 7 over 1203 gives
		// 703, and id 7 over -1 gives 700.
		refObjectScene = id * 100 + (refObjectScene < 0 ? 0 :refObjectScene % 100);
	}

	@Override
	public void setReferenceParameter(int param) {
		if (refObjectScene >= 0) {
			// Ignored while no reference exists. The parameter is reduced modulo 100 so it can't
			// change the id, e.g. 703 with param 45 gives 745.
			refObjectScene = refObjectScene / 100 * 100 + param % 100;
		}
	}

	@Override
	public void rotate(double alpha, double chi, boolean copy) {
		origin.rotate(alpha, chi, copy);
		update();
	}

	
	
	protected NimboloBuoyScene getScene() {
		return getScene(plan.scene());
	}
	
	/**
	 * Indexes past the end are filled with copies of the last scene until the index exists, so
	 * reading a later scene also creates it.
	 */
	private NimboloBuoyScene getScene(int index) {
		if (index >= scenes.size()) {
			NimboloBuoyScene last = scenes.get(scenes.size() - 1);
			while (index >= scenes.size()) {
				scenes.add(new NimboloBuoyScene(last));
			}
		}
		return scenes.get(index);
	}

	public void height(int height) {
		this.height.modify(height);
	}
	
	public int height() {
		return height.value();
	}

	@Override
	public void color(int color) {
		// Changes only the current scene's colour; other scenes keep theirs.
		getScene().color.modify(color);
		invalidate();
	}
	
	@Override
	public int color() {
		return getScene().color.value();
	}
	
	public void blink(boolean blink) {
		getScene().blink.modify(blink);
		invalidate();
	}
	
	public boolean blink() {
		return getScene().blink.value();
	}
	
	/**
	 * The rod is one property for all scenes, unlike colour and blink.
	 */
	public void rod(boolean rod) {
		this.rod.modify(rod);
		invalidate();
	}
	
	public boolean rod() {
		return rod.value();
	}

	// ---------------------------------------------------------
	// --------------------- Origined Sketch --------------------
	// ---------------------------------------------------------
	
	@Override
	public String name() {
		return "nimbolobuoy";
	}
	
	@Override
	public Vertex origin(int index) {
		// The buoy has a single origin, so index is ignored.
		return origin.value();
	}

	@Override
	public void move(Vertex pos, boolean copy) {
		origin.modify(new Vertex(origin.value(), pos));
		// Recomputes bounds around the new origin; the same is true after replace and rotate.
		update();
	}
	
	public void replace(Vertex pos) {
		origin.modify(pos);
		update();
	}


	// --------------------------------------------------------------------
	// ----------------------------- Sketch ------------------------------
	// --------------------------------------------------------------------
	@Override
	public Tool tool(Element element) {
		// Both tools are built once, on the first call, and mover is always returned; mover's
		// click captures the element given on that first call and switches selection to the
		// selector tool.
		if (mover == null) {
			selector = new Tool() {
				private Vertex last;
				@Override
				public boolean grab(Vertex point, boolean ctrl) {
					Vertex anchor = plan.set().view().meter(point);
					// view().meter turns the screen point into field meters before comparing it
					// with the hit radius around the origin.
					if (origin.value().distance(anchor) > plan.parameter("buoy_size") * TOUCHRADIUS) {
						return false;
					}
					last = new Vertex(point);
					return true;
				}
				@Override
				public void drag(Vertex point) {
					last = new Vertex(last, point);
					NimboloBuoy.this.move(new Vertex(set.view().meter(point.x),
							set.view().meter(-point.y)));
					invalidate();
				}
				@Override
				public void drop(Vertex point) {
					// A buoy dropped outside the field bounds is removed from the model and the
					// tool is cleared.
					if (!plan.field().bounds().inner(origin.value())) {
						model.drop(NimboloBuoy.this);
						set.tool(null);
						set.tool().reset();
					}
					last = null;
				}
				@Override
				public boolean click(Vertex pos, boolean ctrl, boolean extra) {
					Vertex anchor = plan.set().view().meter(pos);
					if (origin.value().distance(anchor) > plan.parameter("buoy_size") * TOUCHRADIUS) {
						return false;
					}
					return true;
				}
				@Override
				public void zoom(Vertex pos, double shift) {
				}
				@Override
				public void draft(Draw draw) {
					NimboloBuoy.this.draft(draw);
				}
			};

			mover = new Tool() {
				@Override
				public void drag(Vertex point) {
					NimboloBuoy.this.move(new Vertex(set.view().meter(point.x),
							set.view().meter(-point.y)));
					invalidate();
				}
				@Override
				public void drop(Vertex point) {
					// Removes the buoy if it was dropped outside the field; unlike the selector,
					// the tool is cleared on every drop.
					if (!plan.field().bounds().inner(origin.value())) {
						model.drop(NimboloBuoy.this);
					}
					set.tool(null);
				}
				@Override
				public boolean click(Vertex pos, boolean ctrl, boolean extra) {
					((Selector)set.selector()).select(element.part(), NimboloBuoy.this.selector);
					return true;
				}
			};
		}
		return mover;
	}

	@Override
	public void draft(Draw draw) {
		// Radius is 0.7 × buoy_size, e.g. 1.4 for buoy_size 2. The three passes draw a translucent
		// fill, a 3-pixel light ring and a 1-pixel dark red ring over it.
		double radius = 2.8 * plan.parameter("buoy_size")* 0.25;
		draw.solid(0x40FFFFFF);
		draw.circle(origin.value(), radius);
		draw.stroke(3.0, Draw.Unit.PIXEL);
		draw.color(0xE0E0E0);
		draw.circle(origin.value(), radius);
		draw.stroke(1.0, Draw.Unit.PIXEL);
		draw.color(0xA00000);
		draw.circle(origin.value(), radius);
	}
	
	@Override
	public List<Element> elements() {
		ArrayList<Element> elements = new ArrayList<Element>();
		elements.add(new Element.Vertex(0, this, origin.value(), Element.Vertex.Type.GIZMO));
		// Circle radius is a quarter of buoy_size, smaller than both the draft circle and the
		// bounds.
		elements.add(new Element.Circle(0, this, origin.value(), plan.parameter("buoy_size") * 0.25));
		return elements;
	}
	
	@Override
	public boolean inner(Vertex point) {
		// Always false, so hits come from the elements and the tools' own distance test.
		return false;
	}

	// --------------------------------------------------------------------
	// ----------------------------- Labeled ------------------------------
	// --------------------------------------------------------------------

	
	@Override
	public void title(String text) {
		this.title.modify(text);
		invalidate();
	}
	
	public String title() {
		return title.value();
	}
	

	// --------------------------------------------------------------------
	// ----------------------------- Drawable ------------------------------
	// --------------------------------------------------------------------

	@Override
	public void update() {
		// Bounds are a square with half side 0.3 × buoy_size around the origin, e.g. buoy_size 2
		// spans 0.6 each way.
		double radius = plan.parameter("buoy_size") * 0.3;
		bounds = new Bounds();
		bounds.add(new Vertex(origin.value().x + radius, origin.value().y + radius));
		bounds.add(new Vertex(origin.value().x - radius, origin.value().y - radius));
	}

	protected void draw(Draw draw, boolean edition, boolean selection) {
		svg2d.color(color());
		// Bit 0x01 is always set, 0x02 is added when blinking, and 0x04 when the rod is on, e.g.
		// blink with rod gives 0x07.
		int mask = blink() ? 0x03 : 0x01;
		if (rod.value()) {
			mask |= 0x04;
		}
		double zoom = plan.parameter("buoy_size") * 0.01;
		draw.sprite(svg2d, origin.value(), zoom, mask);
		String text = title.value();
		// Only titles of one to three characters are drawn in 2D; empty or longer titles are
		// skipped.
		if (text.length() > 0 && text.length() < 4) {
			double size = plan.parameter("buoy_size") * plan.field().font();
			double x = origin.value().x;
			double y = origin.value().y;
			// Font size works out to buoy_size × field font × 0.285.
			draw.font(size * 2.0 * 0.25 * 0.57);
			// Centres the text horizontally on the origin and moves it vertically by 0.12 of size
			// plus the line's ascent and descent.
			Vertex pos = new Vertex(x - draw.width(text) / 2.0, y - size * 0.12 - draw.ascent() - draw.descent());
			draw.color(LINECOLOR);
			draw.text(text, pos);
		}
	}

	@Override
	public void draw(Draw draw, int scene, boolean edition) {
		// The scene argument is unused; colour and blink come from the plan's current scene
		// through getScene.
		draw(draw, true, edition);
	}

	@Override
	public void build(Model3D builder, int scene) {
		Vertex anchor = new Vertex(origin.value());
		// Height is stored in thousandths, so 250 puts the anchor at z 0.25.
		anchor.z = height.value() / 1000.0f;
		
		double zoom = Player.playertextrate3D(plan);
		// The label sits 0.37 above the anchor, plus 0.13 when blinking and 0.32 with a rod. After
		// the final |1 the mask is 0x01 plain, 0x05 blinking, 0x03 with a rod, and 0x0B with both.
		double hg = 0.37;
		int mask = 0;
		if (blink()) {
			mask = 0x04;
			hg += 0.13;
		}
		if (rod.value()) {
			hg += 0.32;
			mask = (mask << 1) | 2;
		}
		Model3D.SVGObject item = new Model3D.SVGObject(anchor, color(),
				plan.library().object(SVGOBJECT3D), anchor.z + hg,
				title.value(), zoom, 1.0);
		item.mask(mask | 1);
		builder.item(item);
		// A floor shadow is added only when the buoy is raised more than 0.1.
		if (anchor.z > 0.1) {
			builder.floor(new Model3D.Circle(origin.value(), 
					0.1, 0x40000000, 0x20000000, 0.02));
		}
	}

	// --------------------------------------------------------------------
	// ---------------------------- Savable ------------------------------
	// --------------------------------------------------------------------

	@Override
	public void save(Atom target) {
		target.set("name", "nimbolo");
		origin.save(target);
		title.save(target);
		height.save(target);
		rod.save(target);
		// The reference is written only when one is set; loading defaults to -1 when the key is
		// absent.
		if (refObjectScene >= 0) {
			target.set(REFOBJ, refObjectScene);
		}
		Atom item;
		// Each scene is written with its index, which the loading constructor uses to place it;
		// null entries are skipped.
		for (int i = 0; i < scenes.size(); ++ i) {
			NimboloBuoyScene sce = scenes.get(i);
			if (sce != null) {
				item = new Atom(target, "scene");
				item.set("index", i);
				sce.color.save(item);
				sce.blink.save(item);
			}
		}
	}

	// --------------------------------------------------------------------
	// --------------------------- Copyable -------------------------------
	// --------------------------------------------------------------------
	@Override
	public Sketch copy(Model target, int set) {
		// set is passed as the scene index, so a negative value copies every scene and any other
		// value spreads that scene across all scenes.
		return new NimboloBuoy(target, set, this);
	}


	// --------------------------------------------------------------------
	// ------------------------- Sub Classes -------------------------------
	// --------------------------------------------------------------------

	/** all scenes attributes
	 * 
	 */
	protected class NimboloBuoyScene {
		/**
		 * Colour and blink properties for one scene; both are owned by the enclosing buoy.
		 */
		protected ColorProperty color;
		protected BoolProperty blink;
		
		public NimboloBuoyScene(int pcolor) {
			color = new ColorProperty(plan, NimboloBuoy.this, pcolor);
			blink = new BoolProperty(plan, "blink", NimboloBuoy.this, false);
		}
		
		public NimboloBuoyScene(Atom source) {
			color = new ColorProperty(plan, NimboloBuoy.this, source, ColorButton.lastGadget());
			blink = new BoolProperty(plan, "blink", NimboloBuoy.this, source, false);
		}
		
		public NimboloBuoyScene(NimboloBuoyScene nimbolo) {
			// Copies the values into new properties, so editing the copy leaves the source scene
			// unchanged.
			color = new ColorProperty(plan, NimboloBuoy.this, nimbolo.color.value());
			blink = new BoolProperty(plan, "blink", NimboloBuoy.this, nimbolo.blink.value());
		}
	}

	/**
	 * Undo entry for scene-list edits. original holds the live list at creation and last holds a
	 * deep copy; undo and redo only swap the buoy's list reference, so edits made to last after
	 * creation are what redo brings back.
	 */
	protected class SceneHistory extends History {
		ArrayList<NimboloBuoyScene> original;
		ArrayList<NimboloBuoyScene> last;
		
		public SceneHistory() {
			super(AbstractProperty.adhoc());
			original = NimboloBuoy.this.scenes;
			last = new ArrayList<NimboloBuoyScene> ();
			for (NimboloBuoyScene nimbolo : NimboloBuoy.this.scenes) {
				last.add(new NimboloBuoyScene(nimbolo));
			}
		}
		
		@Override
		public void undo() {
			NimboloBuoy.this.scenes = original;
		}
		
		@Override
		public void redo() {
			NimboloBuoy.this.scenes = last;
		}

		@Override
		public Sketch sketch() {
			return NimboloBuoy.this;
		}
	}

}
