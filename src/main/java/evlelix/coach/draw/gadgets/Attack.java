/*
 * Models a flat arrow on a plan that runs from a tail point to a tip point, with its head and tail
 * widths and its head length stored as ratios of the arrow's length. Every change to the endpoints
 * or ratios ends in update(), which rebuilds the seven corners, the draft handle points, the
 * bounds and the snap elements. Each constructor ends by calling constraints(), which in turn
 * calls update(). tool() lazily builds a mover that drags the whole arrow and a selector that
 * reshapes it by handle, and both remove the arrow when it is dropped with both endpoints outside
 * the field. draw(), draft() and build() render the cached corners as 2D passes, as an editing
 * outline, or as a 3D floor path.
 */
package evlelix.coach.draw.gadgets;

import evlelix.coach.draw.ColorButton;
import evlelix.coach.draw.Model3D;
import evlelix.coach.draw.Plan;
import evlelix.coach.draw.Selector;
import evlelix.coach.draw.SingleSceneSketch;
import evlelix.coach.draw.Sketch3D;
import evlelix.coach.property.ColorProperty;
import evlelix.coach.property.DoubleProperty;
import evlelix.coach.property.IntegerProperty;
import evlelix.coach.property.LayerProperty;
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

public class Attack extends Sketch3D implements SingleSceneSketch {

	protected static final double WIDTH = 0.35;
	protected static final double STEP  = 0.35 * 2;

	protected static final int LINECOLOR = 0x181818;
	protected static final double THICKNESS = 0.05;

	protected static final double HEADWIDTHRATE  = 0.500;
	protected static final double HEADHEIGHTRATE = 0.400;
	protected static final double TAILWIDTHRATE  = 0.300;

	protected static final String NAME_HEADWIDTHRATE = "headWidthRate";
	protected static final String NAME_HEADHEIGHTRATE = "headHeightRate";
	protected static final String NAME_TAILWIDTHRATE = "tailWidthRate";
	protected static final String NAME_ALPHA = "alpha";
	protected static final String NAME_FROM = "from";
	protected static final String NAME_TO = "to";

	private Plan plan;

	/**
	 * Midpoints of the two tail side edges, recomputed in update() and shown by draft() as handle
	 * spots.
	 */
	private Vertex dpl;
	private Vertex dpr;

	private VertexProperty from;
	private VertexProperty to;

	private LayerProperty layer;

	private DoubleProperty headWidthRate;
	private DoubleProperty headHeightRate;
	private DoubleProperty tailWidthRate;
	private ColorProperty color;
	private IntegerProperty alpha;

	private Tool mover;
	private Tool selector;
	/**
	 * Filled by update() in outline order, so the array can be drawn directly as a polygon and
	 * passed to Bounds.
	 */
	private Vertex[] corners;
	/**
	 * Snap targets rebuilt by update(); their first arguments 1–5 match the cases of the
	 * selector's drag switch.
	 */
	private List<Element> elements;



	/**
	 * Creates a new arrow with the default ratios and a fill alpha of 0x30, placed on the layer of
	 * scene 0.
	 */
	public Attack(Plan plan, Vertex from, Vertex to, int color) {
		super(plan.set().model());

		this.plan = plan;

		this.from = new VertexProperty(plan, NAME_FROM, this, from);
		this.to = new VertexProperty(plan, NAME_TO, this, to);
		this.color = new ColorProperty(plan, this, color);

		// Corners and elements must exist before constraints() runs, because its update() writes
		// into both.
		corners = new Vertex[7];

		this.headWidthRate = new DoubleProperty(plan, NAME_HEADWIDTHRATE, true, this, HEADWIDTHRATE);
		this.headHeightRate = new DoubleProperty(plan, NAME_HEADHEIGHTRATE, true, this, HEADHEIGHTRATE);
		this.tailWidthRate = new DoubleProperty(plan, NAME_TAILWIDTHRATE, true, this, TAILWIDTHRATE);
		this.alpha = new IntegerProperty(plan, NAME_ALPHA, this, 0x30);

		this.elements = new ArrayList<Element>();

		layer = new LayerProperty(plan, this, plan.layerByScene(0));

		constraints();
	}


