/*
 * Keeps one 3D position per scene of a plan and draws, moves, animates and saves the ball from
 * that list. The list is built from a start point, from a saved atom (gaps filled from the
 * previous scene), or copied from another ball, and `getOriginProperty` grows it on demand when a
 * later scene is asked for. Scene inserts and deletes go through `SceneHistory`, which swaps the
 * whole list so undo and redo restore it. Two lazily built tools handle dragging and selection.
 * `elements()` exposes the current, past and future positions as element indices 0, 1 and 2, and
 * `move(int, Vertex)` uses the same indices.
 */
package evlelix.coach.draw.gadgets;

import evlelix.coach.draw.ColorButton;
import evlelix.coach.draw.Model3D;
import evlelix.coach.draw.MultiSceneSketch;
import evlelix.coach.draw.OriginedSketch;
import evlelix.coach.draw.Plan;
import evlelix.coach.draw.Selector;
import evlelix.coach.draw.Sketch3D;
import evlelix.coach.draw.arrow.Arrow;
import evlelix.coach.draw.arrow.ArrowHeight;
import evlelix.coach.property.AbstractProperty;
import evlelix.coach.property.VertexProperty;
import evlelix.coach.utils.PreferencesPanel;
import evlelix.coach.utils.Sport;
import evlelix.core.draw.Draw;
import evlelix.core.draw.Element;
import evlelix.core.draw.History;
import evlelix.core.draw.Model;
import evlelix.core.draw.Path;
import evlelix.core.draw.Sketch;
import evlelix.core.draw.Tool;
import evlelix.core.geometry.Bounds;
import evlelix.core.geometry.Vertex;
import evlelix.core.util.Atom;

import java.util.ArrayList;
import java.util.List;

public class Ball extends Sketch3D implements MultiSceneSketch, OriginedSketch {

	/**
	 * Top of the elevation range; `Ball3DControl` maps its drawing height onto 0 to this value and
	 * clamps to it.
	 */
	protected static final double MAX_HEIGHT = 4.0;

	public static final String BALLSIZE = "ball_size";

	private static final int LINECOLOR = 0x181818;

	/**
	 * A click counts as a hit within BALLSIZE times this of the current origin, which is wider
	 * than the 0.15 factor used by the selector's grab.
	 */
	private static final double TOUCHRADIUS = 0.40; // base size on vertex
																									// radius

	private Plan plan;

	/**
	 * Position per scene, indexed by scene number; `save` writes these indices and the atom
	 * constructor reads them back.
	 */
	private ArrayList<VertexProperty.D3> scenes;

	/**
	 * Built together with `selector` on the first call to `tool`, then reused.
	 */
	private Tool mover; // mover derived from general object mover

	private Tool selector; // select derived from general object selector

	private BallType type;

	public Ball(Plan plan, Vertex origin) {
		super(plan.set().model());
		this.plan = plan;
		this.scenes = new ArrayList<>();
		for (int layer = 0; layer < plan.scenes(); layer++) {
			// Each scene gets its own copy of the origin, so moving one scene leaves the others in
			// place.
			scenes.add(new VertexProperty.D3(plan, this, new Vertex(origin)));
		}
		this.layer = 156;
		update();
	}

	public Ball(Plan plan, Atom atom) {
		super(plan.set().model());
		this.plan = plan;
		this.scenes = new ArrayList<>();
		// Scene atoms may arrive in any order or with gaps, so the list is padded with nulls up to
		// each index before the slot is set.
		for (Atom scene : atom.items("scene")) {
			int num = scene.integer("index");
			while (scenes.size() <= num) {
				scenes.add(null);
			}
			scenes.set(num, new VertexProperty.D3(plan, this, scene));
		}
		// With no scene entries, the atom itself is read as the single position.
		if (scenes.size() == 0) {
			this.scenes.add(new VertexProperty.D3(plan, this, atom));
		} else {
			VertexProperty.D3 current = this.scenes.get(0);
			if (current == null) {
				// If scene 0 was missing, it is read from the atom itself so later gaps have a
				// position to copy.
				this.scenes.set(0, current = new VertexProperty.D3(plan, this, atom));
			}
			// fill missing scenes with the position of the previous one
			for (int index = 1; index < scenes.size(); index++) {
				VertexProperty.D3 test = scenes.get(index);
				if (test == null) {
					this.scenes.set(index, new VertexProperty.D3(plan, this, new Vertex(current.value())));
				} else {
					current = test;
				}
			}
		}
		this.layer = 156;
		update();
	}

