/*
 * Represents a sign marker on the plan, held as an origin vertex, a sign kind limited to the
 * entries of OBJECT, and a layer tied to a scene. Each constructor fills these properties, then
 * refreshSVG loads three sprites from the plan library (the kind, plus its "_light" and "_dark"
 * variants) and update derives square bounds from the SIGNSIZE parameter. draw paints the plain
 * sprite on layer 1 and a light or dark variant elsewhere, while build places a shadow, three
 * small circles and the library object in the 3D model. tool lazily creates a mover tool whose
 * click hands selection to a companion selector tool; both remove the sign when it is released
 * outside the field bounds.
 */
package evlelix.coach.draw.gadgets;

import evlelix.coach.draw.Model3D;
import evlelix.coach.draw.ObjectModel;
import evlelix.coach.draw.OriginedSketch;
import evlelix.coach.draw.Plan;
import evlelix.coach.draw.Selector;
import evlelix.coach.draw.SingleSceneSketch;
import evlelix.coach.draw.Sketch3D;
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
import evlelix.core.svg.Sprite;
import evlelix.core.util.Atom;

import java.util.ArrayList;
import java.util.List;

public class Sign extends Sketch3D implements SingleSceneSketch, OriginedSketch {

  /**
   * Prefixed to the kind to form the external type name, for example "drawer_bp_yes"; type(String)
   * strips it again before validating.
   */
  protected final static String PREFIX = "drawer_bp_";
  protected final static String [] OBJECT = { "exclamation", "yes", "no" };

