/*
 * Models one player token on a tactics plan. The position, facing, view cone, highlight, dead
 * space, label placement and model name are kept separately for each scene in a list of
 * PlayerScene objects. Colour, skin, title and height are shared by all scenes. The three
 * constructors build that list from arguments, from a saved Atom, or from another player, and
 * getScene(int) lengthens it on demand by cloning its last entry. Rendering runs through
 * background() for ghosts and floor overlays, then draw() for the token and label; animate()
 * interpolates between scenes and build() emits 3D items. Two lazily built Tool objects edit the
 * current scene, and structural scene changes go through SceneHistory, which swaps whole lists for
 * undo and redo.
 */
package evlelix.coach.draw.player;

import evlelix.coach.draw.ColorButton;
import evlelix.coach.draw.Model3D;
import evlelix.coach.draw.MultiSceneSketch;
import evlelix.coach.draw.OriginedSketch;
import evlelix.coach.draw.Plan;
import evlelix.coach.draw.Selector;
import evlelix.coach.draw.TitleSketch;
import evlelix.coach.draw.arrow.Arrow;
import evlelix.coach.draw.arrow.ArrowHeight;
import evlelix.coach.property.AbstractProperty;
import evlelix.coach.property.BoolProperty;
import evlelix.coach.property.ColorProperty;
import evlelix.coach.property.DoubleProperty;
import evlelix.coach.property.IntegerProperty;
import evlelix.coach.property.StringProperty;
import evlelix.coach.property.VertexProperty;
import evlelix.coach.utils.PreferencesPanel;
import evlelix.coach.utils.Sport;
import evlelix.core.draw.Draw;
import evlelix.core.draw.Element;
import evlelix.core.draw.History;
import evlelix.core.draw.Model;
import evlelix.core.draw.Path;
import evlelix.core.draw.Sketch;
import evlelix.core.draw.Snap;
import evlelix.core.draw.Tool;
import evlelix.core.geometry.Bounds;
import evlelix.core.geometry.Vertex;
import evlelix.core.geometry.View;
import evlelix.core.platform.Canvas;
import evlelix.core.util.Atom;

import java.util.ArrayList;
import java.util.List;

public class Player extends TitleSketch implements MultiSceneSketch, OriginedSketch {
	/**
	 * Label placements stored in PlayerScene.labelArange, numbered clockwise from top; draw()
	 * switches on them and stepArange() cycles through them backwards.
	 */
	protected static final int LABEL_TOP = 0;
	protected static final int LABEL_RIGHT = 1;
	protected static final int LABEL_BOTTOM = 2;
	protected static final int LABEL_LEFT = 3;
	protected static final int LABEL_SIDE_MASK = 0x1;

	/**
	 * Fraction of the player size parameter used as the grab and click radius, for the draft
	 * circle and for the hit circles returned by elements().
	 */
	public static final double TOUCHRADIUS = 0.7;

	/**
	 * Keys read through plan.parameter(); PLAYERSIZE is also stepped by the selector tool's zoom.
	 */
	public static final String PLAYERSIZE = "player_size";
	public static final String PLAYERLABEL = "player_label";
	public static final String PLAYERLABELSIZE3D = "player_label_size_3d";
	public static final String PLAYERYETI = "player_yeti";

	/**
	 * Shared by every player; when true, draw() overlays the library model above each non-ghost
	 * token on screen, but never while printing.
	 */
	protected static boolean preview3d = false;

	/**
	 * View-cone geometry: a short inner chord at VA_BEGIN_DISTANCE, spanning plus and minus
	 * VA_BEGIN_ANGLE, joined to an outer arc spanning plus and minus VA_OUTER_ANGLE at the scene's
	 * viewlength. The cone's rotation relative to the facing is clamped to plus or minus
	 * VA_ROTATION_LIMIT and snapped to 0 below VA_ROTATION_ZERO_TRESHOLD.
	 */
	private static final double VA_OUTER_ANGLE = 1.0;
	private static final double VA_BEGIN_DISTANCE = 1.0;
	private static final double VA_BEGIN_ANGLE = 0.5;
	private static final double VA_ROTATION_LIMIT = 1.57;
	private static final double VA_ROTATION_ZERO_TRESHOLD = 0.1;
	/**
	 * Border colour of a normal 2D token and of the 3D star outline; draw() also writes the same
	 * value as the decimal 1579032 for label text.
	 */
	private static final int LINECOLOR = 0x181818;

	/**
	 * COLOR_ variants are used on screen, WHITE_ variants when printing in 2D or when the 3D model
	 * is monochrome.
	 */
	protected static final int COLOR_VEIWANGLE_FRAME = 0x30FFFFFF;
	protected static final int COLOR_VEIWANGLE_FILL = 0x20FFFFFF;
	protected static final int COLOR_DEADSPACE_FILL = 0x20000000;

	protected static final int WHITE_VEIWANGLE_FRAME = 0x28000000;
	protected static final int WHITE_VEIWANGLE_FILL = 0x18000000;
	protected static final int WHITE_DEADSPACE_FILL = 0x40000000;

	private Plan plan;
	/**
	 * One entry per plan scene, indexed by scene number. It can be shorter than plan.scenes()
	 * until getScene(int) grows it, and SceneHistory replaces the whole list on undo and redo.
	 */
	private ArrayList<PlayerScene> scenes;
	private ColorProperty color;
	private IntegerProperty.Skin skin;
	private StringProperty.Title title;
	private IntegerProperty.Height height;
	private AbstractShape shape;
	/**
	 * Both tools are created on the first tool() call and reused afterwards.
	 */
	private Tool mover;
	private Tool selector;
	/**
	 * Derived from the title by cutTitle(); they must be refreshed whenever the title changes.
	 */
	private String shorttitle;
	private String titletail;
	private String title3d;

	/**
	 * A value of -1 means not yet loaded; default_va_length() fills it once from the Sport
	 * settings and all players share it.
	 */
	private static double default_va_length = -1;

	public Player(Plan plan, AbstractShape shape, Vertex origin, int skin, int color, String title) {
		super(plan.set().model());
		titleLengthLimit = 20;
		this.plan = plan;
		this.shape = shape;
		this.scenes = new ArrayList<PlayerScene>();
		// The shape must already be assigned here, because PlayerScene's constructor calls
		// getObject(), which reads shape.model(). In landscape the facing gets an extra
		// 4.71238898038469 radians, three quarters of a turn.
		scenes.add(new PlayerScene(origin, this.shape.rotation() + (plan.portrait() ? 0 : 4.71238898038469)));

		this.skin = new IntegerProperty.Skin(plan, this, skin);
		this.color = new ColorProperty(plan, this, color);

		setTitle(title);

		// Built after the scene list exists, because gender() reads the model name of scene 0.
		this.height = new IntegerProperty.Height(plan, this, plan.sport().player().base(gender()));
		layer = 156;
		update();
	}