	public Ball(Model model, int scene, Ball old) {
		super(model);
		plan = old.plan;
		// A negative scene copies every scene's position; otherwise each of the plan's scenes gets
		// the old ball's position at that one scene.
		if (scene < 0) {
			scenes = new ArrayList<>();
			for (VertexProperty item : old.scenes) {
				scenes.add(new VertexProperty.D3(plan, this, new Vertex(item.value())));
			}
		} else {
			// Goes through `getOriginProperty`, so asking for a scene past the old ball's list
			// first grows that list.
			Vertex position = old.getOrigin(scene);
			scenes = new ArrayList<>();
			for (int index = 0; index < plan.scenes(); index++) {
				scenes.add(new VertexProperty.D3(plan, this, new Vertex(position)));
			}
		}

		this.layer = 156;
		update();
	}

	@Override
	public String name() {
		return "ball";
	}

	public double distance(Vertex point, int scene) {
		if (scene < 0 || scene >= scenes.size()) {
			// An out-of-range scene gives a very large distance instead of failing.
			return 100000000.0;
		}
		return scenes.get(scene).value().distance(point);
	}

	@Override
	public void insertScene(int scene) {
		if (scene < 0 || scene >= scenes.size()) {
			return;
		}
		SceneHistory op = new SceneHistory();
		// The snapshot copy becomes the live list before it is edited, so `redo` restores the
		// edited list and `undo` returns to the untouched original.
		this.scenes = op.last;
		plan.set().model().modify(op);
		Vertex point = new Vertex(scenes.get(scene).value());
		// The inserted scene starts at the chosen scene's x and y with zero height.
		point.z = 0.0; // return ball to ground
		VertexProperty.D3 active = new VertexProperty.D3(plan, this, point);
		// Puts the new scene right after the chosen one; for example, inserting at 1 in a
		// three-scene list places it at index 2, and inserting at the last index appends it.
		if (scene < this.scenes.size() - 1) {
			this.scenes.add(scene + 1, active);
		} else {
			this.scenes.add(active);
		}
	}

	@Override
	public void deleteScene(int scene) {
		// At least one scene is always kept.
		if (scene < 0 || scene >= scenes.size() || scenes.size() <= 1) {
			return;
		}
		SceneHistory op = new SceneHistory();
		plan.set().model().modify(op);
		// The removal is made on the snapshot copy, leaving `original` intact for undo.
		this.scenes = op.last;
		this.scenes.remove(scene);
	}

	@Override
	public void createAccessories(int index, int layer, ArrowHeight height) {
		if (index > 0) { // there exists a past position
			// One connecting arrow per scene: if any arrow already refers to this ball and this
			// index, nothing is added.
			for (Sketch line : plan.set().model().items()) {
				if (line != null && line instanceof Arrow) {
					Arrow arrow = (Arrow)line;
					if (arrow.getReferenceObjectId() == id && arrow.getReferenceObjectParameter() == index) {
						return; // connection line already exists
					}
				}
			}
			Vertex past = new Vertex(scenes.get(index - 1).value());
			Vertex now = new Vertex(scenes.get(index).value());
			// Positions 1.0 or less apart get no arrow.
			if (past.distance(now) > 1.0) {
				// Both ends are pulled in by 0.3 along the line. Example: past (0,0) and now (5,0)
				// give direction (0.3,0), start (0.3,0) and end (4.7,0).
				Vertex direction = new Vertex(new Vertex(now, past.negative()).unit(), 0.3);
				Vertex start = new Vertex(past, direction);
				Vertex end = new Vertex(now, direction.negative());
				Arrow create;
				if (PreferencesPanel.smart_line_color) {
					create = new Arrow(plan, start, end, layer, ColorButton.smartBallColor());
				} else {
					create = new Arrow(plan, start, end, layer);
				}
				// Links the arrow to this ball so the lookup above can find it on the next call.
				create.setReferenceId(id);
				create.height(height);
				plan.set().model().add(create); // adds auxiliary line to
																				// the model
			}
		}
	}