	/**
	 * Restores an arrow from a saved atom; the trailing numbers, the last frame colour and layer 8
	 * are passed to each property together with the atom.
	 */
	public Attack(Plan plan, Atom atom) {
		super(plan.set().model());

		this.plan = plan;

		this.from = new VertexProperty(plan, NAME_FROM, this, atom);
		this.to = new VertexProperty(plan, NAME_TO, this, atom);

		corners = new Vertex[7];

		this.headWidthRate = new DoubleProperty(plan, NAME_HEADWIDTHRATE, true, this, atom, 1);
		this.headHeightRate = new DoubleProperty(plan, NAME_HEADHEIGHTRATE, true, this, atom, 0.5);
		this.tailWidthRate = new DoubleProperty(plan, NAME_TAILWIDTHRATE, true, this, atom, 1);
		this.color = new ColorProperty(plan, this, atom, ColorButton.lastFrame());
		this.alpha = new IntegerProperty(plan, NAME_ALPHA, this, atom, 0x30);

		this.elements = new ArrayList<Element>();

		layer = new LayerProperty(plan, this, atom, 8);

		constraints();
	}


	/**
	 * Duplicates an arrow into another model by copying each property, and puts the copy on the
	 * layer of the given scene.
	 */
	public Attack(Model model, int scene, Attack copy) {
		super(model);

		plan = copy.plan;

		this.from = new VertexProperty(copy.from, this);
		this.to = new VertexProperty(copy.to, this);

		corners = new Vertex[7];

		this.headWidthRate = new DoubleProperty(copy.headWidthRate, this);
		this.headHeightRate = new DoubleProperty(copy.headHeightRate, this);
		this.tailWidthRate = new DoubleProperty(copy.tailWidthRate, this);
		this.color = new ColorProperty(copy.color, this);
		this.alpha = new IntegerProperty(copy.alpha, this);

		this.elements = new ArrayList<Element>();

		layer = new LayerProperty(plan, this, plan.layerByScene(scene, 0));

		constraints();
	}



	/**
	 * Moves the arrow one scene later only when its scene comes after the inserted one: an arrow
	 * in scene 3 moves to 4 for an insert at 1, but stays put for an insert at 3.
	 */
	public void insertScene(int scene) {
		int oldScene = plan.sceneByLayer(layer.value());
		if (oldScene > scene) layer.modify(plan.layerByScene(oldScene + 1, 0));
	}


	/**
	 * Mirror of insertScene: only arrows in later scenes step back by one.
	 */
	public void deleteScene(int scene) {
		int oldScene = plan.sceneByLayer(layer.value());
		if (oldScene > scene) layer.modify(plan.layerByScene(oldScene - 1, 0));
	}


	public int activeScene() {
		return plan.sceneByLayer(layer.value());
	}



	/**
	 * Registers the allowed ranges for the three ratios, then builds the geometry that every
	 * constructor depends on.
	 */
	private void constraints() {
		headWidthRate.constraint(new DoubleProperty.MinMax(0.1, 20));
		headHeightRate.constraint(new DoubleProperty.MinMax(0.1, 0.9));
		tailWidthRate.constraint(new DoubleProperty.MinMax(0.05, 20));

		update();
	}



	@Override
	public void rotate(double cos, double sin, boolean ccw) {
		from.rotate(cos, sin, ccw);
		to.rotate(cos, sin, ccw);

		update();
	}



	@Override
	public String name()
	{ return "attack"; }



	@Override
	public void color(int color) {
		this.color.modify(color);
	}



	@Override
	public int color() {
		return color.value();
	}



	public void alpha(int value) {
		alpha.modify(value);
	}


	public int alpha() {
		return alpha.value();
	}



	/**
	 * Clamps tailWidthRate down to headWidthRate, so the tail is never wider than the head.
	 */
	private void checkCorrelatons() {
		if (tailWidthRate.value() > headWidthRate.value()) tailWidthRate.modify(headWidthRate.value());
	}