  /**
   * Exact, case-sensitive match against OBJECT; a null argument matches nothing and yields false.
   */
  public static boolean valid (String obj) {
    for (String valid : OBJECT) {
      if (valid.equals(obj)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Default kind: the first OBJECT entry.
   */
  public static String fault () {
    return OBJECT[0];
  }
  
  /**
   * SIGNRADIUS times SIGNSIZE gives the bounds half-width and the draft and element circle radius;
   * TOUCHRADIUS is scaled by SIGNSIZE in click but used unscaled, in meters, in grab.
   */
  private final static double SHADOWRADIUS = 0.2;  
  private final static double SIGNRADIUS = 0.8;  
  private final static double TOUCHRADIUS = 0.8;  

  public static final String SIGNSIZE = "sign_size";

  private final static String LIGHT_POSTFIX = "_light";
  private final static String DARK_POSTFIX = "_dark";

  private Plan plan;

  private VertexProperty origin;
  private StringProperty.Figure sign;
  private Sprite svg;
  private Sprite light;
  private Sprite dark;

  private Tool mover;
  private Tool selector;

  private LayerProperty layer;

  /**
   * The sprites are loaded before update so the sign is drawable as soon as it is constructed.
   */
  public Sign (Plan plan, Vertex origin, String type) {
    super(plan.set().model());
    this.plan = plan;
    this.origin = new VertexProperty (plan, this, origin);
    this.sign = new StringProperty.Figure (plan, this, type);
    this.layer = new LayerProperty (plan, this, plan.layerByScene(1));
    refreshSVG();
    update();
  }

  /**
   * The properties are read from the atom first because refreshSVG needs sign.value().
   */
  public Sign (Plan plan, Atom atom) {
    super(plan.set().model());
    this.plan = plan;
    this.origin = new VertexProperty (plan, this, atom);
    this.layer = new LayerProperty (plan, this, atom, 58);
    this.sign = new StringProperty.Figure(plan, this, atom);
    refreshSVG();
    update();
  }

  /**
   * A negative inScene keeps the copied layer; otherwise the layer comes from
   * plan.layerByScene(inScene, 1). plan must be assigned before the layer, which reads it.
   */
  public Sign (Model model, int inScene, Sign copy) {
    super (model);
    this.origin = new VertexProperty (copy.origin, this);
    this.plan = copy.plan;
    this.svg = copy.svg;
    this.light = copy.light;
    this.dark = copy.dark;
    this.sign = new StringProperty.Figure (copy.sign, this);
    if (inScene < 0) {
      this.layer = new LayerProperty (plan, this, copy.layer.value());
    } else {
      this.layer = new LayerProperty (plan, this, plan.layerByScene(inScene, 1));
    }
    refreshSVG();
    update();
  }

  /**
   * Only a sign in a later scene is shifted: with the active scene at 3 and an insert at 2, it
   * moves to scene 4's layer. Scenes at or before sceneNum stay put.
   */
  public void insertScene (int sceneNum) {
    int activeScene = plan.sceneByLayer(layer.value());
    if (activeScene > sceneNum) {
      layer.modify(plan.layerByScene(activeScene + 1, 1));
    }
  }

  /**
   * Mirrors insertScene: active scene 3 with scene 1 deleted becomes scene 2. A sign in the
   * deleted scene itself is not moved.
   */
  public void deleteScene (int sceneNum) {
    int activeScene = plan.sceneByLayer(layer.value());
    if (activeScene > sceneNum) {
      layer.modify(plan.layerByScene(activeScene - 1, 1));
    }
  }

  public int activeScene () {
    return plan.sceneByLayer(layer.value());
  }

  /**
   * A sign has one origin, so the index is ignored.
   */
  public Vertex origin (int i) {
    return origin.value();
  }

  public void rotate (double point_x, double point_y, boolean quick) {
    origin.rotate(point_x, point_y, quick);
    update();
  }

  public String name () {
    return "sign";
  }

  /**
   * Names without the prefix, or with an unknown kind, are ignored without any change.
   */
  public void type (String type) {
    if (type.startsWith(PREFIX)) {
      String obj = type.substring(PREFIX.length());
      if (valid(obj)) {
        sign.modify(obj);
      }
    }
  }

  public String type () {
    return PREFIX + sign.value();
  }

  public void move (Vertex move, boolean extra) {
    origin.modify(new Vertex (origin.value(), move));
    update();
  }

  /**
   * Both tools are built on the first call and capture that call's element; later calls return the
   * same mover whatever element they pass.
   */
  public Tool tool (Element element) {
    if (mover == null) {
      selector = new Tool () {

        private Vertex last;

        // Converts the screen point to meters and accepts the grab only within TOUCHRADIUS (0.8 m)
        // of the origin.
        public boolean grab (Vertex around, boolean calibrate) {
          Vertex view = plan.set().view().meter(around);
          if (origin.value().distance(view) > TOUCHRADIUS) {
            return false;
          }
          last = new Vertex(around);
          return true;
        }
        public void drag (Vertex around) {
          // Only the element with index 0 drags; elements() gives both of its entries that index.
          if (element != null && element.index() == 0) {
            last = new Vertex (last, around);
            // Each axis is converted separately and y is negated to turn the screen direction into
            // plan coordinates; move adds the result to the origin.
            Sign.this.move(new Vertex (set.view().meter(around.x), set.view().meter(-around.y)));
            invalidate();
          }
        }
        public void drop (Vertex around) {
          // Released outside the field, the sign is removed from the model and the tool is
          // cleared.
          if (!plan.field().bounds().inner(origin.value())) {
            model.drop(Sign.this);
            set.tool(null);
            set.tool().reset();
          }
          last = null;
        }
        public boolean click (Vertex around, boolean primary, boolean drag) {
          Vertex touch = plan.set().view().meter(around);
          // The hit radius grows with the sign size: with SIGNSIZE 2 it is 2 × 0.8 = 1.6 m.
          if (origin.value().distance(touch) > plan.parameter(SIGNSIZE) * TOUCHRADIUS) {
            return false;
          }
          return true;
        }
        public void draft (Draw draw) {
          Sign.this.draft(draw);
        }
        public void zoom (Vertex center, double zoom) {
          // Steps SIGNSIZE up for zoom > 1 and down otherwise, redrawing only when plan.step
          // reports a change.
          if (plan.step(SIGNSIZE, zoom > 1)) {
            plan.set().update();
            plan.invalidate();
          }
        }
      };
      // Drags for any non-null element and clears the tool on every drop, unlike the selector.
      mover = new Tool () {
        public void drag (Vertex around) {
          if (element != null) {
            Sign.this.move(new Vertex (set.view().meter(around.x), set.view().meter(-around.y)));
            invalidate();
          }
        }
        public void drop (Vertex around) {
          if (!plan.field().bounds().inner(origin.value())) {
            model.drop(Sign.this);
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

  /**
   * Square bounds centred on the origin: with SIGNSIZE 1.5 the half-width is 0.8 × 1.5 = 1.2 m.
   */
  public void update() {
    double width = SIGNRADIUS * plan.parameter(SIGNSIZE);
    bounds = new Bounds();
    bounds.add(new Vertex (origin.value().x + width, origin.value().y + width));
    bounds.add(new Vertex (origin.value().x - width, origin.value().y - width));
  }

  public void refreshSVG () {
    svg = plan.library().object(sign.value()).sprite();
    light = plan.library().object(sign.value() + LIGHT_POSTFIX).sprite();
    dark = plan.library().object(sign.value() + DARK_POSTFIX).sprite();
  }

  /**
   * The sprite scale is 0.01 × SIGNSIZE, for example 0.02 at size 2. A sprite that was not found
   * is skipped.
   */
  public void draw (Draw draw, int layer, boolean dark) {
    double scale = 0.01 * plan.parameter(SIGNSIZE);
    if (layer == 1) {
      if (svg != null) {
        draw.sprite(svg, origin.value(), scale);
      }
    } else {
      Sprite use = dark ? this.dark : light;
      if (use != null) {
        draw.sprite(use, origin.value(), scale);
      }
    }
  }

  /**
   * Translucent white disc, then a 3 px light-grey ring overdrawn by a 1 px dark-red ring, all
   * with the bounds radius.
   */
  public void draft (Draw draw) {
    double size = SIGNRADIUS * plan.parameter(SIGNSIZE);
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
   * Only pass 1 contributes, and only when the library knows the kind. The object is shrunk to 0.7
   * when the template's player size is below 2.0.
   */
  public void build (Model3D model, int pass) {
    if (pass == 1){
      ObjectModel OMD = plan.library().object(sign.value());
      if (OMD != null) {
        double zoom = (plan.field().template().playersize() < 2.0 ? 0.7d : 1.0d);
        // A floor shadow, three small discs at heights 0.45, 0.9 and 1.35, and the object at 2.4
        // plus its elevation.
        model.floor(new Model3D.Circle (origin.value(), SHADOWRADIUS, 0x40000000, 0x20000000, 0.05));
        model.item(new Model3D.Circle (new Vertex (origin.value().x, origin.value().y, 0.45), SHADOWRADIUS * 0.4, 0x40000000, 0x20000000, 0.02));
        model.item(new Model3D.Circle (new Vertex (origin.value().x, origin.value().y, 0.9), SHADOWRADIUS * 0.4, 0x40000000, 0x20000000, 0.02));
        model.item(new Model3D.Circle (new Vertex (origin.value().x, origin.value().y, 1.35), SHADOWRADIUS * 0.4, 0x40000000, 0x20000000, 0.02));
        model.item(new Model3D.SVGObject (new Vertex (origin.value().x, origin.value().y, 2.4 + OMD.elevation()), 0x00FFFFFF, OMD, zoom));
      }
    }
  }

  public List<Element> elements () {
    ArrayList<Element> elements = new ArrayList<Element>();
    elements.add(new Element.Vertex (0, this, origin.value(), Element.Vertex.Type.GIZMO));
    elements.add(new Element.Circle (0, this, origin.value(), SIGNRADIUS * plan.parameter(SIGNSIZE)));
    return elements;
  }

  /**
   * Always false, so an area hit test never matches the sign.
   */
  public boolean inner (Vertex around) {
    return false;
  }

  /**
   * Writes the same "sign" name that name() returns.
   */
  public void save (Atom atom) {
    atom.set("name", "sign");
    origin.save(atom);
    sign.save(atom);
    layer.save(atom);
  }

  public Sketch copy (Model model, int inScene) {
    return new Sign (model, inScene, this);
  }

}