	/**
	 * Restores a player from its saved Atom; the shape is looked up by the saved "name" before any
	 * scene is built.
	 */
	public Player(Plan plan, Atom atom) {
		super(plan.set().model());
		titleLengthLimit = 20;

		this.plan = plan;

		shape = ShapeFactory.instance(atom.string("name"));

		scenes = new ArrayList<PlayerScene>();
		// Each saved scene is placed at its stored index and gaps are padded with null; for
		// example, saved indexes 0 and 3 give [s0, null, null, s3].
		for (Atom item : atom.items("scene")) {
			int index = item.integer("index");
			while (scenes.size() <= index)
				scenes.add(null);
			scenes.set(index, new PlayerScene(item, shape));
		}
		// A missing scene 0 is read from the player atom itself. Every null is then replaced by a
		// full copy of the nearest preceding loaded scene, so [s0, null, null, s3] becomes [s0,
		// copy of s0, copy of s0, s3].
		if (scenes.size() != 0) {
			PlayerScene last = scenes.get(0);
			if (last == null)
				scenes.set(0, last = new PlayerScene(atom, shape));
			for (int i = 1; i < scenes.size(); i++) {
				PlayerScene scene = scenes.get(i);
				if (scene == null)
					scenes.set(i, new PlayerScene(last, true));
				else
					last = scene;
			}
		}
		else
			scenes.add(new PlayerScene(atom, shape));

		// Colour and skin fall back to the first ColorButton entries when absent from the atom.
		this.color = new ColorProperty(plan, this, atom, ColorButton.firstColor());
		this.skin = new IntegerProperty.Skin(plan, this, atom, ColorButton.firstSkin());

		setTitle(atom.string("title"));

		this.height = new IntegerProperty.Height(plan, this, atom, plan.sport().player().base(gender()));
		layer = 156;
		update();
	}

	/**
	 * Gender comes from the model of scene 0 only, so the default height base ignores the models
	 * of later scenes.
	 */
	private int gender() {
		return plan.library().gender(scenes.get(0).object.value());
	}

	/**
	 * Copy constructor. A negative scene copies every scene with all of its flags. Otherwise the
	 * chosen scene is replicated into plan.scenes() clones with copy=false, which keeps origin,
	 * angle, flip and model but resets highlight, view cone, dead space, caption and label
	 * placement.
	 */
	public Player(Model model, int scene, Player player) {
		super(model);
		titleLengthLimit = 20;

		this.plan = player.plan;
		// The shape is fetched from ShapeFactory by name rather than taken from the source
		// player's shape object.
		this.shape = ShapeFactory.instance(player.shape.name);

		scenes = new ArrayList<PlayerScene>();
		if (scene < 0)
			for (PlayerScene copy : player.scenes)
				scenes.add(new PlayerScene(copy, true));
		else {
			PlayerScene copy = player.getScene(scene);
			for (int i = 0; i < plan.scenes(); i++)
				scenes.add(new PlayerScene(copy, false));
		}

		this.color = new ColorProperty(player.color, this);
		this.skin = new IntegerProperty.Skin(player.skin, this);
		setTitle(player.title.value());
		this.height = new IntegerProperty.Height(player.height, this);
		layer = 156;
		update();
	}

	AbstractShape shape() {
		return shape;
	}

	public void shape(AbstractShape shape) {
		this.shape = shape;
	}

	/**
	 * Toggles the shared preview flag and returns its new value.
	 */
	public static boolean flipPreview3D() {
		return preview3d = !preview3d;
	}

	public double distance(Vertex point, int scene) {
		// Unlike getScene(int), this does not grow the list: an out-of-range scene returns
		// 100000000.0, so it compares as very far away.
		return scene < 0 || scene >= scenes.size() ? 100000000.0 : scenes.get(scene).origin.value().distance(point);
	}

	@Override
	public void insertScene(int scene) {
		// The current list is snapshotted into a SceneHistory, and the edit happens on
		// history.last, leaving the original list intact for undo. The new scene is a copy=false
		// clone of the given one inserted just after it, so [a, b, c] with scene 1 becomes [a, b,
		// b', c].
		if (scene >= 0 && scene < scenes.size()) {
			SceneHistory history = new SceneHistory();
			scenes = history.last;
			plan.set().model().modify(history);
			PlayerScene now = new PlayerScene(scenes.get(scene), false);
			if (scene < scenes.size() - 1)
				scenes.add(scene + 1, now);
			else
				scenes.add(now);
		}
	}

	@Override
	public void deleteScene(int scene) {
		// Any scene except the last may be removed. The last is removed only when the list length
		// equals plan.scenes(); with 4 plan scenes and a 3-entry list, index 2 stays.
		if (scene >= 0 && (scene < scenes.size() - 1 || (scene == scenes.size() - 1 && scenes.size() == plan.scenes()))) {
			SceneHistory history = new SceneHistory();
			plan.set().model().modify(history);
			scenes = history.last;
			scenes.remove(scene);
		}
	}

	@Override
	public void createAccessories(int scene, int color, ArrowHeight head) {
		// Creates a movement arrow from the previous scene's origin to this scene's origin.
		// Nothing is created for scene 0, or when some Arrow already refers to this player's id
		// with a parameter equal to scene.
		if (scene <= 0)
			return;
		for (Sketch sketch : plan.set().model().items()) {
			if (sketch != null) {
				if (sketch instanceof Arrow) {
					Arrow arrow = (Arrow)sketch;
					if (arrow.getReferenceObjectId() == id && arrow.getReferenceObjectParameter() == scene)
						return;
				}
			}
		}
		Vertex from = new Vertex(scenes.get(scene - 1).origin.value());
		Vertex to = new Vertex(scenes.get(scene).origin.value());
		// No arrow is made for moves of 1.0 or less. Longer moves have both ends pulled 0.3 inward
		// along the direction, so (0,0) to (5,0) gives about (0.3,0) to (4.7,0).
		if (from.distance(to) > 1.0) {
			Vertex moved = new Vertex(new Vertex(to, from.negative()).unit(), 0.3);
			from = new Vertex(from, moved);
			to = new Vertex(to, moved.negative());
			Arrow arrow;
			// With smart line colours on, the arrow also receives this player's colour.
			if (PreferencesPanel.smart_line_color)
				arrow = new Arrow(plan, from, to, color, this.color.value());
			else
				arrow = new Arrow(plan, from, to, color);
			arrow.setReferenceId(id);
			arrow.height(head);
			plan.set().model().add(arrow);
		}
	}

	protected PlayerScene getScene() {
		return getScene(plan.scene());
	}

	/**
	 * Reading past the end clones the last entry, with every flag, until the index exists, so a
	 * read can lengthen scenes. The list must be non-empty and the index non-negative.
	 */
	private PlayerScene getScene(int scene) {
		if (scene >= scenes.size()) {
			PlayerScene last = scenes.get(scenes.size() - 1);
			while (scene >= scenes.size())
				scenes.add(new PlayerScene(last, true));
		}
		return scenes.get(scene);
	}

