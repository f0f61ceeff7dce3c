/*
 * Defines a plan sketch that draws one left or right foot outline at an origin, rotated by an
 * angle that is snapped to steps of PI/8, and scaled by the plan's shared foot-size parameter.
 * update turns the chosen (length, rotation) pair table into the outline arrays cntx and cnty, so
 * it must run after any change to origin, angle, side or size. draw, draft, build, elements and
 * save then read those arrays and properties. tool hands out a mover first, and a click on it
 * switches to a selector tool that handles drag, right-click aiming and size zoom.
 */
package evlelix.coach.draw.gadgets;

import evlelix.coach.draw.ColorButton;
import evlelix.coach.draw.Model3D;
import evlelix.coach.draw.OriginedSketch;
import evlelix.coach.draw.Plan;
import evlelix.coach.draw.Selector;
import evlelix.coach.draw.SingleSceneSketch;
import evlelix.coach.draw.TitleSketch;
import evlelix.coach.property.BoolProperty;
import evlelix.coach.property.ColorProperty;
import evlelix.coach.property.DoubleProperty;
import evlelix.coach.property.LayerProperty;
import evlelix.coach.property.StringProperty;
import evlelix.coach.property.VertexProperty;
import evlelix.core.draw.Draw;
import evlelix.core.draw.Element;
import evlelix.core.draw.Model;
import evlelix.core.draw.Sketch;
import evlelix.core.draw.Tool;
import evlelix.core.geometry.Bounds;
import evlelix.core.geometry.Vertex;
import evlelix.core.geometry.View;
import evlelix.core.platform.Canvas;
import evlelix.core.util.Atom;

import java.util.ArrayList;
import java.util.List;

public class Foot extends TitleSketch implements SingleSceneSketch, OriginedSketch {

  /**
   * Flat (length, rotation) pairs for the right outline: even indexes are lengths that update
   * scales by RADIUSZOOM and foot size, odd indexes are angles in radians.
   */
  private static final double[] RIGHT = {
    29.461, 1.640, 28.998, 1.733, 27.691, 1.841, 25.469, 1.956, 22.845, 2.069, 20.210, 2.184, 16.551, 2.383, 12.832,
    2.594, 6.646, 3.196, 5.871, 3.661, 6.779, 3.944, 11.051, 4.249, 20.125, 4.351, 23.258, 4.401, 26.040, 4.462, 27.948,
    4.552, 29.084, 4.661, 29.727, 4.767, 29.623, 4.885, 28.966, 5.000, 27.348, 5.096, 24.730, 5.206, 21.938, 5.314, 17.010,
    5.526, 15.458, 5.680, 14.460, 5.917, 15.441, 0.100, 17.169, 0.371, 18.526, 0.561, 20.320, 0.760, 22.999, 0.980, 26.014,
    1.161, 27.631, 1.275, 28.702, 1.372, 29.351, 1.468, 29.656, 1.547};

  private static final double[] LEFT = {
    29.461, 1.501, 28.998, 1.409, 27.691, 1.301, 25.469, 1.186, 22.845, 1.073, 20.210, 0.958, 16.551, 0.759, 12.832,
    0.548, 6.646, 6.228, 5.871, 5.764, 6.779, 5.481, 11.051, 5.176, 20.125, 5.074, 23.258, 5.024, 26.040, 4.963, 27.948,
    4.872, 29.084, 4.764, 29.727, 4.657, 29.623, 4.540, 28.966, 4.424, 27.348, 4.329, 24.730, 4.218, 21.938, 4.111, 17.010,
    3.899, 15.458, 3.745, 14.460, 3.508, 15.441, 3.041, 17.169, 2.770, 18.526, 2.580, 20.320, 2.382, 22.999, 2.161, 26.014,
    1.980, 27.631, 1.866, 28.702, 1.770, 29.351, 1.673, 29.656, 1.595};

  private static final double BASEROTATION = 0.5 * Math.PI;

  private static final double TOUCHRADIUS = 0.27;

  public static final String FOOTSIZE = "foot_size";

  private static final double FOOTRADIUS = 0.15;

  private static final double LINETHICKNESS = 0.01;

  private static final double RADIUSZOOM = 0.005;

  private static final int LINECOLOR = 0x181818;

  private static final String PN_RIGHT = "right";

  private Plan plan;

  private VertexProperty origin;

  private ColorProperty color;

  private LayerProperty layer;

  private StringProperty.Title title;

  private DoubleProperty.Angle angle;

  /**
   * Outline point coordinates in plan meters, one slot per (length, rotation) pair, filled by
   * update; the arrays are sized from RIGHT and also indexed for LEFT.
   */
  private double[] cntx;