	@Override
	public void rotate(double cosRotation, double sinRotation, boolean change) {
		// Rotates the stored position of every scene, not just the shown one.
		for (VertexProperty scene : scenes) {
			scene.rotate(cosRotation, sinRotation, change);
		}
		update();
	}

	@Override
	public void impact() {
		plan.calculateDeadSpace(false);
	}

	@Override
	public Vertex origin(int parameter) {
		return getOriginProperty(parameter).value();
	}

	public Vertex getOrigin() {
		return getOriginProperty(plan.scene()).value();
	}

	public Vertex getOrigin(int scene) {
		return getOriginProperty(scene).value();
	}

	protected VertexProperty getOriginProperty() {
		return getOriginProperty(plan.scene());
	}

	protected VertexProperty getOriginProperty(int scene) {
		// Asking for a scene past the end appends copies of the last position. Example: with 2
		// scenes, asking for scene 4 adds scenes 2, 3 and 4 at scene 1's position. Growing needs
		// at least one existing scene.
		if (scene >= scenes.size()) { // add scene dot if does not exist
			Vertex current = scenes.get(scenes.size() - 1).value();
			while (scene >= scenes.size()) {
				scenes.add(new VertexProperty.D3(plan, this, new Vertex(current)));
			}
		}
		return scenes.get(scene);
	}

	public double elevation() {
		return getOrigin().z;
	}

	public void elevation(double elevation) {
		VertexProperty origin = getOriginProperty();
		// Changes only the current scene's height and keeps its x and y.
		origin.modify(new Vertex(origin.value().x, origin.value().y, elevation));
	}

	@Override
	public void move(Vertex top, boolean all) {
		if (all) {
			// With `all`, every scene up to the plan's scene count moves, growing the list if it
			// is shorter.
			for (int index = 0; index < plan.scenes(); index++) {
				getOriginProperty(index).move(top);
			}
		} else {
			getOriginProperty().move(top);
		}
		update();
	}

	public void move(int index, Vertex top) {
		int scene = plan.scene();
		// Index 1 means the previous scene and 2 the next, matching the element indices from
		// `elements()`. Both are clamped at the ends, and any other index moves the current scene.
		if (index == 1) {
			if (scene > 0) {
				scene--;
			}
		} else if (index == 2) {
			if (scene < plan.scenes() - 1) {
				scene++;
			}
		}
		getOriginProperty(scene).move(top);
		update();
	}

	@Override
	public Tool tool(Element element) {
		// Both tools are created once. The `element` passed on that first call is the one both of
		// them keep using.
		if (mover == null) {
			selector = new Tool() {

				private Vertex last;

				@Override
				public boolean grab(Vertex top, boolean single) {
					Vertex point = plan.set().view().meter(top);
					// Grab radius is 0.15 times BALLSIZE around the current origin, in plan
					// meters.
					if (getOrigin().distance(point) > plan.parameter(BALLSIZE) * 0.15) {
						return false;
					}
					last = new Vertex(top);
					return true;
				}

				@Override
				public void drag(Vertex top) {
					// The selector only drags the current-scene element; ghost elements move
					// through `mover`.
					if (element != null && element.index() == 0) {
						last = new Vertex(last, top);
						// Converts screen x and negated screen y to meters.
						Ball.this.move(element.index(), new Vertex(set.view().meter(top.x), set.view().meter(-top.y)));
						invalidate();
					}
				}

				@Override
				public void drop(Vertex top) {
					// Dropping the ball outside the field removes it from the model and ends the
					// selection tool.
					if (!plan.field().bounds().inner(getOrigin())) {
						model.drop(Ball.this);
						set.tool(null); // operation on selection model ends
						set.tool().reset();
					}
					this.last = null;
				}

				@Override
				public boolean click(Vertex top, boolean dual, boolean secondary) {
					Vertex point = plan.set().view().meter(top);
					if (getOrigin().distance(point) > plan.parameter(BALLSIZE) * TOUCHRADIUS) {
						return false;
					}
					return true;
				}

				@Override
				public void zoom(Vertex top, double z) {
					// A zoom factor above 1 steps the ball size up, and any other factor steps it
					// down. The view refreshes only when the step took effect.
					if (plan.step(BALLSIZE, z > 1)) {
						plan.set().update();
						plan.invalidate();
					}
				}

				@Override
				public void draft(Draw draw) {
					Ball.this.draft(draw);
				}
			};
			mover = new Tool() {

				@Override
				public void drag(Vertex top) {
					if (element != null) {
						Ball.this.move(element.index(), new Vertex(set.view().meter(top.x), set.view().meter(-top.y)));
						invalidate();
					}
				}

				@Override
				public void drop(Vertex top) {
					if (!plan.field().bounds().inner(getOrigin())) {
						model.drop(Ball.this);
					}
					set.tool(null);
				}

				@Override
				public boolean click(Vertex top, boolean dual, boolean secondary) {
					((Selector)set.selector()).select(element.part(), Ball.this.selector);
					return true;
				}
			};
		}
		return mover;
	}

