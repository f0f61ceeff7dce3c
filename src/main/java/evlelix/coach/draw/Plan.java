/*
 * Keeps a coaching plan made of several sheets, each split into numbered scenes, and builds it on
 * a Set whose model holds only the active sheet. Every sheet is stored as a script in its
 * PlanPart. saveActiveModel writes the live model back into that script, and loadPartModel
 * rebuilds the model from one, so sheet switches must save before they load. Scenes map to model
 * layers, and buildMaskQ turns the current scene and ghost modes into a byte mask that drives
 * on-screen drawing, photo capture, animated export and 3D model building. Numeric plan parameters
 * live in a map checked against per-key constraints and mirrored into preferences, with History
 * subclasses for undo.
 */
package evlelix.coach.draw;

import evlelix.coach.draw.arrow.Arrow;
import evlelix.coach.draw.arrow.ArrowHeight;
import evlelix.coach.draw.doc.DrawDescriptionEditor;
import evlelix.coach.draw.doc.Photo;
import evlelix.coach.draw.doc.PhotoAspect;
import evlelix.coach.draw.doc.PhotoSet;
import evlelix.coach.draw.doc.Thumbnail;
import evlelix.coach.draw.field.Choice;
import evlelix.coach.draw.field.Field;
import evlelix.coach.draw.field.Gate;
import evlelix.coach.draw.field.Template;
import evlelix.coach.draw.gadgets.Ball;
import evlelix.coach.draw.gadgets.BallType;
import evlelix.coach.draw.gadgets.Buoy;
import evlelix.coach.draw.gadgets.Region;
import evlelix.coach.draw.gadgets.Ruler;
import evlelix.coach.draw.gadgets.TextProperties;
import evlelix.coach.draw.player.Player;
import evlelix.coach.draw.player.ShapeFactory;
import evlelix.coach.property.AbstractProperty;
import evlelix.coach.utils.CloudConnection;
import evlelix.coach.utils.PreferencesPanel;
import evlelix.coach.utils.PrograssBar;
import evlelix.coach.utils.Sport;
import evlelix.core.draw.Element;
import evlelix.core.draw.History;
import evlelix.core.draw.Part;
import evlelix.core.draw.Set;
import evlelix.core.draw.Sketch;
import evlelix.core.draw.Tool;
import evlelix.core.geometry.Bounds;
import evlelix.core.geometry.Line;
import evlelix.core.geometry.Vertex;
import evlelix.core.geometry.View;
import evlelix.core.platform.Bitmap;
import evlelix.core.platform.Canvas;
import evlelix.core.platform.Preferences;
import evlelix.core.platform.Utility;
import evlelix.core.util.Atom;
import evlelix.core.util.Parser;
import evlelix.core.widget.Caption;
import evlelix.core.widget.Environment;
import evlelix.core.widget.Sprite;
import evlelix.core.widget.skin.Skin;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Plan {

	/**
	 * Ghost modes choose how neighbouring scenes show. buildMaskQ compares them with GHOST_OFF and
	 * GHOST_ARROW and ORs them into mask bytes, so their numeric order and values matter.
	 */
	public static final int GHOST_OFF =    0;
	public static final int GHOST_ARROW =  1;
	public static final int GHOST_PLAYER = 2;
	public static final int GHOST_CIRCLE = 3;

	/**
	 * Icon paths indexed by ghost mode; each array has one entry per GHOST_ constant, in the same
	 * order.
	 */
	public static final String GHOST_PAST_ICONS[] = { "image/arrow_x_left_new.png",       "image/arrow_left_new.png",       "image/arrow_people_left_new.png",       "image/arrow_star_left_new.png"};
	public static final String GHOST_FUTURE_ICONS[] = { "image/arrow_x_right_new.png",      "image/arrow_right_new.png",      "image/arrow_people_right_new.png",      "image/arrow_star_right_new.png"};

	/**
	 * Prefix of each parameter's preference key, so "ball_size" is stored under
	 * "PlanProperty_ball_size" both by define and by ParameterHistory.
	 */
	private static final String PLAN_PROPERTY = "PlanProperty_";

	private static final String CLOSEST_OBJECT_COLOR = "ApplyClosestObjectColor";
	private static final String DEFAULT_FIELD        = "PlanDefaultField";

	/**
	 * Upper bound for addScene and for the scene count read back in loadPartModel.
	 */
	private static final int    MAX_SCENES = 40;
	private static final boolean GHOST_EXPORT = true;

	private PlanPanel   control;
	private Preferences preferences;
	private Set         set;
	private Library     library;
	private CloudConnection cloud;

	private Selector    selector;

	/**
	 * Sheets of the plan. Only the entry at planpart matches the live model, and then only after
	 * saveActiveModel has run.
	 */
	private ArrayList<PlanPart> parts;
	private int planpart = 0;
	/**
	 * scene is the 0-based current scene and stays in 0..scenes-1; scenes is at least 1.
	 */
	private int scene = 0;
	private int scenes = 1;
	/**
	 * Model modification count seen by the last dead-space run, so unforced calls skip work while
	 * it is unchanged.
	 */
	private int lastDeadSpace = -1;

	private Field              field;
	/**
	 * Both maps are replaced by templateParameters whenever the field template changes.
	 */
	private Map<String, Double>               parameters;
	private Map<String, PlanParameterConstraint> constraints;
	/**
	 * Popup told about typed keys and closed when the selector or no tool is chosen.
	 */
	private PopupPanel         panel;
	private boolean            serie;
	private boolean            increment;
	/**
	 * Set by serie() while shift is held and cleared by tool() or releaseShift, so one shifted
	 * drag keeps series mode until then.
	 */
	private boolean            shifted;
	private boolean            modified;
	/**
	 * Read from preferences with default 1, so the option is on unless a stored 0 says otherwise.
	 */
	private boolean            closestObjectColor;

	private TextProperties     texts;
	private TextProperties     labels;

	/**
	 * Fallback target for key() and control() when the selection is not a sketch; tool() clears it
	 * whenever a non-selector tool is set.
	 */
	private Sketch             last;
	/**
	 * 2D and 3D ghost modes are kept apart: buildMask reads the 2D pair, build3DMask the 3D pair.
	 */
	private int                ghostPast2D;
	private int                ghostFuture2D;
	private int                ghostPast3D;
	private int                ghostFuture3D;

	/**
	 * Fill colours parallel to ColorButton.fill, one array per fill index 1 and 2.
	 */
	private int                fill1[];
	private int                fill2[];

	private Caption            sheetCaption;
	private MSSDPartSelector   partSelector;

	private PhotoSet           photoset;

	/**
	 * Zoom range enforced by update(View): the lower bound is allowed, the upper bound is
	 * excluded.
	 */
	private double             minzoom;
	private double             maxzoom;


	/**
	 * Largest ball-to-player distance at which createModel treats the player as holding the ball.
	 */
	private static double NEAR_BALL = 0.8;

	/**
	 * Order matters here. sheetCaption must exist before the first sheet is named, selector before
	 * the Set, the Set before buildMask writes its model's mask, and field before
	 * templateParameters calls field.update().
	 */
	public Plan(PlanPanel control, Preferences preferences, Library library, CloudConnection cloud, PhotoSet photoset, Skin skin) {
		this.control     = control;
		this.preferences = preferences;
		this.library     = library;
		this.cloud       = cloud;
		this.photoset    = photoset;

		partSelector = new MSSDPartSelector(control.window());

		sheetCaption = Environment.caption("drawer_mdp_sheet_title");

		parts = new ArrayList<PlanPart>();
		// parts is still empty here, so sheetName() returns the caption followed by " 1".
		parts.add(new PlanPart(cloud.author(), sheetName(), 1, "", new DrawDescriptionEditor.Data()));
		modified = false;

		texts = new TextProperties(this, 0.35, "$arrow_size");
		labels = new TextProperties(this, 0.6, "$label_size");
		selector = new Selector(control, this);
		set = new Set(control, null, selector, skin, new CoachFactory(this));

		ghostPast3D = ghostPast2D = GHOST_ARROW;
		ghostFuture3D = ghostFuture2D = GHOST_OFF;
		buildMask();

		// Set to 16 when the mouse flag is on, otherwise to Utility.inch(0.2).
		set.view().latitude = Utility.flag(Utility.Flag.MOUSE) ? 16 : Utility.inch(0.2);

		// The field starts from the template named by the saved preference. templateParameters
		// then writes that name back as the new default.
		field = new Field(set.model(), this, preferences.string(DEFAULT_FIELD));
		templateParameters(field.template());
		serie = increment = shifted = false;

		fillPalette();

		set.model().add(field);

		closestObjectColor = preferences.integer(CLOSEST_OBJECT_COLOR, 1) != 0;

		minzoom = 1;
		maxzoom = (double) PlanPanel.inch(1.5);

		// The field is added before fix, update and fit so the first fit frames it.
		set.model().fix();
		set.update();
		set.fit();
	}

	public CloudConnection cloud() {
		return this.cloud;
	}

	public Preferences preferences() {
		return preferences;
	}

	/**
	 * Does nothing without a panel. Otherwise both the panel and its drawer are invalidated so
	 * every view repaints.
	 */
	public void invalidate() {
		if (control != null) {
			control.invalidate();
			control.drawer.invalidate();
		}
	}

	/**
	 * Reports portrait when no field exists yet.
	 */
	public boolean portrait() {
		synchronized (this) {
			return field == null ? true : field.template().portrait();
		}
	}

	public int ghostPast2D() {
		synchronized (this) {
			return ghostPast2D;
		}
	}

	/**
	 * Acts only on a real change: the 2D mask is rebuilt, the model is flagged with modify(false)
	 * and the views repaint.
	 */
	public void ghostPast2D(int ghostPast) {
		synchronized (this) {
			if (ghostPast2D != ghostPast) {
				ghostPast2D = ghostPast;
				buildMask();
				this.set.model().modify(false);
				invalidate();
			}
		}
	}

	public int ghostFuture2D() {
		synchronized (this) {
			return ghostFuture2D;
		}
	}

	public void ghostFuture2D(int ghostFuture) {
		synchronized (this) {
			if (ghostFuture2D != ghostFuture) {
				ghostFuture2D = ghostFuture;
				buildMask();
				this.set.model().modify(false);
				invalidate();
			}
		}
	}

	public int ghostPast3D() {
		synchronized (this) {
			return ghostPast3D;
		}
	}

	/**
	 * With update false only the value is stored. build3DMask reads it the next time a 3D model is
	 * built.
	 */
	public void ghostPast3D(int ghostPast, boolean update) {
		synchronized (this) {
			if (ghostPast3D != ghostPast) {
				ghostPast3D = ghostPast;
				if (update) {
					buildMask();
					this.set.model().modify(false);
					invalidate();
				}
			}
		}
	}

	public int ghostFuture3D() {
		synchronized (this) {
			return ghostFuture3D;
		}
	}

	public void ghostFuture3D(int ghostFuture, boolean update) {
		synchronized (this) {
			if (ghostFuture3D != ghostFuture) {
				ghostFuture3D = ghostFuture;
				if (update) {
					buildMask();
					this.set.model().modify(false);
					invalidate();
				}
			}
		}
	}

	/**
	 * Assumes planpart indexes an existing sheet; part(int) is the bounds-checked alternative.
	 */
	public String partName() {
		synchronized (this) {
			return parts.get(planpart).name;
		}
	}

	public int part() {
		synchronized (this) {
			return planpart;
		}
	}

	public int parts() {
		synchronized (this) {
			return parts.size();
		}
	}

	/**
	 * Returns null for an index outside 0..parts()-1 instead of throwing.
	 */
	public PlanPart part(int index) {
		synchronized (this) {
			if (index >= 0 && index < parts.size())
				return parts.get(index);
			else
				return null;
		}
	}

	/**
	 * Out-of-range scene numbers are ignored. A valid one rebuilds the mask and forces dead spaces
	 * to be recomputed for the new scene before repainting.
	 */
	public void scene(int scene) {
		synchronized (this) {
			if (scene >= 0 && scene < scenes) {
				this.scene = scene;
				buildMask();
				calculateDeadSpace(true);
				invalidate();
				this.control.drawer.invalidate();
			}
		}
	}

	public int scene() {
		synchronized (this) {
			return scene;
		}
	}

	public int scenes() {
		synchronized (this) {
			return scenes;
		}
	}

	public boolean pan() { return control.pan(); }

	/**
	 * Returns the origin in the given scene of the closest player strictly within range, or null
	 * when none is that close. On equal distances the first player found wins, because the
	 * comparison is strict.
	 */
	public Vertex nearestPlayer(Vertex asis, int scene, double range) {
		Vertex nearest = null;
		double last = 0;
		for (Sketch sketch: set.model().items()) {
			if (sketch instanceof Player) {
				Vertex vertex = ((Player) sketch).getOrigin(scene);
				double current = vertex.distance(asis);
				if (current < range && (nearest == null || last > current)) {
					nearest = vertex;
					last    = current;
				}
			}
		}
		return nearest;
	}


	public void deleteScene(Action refresh) {
		synchronized (this) {
			History.bulk();
			// With a single scene nothing can be removed. Instead the scene-0 photos are deleted
			// and every item above layer 0 is dropped, emptying the sheet.
			if (scenes() == 1) {
				photoset.deleteScene(0);
				for (Sketch item: set.model().items()) {
					if (item == null)
						continue;
					if (item.layer > 0)
						set.model().drop(item);
				}
			} else {
				photoset.deleteScene(scene);
				for (Sketch item: set.model().items()) {
					if (item == null)
						continue;
					// Items tied to the deleted scene are dropped. All other scene-aware sketches
					// remove that scene from their own data.
					if (item instanceof SingleSceneSketch) {
						if (((SingleSceneSketch) item).activeScene() == scene)
							set.model().drop(item);
						else
							((SingleSceneSketch) item).deleteScene(scene);
					}
					else if (item instanceof MultiSceneSketch)
						((MultiSceneSketch) item).deleteScene(scene);
				}
				// Example: scenes 3 and scene 2 give before 2, scene 1, scenes 2. With scene 0 the
				// view stays on 0 and scenes drops to 2.
				int before = scene;
				if (scene > 0)
					scene--;

				scenes--;
				if (scene >= scenes)
					scene--;

				// The history gets scenes + 1, the count before deletion, so undo can restore it.
				set.model().modify(new DeleteSceneHistory(before, scene, scenes + 1, refresh));
			}
			set.model().commit();
			buildMask();
			calculateDeadSpace(true);
			invalidate();
		}
	}

	/**
	 * Ignored once MAX_SCENES is reached. The new scene goes right after the current one and
	 * becomes current. Example: scenes 2 and scene 0 give a photo slot at 1, history (0, 2), then
	 * scenes 3 and scene 1.
	 */
	public void addScene(Action refresh) {
		synchronized (this) {
			if (scenes < MAX_SCENES) {
				scenes++;

				photoset.insertScene(scene + 1);
				for (Sketch item: set.model().items()) {
					if (item == null)
						continue;
					if (item instanceof MultiSceneSketch)
						((MultiSceneSketch) item).insertScene(scene);
					if (item instanceof SingleSceneSketch)
						((SingleSceneSketch) item).insertScene(scene);
				}
				// The history is recorded while scene still names the old scene and scenes - 1 the
				// old count, which is what CreateSceneHistory.undo restores.
				set.model().modify(new CreateSceneHistory(scene, scenes - 1, refresh));
				scene++;
				set.model().commit();
				buildMask();
				calculateDeadSpace(true);
				invalidate();
			}
		}
	}

	public void createArrowAccessories() {
		synchronized (this) {
			// Arrows describe movement from the previous scene, so the first scene gets none,
			// though the view is still repainted.
			if (scene > 0) {
				double defaultArrowLength = Sport.instance().real("arrow_height_ball");
				// The sport value is divided by 1000 before it is used as arrow height.
				defaultArrowLength /= 1000;

				// first do the ball arrows and kept tracks of which players received
				// a ball arrow so we dont' need to create another arrow for them
				HashSet playerWithBallArrows = new HashSet();
				List<Sketch> items = this.set.model().items();
				for (int i = 0; i < items.size(); i++) {
					Sketch iii = ((Sketch) items.get(i));
					if (!(iii instanceof Ball))
						continue;
					Ball ball = (Ball)iii;
					if (!ball.active())
						continue;
					BallFromTo arrow = new BallFromTo(ball);
					// don't create arrows for keepups
					for (Sketch ii: items) {
						if (ii instanceof Player) {
							arrow.nearestPlayer((Player) ii, items, scene);
						}
						// Gates are checked only until one reports a goal; isGoal also returns
						// early once goal is set.
						if (!arrow.goal && ii instanceof Gate) {
							arrow.isGoal((Gate) ii, scene);
						}
					}
					// A ball that stays with the same player gets no arrow of its own. The player
					// is remembered so the second pass gives them a run-with-ball arrow.
					if (arrow.from != null && arrow.from == arrow.to) {
						playerWithBallArrows.add(arrow.from.id());
						continue;
					}
					ArrowHeight height = new ArrowHeight(defaultArrowLength, defaultArrowLength, 0);
					// Balls whose path counts as a goal get the shot arrow style, others the ball
					// arrow style.
					ball.createAccessories(scene, arrow.goal ? PreferencesPanel.arrow_shot: PreferencesPanel.arrow_ball, height);
				}

				// now do all the other arrows
				for (int i = 0; i < items.size(); i++) {
					Sketch iii = items.get(i);
					if (!(iii instanceof Player))
						continue;
					Player ii = (Player)iii;
					if (!ii.active())
						continue;
					// Ids come from the first pass, so a player keeping a ball is drawn with
					// arrow_run_ball and every other active player with arrow_run.
					boolean toPlayer = playerWithBallArrows.contains(ii.id());
					ii.createAccessories(scene, toPlayer ? PreferencesPanel.arrow_run_ball : PreferencesPanel.arrow_run, ArrowHeight.base());
				}
				this.set.model().commit();
			}
			invalidate();
		}
	}

	public void deleteArrowAccessories() {
		synchronized (this) {
			if (scene > 0) {
				List<Sketch> items = set.model().items();
				for (int i = 0; i < items.size(); i++) {
					Sketch item = items.get(i);
					// Only arrows of the current scene that reference an object (id 0 or above)
					// are dropped; arrows with a negative reference id stay.
					if (item instanceof Arrow)
						if (((Arrow) item).scene() == scene && ((Arrow) item).getReferenceObjectId() >= 0)
							set.model().drop(item);
				}
				set.model().commit();
			}
			invalidate();
		}
	}

	/**
	 * Buoys are matched to the region's vertices by reference id and parameter index. status keeps
	 * one bit per vertex that already has a buoy, which is moved onto that vertex. Indices outside
	 * the vertex array are skipped.
	 */
	private void handleBouyAccessories(Vertex vertex[], int regionID, ArrayList<Sketch> ret, int color) {
		if (vertex == null)
			return;
		long status = 0;
		List<Sketch> items = set.model().items();
		for (Sketch iii: items) {
			if (!(iii instanceof Buoy))
				continue;
			Buoy buoy = (Buoy) iii;
			if (buoy.getReferenceObjectId() != regionID)
				continue;
			int index = buoy.getReferenceObjectParameter();
			if (index < 0 || index >= vertex.length)
				continue;
			buoy.replace(vertex[index]);
			// Example: buoys at indices 0 and 2 give status 0b101, so only vertex 1 gets a new
			// buoy when ret is given.
			status |= 1L << index;
		}
		// With ret null the existing buoys are only moved and nothing is created.
		if (ret == null)
			return;
		for (int ii = 0; ii < vertex.length; ii++) {
			if ((status & (1L << ii)) != 0)
				continue;
			int type = Sport.instance().integer("buoytype");
			// Uses the region's colour when smart line colour is on, else the last gadget colour.
			// With increment on, titles number the vertices from 1.
			Buoy buoy = new Buoy(this, vertex[ii], type, PreferencesPanel.smart_line_color ? color: ColorButton.lastGadget(), "");
			buoy.setReferenceId(regionID);
			buoy.setReferenceParameter(ii);
			if (this.increment)
				buoy.title(Integer.toString(ii + 1));
			ret.add(buoy);
		}
	}

	public void handleBouyAccessories(boolean create) {
		synchronized (this) {
			// create false only re-places existing buoys, because the helper returns before
			// creating any when ret is null.
			ArrayList<Sketch> ret = create ? new ArrayList<Sketch>() : null;
			List<Sketch> items = set.model().items();

			List<? extends Part> targets;
			// Targets are the single selection, else the multi-selection while the selector is the
			// active tool, else every model item.
			if (selector.singleselect()) {
				ArrayList<Part> single = new ArrayList<Part>();
				single.add(selector.selected());
				targets = single;
			}
			else
				targets = set.tool() == selector && selector.multiselected() ? selector.selections : items;

			for (Part part: targets)
				if (part instanceof Region) {
					Region reg = (Region)part;
					handleBouyAccessories(reg.vertices(), reg.id(), ret, reg.color());
				}
			if (ret != null)
				for (Sketch sketch: ret)
					set.model().add(sketch);

			set.model().commit();

			invalidate();
		}
	}

	/**
	 * Needs a multi-selection holding exactly two origined sketches. The first existing ruler that
	 * accepts the pair through move() is reused; otherwise a new ruler joins them.
	 */
	public void placeRuler() {
		synchronized (this) {
			if (!selector.multiselected())
				return;
			ArrayList<OriginedSketch> list = new ArrayList<OriginedSketch>();
			for (Part part: selector.selections)
				if (part instanceof OriginedSketch)
					list.add((OriginedSketch) part);
			if (list.size() != 2)
				return;

			OriginedSketch fs = list.get(0);
			OriginedSketch ts = list.get(1);

			for (Sketch iii: set.model().items())
				if (iii instanceof Ruler && ((Ruler) iii).move(fs, ts, scene))
					return;

			Ruler ruler = new Ruler(this, fs, ts);
			set.model().add(ruler);
		}
	}

	// Focus on ball(s) service
	// for each selected player with the closest ball
	// turn the player toward the ball in the current scene
	public void focusOnBall() {
		// Targets are picked as in handleBouyAccessories. When all items are passed without a ball
		// list, nearestBall finds the balls in that same list.
		synchronized (this) {
			ArrayList<NearestBall> nb;
			List<Sketch> items = set.model().items();

			if (selector.singleselect()) {
				ArrayList<Part> single = new ArrayList<Part>();
				single.add(selector.selected());
				nb = nearestBall(false, single, items);
			}
			else if (set.tool() == selector && selector.multiselected())
				nb = nearestBall(false, selector.selections, items);
			else
				nb = nearestBall(false, items, null);

			// lookAt skips players without a ball or with a ball closer than 0.1.
			for (NearestBall b: nb)
				b.lookAt(scene);

			set.model().commit();
			invalidate();
		}
	}

	// change the gender of player(s) from male to female or the opposite
	public void changeGender() {
		// A single selection is handled alone; otherwise the multi-selection under the selector,
		// or else every item, is flipped.
		synchronized (this) {
			if (selector.singleselect()) {
				Part part = selector.selected();
				if (part instanceof Player)
						((Player) part).changeGender();
			}
			else {
				for (Part part: set.tool() == selector && selector.multiselected() ? selector.selections : set.model().items())
					if (part instanceof Player)
						((Player) part).changeGender();
			}
			set.model().commit();
			invalidate();
		}
	}

	// calc dead space
	public void calculateDeadSpace(boolean forced) {
		// Not synchronized itself; scene(), deleteScene and addScene call it while holding the
		// lock.
		int newDeadSpace = set.model().modifications();
		if (!forced && newDeadSpace == lastDeadSpace)
			return;

		lastDeadSpace = newDeadSpace;
		List<Sketch> items = set.model().items();
		// With deadspace true only players whose dead-space flag is on take part. Players with no
		// ball nearby have their area cleared by NearestBall.deadspace.
		ArrayList<NearestBall> nb = nearestBall(true, items, null);
		for (NearestBall b: nb)
			b.deadspace(scene);
	}

	// utility for finding the nearest ball service
	// balls are taken from the players list when it holds any, otherwise from the balls list
	protected ArrayList<NearestBall> nearestBall(boolean deadspace, List<? extends Part> players, List<? extends Part> balls) {
		// When deadspace is true, players without the dead-space flag are left out. If neither
		// list yields a ball, every entry keeps a null ball.
		ArrayList<NearestBall> nb = new ArrayList<NearestBall>();
		boolean mixed = false;
		for (Part part: players)
			if (part instanceof Player) {
				Player player = (Player) part;
				if (!deadspace || player.deadspace())
					nb.add(new NearestBall(player));
			}
			else
				if (part instanceof Ball)
					mixed = true;

		if (mixed)
			balls = players;

		if (balls == null)
			return nb;

		for (Part part: balls)
			if (part instanceof Ball) {
				Ball ball = (Ball) part;
				for (NearestBall b: nb)
					b.ball(ball, scene);
			}
		return nb;
	}

	/**
	 * Builds a new mask from the 3D ghost modes on every call, leaving the on-screen 2D mask
	 * alone.
	 */
	private byte[] build3DMask() {
		return buildMaskQ(null, scene, false, ghostPast3D, ghostFuture3D);
	}

	/**
	 * Rewrites the model's existing mask array in place; only the first call allocates it.
	 */
	private void buildMask() {
		synchronized (this) {
			set.model().mask = buildMaskQ(set.model().mask, scene, false, ghostPast2D, ghostFuture2D);
		}
	}

	/**
	 * Produces a mask for another scene or for export using the 2D ghost modes, without touching
	 * the model's mask.
	 */
	private byte[] buildMask(byte[] mask, int scene, boolean export) {
		return buildMaskQ(mask, scene, export, ghostPast2D, ghostFuture2D);
	}

	// layers are grouped by 50 from index 8, each group holding one layer per scene
	private byte[] buildMaskQ(byte[] mask, int scene, boolean export, int gp, int gf) {
		// Value 1 marks an active layer (layerActive), and any value above 0 a drawn one
		// (layerVisible). Entries 0 and 306 are set only when the array is created; the clearing
		// loop covers 1..305 and keeps them.
		synchronized (this) {
			if (mask == null) {
				mask = new byte[307];
				mask[0] = 1;
				mask[306] = 1;
			}

			for (int i = 1; i < 306; i++)
				mask[i] = 0;

			// Layer 5 is shown only on screen; layers 6, 7, 56, 57, 156 and 257 are set on every
			// call.
			if (!export)              mask[5] = 1;
			mask[6]    = 1;
			mask[7]    = 1;
			mask[56]   = 1;
			mask[57]   = 1;
			mask[156]  = 1;
			mask[257]  = 1;

			// the active scene in every group
			for (int i = 8; i < 306; i += 50)
				mask[i + scene] = 1;

			// With past ghosts off, the current scene's layers in the groups at 108 and 208 are
			// hidden again.
			if (gp == GHOST_OFF) {
				mask[108 + scene] = 0;
				mask[208 + scene] = 0;
			}

			// ghosts of the previous scene only if it's not the first
			if (scene > 0 && (!export || gp > GHOST_OFF)) {
				// Example: scene 2 with GHOST_ARROW sets mask[9] to 2 and mask[159] to 1 | 2 = 3.
				// When exporting, these appear only if past ghosts are on.
				mask[7 + scene]    = 2;
				mask[157 + scene]  = (byte) (gp | 2);
			}

			// ghosts of the next scene only if it's not the last one
			if (scene < scenes - 1 && gf > GHOST_OFF) {
				// The first group's next-scene layer appears only for modes beyond GHOST_ARROW.
				// Example: scene 2, GHOST_PLAYER sets 11, 111 and 211 to 2 and 161 to 2 | 0x10 =
				// 18.
				if (gf > GHOST_ARROW)
					mask[9 + scene]  = 2;
				mask[109 + scene]     = 2;
				mask[159 + scene]   = (byte) (gf | 0x10);
				mask[209 + scene]     = 2;
			}
			return mask;
		}
	}

	/**
	 * Example: column 2 in scene 3 gives 50 * 2 + 3 + 8 = 111.
	 */
	public int layerByScene(int column) {
		synchronized (this) {
			return 50 * column + scene + 8;
		}
	}

	/**
	 * A negative sc means the current scene.
	 */
	public int layerByScene(int sc, int column) {
		synchronized (this) {
			return 50 * column + (sc < 0 ? scene : sc) + 8;
		}
	}

	/**
	 * Inverse of layerByScene: 111 gives (111 - 8) % 50 = 3. Layers below 8 and layers 57 and 257
	 * belong to no scene and give -1.
	 */
	public int sceneByLayer(int layer) {
		synchronized (this) {
			if (layer < 8 || layer == 57 || layer == 257)
				return -1;
			return (layer - 8) % 50;
		}
	}

	/**
	 * True only for value 1, so ghost layers (2 and above) are visible but not active; indices
	 * outside the mask give false.
	 */
	public boolean layerActive(int l) {
		synchronized (this) {
			byte[] mask = this.set.model().mask;
			return l >= 0 && l < mask.length && mask[l] == 1;
		}
	}

	public boolean layerVisible(int l) {
		synchronized (this) {
			byte mask[] = this.set.model().mask;
			return l >= 0 && l < mask.length && mask[l] > 0;
		}
	}


	/**
	 * @return The background color of captured images
	 **/
	public int ambient(int forClass) {
		// forClass is ignored; every capture uses opaque dark grey 0xFF303030.
		return 0xFF303030;
	}

	public void key(char typed) {
		synchronized (this) {
			// Typing goes to the selected sketch, or to the last sketch when the selection is not
			// one, and only when it is a TitleSketch and nothing is multi-selected.
			if (!selector.multiselected()) {
				Part part = selector.selected();
				Sketch sketch = part instanceof Sketch ? (Sketch) part : this.last;
				if (sketch instanceof TitleSketch) {
					((TitleSketch) sketch).key(typed);
					if (panel != null)
						panel.typed();
					invalidate();
				}
			}
		}
	}

	public void control(int type, boolean shift, boolean ctrl, boolean alt) {
		synchronized (this) {
			// Code 0x10103 sends character 0 to the same title target that key() uses; code
			// 0x10102 calls drop().
			if (type == 0x10103) {
				Part part = selector.selected();
				Sketch sketch = part instanceof Sketch ? (Sketch) part : this.last;
				if (sketch instanceof TitleSketch) {
					((TitleSketch) sketch).key((char) 0);
					if (panel != null)
						panel.typed();
					invalidate();
				}
			}
			if (type == 0x10102)
				drop();
		}
	}

	private void fillPalette() {
		synchronized (this) {
			// The arrays are allocated once. Each entry comes from its preference, or else from
			// the base colour itself.
			if (fill1 == null) {
				fill1 = new int[ColorButton.fill.length];
				fill2 = new int[ColorButton.fill.length];
			}
			for (int i = 0; i < ColorButton.fill.length; i++) {
				fill1[i] = preferences.integer(fillKey(1, ColorButton.fill[i]), ColorButton.fill[i]);
				fill2[i] = preferences.integer(fillKey(2, ColorButton.fill[i]), ColorButton.fill[i]);
			}
		}
	}

	private String fillKey(int index, int color) {
		synchronized (this) {
			// Example: fill index 1 and colour 255 give the key "PlanPaletteColor1_255".
			return "PlanPaletteColor" + Integer.toString(index) + "_" + Integer.toString(color);
		}
	}

	public int fill(int index, int color) {
		synchronized (this) {
			// A colour not found in ColorButton.fill falls back to palette entry 0.
			int i = ColorButton.fillIndex(color);
			if (i < 0)
				i = 0;

			return (index == 1 ? fill1 : fill2)[i];
		}
	}

	public void fill(int index, int color, int fill) {
		synchronized (this) {
			int i = ColorButton.fillIndex(color);
			// Unknown colours are ignored. The preference is written only when a panel exists,
			// though the array changes either way.
			if (i >= 0) {
				(index == 1 ? fill1 : fill2)[i] = fill;
				if (control != null)
					preferences.set(fillKey(index, color), fill);
			}
		}
	}

	protected String sheetName(String fromName) {
		// Names shorter than 3 characters get a default caption-based name.
		if (fromName == null || fromName.length() < 3)
			return sheetName();

		int pos = -1;
		int n   = -1;
		boolean space = false;

		// Tracks the last run of digits that only digits or spaces follow. A digit after a space
		// starts a new run, and any other character drops the run.
		for (int i = 0; i < fromName.length(); i++) {
			char ch = fromName.charAt(i);
			if (ch >= '0' && ch <= '9') {
				if (pos < 0 || space) {
					pos = i;
					n   = 0;
				}
				n = 10 * n + ch - '0';
				space = false;
			}
			else
				if (ch == ' ' )
					space = true;
				else {
					pos = -1;
					n   = -1;
					space = false;
				}
		}

		// Example: "Drill" has no trailing number and becomes "Drill 1"; "Drill 3x" becomes "Drill
		// 3x 1".
		if (pos < 0)
			return fromName + " " + "1";

		String prefix = fromName.substring(0, pos).trim();

		// Example: with "Sheet 3" as the source and sheets "Sheet 3" and "Sheet 5", n reaches 5
		// and the result is "Sheet 6". Names whose tail is not a number are skipped.
		for (PlanPart part: parts)
			if (part.name.startsWith(prefix)) {
				try {
					int j = Integer.parseInt(part.name.substring(prefix.length()).trim());
					if (n < j)
						n = j;
				}
				catch (NumberFormatException ex) {}
			}

		return prefix + " " + Integer.toString(n + 1);
	}

	protected String sheetName() {
		if (parts.size() == 0)
			return sheetCaption.value() + " 1";
		// At 50 sheets or more no number is added and the bare caption is returned.
		if (parts.size() >= 50)
			return sheetCaption.value();

		int n = 0;
		String prefix = sheetCaption.value() + " ";
		// Example: sheets named caption + " 1" and caption + " 4" give caption + " 5". Other names
		// and non-numeric tails are ignored.
		for (PlanPart part: parts) {
			if (part.name.startsWith(prefix)) {
				try {
					int j = Integer.parseInt(part.name.substring(prefix.length()));
					if (n < j)
						n = j;
				}
				catch(NumberFormatException ex) {}
			}
		}

		return prefix + Integer.toString(n + 1);
	}

	public void erase(boolean full) {
		synchronized (this) {
			// A full erase also resets the sheets, photos, current sheet and modified flag. A
			// partial one, used when a script has no model, clears only the live model.
			if (full) {
				parts = new ArrayList<PlanPart>();
				parts.add(new PlanPart(cloud.author(), sheetName(), 1, "", new DrawDescriptionEditor.Data()));
				photoset.clear();
				planpart = 0;
			}
			// Setting no tool first resets the selector and closes any popup before the model is
			// emptied.
			tool(null);
			set.model().clear();
			// The existing field is re-added, so it is the only sketch left after clear.
			set.model().add(field);
			set.model().fix();
			set.model().update();
			if (full) {
				modified = false;
			}
			scene = 0;
			scenes = 1;
			buildMask();
			long time = System.currentTimeMillis();
			// Reports the current author with the current time as both timestamps.
			control.loaded(cloud.author().name, time, time, true);
			invalidate();
		}
	}

	public TextProperties texts() {
		synchronized (this) {
			return texts;
		}
	}

	public TextProperties labels() {
		synchronized (this) {
			return labels;
		}
	}

	public Sketch last(Sketch last) {
		synchronized (this) {
			this.last = last;
			return this.last;
		}
	}

	public Field field() {
		synchronized (this) {
			return field;
		}
	}

	/**
	 * The new template takes over the current width and length, so the field keeps its size across
	 * a type change.
	 */
	public void field(Template template) {
		synchronized (this) {
			if (field == null || template == null)
				return;
			History.bulk();
			template.width().value(field.template().width().value());
			template.length().value(field.template().length().value());
			// The history is recorded before anything changes, so it captures the old template.
			set.model().modify(new FieldTypeHistory(field, template));
			// delete all embeded gates
			for (Sketch sketch: set.model().items())
				if (sketch instanceof Gate && ((Gate) sketch).embeded())
					set.model().drop(sketch);
			// A landscape field is first turned back using the old dimensions, then turned into
			// the new template if that one is landscape, so sketches, photos and sheets stay
			// consistent.
			if (!field.template().portrait())
				rotate(field.template(), false);
			field.template(template);
			templateParameters(template);
			set.update();
			if (!template.portrait())
				rotate(template, true);
			set.model().commit();
			set.fit(0.05);
			invalidate();
		}
	}

	/**
	 * Turns every model item, the current sheet's photos and every sheet with the given width and
	 * length; to chooses the direction.
	 */
	void rotate(Template t, boolean to) {
		double w = t.width().value();
		double l = t.length().value();
		for (Sketch item: set.model().items())
			if (item != null)
				item.rotate(w, l, to);
		photoset.rotate(part(), w, l, to);
		for (PlanPart part: parts)
			part.rotate(w, l, to);
	}

	protected void variant(Choice choice) {
		synchronized (this) {
			field.apply(choice);
			invalidate();
		}
	}

	public Sport sport() { return control.sport(); }

	public Library library() { return library; }

	public Set set() {
		synchronized (this) {
			return set;
		}
	}

	public void grid(boolean visible) {
		synchronized (this) {
			if (field != null)
				field.grid(visible);
		}
	}

	public void density(double density) {
		synchronized (this) {
			if (field != null)
				field.density(density);
		}
	}

	public Map<String, Double> parameters() {
		synchronized (this) {
			return parameters;
		}
	}

	/**
	 * Gives the stored value, else the constraint's default, else 0 for an unknown key.
	 */
	public double parameter(String key) {
		synchronized (this) {
			Double value = parameters.get(key);
			if (value == null) {
				PlanParameterConstraint constraint = constraints.get(key);
				return constraint == null ? 0 : constraint.fault;
			}
			return value;
		}
	}

	/**
	 * Moves a parameter one constraint step, clamped to min..max. Returns false for keys without a
	 * constraint or when clamping leaves the value unchanged.
	 */
	public boolean step(String key, boolean up) {
		synchronized (this) {
			Double value = parameters.get(key);
			PlanParameterConstraint constraint = constraints.get(key);
			if (constraint == null)
				return false;

			double original = value == null ? constraint.fault : value;
			double current = original;
			// Example: player_size 1.5 with step 0.25 and max 1.5 gives 1.75, clamped back to 1.5,
			// so nothing happens and false is returned.
			double modified = original + (up ? 1 : -1) * constraint.step;
			if (modified < constraint.min)
				modified = constraint.min;
			if (modified > constraint.max)
				modified = constraint.max;

			if (modified != current) {
				// The history must be created before put, because its constructor reads the old
				// value from parameters.
				this.set.model().modify(new ParameterHistory(key, modified));
				parameters.put(key, modified);
				preferences.set(constraint.key, modified);
				return true;
			}
			return false;
		}
	}


	public double parameter(String key, double value, boolean up) {
		synchronized (this) {
			return parameter(key, value, up, true);
		}
	}

	/**
	 * Keys with a constraint pass through constraint.value and, when committing with a panel
	 * present, are written to preferences. Unknown keys are stored as given. The history is
	 * created before the map changes so it captures the previous value.
	 */
	protected double parameter(String key, double value, boolean up, boolean commit) {
		synchronized (this) {
			PlanParameterConstraint constraint = constraints.get(key);
			if (constraint != null) {
				value = constraint.value(value, up);
				if (commit) {
					if (control != null)
						preferences.set(constraint.key, value);
				}
			}
			set.model().modify(new ParameterHistory(key, value));
			parameters.put(key, value);
			set.model().update();
			return value;
		}
	}


	protected PlanParameterConstraint constraint(String key) {
		synchronized (this) {
			return constraints.get(key);
		}
	}


	/**
	 * Both maps are replaced, so every parameter returns to its default, and only keys with a
	 * stored preference are then restored through constraint.value.
	 */
	private void templateParameters(Template template) {
		synchronized (this) {
			if (control != null)
				preferences.set(DEFAULT_FIELD, template.name());
	 		parameters  = new TreeMap<String, Double>();
			constraints = new TreeMap<String, PlanParameterConstraint>();
			double playersize = template.playersize();
			boolean basketball = playersize >= 2;
			// player_size defaults to 2 on templates with a player size above 2, otherwise 1, and
			// may not exceed the template's player size; a size of 2 or more also raises the
			// sign_size default to 2.
			define("player_size",   playersize > 2 ? 2 : 1,  1, playersize,   0.25);
	  		define("player_label",  0,                       0, 1,               1);
	  		define("player_yeti",   0,                       0, 2,               1);
			define("foot_size",     2,                       1, 5,               0.25);
			define("buoy_size",     2,                       1, 5,               0.25);
			define("buoy_size",     1,                       1, 5,               0.25);
			define("sign_size",     basketball ? 2 : 1,      0.75, 4,            0.25);
			define("ball_size",     2,                       1, 5,               0.25);
			define("ball_type",     BallType.type(this).index(), 0, 9,           1);
			define("$arrow_size",   2,                       0.2, 5,             0.2);
			define("arrow_boxed",   0,                       0, 1,             1);
			define("arrow_measure", 0,                       0, 1,             1);
			define("$label_size",   1,                       1, 5,             0.25);
			define("text_boxed",    0,                       0, 1,             1);

			for (String key: constraints.keySet()) {
				PlanParameterConstraint constraint = constraints.get(key);
				if (preferences.contains(constraint.key))
					parameters.put(key, constraint.value(preferences.decimal(constraint.key, constraint.fault), true));
			}
			field.update();
		}
	}


	/**
	 * An existing value is kept, but the constraint is always replaced.
	 */
	public void define(String key, double fault, double min, double max, double step) {
		synchronized (this) {
			if (!parameters.containsKey(key))
				parameters.put(key, fault);
			constraints.put(key, new PlanParameterConstraint(PLAN_PROPERTY + key, min, max, fault, step));
		}
	}

	/**
	 * The modifier queries report false when there is no panel.
	 */
	public boolean alt() { return control == null ? false : control.context().form().alt(); }

	public boolean ctrl() { return control == null ? false : control.context().form().ctrl(); }

	public boolean shift() { return control == null ? false : control.context().form().shift(); }

	/**
	 * Choosing the selector or no tool resets the selector, if it ends up active, and closes the
	 * popup. Any other tool forgets the last sketch. Every call drops the latched shift state.
	 */
	public void tool(Tool tool) {
		synchronized (this) {
			shifted = false;
			set.tool(tool);
			if (tool == selector || tool == null) {
				if (set.tool() == selector)
					selector.reset();

				if (panel != null) {
					panel.close();
					panel = null;
				}
			}
			else
				last = null;
		}
	}

	/**
	 * Returns true only when the view really changed: zoom differs by more than 0.001 or the
	 * offset is not near the current one.
	 */
	protected boolean update(View view) {
		// checking that we do not go out of the minimum/maximum zoom bounds
		if (view.zoom < minzoom || view.zoom >= maxzoom)
			return false;
		if (Math.abs(set.view().zoom - view.zoom) > 0.001 || !set.view().offset.near(view.offset)) {
			set.view().zoom   = view.zoom;
			set.view().offset = view.offset;
			invalidate();
			return true;
		}
		return false;
	}

	/**
	 * Reports 100 pixels when there is no panel.
	 */
	public int width()  { return control == null ? 100 : control.width(); }

	public int height() { return control == null ? 100 : control.height(); }

	public void sizing(Sprite.Vector fp, double factor) {
		synchronized (this) {
			Vertex sp = new Vertex(fp.x, fp.y);

			// With the selector active the view zooms and the model updates only if the view
			// changed; any other tool handles the zoom itself.
			if (set.tool() == selector) {
				if (update(set.view().zooming(sp, factor)))
					set.model().update();
			}
			else
				set.tool().zoom(sp, factor);
		}
	}

	public Selector  selector() {
		synchronized (this) {
			return selector;
		}
	}

	public void select(Part part, Element element) {
		synchronized (this) {
			if (control != null)
				control.select(part, element);
		}
	}

	/**
	 * Turns a screen rectangle into model coordinates through view.meter on two corners and clamps
	 * it to the field bounds. Not synchronized; callers hold the lock.
	 */
	protected Bounds crop(int x, int y, int width, int height) {
		Bounds bounds     = field.bounds();
		Bounds capture    = new Bounds();
		capture.add(set.view().meter(new Vertex(x, y)));
		capture.add(set.view().meter(new Vertex(x + width, y + height)));

		if (capture.min.x < bounds.min.x)
			capture.min.x = bounds.min.x;
		if (capture.min.y < bounds.min.y)
			capture.min.y = bounds.min.y;
		if (capture.max.x > bounds.max.x)
			capture.max.x = bounds.max.x;
		if (capture.max.y > bounds.max.y)
			capture.max.y = bounds.max.y;
		return capture;
	}

	protected Vertex cutting(int x, int y, int width, int height) {
		synchronized (this) {
			return crop(x, y, width, height).wide();
		}
	}

	/**
	 * The photo is tied to the current sheet and scene. A crop of zero width or height gives null.
	 */
	protected Photo capture(int x, int y, int width, int height) {
		synchronized (this) {
			Bounds capture = crop(x, y, width, height);
			Photo photo    = new Photo(true, part(), scene());
			// normalise the cropped area so that its longest side is 1
			double w = capture.wide().x;
			double h = capture.wide().y;
			if (w <= 0 || h <= 0)
				return null;

			double aspectWidth = 1;
			double aspectHeight = 1;

			double scale = 0;
			// Example: a crop 40 wide and 20 high gives zoom 1/40, width 1 and height 0.5.
			if (w > h) {
				scale = 1 / w;
				aspectHeight = h / w;
			} else {
				scale = 1 / h;
				aspectWidth = w / h;
			}

			photo.aspect.zoom   = scale;
			photo.aspect.x      = capture.min.x;
			photo.aspect.y      = capture.min.y;
			photo.aspect.width  = aspectWidth;
			photo.aspect.height = aspectHeight;

			return photo;
		}
	}

	protected void capture(Photo photo, int baseline) {
		// Example: aspect 1 by 0.5 with baseline 800 gives an 800 by 400 bitmap.
		int width  = (int) Math.round(photo.aspect.width  * baseline);
		int height = (int) Math.round(photo.aspect.height * baseline);
		Bitmap bitmap = new Bitmap(width, height, ambient(-1));
		Canvas canvas = bitmap.canvas();

		capture(photo.aspect, canvas, baseline);

		// The canvas is dropped before the bitmap is handed on.
		canvas.drop();
		photo.bitmap(bitmap);
	}

	protected Bitmap capture(Thumbnail thumbnail, int baseline) {
		int width  = (int) Math.round(thumbnail.aspect.width  * baseline);
		int height = (int) Math.round(thumbnail.aspect.height * baseline);
		Bitmap bitmap = new Bitmap(width, height, ambient(-1));
		Canvas canvas = bitmap.canvas();

		capture(thumbnail.aspect, canvas, baseline);

		canvas.drop();
		return bitmap;
	}


	/**
	 * Renders one photo area into the canvas with the export mask of the photo's scene.
	 */
	private void capture(PhotoAspect aspect, Canvas canvas, int baseline) {
		synchronized (this) {

 			boolean econo = this.control.drawer.econo();

			View view = new View();
			// aspect.zoom scales the longest side to 1, so multiplying by baseline maps it to
			// baseline pixels. The offset moves the crop corner to the canvas and shifts it by the
			// image height.
			view.zoom = aspect.zoom * baseline;
			view.offset = new Vertex(- aspect.x * view.zoom, - aspect.y * view.zoom - aspect.height * baseline);

			int width  = (int) Math.round(aspect.width  * baseline);
			int height = (int) Math.round(aspect.height * baseline);

			// The current scene is swapped to the photo's scene during print and restored
			// afterwards.
			int scene  = this.scene;
			this.scene = aspect.scene;
			byte[] mask = buildMask(null, aspect.scene, true);
			set.print(canvas, view, width, height, 0xFFFFFF, mask, field.blanco() | econo);
			this.scene = scene;
		}
	}


	/**
	 * Draws one frame at a possibly fractional scene, such as 2.4 between scenes 2 and 3.
	 */
	private Bitmap animate(AnimationProperties animation, double scene) {
		int base = (int) Math.floor(scene);
		byte mask[] = buildMask(null, base, true);
		// Between scenes (fraction above 0.05) the base scene's own layers and its neighbours are
		// hidden so set.animate can draw the transition; on a scene only the neighbour ghosts are
		// hidden.
		if (scene - base > 0.05) {
			mask[8 + base] = 0;
			mask[58 + base] = 0;
			mask[108 + base] = 0;
			mask[208 + base] = 0;
			mask[258 + base] = 0;

			if (base > 0) {
				mask[7 + base] = 0;
				mask[57 + base] = 0;
				mask[107 + base] = 0;
				mask[207 + base] = 0;
				mask[257 + base] = 0;
			}
			if (base < 50) {
				mask[9 + base] = 0;
				mask[59 + base] = 0;
				mask[109 + base] = 0;
				mask[209 + base] = 0;
			}
		}
		else {
			if (base > 0) {
				mask[7 + base] = 0;
				mask[57 + base] = 0;
				mask[257 + base] = 0;
			}
			if (base < 50) {
				mask[9 + base] = 0;
				mask[59 + base] = 0;
			}
		}
		// Every visible layer, ghost or not, is drawn as a normal layer in a frame.
		for (int i = 0; i < mask.length; i++)
			if (mask[i] > 0)
				mask[i] = 1;

		synchronized (this) {
			Bounds bounds = crop(animation.sets.x, animation.sets.y, animation.sets.width, animation.sets.height);

			double w;
			double h;

			double pw = bounds.wide().x;
			double ph = bounds.wide().y;

			if (pw <= 0 || ph <= 0)
				return null;

			double zoom;

			// The longest side gets animation.size pixels and the other is rounded to a multiple
			// of 16. Example: size 640 on a 40 by 20 crop gives zoom 16 and a 640 by 320 image.
			if (pw > ph) {
				zoom = (double) animation.size / pw;
				w = animation.size;
				h = 16 * ((int) (0.5 + animation.size * ph / pw / 16));
			}
			else {
				zoom = (double) animation.size / ph;
				w = 16 * ((int) (0.5 + animation.size * pw / ph / 16));
				h = animation.size;
			}

			double x = - bounds.min.x * zoom;
			double y = - bounds.min.y * zoom;

			View view = new View();
			view.zoom = zoom;
			view.offset = new Vertex(x, y - h);

			Bitmap image  = new Bitmap((int) w, (int) h, 0xFFFFFF);
			Canvas canvas = image.canvas();

			set.animate(canvas, view, (int) w, (int) h, 0xFFFFFF, mask, scene, animation);

			double font = h * 0.06;
			// The badge shows the 1-based base scene: 2.4 shows "3".
			String scores = Integer.toString((int)Math.floor(scene + 1));

			canvas.font(font);
			int width = canvas.width(scores);
			int descent = canvas.descent();
			int ascent = canvas.ascent();
			canvas.solid(0xFF0000);
			canvas.box(descent, descent, 2 * descent + width, descent + ascent);
			canvas.color(0xFFFFFF);
			canvas.text(scores, 2 * descent, ascent + descent);

			// The product name goes bottom-left in bold white with a black outline, sized to 1/35
			// of the shorter side.
			String product = Sport.instance().string("product");
			font = (w < h ? w : h) / 35;
			canvas.bold(font);
			double pos = canvas.descent() * 2;
			canvas.color(0xFFFFFF);
			canvas.text(product, pos, h - pos);
			canvas.color(0);
			canvas.stroke(1);
			canvas.frame(product, pos, h - pos);

			canvas.drop();
			return image;
		}
	}


	/**
	 * Writes one key frame per scene plus in-between frames for each transition. Returns false
	 * after closing the animator when progress reports cancellation.
	 */
	public boolean animate(File file, PrograssBar progress, AnimationSets setup) throws IOException {
		if (scenes <= 0)
			return true;

		// The setup is copied so the caller's values stay untouched. Example: delays 2 becomes
		// 2100 ms, and timing 1 gives increments 1.8.
		setup                           = setup.copy();
		double increments               = 1.0 + 0.8 * setup.timing;
		setup.timing                   += 1;
		setup.delays                    = 1000 * setup.delays + 100;

		progress.start();

		AnimationSets.Animator animator = setup.animator(file);

		double valid = parameter("player_size") * 1.15;

		for (int scene = 0; scene < scenes - 1; scene++) {

			AnimationProperties props = new AnimationProperties(setup);

			// Balls kept by the same player across the transition are collected so they can follow
			// that player's path with their offset.
			HashMap<Sketch, BallFromTo> bhms = new HashMap<Sketch, BallFromTo>();
			for (Sketch sketch: set.model().items()) {
				if (!(sketch instanceof Ball) || !sketch.active())
					continue;
				BallFromTo bhm = new BallFromTo((Ball) sketch);
				for (Sketch ckt: set.model().items())
					if (ckt instanceof Player)
						bhm.nearestPlayer((Player) ckt, set.model().items(), scene + 1);
				if (bhm.from != null && bhm.from == bhm.to)
					bhms.put(sketch, bhm);
			}

			HashMap paths = new HashMap();
			double minimalx = 1;

			for (Sketch sketch: set.model().items()) {
				if (!(sketch instanceof OriginedSketch))
					continue;

				// A sketch with no matching arrow but holding a kept ball uses its holder's arrow
				// shifted by the ball offset.
				Arrow arrow = getPath((OriginedSketch) sketch, scene, valid);

				if (arrow == null) {
					BallFromTo bhm = bhms.get(sketch);
					if (bhm != null) {
						arrow = getPath(bhm.from, scene, valid);
						if (arrow != null)
							paths.put(sketch, arrow.path(bhm.offset));
					}
				} else
					paths.put(sketch, arrow.path(new Vertex()));
				if (!(sketch instanceof Player))
					continue;
				// Without an arrow the straight distance between the two origins counts. minimalx
				// ends as the longest player move, at least 1.
				double length = arrow == null ? ((Player) sketch).origin(scene).distance(((Player) sketch).origin(scene + 1)) : arrow.length();
				if (minimalx < length)
					minimalx = length;
			}

			double deltax = 2;

			// keep the step between 0.03 and 0.1 of the transition
			deltax /= minimalx;
			if (deltax > 0.1)
				deltax = 0.1;
			if (deltax < 0.03)
				deltax = 0.03;

			// Snapping to 1 / floor(1 / deltax) splits the transition evenly. Example: longest
			// move 40 gives 0.05, so with increments 1 there are 19 frames at 0.05..0.95.
			deltax = (1 / Math.floor(1 / deltax)) / increments;

			if (!progress.go()) {
				animator.close();
				return false;
			}

			animator.frame(animate(props, scene), setup.delays);
			progress.progress((double) scene / (scenes - 1));

			props.transition(paths);

			double positionx = deltax;
			while(positionx < 0.999) {
				if (!progress.go()) {
					animator.close();
					return false;
				}
				// In-between frames last 75 ms; key frames use the setup delay.
				animator.frame(animate(props, scene + positionx), 75);
				progress.progress((scene + positionx) / (scenes - 1));
				positionx += deltax;
			}
		}
		animator.frame(animate(new AnimationProperties(setup), scenes - 1), setup.delays);
		progress.progress(1);
		animator.close();
		return true;
	}

	/**
	 * Picks the next scene's arrow whose start and end lie within valid of the sketch's two
	 * origins, with the smallest summed gap below 1000. Arrows of length 2 or less are skipped.
	 */
	private Arrow getPath(OriginedSketch sketch, int scene, double valid) {

		Vertex from = sketch.origin(scene);
		Vertex to   = sketch.origin(scene + 1);

		double  distance = 1000;
		Arrow   path     = null;

		for (Sketch iii: set.model().items()) {
			if (!(iii instanceof Arrow))
				continue;
			Arrow path2 = (Arrow) iii;
			if (path2.scene() != scene + 1)
				continue;
			double paths = path2.begin().distance(from);
			double ends  = path2.end().distance(to);
			if (paths > valid || ends > valid || paths + ends >= distance || path2.length() <= 2)
				continue;
			path     = path2;
			distance = paths + ends;
		}
		return path;
	}

	public void drop() {
		synchronized (this) {
			selector.drop();
			this.tool(selector);
		}
	}

	public void serie(boolean serie) {
		synchronized (this) {
			this.serie = serie;
			if (!serie)
				tool(null);
		}
	}

	/**
	 * Not synchronized; it only unlatches shift and resets the tool.
	 */
	public void releaseShift() {
		if (shifted) {
			shifted = false;
			tool(null);
		}
	}

	/**
	 * Has a side effect: a held shift latches shifted, so series mode stays on until releaseShift
	 * or tool() clears it.
	 */
	public boolean serie() {
		synchronized (this) {
			if (control == null)
				return false;
			if (control.form().shift())
				shifted = true;
			return serie || shifted;
		}
	}

	public void increment(boolean increment) {
		this.increment = increment;
	}

	public boolean increment() {
		return increment;
	}

	/**
	 * The scene is swapped only while the model is built, then restored.
	 */
	public Model3D model(int scene) {
		synchronized (this) {
			int mem = this.scene;
			this.scene = scene;
			Model3D model = createModel();
			this.scene = mem;
			return model;
		}
	}

	public Model3D model() {
		synchronized (this) {
			return createModel();
		}
	}

	/**
	 * Gives a ball-holding player the closest ball within NEAR_BALL that is nearer to them than
	 * its current holder. The displaced holder then looks for another ball, at most 4 times deep.
	 */
	private void ballInHand(ArrayList<PlayerWithBall> balls, Player player, int count) {
		if (!player.balled())
			return;
		PlayerWithBall found = null;
		double distance = 100000;
		for (PlayerWithBall withBall: balls) {
			double reference = withBall.distance(player, scene);
			// withBall.distance already returns 1000000 for non-candidates, so only real
			// candidates pass.
			if (reference < NEAR_BALL && reference < distance && reference < withBall.distance) {
				distance = reference;
				found = withBall;
			}
		}
		if (found != null) {
			Player former = found.player;
			found.distance = distance;
			found.player = player;
			// Example: A holds a ball at 0.5 and B comes within 0.3, so B takes it and A is tried
			// against the remaining balls.
			if (former != null && count < 4)
				ballInHand(balls, former, count + 1);
		}
	}

	/**
	 * Needs a panel, as it reads the drawer's econo flag.
	 */
	private Model3D createModel() {
		ArrayList<PlayerWithBall> balls = new ArrayList<PlayerWithBall>();
		for (Sketch item: set.model().items())
			if (item != null && item instanceof Ball)
				balls.add(new PlayerWithBall((Ball) item));
		for (Sketch item: set.model().items())
			if (item != null && item instanceof Player)
				ballInHand(balls, (Player) item, 0);
		HashSet<Sketch> has = new HashSet<Sketch>();
		HashSet<Sketch> players = new HashSet<Sketch>();
		// Held balls are left out of the model, and their holders are built with level 99 instead
		// of their mask byte.
		for (PlayerWithBall withBall: balls)
			if (withBall.player != null) {
				has.add(withBall.ball);
				players.add(withBall.player);
			}
		Model3D model = new Model3D(field.blanco() | control.drawer.econo(), field.focus(), field.distance());
		byte mask[] = build3DMask();
		// Layers are visited in ascending order, so sketches are built layer by layer.
		for (int i = 0; i < mask.length; i++) {
			if (mask[i] <= 0)
				continue;
			for (Sketch item: set.model().items())
				if (item != null && item.layer == i && item instanceof Sketch3D && !has.contains(item)) {
					Sketch3D model3d = (Sketch3D) item;
					if (players.contains(model3d))
						model3d.build(model, 99);
					else
						model3d.build(model, mask[i]);
				}

		}
		return model;
	}

	public boolean setAllPlayer(ShapeFactory factory) {
		return selector.setAllPlayer(factory);
	}

	/**
	 * True when either the plan-level flag or the model's own flag is set.
	 */
	public boolean modified() {
		return modified || set.model().modified();
	}

	public void modify() {
		modified = true;
	}


	/**
	 * Returns null at 50 sheets. Any other call saves the current sheet, appends the new one and
	 * loads it, keeping the grid setting.
	 */
	public PlanPart addPart(int after) {
		synchronized (this) {
			saveActiveModel();
			if (parts.size() >= 50)
				return null;
			boolean grid = field.grid();
			modified = true;
			PlanPart part;
			int scenes;
			// An invalid after index gives a blank one-scene sheet. A valid one copies that
			// sheet's scenes, script and data and derives the next numbered name.
			if (after < 0 || after >= parts.size()) {
				part   = new PlanPart(cloud.author(), sheetName(), 1, "", new DrawDescriptionEditor.Data());
				scenes = 1;
			}
			else {
				scenes = parts.get(after).scenes;
				part   = new PlanPart(cloud.author(), sheetName(parts.get(after).name), parts.get(after).scenes, parts.get(after).source, parts.get(after).data.copy());
			}
			parts.add(part);
			photoset.addPart(scenes);
			saveActiveModel();
			loadPartModel(parts.size() - 1);
			field.grid(grid);
			return part;
		}
	}

	/**
	 * The last remaining sheet cannot be deleted. Example: with 3 sheets, deleting index 2 loads
	 * index 1; deleting index 0 loads the sheet that moved into 0.
	 */
	public void deletePart() {
		synchronized (this) {
			saveActiveModel();
			if (planpart < 0 || planpart >= parts.size() || parts.size() <= 1)
				return;
			boolean grid = field.grid();
			modified = true;
			parts.remove(planpart);
			photoset.deletePart(planpart);
			int partin = planpart;
			if (planpart >= parts.size())
				partin--;
			loadPartModel(partin);
			field.grid(grid);
		}
	}

	/**
	 * The live model stays loaded because only its position changes; planpart follows the sheet.
	 */
	protected void moveUp() {
		synchronized (this) {
			saveActiveModel();
			if (planpart <= 0 || planpart >= parts.size())
				return;
			modified = true;
			PlanPart part = parts.remove(planpart);
			parts.add(planpart - 1, part);
			photoset.movePartUp(planpart);
			planpart--;
		}
	}

	protected void moveDown() {
		synchronized (this) {
			saveActiveModel();
			if (planpart < 0 || planpart >= parts.size() - 1)
				return;
			modified = true;
			PlanPart part = parts.remove(planpart);
			parts.add(planpart + 1, part);
			photoset.movePartDown(planpart);
			planpart++;
		}
	}

	/**
	 * The moved sheet becomes current and is reloaded.
	 */
	protected void move(int from, int to) {
		synchronized (this) {
			saveActiveModel();
			if (from == to || from < 0 || from >= parts.size() || to < 0 || to >= parts.size())
				return;
			modified = true;
			PlanPart part = parts.remove(from);
			parts.add(to, part);
			photoset.movePart(from, to);
			planpart = to;
			loadPartModel(planpart);
		}
	}

	/**
	 * Ignored for invalid indices or the current sheet. Otherwise saves, loads and redraws the
	 * photos.
	 */
	protected void jumpPart(int index) {
		synchronized (this) {
			if (index < 0 || index >= parts.size() || index == planpart)
				return;
			saveActiveModel();
			loadPartModel(index);
			photoset.drawLoaded();
		}
	}

	// drawer: 1 opens the editor, 2 the 3D viewer
	public void jumpPart(int index, int scene, int drawer) {
		// The scene is set after any sheet change, because loading resets it. The 3D view is
		// rebuilt when the sheet or scene changed or it was not showing.
		synchronized (this) {
			boolean change = false;
			if (index >= 0 && index < parts.size() && index != planpart) {
				saveActiveModel();
				loadPartModel(index);
				photoset.drawLoaded();
				change = true;
			}
			if (change || scene != scene()) {
				scene(scene);
				change = true;
			}
			if (drawer == 1 && !this.control.drawer.editing())
				this.control.drawer.edit();
			if (drawer == 2 && (change || !this.control.drawer.viewing3D()))
				this.control.drawer.view(model(), true);
		}
	}

	/**
	 * Each overload appends one "parameter" child with name and value, the form loadPartModel
	 * reads back.
	 */
	private void saveParam(Atom root, String name, String value) {
		Atom param = new Atom(root, "parameter");
		param.set("name", name);
		param.set("value", value);
	}

	private void saveParam(Atom root, String name, int value) {
		Atom param = new Atom(root, "parameter");
		param.set("name", name);
		param.set("value", value);
	}

	private void saveParam(Atom root, String name, double value) {
		Atom param = new Atom(root, "parameter");
		param.set("name", name);
		param.set("value", value);
	}

	/**
	 * Serializes the view, scene count, field settings, ghost modes, parameters, palette and model
	 * into the current sheet's script. Model changes are carried into the plan's modified flag.
	 */
	public void saveActiveModel() {
		synchronized (this) {
			if (planpart < 0 || planpart >= parts.size())
				return;

			if (set.model().modified())
				modified = true;

			Atom root = new Atom();
			View view = set.view();
			Atom atomView = new Atom(root, "view");
			atomView.set("scene", scene);
			atomView.set("x",    view.offset.x);
			atomView.set("y",    view.offset.y);
			atomView.set("zoom", view.zoom);
			saveParam(root, "scenes", scenes);
			saveParam(root, "field", field.template().name());
			saveParam(root, "width", field.template().width().value());
			saveParam(root, "length", field.template().length().value());
			saveParam(root, "variant", field.variant());
			saveParam(root, "ghostPast2D", ghostPast2D);
			saveParam(root, "ghostFuture2D", ghostFuture2D);
			saveParam(root, "ghostPast3D", ghostPast3D);
			saveParam(root, "ghostFuture3D", ghostFuture3D);
			for (String key: parameters.keySet())
				saveParam(root, key, parameters.get(key));
			for (int i = 0; i < ColorButton.fill.length; i++) {
				Atom palette = new Atom(root, "palette");
				palette.set("index", ColorButton.fill[i]);
				palette.set("fill1", fill1[i]);
				palette.set("fill2", fill2[i]);
			}
			set.model().save(root);

			PlanPart part = parts.get(planpart);

			part.source = root.script();
			part.scenes = scenes;
		}
	}

	/**
	 * Rebuilds the live model and plan settings from one sheet's script. On a parse error the
	 * script is printed to standard output and planpart is not updated.
	 */
	public void loadPartModel(int index) {
		synchronized (this) {
			if (index < 0 || index >= parts.size())
				return;
			try {
				String script = parts.get(index).source;
				script = script.trim();
				Atom root = new Atom(new Parser(script));

				Atom atomModel = root.item("model");
				boolean init = false;
				// A script without a model fully clears the live model and resets the scene count.
				if (atomModel == null)
					erase(false);
				else
					set.model().load(atomModel);

				// The first Field found in the loaded items becomes the plan's field.
				for (Sketch item: set.model().items())
					if (item instanceof Field) {
						field = (Field) item;
						init = true;
						break;
					}

				HashMap<String, ParameterLoader> loaders = new HashMap<String, ParameterLoader>();

				// Each loader registers itself under its name and keeps its default until a
				// parameter with that name appears.
				DoubleLoader  lengthLoad      = new DoubleLoader(loaders, "length",      0);
				DoubleLoader  widthLoad       = new DoubleLoader(loaders, "width",       0);
				IntegerLoader skinLoad        = new IntegerLoader(loaders, "skin",       0);
				IntegerLoader variantLoad     = new IntegerLoader(loaders, "variant",   -1);
				IntegerLoader scenesLoad      = new IntegerLoader(loaders, "scenes",     1);
				StringLoader  fieldLoad       = new StringLoader(loaders,  "field",     preferences.string(DEFAULT_FIELD));
				IntegerLoader ghostPast2DLoad        = new IntegerLoader(loaders,  "ghostPast2D",           GHOST_ARROW);
				IntegerLoader ghostFuture2DLoad      = new IntegerLoader(loaders,  "ghostFuture2D",         GHOST_OFF);
				IntegerLoader ghostPast3DLoad        = new IntegerLoader(loaders,  "ghostPast3D",           GHOST_ARROW);
				IntegerLoader ghostFuture3DLoad      = new IntegerLoader(loaders,  "ghostFuture3D",         GHOST_OFF);

				int scene = 0;
				Atom atomView = root.item("view");
				if (atomView != null) {
					View view  = set.view();
					view.offset = new Vertex(atomView.decimal("x"), atomView.decimal("y"));
					view.zoom   = atomView.decimal("zoom");
					scene       = atomView.integer("scene");
				}

				boolean gotBall = false;

				for (Atom paramete: root.items("parameter")) {
					String key   = paramete.string("name");
					String value = paramete.string("value");
					if (key.equals("ball_size"))
						gotBall = true;
					ParameterLoader load = loaders.get(key);
					// Parameters without a loader go through parameter(), which also writes their
					// preference when a panel exists. templateParameters below rebuilds the maps
					// from preferences, which is how these values survive.
					if (load == null) {
						try {
							parameter(key, Double.parseDouble(value), false);
						} catch (NumberFormatException ex) {}
					} else {
						load.load(value);
					}
				}

				// Scripts without ball_size take it from player_size.
				if (!gotBall && parameters.containsKey("player_size"))
					parameter("ball_size", parameters.get("player_size"), false);

				// The scene count is clamped to 1..MAX_SCENES.
				scenes            = Math.max(1, Math.min(scenesLoad.value, MAX_SCENES));
				ghostPast2D       = ghostPast2DLoad.value;
				ghostFuture2D     = ghostFuture2DLoad.value;
				ghostPast3D       = ghostPast3DLoad.value;
				ghostFuture3D     = ghostFuture3DLoad.value;

				control.refreshGhostButtons();

				// The palette is reset from preferences first. Entries naming a colour not in
				// ColorButton.fill are ignored.
				fillPalette();
				for (Atom p: root.items("palette")) {
					int color = p.integer("index", -1);
					int ix    = p.integer("fill1",  color);
					int iy    = p.integer("fill2",  color);
					for (int c = ColorButton.fill.length - 1; c >= 0; c--)
						if (ColorButton.fill[c] == color) {
							fill1[c] = ix;
							fill2[c] = iy;
					}
				}

				// Without a saved field a new one is made from the stored field name and added to
				// the model.
				if (!init) {
					field = new Field(set.model(), this, fieldLoad.value);
					templateParameters(field.template());
					serie = increment = shifted = false;
					set.model().add(field);
				}
				else
					templateParameters(field.template());

				field.load(widthLoad.value, lengthLoad.value, skinLoad.value, variantLoad.value);

				planpart = index;

				set.update();

				if (atomView == null)
					set.fit();
				set.model().fix();

				set.tool(null);
				set.tool().reset();

				// The saved scene is used only when it is within range, otherwise scene 0.
				scene(scene >= 0 && scene < scenes ? scene : 0);
			}
			catch (Parser.SyntaxException ex) {
				System.out.println(parts.get(index).source);
			}
		}
	}

	public boolean save(OutputStream out, boolean all) {
		synchronized (this) {
			saveActiveModel();
			MSSDFormat format = new MSSDFormat(cloud.author());
			// The mask selects sheets by bit: -1 saves all, and planpart 3 gives 8. Only a full
			// save clears the modified flag.
			if (format.save(out, all ? -1 : (1L << planpart), parts, photoset)) {
				if (all)
					modified = false;
				control.loaded(format.editor.name, format.createdate, System.currentTimeMillis(), true);
				return true;
			}
			return false;
		}
	}

	/**
	 * Returns the format's status, 0 on success. Code 8 is returned when an inserted sheet would
	 * pass 50 sheets.
	 */
	public int load(String url, InputStream in, boolean insert) {
		synchronized (this) {
			tool(null);
			MSSDFormat format = new MSSDFormat(cloud.author());
			int status = format.load(in);
			if (status != 0 || format.parts() <= 0)
				return status;

			if (insert)
				saveActiveModel();

			// A single-sheet file or a replace is built directly; inserting several sheets opens
			// the selector so the user can pick.
			if (format.parts() <= 1 || !insert) {
				// no room left for another part
				if (insert && parts() + 1 > 50)
					return 8;
				buildContent(url, format, insert ? Integer.MAX_VALUE : -1);
			}
			else {
				partSelector.open(this, format);
			}
			return status;
		}
	}

	/**
	 * A negative flag replaces everything and generates from sheet 0; otherwise generation starts
	 * at the first appended sheet.
	 */
	protected void buildContent(String url, MSSDFormat format, long flags) {
		int part = flags < 0 ? 0 : parts.size();
		format.build(url, flags, parts, photoset);
		// a merge changes the open plan; only a full load leaves it unmodified
		modified = flags >= 0;
		control.loaded(format.editor.name, format.createdate, 0, true);
		control.generateAll(part);
	}

	/**
	 * Typed holders for known script parameters; a value that fails to parse keeps the previous
	 * one.
	 */
	abstract class ParameterLoader {
		ParameterLoader(Map<String, ParameterLoader> loaders, String name) {
			loaders.put(name, this);
		}
		abstract void load(String deffered);
	}

	class StringLoader extends ParameterLoader {
		String value;
		StringLoader(Map<String, ParameterLoader> loaders, String name, String value) {
			super(loaders, name);
			this.value = value;
		}
		void load(String deffered) {
			value = deffered;
		}
	}

	class IntegerLoader extends ParameterLoader {
		int value;
		IntegerLoader(Map<String, ParameterLoader> loaders, String name, int value) {
			super(loaders, name);
			this.value = value;
		}
		void load(String deffered) {
			try {
				value = Integer.parseInt(deffered);
			}
			catch (NumberFormatException ex) {}
		}
	}

	class DoubleLoader extends ParameterLoader {
		double value;
		DoubleLoader(Map<String, ParameterLoader> loaders, String name, double value) {
			super(loaders, name);
			this.value = value;
		}
		void load(String deffered) {
			try {
				value = Double.parseDouble(deffered);
			}
			catch (NumberFormatException ex) {}
		}
	}


	/**
	 * Captures the current value (0 when absent) at construction, so it must be created before the
	 * map changes. Undo and redo write the map and the matching preference, then update the set.
	 */
	protected class ParameterHistory extends History {

		protected String name;
		protected double original;
		protected double last;

		public ParameterHistory(String name, double last) {
			super(AbstractProperty.adhoc());
			this.name = name;
			Double value = parameters.get(name);
			this.original = value == null ? 0 : value;
			this.last = last;
		}

		public void undo() {
			parameters.put(name, original);
			preferences.set(PLAN_PROPERTY + name, original);
			set.update();
		}

		public void redo() {
			parameters.put(name, last);
			preferences.set(PLAN_PROPERTY + name, last);
			set.update();
		}
	}

	/**
	 * Stores the previous template so undo and redo can swap templates and rebuild the parameter
	 * maps.
	 */
	protected class FieldTypeHistory extends History {
		protected Field field;
		protected Template template;
		protected Template original;

		public FieldTypeHistory(Field field, Template template) {
			super(AbstractProperty.adhoc());
			this.field = field;
			this.template = template;
			this.original = field.template();
		}

		public void undo() {
			field.template(original);
			templateParameters(original);
			set.update();
		}

		public void redo() {
			field.template(template);
			templateParameters(template);
			set.update();
		}
	}


	/**
	 * Both directions go through scene(), which ignores out-of-range values.
	 */
	protected class StepSceneHistory extends History {
		protected int from;
		protected int to;

		public StepSceneHistory(int from, int to) {
			super(AbstractProperty.adhoc());
			this.from = from;
			this.to = to;
		}

		public void undo() {
			scene(from);
		}

		public void redo() {
			scene(to);
		}
	}

	/**
	 * scenes is the count before deletion: undo restores it and redo subtracts one, each
	 * rebuilding the mask and running refresh.
	 */
	protected class DeleteSceneHistory extends History {
		protected int sceneBefore;
		protected int sceneAfter;
		protected int scenes;
		protected Action refresh;

		public DeleteSceneHistory(int sceneBefore, int sceneAfter, int scenes, Action refresh) {
			super(AbstractProperty.adhoc());
			this.sceneBefore = sceneBefore;
			this.sceneAfter  = sceneAfter;
			this.scenes      = scenes;
			this.refresh     = refresh;
		}

		public void undo() {
			Plan.this.scenes = scenes;
			Plan.this.scene  = sceneBefore;
			buildMask();
			refresh.execute();
		}

		public void redo() {
			Plan.this.scenes = scenes - 1;
			Plan.this.scene  = sceneAfter;
			buildMask();
			refresh.execute();
		}
	}

	/**
	 * scenes is the count before insertion: redo adds one and moves to the following scene.
	 */
	protected class CreateSceneHistory extends History {
		protected int scene;
		protected int scenes;
		protected Action refresh;

		public CreateSceneHistory(int scene, int scenes, Action refresh) {
			super(AbstractProperty.adhoc());
			this.scene   = scene;
			this.scenes  = scenes;
			this.refresh = refresh;
		}

		public void undo() {
			Plan.this.scenes = scenes;
			Plan.this.scene  = scene;
			buildMask();
			refresh.execute();
		}

		public void redo() {
			Plan.this.scenes = scenes + 1;
			Plan.this.scene  = scene + 1;
			buildMask();
			refresh.execute();
		}
	}

	// Utility classes to hold the nearest ball and closest player
	private class PlayerWithBall {
		/**
		 * A distance of 1000000 means the ball has no holder yet.
		 */
		public Player player;
		public Ball ball;
		public double distance;

		PlayerWithBall(Ball ball) {
			this.ball = ball;
			this.distance = 1000000;
		}
		/**
		 * Returns the real distance only when it is below NEAR_BALL and beats the current holder,
		 * otherwise 1000000.
		 */
		public double distance(Player player, int scene) {
			double t = player.getOrigin(scene).distance(ball.getOrigin(scene));
			return t < NEAR_BALL && t < distance ? t : 1000000;
		}

	}

	private class NearestBall {

		public Player player;
		public Ball   ball;
		public double distance;
		public double angle;

		public NearestBall(Player player) {
			this.player = player;
			this.distance = 0;
			this.angle = 0;   //  default angle pointing to right
		}

		/**
		 * Keeps the closest ball seen and the angle from player to ball.
		 */
		public void ball(Ball ball, int scene) {
			Vertex p = player.getOrigin(scene);
			Vertex b = ball.getOrigin(scene);
			double distance = p.distance(b);
			if (this.ball == null || distance < this.distance) {
				this.ball = ball;
				this.distance = distance;
				this.angle = Vertex.angle(p, b);
			}
		}

		/**
		 * Skips players with no ball or with a ball closer than 0.1.
		 */
		public void lookAt(int scene) {
			if (this.ball == null || this.distance < 0.1)
				return;
			this.player.angle(this.angle, scene);
		}

		/**
		 * Returns the point 15 units further along the direction from the ball through node.
		 */
		private Vertex deadFar(Vertex ball, Vertex node) {
			double angle = Vertex.angle(ball, node);
			double dist = 15;
			return new Vertex(node.x + dist * Math.cos(angle), node.y + dist * Math.sin(angle));
		}

		// Calculate the dead space area behind player under ball
		// dead space area is a quad from both sides of the player
		// extended away from the ball by a fixed distance
		public void deadspace(int scene) {
			// Clears the area when there is no ball or it is 0.2 or less, or 25 or more, away.
			if (this.ball == null || this.distance <= 0.2 || this.distance >= 25) {
				this.player.deadspace(null);
				return;
			}

			// width of the dead space behind grows with the distance from the ball
			Vertex ball = this.ball.getOrigin(scene);
			Vertex node = this.player.getOrigin(scene);
			// Example: a ball 10 away gives half-width 1.5 on each side, across the player-to-ball
			// direction. The quad runs from, base, then both far corners.
			double width = 0.5 + distance / 10;
			double xhat  = width * Math.cos(angle + Math.PI / 2);
			double yhat  = width * Math.sin(angle + Math.PI / 2);
			Vertex from  = new Vertex(node.x + xhat, node.y +  yhat);
			Vertex base  = new Vertex(node.x - xhat, node.y -  yhat);
			Vertex back  = deadFar(ball, base);
			Vertex front = deadFar(ball, from);

			this.player.deadspace(new Vertex[] { from, base, back, front });

		}
	}

	/**
	 * Finds which player had the ball in the previous scene (from) and which has it in this scene
	 * (to), and whether its move counts as a goal.
	 */
	private class BallFromTo {
		public Ball     ball;
		public Player   from;
		public Player   to;
		public double   dfrom;
		public double   dto;
		public double   oa;
		public double   ol;
		public boolean  goal;
		public Vertex   offset;
		public Vertex   fp;

		public BallFromTo(Ball ball) {
			this.ball = ball;
			// goal starts from the sport's rule at the ball's position in the current scene.
			this.goal = Sport.instance().goal(field.template(), ball.getOrigin(scene));
			this.offset = new Vertex();
		}

		public void isGoal(Gate gate, int scene) {
			if (goal)
				return;
			Vertex frm   = ball.getOrigin(scene - 1);
			Vertex dd    = ball.getOrigin(scene);
			Vertex gg    = gate.origin();
			Vertex p    = gate.goalLine().intersection(new Line(frm, dd));
			// Counts as a goal when the ball ends within 0.6 gate widths of the gate and the
			// goal-line crossing lies closer to the start than the end point. Example: a move of
			// 10 crossing at 8 passes.
			if (p != null && gg.distance(dd) < gate.width() * 0.6 && frm.distance(dd) > frm.distance(p))
				goal = true;
		}

		public void nearestPlayer(Player player, List<Sketch> items, int scene) {
			// Checks scene - 1 then scene, so callers pass a scene of at least 1. A player counts
			// only within 1.5 player sizes and when no other active ball is closer to them.
			for (int idx = -1; idx < 1; idx++) {
				Vertex b = ball.getOrigin(scene + idx);
				Vertex p = player.origin(scene + idx);
				double distance = b.distance(p);
				if (distance >= 1.5 * parameter("player_size"))
					continue;
				if (idx < 0) {
					if (from != null && dfrom <= distance)
						continue;
					if (neraestBall(player, items, scene + idx, p, distance)) {
						from = player;
						dfrom = distance;
						fp = p;
						Vertex delta = Vertex.substract(b, p);
						oa = delta.angle();
						ol = delta.length();
					}
					continue;
				}
				if (to == null || dto > distance) {
					if (neraestBall(player, items, scene + idx, p, distance)) {
						to = player;
						dto = distance;
						// For a kept ball the offset is turned into the frame of the player's
						// movement between the scenes, so the animated ball follows the player's
						// heading.
						if (to == from) {
							oa -= Vertex.substract(p, fp).angle();
							offset = new Vertex(Math.cos(oa) * ol, Math.sin(oa) * ol);
						}
					}
				}
			}
		}

		/**
		 * Returns false as soon as another active ball lies strictly closer to the player than
		 * this one.
		 */
		public boolean neraestBall(Player player, List<Sketch> items, int scene, Vertex p, double meters) {
			for (Sketch sketch: items) {
				if (sketch == this.ball || !(sketch instanceof Ball) || !sketch.active())
					continue;
				if (p.distance(((Ball) sketch).getOrigin(scene)) < meters)
					return false;
			}
			return true;
		}
	}
}