	@Override
	public Vertex origin(int scene) {
		return getScene(scene).origin.value();
	}

	public Vertex getOrigin(int scene) {
		return getScene(scene).origin.value();
	}

	@Override
	public void rotate(double sx, double sy, boolean round) {
		// Rotates origin and facing in every scene, not only the current one, then recomputes
		// bounds.
		for (PlayerScene scene : scenes) {
			scene.origin.rotate(sx, sy, round);
			scene.angle.rotate(round);
		}
		update();
	}

	@Override
	public void impact() {
		// Any change to this player can alter dead space, so the plan recomputes it without the
		// flag that deadspace(boolean) passes.
		plan.calculateDeadSpace(false);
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

	public void skin(int skin) {
		this.skin.modify(skin);
		invalidate();
	}

	public int skin() {
		return skin.value();
	}

	public void flip(boolean flip) {
		// Like the other per-scene accessors below, this reads or changes only the plan's current
		// scene.
		getScene().flip.modify(flip);
		invalidate();
	}

	public boolean flip() {
		return getScene().flip.value();
	}

	public void stepLabelArange() {
		getScene().stepArange();
		invalidate();
	}

	public void highlighted(boolean highlighted) {
		getScene().highlighted.modify(highlighted);
		invalidate();
	}

	public boolean highlighted() {
		return getScene().highlighted.value();
	}

	public void viewangle(boolean viewangle) {
		getScene().viewangle.modify(viewangle);
		invalidate();
	}

	public boolean viewangle() {
		return getScene().viewangle.value();
	}

	public void deadspace(Vertex[] polygon) {
		getScene().deadspace(polygon);
	}

	public void deadspace(boolean deadspace) {
		// The cached polygon is cleared first, so the plan's recalculation starts from nothing for
		// this scene.
		PlayerScene scene = getScene();
		scene.deadspace.modify(deadspace);
		scene.deadspace(null);
		plan.calculateDeadSpace(true);
		invalidate();
	}

	public boolean deadspace() {
		return getScene().deadspace.value();
	}

	public void captionvisible(boolean captionvisible) {
		getScene().captionvisible.modify(captionvisible);
		invalidate();
	}

	public boolean captionvisible() {
		return getScene().captionvisible.value();
	}

	public void object(String object) {
		getScene().object.modify(object);
	}

	public String object() {
		return getScene().object.value();
	}

	public boolean balled() {
		PlayerScene scene = getScene();
		// Asks the library whether the current scene's model is flagged as holding a ball.
		return plan.library().player(scene.object.value()).balled;
	}

	public void height(int height) {
		this.height.modify(height);
		invalidate();
	}

	public int height() {
		return height.value();
	}

	// angle rounded to steps of PI / 8
	protected double angle(PlayerScene scene) {
		// For example, 0.4 rad gives round(8 × 0.4 / π) = round(1.02) = 1, returning π/8 ≈ 0.393.
		return Math.PI * (Math.round(8 * scene.angle.value() / Math.PI) / 8.0);
	}

	/**
	 * Snaps to the nearest multiple of π/4 only when within 0.15 rad. For example, 0.7 becomes
	 * 0.785 (difference 0.085), while 0.6 stays 0.6 (difference 0.185).
	 */
	private double roundAngle(double angle) {
		double round = Math.round(angle / Math.PI * 4) * Math.PI / 4;
		return Math.abs(angle - round) < 0.15 ? round : angle;
	}

	public void angle(double angle, int scene) {
		// The scene index goes through getScene(int), so it may lengthen the list.
		getScene(scene).angle.modify(roundAngle(angle));
		update();
	}

	@Override
	public String name() {
		return "player";
	}

	@Override
	public void move(Vertex offset, boolean all) {
		// With all set, every scene up to plan.scenes() is shifted, growing the list if needed;
		// otherwise only the current scene moves.
		if (all) {
			for (int i = 0; i < plan.scenes(); i++) {
				PlayerScene scene = getScene(i);
				scene.origin.modify(new Vertex(scene.origin.value(), offset));
			}
		}
		else {
			PlayerScene scene = getScene(plan.scene());
			scene.origin.modify(new Vertex(scene.origin.value(), offset));
		}
		update();
	}

	// direction 1 moves the previous scene, 2 the next one
	public void move(int direction, Vertex offset) {
		// At either end of the scene range the current scene moves instead, and any other
		// direction value also moves the current scene; for example, direction 1 on scene 0 moves
		// scene 0.
		int scene = plan.scene();
		if (direction == 1) {
			if (scene > 0)
				--scene;
		}
		else if (direction == 2) {
			if (scene < plan.scenes() - 1)
				++scene;
		}
		PlayerScene psc = getScene(scene);
		psc.origin.modify(new Vertex(psc.origin.value(), offset));
		update();

	}

	@Override
	public Tool tool(Element hit) {
		if (mover == null) {//first time initializing
			selector = new Tool() {
				private Vertex last;
				private int index;

				@Override
				public boolean grab(Vertex position, boolean brush) {
					Snap snap = model.snap(position, draw, null, Player.this);
					if (snap.part() == Player.this) {
						PlayerScene scene = getScene();
						// Element indexes come from elements(): 0 for the origin vertex and
						// circle, 5 for the view-cone gizmo, 1 and 2 for previous and next ghosts.
						// The view gizmo is grabbable only while the cone is on.
						index = snap.element().index();
						if (index == 5 && scene.viewangle.value()) {//viewangle
							last = new Vertex(position);
							return true;
						}
						else if (index == 0) {//move
							Vertex point = plan.set().view().meter(position);
							// Grabbing the origin also requires the press to fall within the touch
							// radius in meters.
							if (scene.origin.value().distance(point) <= plan.parameter(Player.PLAYERSIZE) * Player.TOUCHRADIUS) {
								last = new Vertex(position);
								return true;
							}
						}
					}
					return false;
				}

				@Override
				public void drag(Vertex delta) {
					if (element != null) {
						if (index == 0) {
							last = new Vertex(last, delta);
							// The move target is chosen by the tool element's index, which
							// move(int, Vertex) maps to the current, previous or next scene. The
							// vertical pixel delta is negated before conversion to meters.
							Player.this.move(element.index(), new Vertex(set.view().meter(delta.x), set.view().meter(-delta.y)));
							invalidate();
						}
						if (index == 5) {//editing view angle
							PlayerScene scene = getScene();
							if (scene.viewangle.value()) {
								// The pointer position is accumulated from the deltas. The cone
								// length is its distance from the origin, clamped to 4..20 and
								// rounded, so 3.2 gives 4 and 12.6 gives 13.
								last = new Vertex(last, delta);
								double length = Vertex.distance(scene.origin.value(), plan.set().view().meter(last));
								if (length < 4.0)
									length = 4.0;
								if (length > 20.0)
									length = 20.0;
								length = Math.round(length);
								// The rotation is the pointer bearing minus the facing, wrapped
								// into plus or minus π, clamped to plus or minus 1.57 and zeroed
								// below 0.1. With facing 0 and bearing 2.0 it becomes 1.57.
								double rotation = Vertex.angle(scene.origin.value(), plan.set().view().meter(last)) - scene.angle.value();
								if (rotation < -Math.PI)
									rotation += 2 * Math.PI;
								if (rotation > Math.PI)
									rotation -= 2 * Math.PI;
								if (rotation < -Player.VA_ROTATION_LIMIT)
									rotation = -Player.VA_ROTATION_LIMIT;
								if (rotation > Player.VA_ROTATION_LIMIT)
									rotation = Player.VA_ROTATION_LIMIT;
								if (Math.abs(rotation) < Player.VA_ROTATION_ZERO_TRESHOLD)
									rotation = 0;
								boolean modified = false;
								// Properties are modified, and the token invalidated, only when a
								// value actually changed.
								if (scene.viewrotation.value() != rotation) {
									scene.viewrotation.modify(rotation);
									modified = true;
								}
								if (scene.viewlength.value() != length) {
									scene.viewlength.modify(length);
									modified = true;
								}
								if (modified)
									invalidate();
							}
						}
					}
				}

				@Override
				public void drop(Vertex position) {
					// A player dropped outside the field bounds is removed from the model and the
					// tool is cleared and reset.
					if (!plan.field().bounds().inner(getScene().origin.value())) {
						model.drop(Player.this);
						set.tool(null);
						set.tool().reset();
					}
					last = null;
				}

				@Override
				public boolean click(Vertex position, boolean brush, boolean cancel) {
					PlayerScene scene = getScene();
					Vertex point = plan.set().view().meter(position);
					// The defaults -1 and -2 differ, so a click with no elements on either tool
					// fails the select != move test and is rejected. A click on element 1 is also
					// refused.
					int select = selector.element() == null ? -1 : selector.element().index();
					int move = mover.element() == null ? -2 : mover.element().index();
					if (scene.origin.value().distance(point) > plan.parameter(Player.PLAYERSIZE) * Player.TOUCHRADIUS || select != move || select == 1 || move == 1)
						return false;

					// A click inside the token turns it to face the clicked point, snapped by
					// roundAngle() to a multiple of π/4 when close; a NaN facing is left alone.
					if (!Double.isNaN(scene.angle.value()))
						scene.angle.modify(roundAngle(Vertex.angle(scene.origin.value(), point)));
					Player.this.update();
					invalidate();
					return true;
				}

				@Override
				public void zoom(Vertex point, double redux) {
					// Steps the shared player size parameter up when redux exceeds 1, down
					// otherwise, and refreshes only if the step took effect.
					if (plan.step(Player.PLAYERSIZE, redux > 1.0)) {
						set.update();
						invalidate();
					}
				}

				@Override
				public void draft(Draw draw) {
					Player.this.draft(draw);
				}
			};
			mover = new Tool() {
				@Override
				public void drag(Vertex delta) {
					if (element != null) {
						Player.this.move(element.index(), new Vertex(set.view().meter(delta.x), set.view().meter(-delta.y)));
						invalidate();
					}
				}

				@Override
				public void drop(Vertex position) {
					// Unlike the selector's drop, this one clears the tool on every drop, not only
					// when the player leaves the field.
					if (!plan.field().bounds().inner(getScene().origin.value())) {
						model.drop(Player.this);
					}
					set.tool(null);
				}

				@Override
				public boolean click(Vertex position, boolean brush, boolean cancel) {
					((Selector)set.selector()).select(element.part(), selector);
					return true;
				}
			};
		}
		return mover;
	}

	public void setTitle(String title) {
		// The first call creates the property; its refresh() override re-derives the split title
		// whenever the property reloads its value. Later calls only modify it. Either way the
		// split is recomputed at once.
		if (this.title == null) {
			this.title = new StringProperty.Title(plan, this, title) {
				@Override
				public void refresh() {
					cutTitle(value);
				}
			};
		}
		else
			this.title.modify(title);
		cutTitle(title);
	}

	String shorttitle() {
		// Both return an empty string until cutTitle() has run.
		return shorttitle == null ? "" : shorttitle;
	}

	String titletail() {
		return titletail == null ? "" : titletail;
	}

	/**
	 * Splits a title into a number-like prefix and a tail. "10 Smith" has a space at 2, giving
	 * "10", "Smith" and a 3D title joined by U+2006 spaces. "Goalkeeper" gives "" and
	 * "Goalkeeper". Titles of three characters or fewer, such as "A B", stay whole as shorttitle.
	 * A leading space (index 0) is not a split point.
	 */
	private void cutTitle(String title) {
		if (title.length() > 3) {
			int r = title.indexOf(' ');
			if (r > 0 && r <= 3) {
				shorttitle = title.substring(0, r).trim();
				titletail = title.substring(r + 1).trim();
				title3d = shorttitle + "\u2006-\u2006" + titletail;
			}
			else {
				shorttitle = "";
				titletail = title.trim();
				title3d = titletail;
			}
		}
		else {
			shorttitle = title.trim();
			titletail = "";
			title3d = shorttitle;
		}
	}

	@Override
	public void title(String title) {
		setTitle(title);
	}

	public String title() {
		return title.value();
	}

	@Override
	public void update() {
		// Bounds cover every scene's origin, then are padded on all sides by the default view
		// length.
		bounds = new Bounds();
		for (PlayerScene scene : scenes)
			bounds.add(scene.origin.value());
		double length = default_va_length();
		bounds.add(new Vertex(bounds.max.x + length, bounds.max.y + length));
		bounds.add(new Vertex(bounds.min.x - length, bounds.min.y - length));
	}

	@Override
	public boolean background(int background) {
		// Reports whether this player draws in background pass 7: when either 2D ghost setting is
		// positive, or the scene has dead space, a highlight or a view cone.
		if (background == 7) {
			PlayerScene scene = getScene();
			if (plan.ghostPast2D() > 0 || plan.ghostFuture2D() > 0 || scene.deadspace.value() || scene.highlighted.value() || scene.viewangle.value())
				return true;
		}
		return false;
	}

	@Override
	public boolean background(int background, int scene) {
		if (background == 7) {
			PlayerScene player = getScene(scene);
			if (plan.ghostPast2D() > 0 || plan.ghostFuture2D() > 0 || player.deadspace.value() || player.highlighted.value() || player.viewangle.value())
				return true;
		}
		return false;
	}

	@Override
	public int background(Draw draw, int background, boolean printing) {
		// Only the low four bits of background are passed on, and the private overload draws the
		// plan's 2D ghost settings for neighbouring scenes.
		return background(draw, background & 0x0F, plan.scene(), null, plan.ghostPast2D(), plan.ghostFuture2D(), printing);
	}

	@Override
	public int background(Draw draw, int scene, int background, boolean printing) {
		return background(draw, background & 0x0F, scene, null, plan.ghostPast2D(), plan.ghostFuture2D(), printing);
	}

	private int background(Draw draw, int background, int scene, Vertex extra, int ghost1, int ghost2, boolean printing) {
		boolean pdf = printing;
		PlayerScene playerScene = getScene(scene);
		if (extra == null)
			extra = playerScene.origin.value();
		// A ghost setting of 2 draws the neighbouring scene as a full ghost token and 3 draws a
		// star at its origin. Neighbours are drawn only when they exist within plan.scenes().
		if (scene > 0) {
			if (ghost1 == 2)
				draw(draw, getScene(scene - 1), null, 0, true, pdf);
			if (ghost1 == 3)
				star(draw, getScene(scene - 1), pdf);
		}
		if (scene < plan.scenes() - 1) {
			if (ghost2 == 2)
				draw(draw, getScene(scene + 1), null, 0, true, pdf);
			if (ghost2 == 3)
				star(draw, getScene(scene + 1), pdf);
		}
		if (playerScene.highlighted.value()) {
			highlight(draw, extra, pdf);
		}
		if (playerScene.viewangle.value()) {
			double angle = playerScene.angle.value() + playerScene.viewrotation.value();
			// 34 points: the first 2 form the inner chord, and the other 32 run along the arc from
			// facing - 1 to facing + 1 in steps of 2/31, so the last point lands exactly on facing
			// + 1.
			double[] x = new double[34], y = new double[34];
			x[0] = extra.x + VA_BEGIN_DISTANCE * Math.cos(angle + VA_BEGIN_ANGLE);
			y[0] = extra.y + VA_BEGIN_DISTANCE * Math.sin(angle + VA_BEGIN_ANGLE);
			x[1] = extra.x + VA_BEGIN_DISTANCE * Math.cos(angle - VA_BEGIN_ANGLE);
			y[1] = extra.y + VA_BEGIN_DISTANCE * Math.sin(angle - VA_BEGIN_ANGLE);
			angle -= VA_OUTER_ANGLE;
			double step = 2 * VA_OUTER_ANGLE / (x.length - 3);
			double radius = playerScene.viewlength.value();
			for (int i = 2; i < x.length; i++) {
				x[i] = extra.x + radius * Math.cos(angle);
				y[i] = extra.y + radius * Math.sin(angle);
				angle += step;
			}
			// Meter coordinates are converted to screen arrays, then the same polygon is filled
			// and outlined.
			x = draw.transform(x, View.Axis.X);
			y = draw.transform(y, View.Axis.Y);
			draw.solid(pdf ? Player.WHITE_VEIWANGLE_FILL : Player.COLOR_VEIWANGLE_FILL);
			draw.polygon(x, y, true);
			draw.color(pdf ? Player.WHITE_VEIWANGLE_FRAME : Player.COLOR_VEIWANGLE_FRAME);
			draw.polygon(x, y, true);
		}
		// Dead space is painted only after the plan has supplied a polygon through
		// deadspace(Vertex[]).
		if (playerScene.deadspace.value() && playerScene.deadspacepolygon != null) {
			draw.solid(pdf ? Player.WHITE_DEADSPACE_FILL : Player.COLOR_DEADSPACE_FILL);
			draw.polygon(playerScene.deadspacepolygon);
		}
		return 0;
	}

	private Vertex[] star(Vertex center) {
		// Fourteen points alternating between radius 0.125 and 0.09 around the centre give a
		// seven-pointed star.
		Vertex[] points = new Vertex[14];
		double da = 2 * Math.PI / points.length;
		double big = 0.125;
		double small = 0.09;
		for (int i = 0; i < points.length; i++) {
			double radius = (i % 2 == 0) ? big : small;
			points[i] = new Vertex(center.x + radius * Math.cos(da * i), center.y + radius * Math.sin(da * i));
		}
		return points;
	}

	private void star(Draw draw, PlayerScene scene, boolean printing) {
		Vertex[] points = star(scene.origin.value());
		draw.solid(ColorButton.ghost(color.value()));
		draw.polygon(points);
		draw.stroke(0.04, Draw.Unit.METER, Canvas.Style.BUTT, 2.0);
		draw.color(printing ? 0x38000000 : 0xA0FFFFFF);
		draw.polygon(points);
	}

	private void highlight(Draw draw, Vertex centre, boolean printing) {
		// The highlight radius is 0.6 times the player size, so 0.6 for size 1.0.
		double r = 2 * plan.parameter(Player.PLAYERSIZE) * 0.3;
		draw.solid(0x40000000 | color.value(printing));
		draw.circle(centre, r);
		draw.stroke(0.05, Draw.Unit.METER, Canvas.Style.SQUARE, 1.0);
		draw.color(color.value(printing));
		draw.circle(centre, r);
	}

	@Override
	public void draw(Draw draw, int scene, boolean printing) {
		// Draws the plan's current scene using that scene's own position, angle and flip.
		draw(draw, getScene(plan.scene()), null, 0.0, false, printing);
	}

	protected void draw(Draw draw, PlayerScene playerscene, Vertex origin, double angle, boolean copy, boolean printing) {
		double r = plan.parameter(Player.PLAYERSIZE);

		boolean flip = false;
		// A null origin takes position, angle and flip from the scene. animate() instead passes an
		// interpolated origin and rotation, and flip then stays false.
		if (origin == null) {
			origin = playerscene.origin.value();
			angle = playerscene.angle.value();
			flip = playerscene.flip.value();
		}
		int border, area, gradient, number;
		// Ghost copies use the ghost colour and a pale border. Either way, the number colour is
		// chosen by whether the fill is dark.
		if (copy) {
			border = printing ? 0x38000000 : 0xA0FFFFFF;
			area = gradient = ColorButton.ghost(color.value());
			number = ColorButton.dark(area) ? 0xF8F8F8 : 0x404040;
		}
		else {
			border = LINECOLOR;
			area = color.value();
			gradient = ColorButton.gradient(area);
			number = ColorButton.dark(area) ? 0xF8F8F8 : 0x404040;
		}
		shape.draw(draw, origin, angle, r, border, area, gradient, number, skin.value(), shape.numbered ? this.shorttitle : "", flip);

		// Numbered shapes show shorttitle inside the token and titletail as the label; other
		// shapes show the full 3D title as the label.
		String label = shape.numbered ? this.titletail : this.title3d;
		// Vertical offset of the 3D preview in units of 0.3 × r, raised to 4.5 when the label sits
		// on top.
		double dh = 2.0;

		if (label.length() > 0) {
			// Font size is 0.45 × r × the field font factor, and the same value is the gap between
			// token and label.
			double t = 1.5 * r * 0.3 * plan.field().font();
			draw.font(t);
			double w = draw.width(label);
			Vertex point;
			switch (playerscene.labelArange.value()) {
				case LABEL_RIGHT:
					// Side placements centre the text vertically on the origin; top and bottom
					// placements centre it horizontally.
					point = new Vertex(origin.x + t, origin.y - (draw.ascent() - draw.descent()) / 2.0);
					break;
				case LABEL_BOTTOM:
					point = new Vertex(origin.x - w / 2, origin.y - t - draw.ascent());
					break;
				case LABEL_LEFT:
					point = new Vertex(origin.x - t - w, origin.y - (draw.ascent() - draw.descent()) / 2.0);
					break;
				default://LABEL_TOP
					point = new Vertex(origin.x - w / 2, origin.y + t + draw.descent());
					dh = 4.5;
					break;
			}
			if (!copy && plan.parameter(Player.PLAYERLABEL) > 0.5f) {
				// The label box, drawn only for non-ghost tokens when the label parameter is on,
				// is padded by half the font descent on every side.
				double d = draw.descent() / 2.0;
				double x = point.x - d;
				double y = point.y - draw.descent() - d;
				w += 2 * d;
				double h = draw.ascent() + draw.descent() + 2 * d;

				draw.stroke(0.05, Draw.Unit.METER);
				draw.solid(color.value(printing) | 0x60000000);
				draw.box(x, y, w, h);
				draw.color(color.value(printing) | 0x60000000);
				draw.box(x, y, w, h);
			}
			// Ghost labels use the number colour; normal labels use 1579032, the same value as
			// LINECOLOR.
			draw.color(copy ? number : 1579032);
			draw.text(label, point);
		}
		if (!copy && preview3d && !draw.printing()) {
			PlayerModel original = plan.library().player(playerscene.object.value());
			if (original != null) {
				double p = r * 0.3;
				Vertex center = draw.view().pixel(origin.x, origin.y + dh * p);
				// The preview is placed above the token and scaled from the template preview size,
				// with both converted to pixels.
				double size = draw.view().pixel(plan.field().template().previewsize() * 4.5 * p / 100);
				original.draw(draw.canvas(), skin.value(), color.value(), plan.fill(1, color.value()), plan.fill(2, color.value()), center.x, center.y, size, original.icon,
				              playerscene.flip.value());
			}
		}
	}

	@Override
	public void draft(Draw draw) {
		PlayerScene s = getScene();
		Vertex origin = s.origin.value();
		double r = plan.parameter(Player.PLAYERSIZE) * Player.TOUCHRADIUS;
		double dx = r * Math.cos(s.angle.value());
		double dy = r * Math.sin(s.angle.value());
		double Kc = 0.7;
		Vertex front = new Vertex(origin.x + dx, origin.y + dy);
		Vertex top = new Vertex(origin.x + dx * Kc, origin.y + dy * Kc);

		draw.solid(0x40FFFFFF);
		draw.circle(origin, r);

		draw.stroke(3.0, Draw.Unit.PIXEL);
		draw.color(0xe0e0e0);
		draw.circle(origin, r);
		draw.line(front, top);

		draw.stroke(1.0, Draw.Unit.PIXEL);
		draw.color(0xa00000);
		draw.circle(origin, r);
		draw.line(front, top);

		if (s.viewangle.value()) {
			double distance = s.viewlength.value();
			double angle = s.angle.value() + s.viewrotation.value();
			draw.gizmo(new Vertex(origin.x + Math.cos(angle) * distance, origin.y + Math.sin(angle) * distance));
		}
	}

	@Override
	public void animate(Draw draw, int scene, double position, Path path) {
		// A position of 2.35 draws scene 2 moving 35% of the way towards scene 3. Interpolation
		// happens only above a fraction of 0.01 and a distance of 0.4, facing along the path
		// tangent, or along the straight bearing without a path. The last stored scene is drawn in
		// place.
		int start = (int)Math.floor(position);
		PlayerScene first = getScene(start);
		Vertex origin = first.origin.value();
		double rotation = first.angle.value();
		if (start + 1 < scenes.size()) {
			PlayerScene second = getScene(start + 1);
			position -= Math.floor(position);
			double length = first.origin.value().distance(second.origin.value());
			if (position > 0.01 && length > 0.4) {//move origin
				origin = aminationPosition(origin, second.origin.value(), path, position, false);
				rotation = path == null ? Vertex.angle(first.origin.value(), second.origin.value()) : path.angle(position);
			}
		}
		draw(draw, first, origin, rotation, false, false);
	}

	public static double playertextrate3D(Plan plan) {
		double rate;
		// Label size setting 1 gives 1.2, setting 2 gives 1.8, and any other value gives 0.7.
		// Templates with a player size below 2.0 scale this by 0.7, so setting 1 gives 0.84.
		switch ((int)plan.parameter(Player.PLAYERLABELSIZE3D)) {
			default:
				rate = 0.7;
				break;
			case 1:
				rate = 1.2;
				break;
			case 2:
				rate = 1.8;
				break;
		}
		if (plan.field().template().playersize() < 2.0)
			rate *= 0.7;
		return rate;
	}

	@Override
	public void build(Model3D scene, int scenecolor) {
		// Visits the previous, current and next scene (S = -1, 0, 1). Neighbours are built only
		// when in range and their 3D ghost setting exceeds 1: setting 3 lays a star on the floor,
		// and higher settings build a full ghost figure.
		for (int S = -1; S < 2; S++) {
			final int s = plan.scene() + S;
			int ghost = 0;
			boolean active = false;
			int C = color.value();
			int F2 = plan.fill(1, color.value());
			int F3 = plan.fill(2, color.value());
			switch (S) {
				case -1:
					ghost = plan.ghostPast3D();
					break;
				case 0:
					active = true;
					break;
				case 1:
					ghost = plan.ghostFuture3D();
					break;
			}
			if (s >= 0 && s < plan.scenes()) {
				PlayerScene o = getScene(s);
				boolean monochrome = scene.blanco();
				boolean selected = active && scenecolor == 99;
				// Ghost figures get the top bit set in c; the monochrome colour is used when the
				// 3D scene is blanco.
				int c = color.value(monochrome) | (active ? 0 : 0x80000000);
				int cinit = color.value();
				int state;
				if (active || ghost > 1) {
					if (ghost == 3) {
						Vertex[] vertices = star(o.origin.value());
						scene.floor(new Model3D.Path(vertices, Player.LINECOLOR, 0.04, 0x40000000 | c, true));
					}
					else {
						// Highlight, view cone and dead space floors are built for the active
						// scene only.
						if (active && o.highlighted.value()) {
							scene.floor(new Model3D.Circle(o.origin.value(), 0.6, c, 0x40000000 | c, 0.05));
						}
						if (active && o.viewangle.value()) {
							ArrayList<Vertex> vertices = new ArrayList<Vertex>();
							Vertex point = o.origin.value();
							double angle = o.angle.value() + o.viewrotation.value();
							vertices.add(new Vertex(point.x + Player.VA_BEGIN_DISTANCE * Math.cos(angle + Player.VA_BEGIN_ANGLE), point.y + Player.VA_BEGIN_DISTANCE * Math.sin(angle + Player.VA_BEGIN_ANGLE)));
							vertices.add(new Vertex(point.x + Player.VA_BEGIN_DISTANCE * Math.cos(angle - Player.VA_BEGIN_ANGLE), point.y + Player.VA_BEGIN_DISTANCE * Math.sin(angle - Player.VA_BEGIN_ANGLE)));
							angle -= Player.VA_OUTER_ANGLE;
							// Two chord points plus 32 arc points in steps of 2/31, matching the
							// 2D cone.
							double da = 2 * Player.VA_OUTER_ANGLE / 31;
							double r = o.viewlength.value();
							for (int i = 0; i < 32; i++) {
								vertices.add(new Vertex(point.x + r * Math.cos(angle), point.y + r * Math.sin(angle)));
								angle += da;
							}
							int fc1 = monochrome ? Player.WHITE_VEIWANGLE_FRAME : Player.COLOR_VEIWANGLE_FRAME;
							int fc2 = monochrome ? Player.WHITE_VEIWANGLE_FILL : Player.COLOR_VEIWANGLE_FILL;
							scene.floor(new Model3D.Path(vertices, fc1, 0.05, fc2));
						}
						if (active && o.deadspace.value() && o.deadspacepolygon != null) {
							int dc = monochrome ? Player.WHITE_DEADSPACE_FILL : Player.COLOR_DEADSPACE_FILL;
							scene.floor(new Model3D.Path(o.deadspacepolygon, -1, 0.05, dc, true));
						}
						// 1 when the base colour is dark
						state = (cinit & 0xFF) * 0.072 + ((cinit >> 8) & 0xFF) * 0.715 + ((cinit >> 16) & 0xFF) * 0.212 < 120 ? 1 : 0;
						boolean captions = plan.parameter(Player.PLAYERLABEL) > 0.5f;
						double size, label;
						PlayerHeight height = plan.sport().player();
						double yeti = plan.parameter(Player.PLAYERYETI);
						// With the yeti setting below 0.5, the figure is scaled by player height
						// over the base height for the gender of scene 0; a height equal to the
						// base gives 1.0. Settings below 1.5 give 1.5, and anything higher gives
						// 2.0, for both figure and label.
						if (yeti < 0.5f) {//normal proportions
							size = this.height.value() / (double)height.base(gender());
							label = playertextrate3D(plan);
						}
						else if (yeti < 1.5f)
							size = label = 1.5;
						else
							size = label = 2.0;
						// Hiding the caption leaves only the short title on the 3D figure.
						String name = o.captionvisible.value() ? title3d : shorttitle;
						int bordercolor = captions ? c : 0xFFFFFFFF;
						int numbertext = (state & 1) != 0 ? 0xF8F8F8 : 0x404040;
						// The figure faces the π/8-snapped angle plus a quarter turn.
						scene.item(new Player3D(plan.library().player(o.object.value()), height, o.origin.value(), skin.value(), C, F2, F3, S, bordercolor,
								numbertext, angle(o) + Math.PI / 2, size, label, name, o.flip.value(), selected));
					}
				}
			}
		}
	}

	@Override
	public List<Element> elements() {
		PlayerScene s = getScene();
		ArrayList<Element> elements = new ArrayList<Element>();
		elements.add(new Element.Vertex(0, this, s.origin.value(), Element.Vertex.Type.GIZMO));
		elements.add(new Element.Circle(0, this, s.origin.value(), plan.parameter(Player.PLAYERSIZE) * TOUCHRADIUS));
		if (s.viewangle.value()) {
			double angle = s.angle.value() + s.viewrotation.value();
			double length = s.viewlength.value();
			elements.add(new Element.Vertex(5, this, new Vertex(s.origin.value().x + Math.cos(angle) * length, s.origin.value().y + Math.sin(angle) * length), Element.Vertex.Type.GIZMO));
		}
		if (plan.scene() > 0 && plan.ghostPast2D() == 2) {
			Vertex origin1 = getScene(plan.scene() - 1).origin.value();
			elements.add(new Element.Vertex(1, this, origin1, Element.Vertex.Type.GIZMO, true));
			elements.add(new Element.Circle(1, this, origin1, plan.parameter(Player.PLAYERSIZE) * TOUCHRADIUS, true));
		}
		if (plan.scene() < plan.scenes() - 1 && plan.ghostFuture2D() == 2) {
			Vertex origin2 = getScene(plan.scene() + 1).origin.value();
			elements.add(new Element.Vertex(2, this, origin2, Element.Vertex.Type.GIZMO, true));
			elements.add(new Element.Circle(2, this, origin2, plan.parameter(Player.PLAYERSIZE) * TOUCHRADIUS, true));
		}
		return elements;
	}

	@Override
	public boolean inner(Vertex point) {
		return false;
	}

	@Override
	public void save(Atom xml) {
		xml.set("name", shape.name);
		// Null entries are skipped; the Atom constructor fills such gaps by copying the preceding
		// scene.
		for (int index = 0; index < scenes.size(); index++) {
			PlayerScene scene = scenes.get(index);
			if (scene != null) {
				Atom xscene = new Atom(xml, "scene");
				xscene.set("index", index);
				scene.origin.save(xscene);
				scene.angle.save(xscene);
				scene.object.save(xscene);
				scene.highlighted.save(xscene);
				scene.viewangle.save(xscene);
				scene.viewlength.save(xscene);
				scene.viewrotation.save(xscene);
				scene.deadspace.save(xscene);
				scene.captionvisible.save(xscene);
				scene.labelArange.save(xscene);
				scene.flip.save(xscene);
			}
		}
		// Shared properties are saved once on the player atom rather than per scene.
		color.save(xml);
		skin.save(xml);
		title.save(xml);
		height.save(xml);
	}

	@Override
	public Sketch copy(Model model, int index) {
		// A negative index copies every scene; otherwise one scene is replicated across the plan.
		return new Player(model, index, this);
	}

	/**
	 * The first scene whose model has gender 1 or 2 fixes the target as the opposite gender, and
	 * every later such scene is switched to it. Models [1, 1, 3, 2] end as [2, 2, 3, 2].
	 */
	public void changeGender() {
		int gender = -1;
		for (PlayerScene scene : scenes)
			gender = scene.changeGender(gender);
	}

	private static double default_va_length() {
		// Read once from the Sport settings with a fallback of 15, then cached for all players.
		if (default_va_length < 0) {
			default_va_length = Sport.instance().integer("player_view_length", 15);
		}
		return default_va_length;
	}

	/**
	 * All per-scene state of one player. Every property is created with the plan and the outer
	 * player.
	 */
	protected class PlayerScene {
		protected static final String NAME_VIEWROTATION = "viewrotation";
		protected static final String NAME_EXTENSIONROTATION = "extensionrotation";
		protected static final String NAME_OBJECT = "object";
		protected static final String NAME_HIGHLIGHTED = "highlighted";
		protected static final String NAME_VIEWANGLE = "viewangle";
		protected static final String NAME_VIEWLENGTH = "viewlength";
		protected static final String NAME_DEADSPACE = "deadspace";
		protected static final String NAME_CAPTIONVISIBLE = "captionvisible";
		protected static final String NAME_ARANGE = "arange";
		protected static final String NAME_FLIP = "flip";
		protected VertexProperty origin;
		protected DoubleProperty.Angle angle;
		protected DoubleProperty viewrotation;
		protected DoubleProperty viewlength;
		protected StringProperty object;
		protected BoolProperty highlighted;
		protected BoolProperty viewangle;
		protected BoolProperty flip;
		protected BoolProperty captionvisible;
		protected BoolProperty deadspace;
		protected IntegerProperty labelArange;
		/**
		 * Not a property and never saved: the plan sets it through deadspace(Vertex[]), and
		 * deadspace(boolean) on the player clears it.
		 */
		protected Vertex[] deadspacepolygon;

		/**
		 * Fresh scene with default flags; its model comes from the library for the shape's model
		 * and the last chosen model.
		 */
		public PlayerScene(Vertex origin, double angle) {
			this.origin = new VertexProperty(plan, Player.this, origin);
			this.angle = new DoubleProperty.Angle(plan, Player.this, angle);
			highlighted = new BoolProperty(plan, NAME_HIGHLIGHTED, Player.this, false);
			flip = new BoolProperty(plan, NAME_FLIP, Player.this, false);
			viewangle = new BoolProperty(plan, NAME_VIEWANGLE, Player.this, false);
			viewlength = new DoubleProperty(plan, NAME_VIEWLENGTH, true, Player.this, default_va_length());
			viewrotation = new DoubleProperty(plan, NAME_VIEWROTATION, true, Player.this, 0.0);
			deadspace = new BoolProperty(plan, NAME_DEADSPACE, Player.this, false);
			captionvisible = new BoolProperty(plan, NAME_CAPTIONVISIBLE, Player.this, true);
			this.object = new StringProperty(plan, Player.PlayerScene.NAME_OBJECT, Player.this, getObject());
			labelArange = new IntegerProperty(plan, NAME_ARANGE, Player.this, LABEL_TOP);
			contstraints();
		}

		public PlayerScene(Atom xscene, AbstractShape shape) {
			origin = new VertexProperty(plan, Player.this, xscene);
			angle = new DoubleProperty.Angle(plan, Player.this, xscene, 0.0);
			object = new StringProperty(plan, Player.PlayerScene.NAME_OBJECT, Player.this, xscene, getObject());
			flip = new BoolProperty(plan, NAME_FLIP, Player.this, xscene, false);
			highlighted = new BoolProperty(plan, NAME_HIGHLIGHTED, Player.this, xscene, false);
			viewangle = new BoolProperty(plan, NAME_VIEWANGLE, Player.this, xscene, false);
			viewlength = new DoubleProperty(plan, NAME_VIEWLENGTH, true, Player.this, xscene, default_va_length());
			viewrotation = new DoubleProperty(plan, NAME_VIEWROTATION, true, Player.this, xscene, 0.0);
			deadspace = new BoolProperty(plan, NAME_DEADSPACE, Player.this, xscene, false);
			captionvisible = new BoolProperty(plan, NAME_CAPTIONVISIBLE, Player.this, xscene, true);
			// The label placement is read with a default of 0 and a range of 0 to 3.
			labelArange = new IntegerProperty(plan, NAME_ARANGE, Player.this, xscene.integer(NAME_ARANGE, 0, 0, 3));
			// Shapes marked old have their rotation added to the loaded facing.
			if (shape.old)
				angle.load(angle.value() + shape.rotation());
			contstraints();
		}

		/**
		 * Clones another scene. With copy false, highlight, view cone, dead space, caption and
		 * label placement are reset, but origin, angle, flip and model are kept.
		 */
		public PlayerScene(PlayerScene other, boolean copy) {
			origin = new VertexProperty(other.origin, Player.this);
			angle = new DoubleProperty.Angle(other.angle, Player.this);
			flip = new BoolProperty(other.flip, Player.this);
			highlighted = new BoolProperty(other.highlighted, Player.this);
			viewangle = new BoolProperty(other.viewangle, Player.this);
			viewlength = new DoubleProperty(other.viewlength, Player.this);
			viewrotation = new DoubleProperty(other.viewrotation, Player.this);
			deadspace = new BoolProperty(other.deadspace, Player.this);
			captionvisible = new BoolProperty(other.captionvisible, Player.this);
			labelArange = new IntegerProperty(other.labelArange, Player.this);
			String objectName = other.object.value();
			if (!copy) {
				highlighted.load(false);
				viewangle.load(false);
				viewlength.load(default_va_length());
				viewrotation.load(0.0);
				deadspace.load(false);
				captionvisible.load(true);
				labelArange.load(LABEL_TOP);
			}
			object = new StringProperty(plan, Player.PlayerScene.NAME_OBJECT, Player.this, objectName);
			contstraints();
		}

		private String getObject() {
			return plan.library().player(shape.model(), PlayerModelButton.lastModel);
		}

		/**
		 * Called by every constructor, so every scene limits viewrotation to plus or minus 1.57.
		 */
		protected void contstraints() {
			viewrotation.constraint(new DoubleProperty.MinMax(-VA_ROTATION_LIMIT, VA_ROTATION_LIMIT));
		}

		/**
		 * Cycles top(0), left(3), bottom(2), right(1), then top again.
		 */
		public void stepArange() {
			int value = labelArange.value() - 1;
			labelArange.modify(value < LABEL_TOP ? LABEL_LEFT : value);
		}

		public void deadspace(Vertex[] polygon) {
			deadspacepolygon = polygon;
		}

		// gender 1 and 2 are swapped; models with gender 3 or more stay as they are
		public int changeGender(int gender) {
			PlayerModel original = plan.library().player(object.value());
			if (original.gender < 3) {
				if (gender < 0)
					gender = original.gender == 1 ? 2 : 1;
				if (original.gender != gender)
					original = plan.library().pair(original);
				object.modify(original.name);
			}
			return gender;
		}
	}

	/**
	 * Captures the current list as original and a full clone as last. The caller must point scenes
	 * at last before editing it, so undo restores the untouched original and redo restores the
	 * edited list.
	 */
	protected class SceneHistory extends History {
		ArrayList<PlayerScene> original;
		ArrayList<PlayerScene> last;

		public SceneHistory() {
			super(AbstractProperty.adhoc());
			original = scenes;
			last = new ArrayList<PlayerScene>();
			for (PlayerScene scene : scenes)
				last.add(new PlayerScene(scene, true));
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
			return Player.this;
		}
	}
}