  private double[] cnty;

  private BoolProperty right;

  private Tool mover;

  private Tool selector;

  // Create new Foot
  // @origin - foot origin
  // @color - foot color
  // @right - right foot
  // @title - foot title
  public Foot(Plan plan, Vertex origin, int color, boolean right, String title) {

    super(plan.set().model());
    this.plan = plan;
    this.origin = new VertexProperty(plan, this, origin);
    this.color = new ColorProperty(plan, this, color);
    this.title = new StringProperty.Title(plan, this, title);
    angle = new DoubleProperty.Angle(plan, this, 0.0);
    this.right = new BoolProperty(plan, PN_RIGHT, this, right);
    // Arrays are allocated before update runs, because update writes into them in place.
    cntx = new double[RIGHT.length / 2];
    cnty = new double[RIGHT.length / 2];
    layer = new LayerProperty(plan, this, plan.layerByScene(1));
    update();

  }

  // Create new Foot from atom
  public Foot(Plan plan, Atom atom) {

    super(plan.set().model());
    this.plan = plan;
    this.origin = new VertexProperty(plan, this, atom);
    this.color = new ColorProperty(plan, this, atom, ColorButton.lastGadget());
    this.title = new StringProperty.Title(plan, this, atom, "");
    this.angle = new DoubleProperty.Angle(plan, this, atom, 0.0);
    this.right = new BoolProperty(plan, PN_RIGHT, this, atom, false);
    cntx = new double[RIGHT.length / 2];
    cnty = new double[RIGHT.length / 2];
    layer = new LayerProperty(plan, this, atom, 58);
    update();

  }

  // Copy foot
  // @model - model of destination
  // @scene - target scene
  // @foot - source foot
  public Foot(Model model, int scene, Foot foot) {

    super(model);
    this.plan = foot.plan;
    origin = new VertexProperty(foot.origin, this);
    color = new ColorProperty(foot.color, this);
    title = new StringProperty.Title(foot.title, this);
    angle = new DoubleProperty.Angle(foot.angle, this);
    this.right = new BoolProperty(foot.right, this);
    cntx = new double[RIGHT.length / 2];
    cnty = new double[RIGHT.length / 2];
    // A negative scene keeps the source foot's layer; otherwise the copy goes to the layer of the
    // target scene.
    if (scene < 0) {
      layer = new LayerProperty(plan, this, foot.layer.value());
    } else {
      layer = new LayerProperty(plan, this, plan.layerByScene(scene, 1));
    }
    update();

  }

  @Override
  public void insertScene(int scene) {

    // A foot in a later scene shifts one scene forward; one at or before the inserted index stays.
    // For example, a foot in scene 3 with an insert at 1 moves to scene 4.
    int layerscene = plan.sceneByLayer(layer.value());
    if (layerscene > scene) {
      layer.modify(plan.layerByScene(layerscene + 1, 1));
    }

  }

  @Override
  public void deleteScene(int scene) {

    // Mirrors insertScene: only feet in scenes after the deleted one move back by one scene.
    int layerscene = plan.sceneByLayer(layer.value());
    if (layerscene > scene) {
      layer.modify(plan.layerByScene(layerscene - 1, 1));
    }

  }

  @Override
  public int activeScene() {

    return plan.sceneByLayer(layer.value());

  }