	@Override
	public void update() {
		// Bounds cover every scene's position, not just the shown one, so ghosts and animation
		// stay inside.
		bounds = new Bounds();
		for (VertexProperty scene : scenes) {
			bounds.add(scene.value());
		}
		// The ball type is re-read from the plan on every update.
		type = BallType.type(plan);
		// margin around the ball positions
		double margin = 0.15 * plan.parameter(BALLSIZE);
		// Example: a BALLSIZE of 2.0 widens the bounds by 0.3 on each side.
		bounds.add(new Vertex(bounds.max.x + margin, bounds.max.y + margin));
		bounds.add(new Vertex(bounds.min.x - margin, bounds.min.y - margin));
	}

	// DRAWING METHODS

	@Override
	public boolean background(int level) {
		// Asks for background drawing only at level 7 and only when either ghost setting is on.
		return (level == 7 && (plan.ghostPast2D() > 0 || plan.ghostFuture2D() > 0));
	}

	@Override
	public int background(Draw draw, int level, boolean active) {
		int scene = plan.scene();
		double sizing = plan.parameter(BALLSIZE);
		// Ghost fill is a dark translucent color while the ball is active and a light translucent
		// one otherwise.
		int fillColor = active ? 0x38000000 : 0xa0ffffff;
		// Ghosts are drawn only for the directly adjacent scenes and only when the setting is
		// above 1.
		if (plan.ghostPast2D() > 1 && scene > 0) {
			type.draw(draw, getOrigin(scene - 1), sizing, fillColor, true);
		}
		if (plan.ghostFuture2D() > 1 && scene < plan.scenes() - 1) {
			type.draw(draw, getOrigin(scene + 1), sizing, fillColor, true);
		}
		return 0;
	}

	@Override
	public void draw(Draw draw, int resolution, boolean selected) {
		double sizing = plan.parameter(BALLSIZE);
		type.draw(draw, getOrigin(), sizing, LINECOLOR, false);
	}

	@Override
	public void animate(Draw draw, int resolution, double time, Path animation) {
		// The whole part of `time` picks the scene and the fraction blends toward the next one.
		// Example: 2.25 is a quarter of the way from scene 2 to scene 3. At the last scene no
		// blending is done.
		int scene = (int)Math.floor(time);
		Vertex origin = getOrigin(scene);
		if (scene + 1 < scenes.size()) {
			Vertex next = getOrigin(scene + 1);
			origin = aminationPosition(origin, next, animation, time - Math.floor(time), true);
		}
		double sizing = plan.parameter(BALLSIZE);
		type.draw(draw, origin, sizing, LINECOLOR, false);
	}

