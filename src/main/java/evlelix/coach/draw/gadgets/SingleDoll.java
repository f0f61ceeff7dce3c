/*
 * Models a single player figure on the plan, with origin, colour, facing angle and optional title
 * as properties, and a fixed layer 57. draw paints a filled, outlined circle with two parallel
 * strokes along the facing direction and the title above it; build sweeps the x3d/y3d profile into
 * a closed 3D outline. tool lazily pairs a mover with a selector, as in Sign, and a primary click
 * on the selector also turns the figure toward the touch point. Every size comes from the plan
 * parameter "player_size", except the bounds, which are fixed.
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

public class SingleDoll extends TitleSketch {

  /**
   * Half-widths paired by index with the heights in y3d; build walks x3d.length, so both arrays
   * must stay the same length. Heights are scaled by MULTIPLIER: the top, 1.85, becomes about 2.13
   * m.
   */
  protected final static double [] x3d = {
    0.16, 0.27, 0.27, 0.1, 0.1, 0.14, 0.14, 0.06
  };
  protected final static double [] y3d = {
    0.0, 0.9, 1.45, 1.55, 1.6, 1.65, 1.8, 1.85
  };
  protected final static double MULTIPLIER = 1.15;
  protected final static double WIDTH = 0.55;
  protected final static int LINECOLOR = 0x00181818;
  protected final static double THICKNESS = 0.05;
  /**
   * π/2, subtracted from the click direction when the angle is set.
   */
  private final static double BASEROTATION = 1.5707963267948966d;
  private final static double TOUCHRADIUS = 0.5d;

  private Plan plan;

  private VertexProperty origin;
  private ColorProperty color;
  private DoubleProperty.Angle angle;
  private StringProperty.Title title;

  private Tool mover;
  private Tool selector;

  public SingleDoll (Plan plan, Vertex origin, String title) {
    super(plan.set().model());
    this.plan = plan;
    this.origin = new VertexProperty (plan, this, origin);
    this.color = new ColorProperty (plan, this, ColorButton.lastGadget());
    this.angle = new DoubleProperty.Angle (plan, this, 0);
    this.title = new StringProperty.Title (plan, this, title);
    this.layer = 57;
    update();
  }

  public SingleDoll (Plan plan, Atom atom) {
    super(plan.set().model());
    this.plan = plan;
    this.origin = new VertexProperty (plan, this, atom);
    // Missing values fall back to the last gadget colour, angle 0 and an empty title.
    this.color = new ColorProperty (plan, this, atom, ColorButton.lastGadget());
    this.angle = new DoubleProperty.Angle (plan, this, atom, 0);
    this.title = new StringProperty.Title(plan, this, atom, "");
    this.layer = 57;
    update();
  }

  /**
   * Every property is rebuilt from the copy's; the scene plays no part.
   */
  public SingleDoll (Model model, SingleDoll copy) {
    super(model);
    this.plan = copy.plan;
    this.origin = new VertexProperty (copy.origin, this);
    this.color = new ColorProperty (copy.color, this);
    this.angle = new DoubleProperty.Angle (copy.angle, this);
    this.title = new StringProperty.Title (copy.title, this);
    this.layer = 57;
    update();
  }

  public void rotate (double point_x, double point_y, boolean quick) {
    origin.rotate(point_x, point_y, quick);
    angle.rotate(quick);
    update();
  }

  /**
   * Snaps to the nearest π/8: 0.5 rad gives 8 × 0.5 / π ≈ 1.27, which rounds to 1, so π/8 ≈ 0.39.
   * draw and build use the raw value instead.
   */
  public double angle () {
    return Math.PI * Math.round(8 * angle.value() / Math.PI) / 8;
  }

  public String name () {
    return "singledoll";
  }

  public void move (Vertex move, boolean extra) {
    origin.modify(new Vertex (origin.value(), move));
    update();
  }

  public Tool tool (Element element) {
    if (mover == null) {
      selector = new Tool () {

        private Vertex last;

        public boolean grab (Vertex around, boolean calibrate) {
          Vertex view = plan.set().view().meter(around);
          // The grab radius is half of player_size, the same radius as the element circle.
          if (origin.value().distance(view) > plan.parameter("player_size") * TOUCHRADIUS) {
            return false;
          }
          last = new Vertex(around);
          return true;
        }
        // Unlike Sign, this moves no matter which element was grabbed.
        public void drag (Vertex around) {
          last = new Vertex (last, around);
          SingleDoll.this.move(new Vertex (set.view().meter(around.x), set.view().meter(-around.y)));
          invalidate();
        }
        public void drop (Vertex around) {
          if (!plan.field().bounds().inner(origin.value())) {
            model.drop(SingleDoll.this);
            set.tool(null);
            set.tool().reset();
          }
          last = null;
        }
        public boolean click (Vertex around, boolean primary, boolean drag) {
          Vertex touch = plan.set().view().meter(around);
          if (origin.value().distance(touch) > plan.parameter("player_size") * TOUCHRADIUS) {
            return false;
          }
          // A primary click turns the figure toward the touch point; a NaN angle is left
          // unchanged.
          if (primary && !Double.isNaN(angle.value())) {
            angle.modify(Vertex.angle(origin.value(), touch) - BASEROTATION);
          }
          SingleDoll.this.update();
          invalidate();
          return true;
        }
        public void zoom (Vertex center, double zoom) {
          if (plan.step("player_size", zoom > 1)) {
            set.update();
            invalidate();
          }
        }
        public void draft (Draw draw) {
          SingleDoll.this.draft(draw);
        }
      };
      mover = new Tool () {
        public void drag (Vertex around) {
          SingleDoll.this.move(new Vertex (set.view().meter(around.x), set.view().meter(-around.y)));
          invalidate();
        }
        public void drop (Vertex around) {
          if (!plan.field().bounds().inner(origin.value())) {
            model.drop(SingleDoll.this);
          }
          set.tool(null);
        }
        public boolean click (Vertex around, boolean primary, boolean drag) {
          ((Selector)set.selector()).select(element.part(), selector);
          return true;
        }
      };
    }
    return mover;
  }

  public int color () {
    return color.value();
  }

  public void color (int newColor) {
    color.modify(newColor);
    invalidate();
  }

  public void title (String title) {
    this.title.modify(title);
    invalidate();
  }

  public String title () {
    return title.value();
  }

  /**
   * Fixed half-size of 0.3905 m, independent of player_size.
   */
  public void update() {
    bounds = new Bounds();
    Vertex side = new Vertex(0.39050, 0.39050);
    bounds.add(new Vertex (origin.value(), side));
    bounds.add(new Vertex (origin.value(), side.negative()));
  }

  public void draw (Draw draw, int layer, boolean dark) {
    double size = plan.parameter("player_size");
    double angle = this.angle.value();
    Vertex origin = this.origin.value();
    // The radius is WIDTH × size / 2, for example 0.275 m at size 1.
    double r = (WIDTH * size) / 2;
    double A1 = angle;
    double A2 = angle + Math.PI;
    double D = 0.3;
    draw.solid(color.value(dark));
    draw.circle(origin, r);
    draw.color(LINECOLOR);
    draw.stroke(size * THICKNESS, Draw.Unit.METER, Canvas.Style.ROUND, 2.0);
    draw.circle(origin, r);
    // Each stroke joins points at A1 ± D and A1 + π ∓ D on the 0.95r circle. Both are parallel to
    // the facing direction, offset r2·sin(0.3) ≈ 0.30 r2 on either side.
    double r2 = 0.95 * r;
    draw.line(new Vertex(
        origin.x + r2 * Math.cos(A1 + D), origin.y + r2 * Math.sin(A1 + D)),
        new Vertex(
        new Vertex(origin.x + r2 * Math.cos(A2 - D), origin.y + r2 * Math.sin(A2 - D))));
    draw.line(new Vertex(
        origin.x + r2 * Math.cos(A1 - D), origin.y + r2 * Math.sin(A1 - D)),
        new Vertex(
        new Vertex(origin.x + r2 * Math.cos(A2 + D), origin.y + r2 * Math.sin(A2 + D))));

    // Font height is 0.45 × player_size. The title is centred on the origin's x and raised by the
    // font height plus the ascent.
    String gtitle = title.value();
    if (gtitle.length() > 0) {
      double size1 = 1.5 * size;
      double font = 0.3 * size1;
      draw.font(font);
      double title_size = draw.width(gtitle);
      Vertex starts = new Vertex (origin.x - title_size / 2, origin.y - font - draw.ascent());
      draw.color(LINECOLOR);
      draw.text(gtitle, starts);
    }
  }

  /**
   * Same ring style as Sign's draft, with a radius of half of player_size.
   */
  public void draft (Draw draw) {
    double size = plan.parameter("player_size") * 0.5d;
    draw.solid(0x40FFFFFF);
    draw.circle(origin.value(), size);
    draw.stroke(3, Draw.Unit.PIXEL);
    draw.color(0x00E0E0E0);
    draw.circle(origin.value(), size);
    draw.stroke(1, Draw.Unit.PIXEL);
    draw.color(0x00A00000);
    draw.circle(origin.value(), size);
  }

  /**
   * The profile is mirrored: points[i] lie on the +angle side and points[n-1-i] on the opposite
   * side, so the path rises up one side and comes down the other. The pass number is ignored.
   */
  public void build (Model3D model, int pass) {
    Vertex [] points = new Vertex [x3d.length * 2];
    double angle = this.angle.value();
    Vertex origin = this.origin.value();
    for (int i = 0; i < x3d.length; i ++) {
      points [i] = new Vertex (origin.x + Math.cos(angle) * x3d[i], origin.y + Math.sin(angle) * x3d[i], y3d[i] * MULTIPLIER);
      points [points.length - i - 1] = new Vertex (origin.x - Math.cos(angle) * x3d[i], origin.y - Math.sin(angle) * x3d[i], y3d[i] * MULTIPLIER);
    }
    model.item(new Model3D.Path (points, LINECOLOR, THICKNESS, color.value(model.blanco()), true));
    // The title floats at a fixed height of 2.5 m.
    model.item(new Model3D.Text (new Vertex (origin.x, origin.y, 2.5), LINECOLOR, LINECOLOR, -1, title.value()));
  }

  public List<Element> elements () {
    ArrayList<Element> elements = new ArrayList<Element>();
    elements.add(new Element.Vertex (0, this, origin.value(), Element.Vertex.Type.GIZMO));
    elements.add(new Element.Circle (0, this, origin.value(), plan.parameter("player_size") * 0.5d));
    return elements;
  }

  public boolean inner (Vertex around) {
    return false;
  }

  /**
   * Writes the same "singledoll" name that name() returns.
   */
  public void save (Atom atom) {
    atom.set("name", "singledoll");
    origin.save(atom);
    color.save(atom);
    angle.save(atom);
    title.save(atom);
  }

  /**
   * inScene is ignored, so a copy keeps the fixed layer.
   */
  public Sketch copy (Model model, int inScene) {
    return new SingleDoll (model, this);
  }

}