	/**
	 * Example: from (0,0) and to (10,0) with headHeightRate 0.4 put the base at (6,0);
	 * tailWidthRate 0.3 sets the tail corners 3 units to either side of the axis at both from and
	 * base, and headWidthRate 0.5 sets the wings 5 units to either side at base.
	 */
	public void update() {
		double length = from.value().distance(to.value());

		Vertex unit = (new Vertex(to.value(), from.value().negative())).unit();
		Vertex normal = unit.normal();

		// The base is where the head meets the tail, headHeightRate of the length back from the
		// tip.
		Vertex base = new Vertex(from.value(), new Vertex(unit, length * (1 - headHeightRate.value())));

		// 0: tip, 1/6: head wings, 2/5: tail at the head base, 3/4: tail end
		corners[0] = to.value();
		corners[4] = new Vertex(from.value(), new Vertex(normal, length * tailWidthRate.value()));
		corners[3] = new Vertex(from.value(), new Vertex(normal, -length * tailWidthRate.value()));
		corners[5] = new Vertex(base, new Vertex(normal, length * tailWidthRate.value()));
		corners[2] = new Vertex(base, new Vertex(normal, -length * tailWidthRate.value()));
		corners[6] = new Vertex(base, new Vertex(normal, length * headWidthRate.value()));
		corners[1] = new Vertex(base, new Vertex(normal, -length * headWidthRate.value()));

		dpl = Vertex.middle(corners[2], corners[3]);
		dpr = Vertex.middle(corners[4], corners[5]);

		bounds = new Bounds(corners);

		// Cleared first so that repeated updates replace the snap elements instead of appending to
		// them.
		elements.clear();
		elements.add(new Element.Vertex(2, this, to.value(), Element.Vertex.Type.NONE));
		elements.add(new Element.Vertex(5, this, corners[1], Element.Vertex.Type.NONE));
		elements.add(new Element.Vertex(5, this, corners[6], Element.Vertex.Type.NONE));
		elements.add(new Element.Line(3, this, new Line(corners[4], corners[3])));
		elements.add(new Element.Line(4, this, new Line(corners[2], corners[3])));
		elements.add(new Element.Line(4, this, new Line(corners[4], corners[5])));
		elements.add(new Element.Polygon(1, this, new evlelix.core.geometry.Polygon(corners)));
	}



	@Override
	public void move(Vertex shift, boolean frame) {
		from.modify(new Vertex(from.value(), shift));
		to.modify(new Vertex(to.value(), shift));

		update();
	}



	/**
	 * Gives the distance of p from the axis as a fraction of the length; p 4 units off a 10-unit
	 * arrow gives 0.4.
	 */
	private double widthRate(Vertex p)
	{ return Math.abs((new Line(from.value(), to.value())).distance(p, false) / from.value().distance(to.value())); }



	private double heightRate(Vertex p) {
		double dbp = from.value().distance(p);
		double dap = to.value().distance(p);
		double dba = from.value().distance(to.value());

		// The law-of-cosines test holds when the angle at from between p and to is acute, that is
		// when p lies ahead of the tail end. The result is then 1 minus p's distance from the
		// tail-end line over the length, so p 6 units along a 10-unit arrow gives 0.4. Otherwise
		// the result is 1.
		if (dbp * dbp + dba * dba > dap * dap) return 1 - (new Line(corners[3], corners[4])).distance(p, false) / from.value().distance(to.value());

		return 1;
	}