	@Override
	public void draft(Draw draw) {
		Vertex origin = getOrigin();
		// Diameter works out to 0.7 times BALLSIZE.
		double diameter = 2.8 * plan.parameter(BALLSIZE) * 0.25;
		double threshold = 1.5 * plan.parameter("player_size");
		// A player within 1.5 player sizes of the ball gets the same highlight ring as the ball.
		Vertex player = plan.nearestPlayer(origin, plan.scene(), threshold);
		if (player != null) {
			double playerDiameter = plan.parameter("player_size") * 0.7;
			// The ring is drawn in three passes over the same circle: a translucent fill, a wide
			// light stroke, then a thin dark red line.
			draw.solid(0x40ffffff);
			draw.circle(player, playerDiameter);
			draw.stroke(3.0, Draw.Unit.PIXEL);
			draw.color(0xe0e0e0);
			draw.circle(player, playerDiameter);
			draw.stroke(1.0, Draw.Unit.PIXEL);
			draw.color(0xa00000);
			draw.circle(player, playerDiameter);
		}
		draw.solid(0x40ffffff);
		draw.circle(origin, diameter);
		draw.stroke(3.0, Draw.Unit.PIXEL);
		draw.color(0xe0e0e0);
		draw.circle(origin, diameter);
		draw.stroke(1.0, Draw.Unit.PIXEL);
		draw.color(0xa00000);
		draw.circle(origin, diameter);
	}

	@Override
	public void build(Model3D model, int resolution) {
		// Uses a larger model scale when the "player_yeti" parameter is 0.5 or more.
		double scale = plan.parameter("player_yeti") < 0.5 ? 1.0 : 1.8;
		model.item(new Model3D.SVGObject(getOrigin(), 0xffffff, //
				plan.library().object(Sport.instance().string("ball_3d")), scale));
	}

	@Override
	public List<Element> elements() {
		Vertex origin = getOrigin();
		ArrayList<Element> elements = new ArrayList<>();
		// Element index 0 is the current scene and 1 and 2 the past and future ghosts, and
		// `move(int, Vertex)` interprets them the same way.
		elements.add(new Element.Vertex(0, this, origin, Element.Vertex.Type.GIZMO));
		// Circle radius is a quarter of BALLSIZE.
		elements.add(new Element.Circle(0, this, origin, plan.parameter(BALLSIZE) * 0.25));
		if (plan.scene() > 0 && plan.ghostPast2D() > 1) {
			Vertex past = getOrigin(plan.scene() - 1);
			elements.add(new Element.Vertex(1, this, past, Element.Vertex.Type.GIZMO, true));
			elements.add(new Element.Circle(1, this, past, plan.parameter(BALLSIZE) * 0.25, true));
		}
		if (plan.scene() < plan.scenes() - 1 && plan.ghostFuture2D() > 1) {
			Vertex future = getOrigin(plan.scene() + 1);
			elements.add(new Element.Vertex(2, this, future, Element.Vertex.Type.GIZMO, true));
			elements.add(new Element.Circle(2, this, future, plan.parameter(BALLSIZE) * 0.25, true));
		}
		return elements;
	}

	@Override
	public boolean inner(Vertex top) {
		return false;
		// the ball is never hit by area; selection goes through its elements
	}

	@Override
	public void save(Atom atom) {
		atom.set("name", "ball");
		for (int index = 0; index < scenes.size(); index++) {
			VertexProperty property = scenes.get(index);
			// Null slots are skipped, and each saved scene carries its index so gaps can be
			// refilled on load.
			if (property != null) {
				Atom origin = new Atom(atom, "scene");
				origin.set("index", index);
				property.save(origin);
			}
		}
	}

	@Override
	public Sketch copy(Model model, int parameter) {
		// A negative parameter copies every scene; otherwise every scene takes this ball's
		// position at that scene.
		return new Ball(model, parameter, this);
	}

	/**
	 * Records a scene insert or delete by keeping the live list as `original` and a fresh copy of
	 * its positions as `last`. Callers edit `last`, and undo and redo just swap which list the
	 * ball uses.
	 */
	protected class SceneHistory extends History {

		ArrayList<VertexProperty.D3> original, last;

		public SceneHistory() {
			super(AbstractProperty.adhoc());
			original = scenes;
			last = new ArrayList<>();
			for (VertexProperty info : scenes) {
				last.add(new VertexProperty.D3(plan, Ball.this, new Vertex(info.value())));
			}
		}

		@Override
		public void undo() {
			scenes = original;
		}

		@Override
		public void redo() {
			scenes = last;
		}

		@Override
		public Sketch sketch() {
			return Ball.this;
		}
	}

}