  // rotate foot
  @Override
  public void rotate(double x, double y, boolean right) {

    origin.rotate(x, y, right);
    // The outline is stale until update recomputes it from the new origin and angle.
    angle.rotate(right);
    update();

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

  @Override
  public void title(String title) {

    this.title.modify(title);
    invalidate();

  }

  public String title() {

    return title.value();

  }

  public void right(boolean right) {

    this.right.modify(right);
    // Switching the side picks the other shape table, so the outline is rebuilt before the
    // repaint.
    update();
    invalidate();

  }

  public boolean right() {

    return right.value();

  }

  public void turn() {

    right.modify(!right.value());
    update();
    invalidate();

  }

  public double angle() {

    // Snaps the stored angle to the nearest multiple of PI/8. For example, 0.45 rad gives
    // 8*0.45/PI ≈ 1.15, which rounds to 1 and returns PI/8 ≈ 0.393.
    return Math.PI * Math.round(8.0 * angle.value() / Math.PI) / 8.0;

  }

  @Override
  public String name() {

    return "foot";

  }

  @Override
  public Vertex origin(int finger) {

    return origin.value();

  }

  @Override
  public void move(Vertex move, boolean fixed) {

    // Offsets the current origin by the move vector; the fixed flag is ignored.
    origin.modify(new Vertex(origin.value(), move));
    update();

  }

  @Override
  public Tool tool(Element target) {

    // Both tools are built once on the first call and reused afterwards; the mover is always the
    // one returned.
    if (mover == null) {

      selector = new Tool() {

        private Vertex last;

        @Override
        public boolean grab(Vertex position, boolean shift) {

          Vertex vertex = plan.set().view().meter(position);
          // A grab only counts within FOOTSIZE*TOUCHRADIUS meters of the origin, for example 0.54
          // m at size 2.
          if (origin.value().distance(vertex) > plan.parameter(FOOTSIZE) * TOUCHRADIUS) {
            return false;
          }
          last = new Vertex(position);
          return true;

        }

        @Override
        public void drag(Vertex delta) {

          last = new Vertex(last, delta);
          // Screen deltas are converted to meters, with y negated to go from screen to plan axes.
          Foot.this.move(new Vertex(set.view().meter(delta.x), set.view().meter(-delta.y)));
          invalidate();

        }

        @Override
        public void drop(Vertex position) {

          // Dropping the foot with its origin outside the field bounds removes it from the model
          // and clears the active tool.
          if (!plan.field().bounds().inner(origin.value())) {
            model.drop(Foot.this);
            set.tool(null);
            set.tool().reset();
          }
          last = null;

        }

        @Override
        public boolean click(Vertex position, boolean right, boolean double_) {

          Vertex vertex = plan.set().view().meter(position);
          if (origin.value().distance(vertex) > plan.parameter(FOOTSIZE) * TOUCHRADIUS) {
            return false;
          }
          // A right-click aims the foot: the new angle is the direction from the origin to the
          // click, minus the base rotation. A NaN angle is left as it is.
          if (right) {
            if (!Double.isNaN(angle.value())) {
              angle.modify(Vertex.angle(origin.value(), vertex) - BASEROTATION);
            }
            Foot.this.update();
            invalidate();
          }
          return true;

        }

        @Override
        public void zoom(Vertex torigin, double factor) {

          // Zoom steps the shared foot size up or down, so the size change applies to all feet in
          // the plan.
          if (plan.step(FOOTSIZE, factor > 1.0)) {
            plan.set().update();
            plan.invalidate();
          }

        }

        @Override
        public void draft(Draw draw) {

          Foot.this.draft(draw);

        }

      };

      mover = new Tool() {

        @Override
        public void drag(Vertex delta) {

          // Same pixel-to-meter conversion as the selector drag, with no grab test, because the
          // mover is already active.
          Foot.this.move(new Vertex(set.view().meter(delta.x), set.view().meter(-delta.y)));
          invalidate();

        }

        @Override
        public void drop(Vertex position) {

          if (!plan.field().bounds().inner(origin.value())) {
            model.drop(Foot.this);
          }
          // The mover always gives up the tool after a drop, whether or not the foot was removed.
          set.tool(null);

        }

        @Override
        public boolean click(Vertex position, boolean right, boolean double_) {

          ((Selector) set.selector()).select(element.part(), Foot.this.selector);
          return true;

        }

      };

    }

    return mover;

  }

  @Override
  public void update() {

    // rstep is the half-size of the bounding box; it depends only on the foot size, not on the
    // outline.
    double rstep = FOOTRADIUS * plan.parameter(FOOTSIZE), angle = angle();

    double[] footshape = right.value() ? RIGHT : LEFT;

    double x = origin.value().x, y = origin.value().y;

    for (int k = 0; k < cntx.length; k++) {
      // Point k reads pair k. For example, with size 2 and a pair (20.0, 0.5) at angle 0, the
      // length is 20*0.005*2 = 0.2 m at 0.5 rad, giving origin plus (0.176, 0.096).
      double length = footshape[k + k] * RADIUSZOOM * plan.parameter(FOOTSIZE);
      double rotation = footshape[k + k + 1] + angle;
      cntx[k] = x + Math.cos(rotation) * length;
      cnty[k] = y + Math.sin(rotation) * length;
    }

    bounds = new Bounds();
    bounds.add(new Vertex(x + rstep, y + rstep));
    bounds.add(new Vertex(x - rstep, y - rstep));

  }

  protected Vertex transform(double length, double rotation) {

    // Adds the base rotation and the snapped angle, so rotation 0 points along the foot's facing
    // direction.
    rotation += BASEROTATION + angle();
    return new Vertex(origin.value().x + Math.cos(rotation) * length, origin.value().y + Math.sin(rotation) * length);

  }

  @Override
  public void draw(Draw draw, int layer, boolean hilite) {

    double thickness = LINETHICKNESS * plan.parameter(FOOTSIZE);
    double[] x = draw.transform(cntx, View.Axis.X);
    double[] y = draw.transform(cnty, View.Axis.Y);

    // Only layer 1 fills the outline with the foot color; other layers get just a translucent
    // outline, darker when highlighted.
    if (layer == 1) {
      draw.solid(color.value());
      draw.polygon(x, y, true);
    }

    draw.color(layer == 1 ? LINECOLOR
      : hilite ? 0x38000000 : 0xa0ffffff);
    draw.stroke(thickness, Draw.Unit.METER, Canvas.Style.BUTT, 1.0);
    draw.polygon(x, y, true);

    // Titles of one to three characters are drawn; longer or empty titles are skipped.
    if (title.value().length() > 0 && title.value().length() < 4) {

      // light text outside the fill layer or on a dark fill (weighted luminance)
      boolean light = layer != 1 || (color.value() & 0xff) * 0.072 + (color.value() >> 8 & 0xff) * 0.715
        + (color.value() >> 16 & 0xff) * 0.212 < 120.0;

      // Longer titles get a smaller font so they stay inside the foot: 0.4, 0.27, then 0.2 of the
      // foot diameter.
      double scale;
      switch (title.value().length()) {
      case 1:
        scale = 0.4;
        break;
      case 2:
        scale = 0.27;
        break;
      default:
        scale = 0.2;
      }

      double radius = 0.5 * plan.parameter(FOOTSIZE) * FOOTRADIUS;
      double radians = angle() + BASEROTATION;
      draw.font(2.0 * plan.parameter(FOOTSIZE) * FOOTRADIUS * scale);
      // The text is centered at a point half a foot radius out along the facing direction, using
      // the measured width and the ascent minus descent.
      Vertex vertex = new Vertex(origin.value().x + radius * Math.cos(radians)
        - draw.width(title.value()) / 2.0, origin.value().y + radius * Math.sin(radians)
          - (draw.ascent() - draw.descent()) / 2.0);

      draw.color(light ? 0xf8f8f8 : 0x404040);
      draw.text(title.value(), vertex);

    }

  }

  @Override
  public void draft(Draw draw) {

    // The handle ring is 1.8 foot radii wide: a translucent fill, a 3-pixel light stroke, then a
    // 1-pixel red stroke on top.
    double radius = 1.8 * plan.parameter(FOOTSIZE) * FOOTRADIUS;
    draw.solid(0x40ffffff);
    draw.circle(origin.value(), radius);
    draw.stroke(3.0, Draw.Unit.PIXEL);
    draw.color(0xe0e0e0);
    draw.circle(origin.value(), radius);
    draw.stroke(1.0, Draw.Unit.PIXEL);
    draw.color(0xa00000);
    draw.circle(origin.value(), radius);

  }

  @Override
  public void build(Model3D model, int layer) {

    // The 3D model gets the outline and title only once, from layer 1.
    if (layer == 1) {

      double thickness = LINETHICKNESS * plan.parameter(FOOTSIZE);

      double angle = angle();
      double[] footshape = right.value() ? RIGHT : LEFT;

      Vertex[] vertex = new Vertex[cntx.length];
      for (int k = 0; k < cntx.length; k++) {
        // As in update, lengths here are multiplied by the foot size, so the 3D outline matches
        // the 2D outline.
        double length = footshape[k + k] * RADIUSZOOM * plan.parameter(FOOTSIZE);
        double rotation = footshape[k + k + 1] + angle;
        vertex[k] = new Vertex(origin.value().x + Math.cos(rotation) * length, origin.value().y + Math.sin(rotation) * length);
      }

      model.floor(new Model3D.Path(vertex, LINECOLOR, thickness, color.value(), true));
      model.item(new Model3D.Text(origin.value(), LINECOLOR, title.value(), 0.5));

    }

  }

  @Override
  public List<Element> elements() {

    List<Element> elements = new ArrayList<>();
    // The hit elements are the origin gizmo and a circle of one foot radius around it.
    elements.add(new Element.Vertex(0, this, origin.value(), Element.Vertex.Type.GIZMO));
    elements.add(new Element.Circle(0, this, origin.value(), plan.parameter(FOOTSIZE) * FOOTRADIUS));
    return elements;

  }

  @Override
  public boolean inner(Vertex position) {

    // Always false, so position tests never report the foot through inner.
    return false;

  }

  @Override
  public void save(Atom atom) {

    // Writes the same properties the atom constructor reads back, with "foot" as the name.
    atom.set("name", "foot");
    origin.save(atom);
    color.save(atom);
    title.save(atom);
    angle.save(atom);
    right.save(atom);
    layer.save(atom);

  }

  @Override
  public Sketch copy(Model model, int scene) {

    return new Foot(model, scene, this);

  }

}