	/**
	 * Both tools are created on the first call and reused; the mover is returned, and its click
	 * hands the selector over as the editing tool.
	 */
	public Tool tool(Element target) {
		if (mover == null) {

			this.selector = new Tool() {

				private int index = -1;
				private Vertex position;

				public boolean grab(Vertex point, boolean clk2) {
					// The element index and start position are recorded only when the snap lands
					// on this arrow; otherwise position stays null and later drags are ignored.
					Snap snap = model.snap(point, draw, null, Attack.this);

					if (snap.part() == Attack.this) {
						index = snap.element().index();
						position = set.view().meter(point);
					}

					return true;
				}



				public void drag(Vertex point) {
					if (position != null) {
						boolean corrected = false;

						// The drag point is converted to meters with y negated and applied as a
						// shift; position accumulates these shifts so the ratios can be measured
						// at the pointer.
						Vertex offset = new Vertex(set.view().meter(point.x), set.view().meter(-point.y));
						position = new Vertex(position, offset);

						// Case 1 is the body polygon and moves both ends, 2 is the tip, 3 the
						// tail-end line, 4 a tail side and 5 a head wing.
						switch (index) {
						case 1:
							to.modify(new Vertex(to.value(), offset));
							from.modify(new Vertex(from.value(), offset));
							corrected = true;
							break;

						case 2:
							to.modify(new Vertex(to.value(), offset));
							corrected = true;
							break;

						case 3:
							from.modify(new Vertex(from.value(), offset));
							corrected = true;
							break;

						case 4:
							tailWidthRate.modify(widthRate(position));
							corrected = true;
							break;

						case 5:
							headWidthRate.modify(widthRate(position));
							headHeightRate.modify(heightRate(position));
							corrected = true;
							break;
						}

						// The tail clamp runs before update(), so the rebuilt corners never show a
						// tail wider than the head.
						if (corrected) {
							checkCorrelatons();
							update();

							invalidate();
						}
					}
				}



				public void drop(Vertex point) {
					if (position != null)
					if (!plan.field().bounds().inner(from.value()) && !plan.field().bounds().inner(to.value())) {
						model.drop(Attack.this);
						set.tool(null);
						set.tool().reset();
					}

					// Resets the state so that a drag without a fresh grab on this arrow does
					// nothing.
					index = -1;
					position = null;
				}



				public boolean click(Vertex point, boolean clk2, boolean invoke)
				{ return false; }


				public void draft(Draw draw)
				{ Attack.this.draft(draw); }
			};


			mover = new Tool() {

				// Dragging the whole arrow only works while the plan is in pan mode.
				public void drag(Vertex point) {
					if (plan.pan()) {
						move(new Vertex(set.view().meter(point.x), set.view().meter(-point.y)));

						invalidate();
					}
				}


				// Unlike the selector, this drop clears the active tool whether or not the arrow
				// is removed.
				public void drop(Vertex point) {
					if (plan.pan())
					if (!plan.field().bounds().inner(from.value()) && !plan.field().bounds().inner(to.value()))
					model.drop(Attack.this);

					set.tool(null);
				}


				public boolean click(Vertex point, boolean clk2, boolean invoke) {
					((Selector)set.selector()).select(element.part(), selector);

					return true;
				}
			};
		}

		return mover;
	}



	/**
	 * Pass 1 paints the fill, with alpha in the top byte over the colour, and then the outline in
	 * the arrow's colour; other passes draw only the outline, in a colour chosen by attract.
	 */
	public void draw(Draw draw, int pass, boolean attract) {
		int mainColor = color.value(attract);
		int alpha = this.alpha.value();

		if (pass == 1 && alpha > 0) {
			draw.stroke(THICKNESS, Draw.Unit.METER, Canvas.Style.BUTT, 1);
			draw.solid((alpha << 24) | mainColor);
			draw.polygon(corners);
		}

		draw.color((pass == 1) ? mainColor : (((attract) ? 0x38000000 : 0xA0FFFFFF)));
		draw.polygon(corners);
	}



	/**
	 * Draws the outline and handle spots twice, a wide light stroke under a thin dark one; the
	 * spots mark the tip, the wings, the tail point and the tail side midpoints.
	 */
	public void draft(Draw draw) {
		draw.stroke(3, Draw.Unit.PIXEL);
		draw.color(0xE0E0E0);
		draw.polygon(corners);
		draw.spot(corners[0]);
		draw.spot(corners[1]);
		draw.spot(corners[6]);
		draw.spot(from.value());
		draw.spot(dpl);
		draw.spot(dpr);

		draw.stroke(1, Draw.Unit.PIXEL);
		draw.color(0xA00000);
		draw.polygon(corners);
		draw.spot(corners[0]);
		draw.spot(corners[1]);
		draw.spot(corners[6]);
		draw.spot(from.value());
		draw.spot(dpl);
		draw.spot(dpr);
	}



	/**
	 * Adds geometry only on pass 1, passing -1 as the fill when alpha is 0.
	 */
	public void build(Model3D model, int pass) {
		if (pass == 1) {
			int mainColor = color.value(model.blanco());
			int alpha = this.alpha.value();

			model.floor(new Model3D.Path(corners, mainColor, THICKNESS, (alpha > 0) ? ((alpha << 24) | mainColor) : -1, true));
		}
	}



	public List<Element> elements()
	{ return elements; }



	public boolean inner(Vertex point)
	{ return false; }



	/**
	 * Writes every property, including the layer, into the atom that the Atom constructor reads
	 * back.
	 */
	public void save(Atom atom) {
		from.save(atom);
		to.save(atom);
		headWidthRate.save(atom);
		headHeightRate.save(atom);
		tailWidthRate.save(atom);
		color.save(atom);
		alpha.save(atom);
		layer.save(atom);
	}



	/**
	 * Delegates to the copy constructor, which places the copy on the given scene's layer.
	 */
	public Sketch copy(Model model, int scene)
	{ return new Attack(model, scene, this); }

}
