/*
 * A measuring line between two vertices. The ends, colour and layer are plan properties, and after
 * every change update rebuilds the bounds and three elements from the ends. The ruler draws itself
 * with its length as text and saves through Atom. It can be tied to two OriginedSketch ids, and
 * then move(ref1, ref2, scene) puts its ends back on their origins. Editing uses two tools made in
 * tool(): mover drags an end or the whole line, and a click through mover selects the ruler with
 * selector, which drags the same way but grabs by snapping.
 */
package evlelix.coach.draw.gadgets;

import evlelix.coach.draw.ColorButton;
import evlelix.coach.draw.Model3D;
import evlelix.coach.draw.OriginedSketch;
import evlelix.coach.draw.Plan;
import evlelix.coach.draw.Selector;
import evlelix.coach.draw.SingleSceneSketch;
import evlelix.coach.draw.Sketch3D;
import evlelix.coach.property.ColorProperty;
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

public class Ruler extends Sketch3D implements SingleSceneSketch {
  //data members
  protected static final String NAME_FROM = "from";
  protected static final String NAME_TO = "to";
  protected static final String REFOBJ1 = "reference1";
  protected static final String REFOBJ2 = "reference2";
  //fields
  private Plan plan;
  private VertexProperty from;
  private VertexProperty to;
  private ColorProperty color;
  private LayerProperty layer;
  private List<Element> elements;
  private Tool mover;
  private Tool selector;
  /**
   * Ids of the two sketches that the ends follow, or -1 when the ruler is not attached. Both must
   * be 0 or more before move and save use them.
   */
  private int refObject1;
  private int refObject2;

  /**
   * The delegated constructor sets both ids to -1, so these assignments have to come after it. The
   * ends start at the sketches' origins in the plan's current scene.
   */
  public Ruler(Plan plan, OriginedSketch ref1, OriginedSketch ref2) {
    this(plan, ref1.origin(plan.scene()), ref2.origin(plan.scene()));
    refObject1 = ref1.id();
    refObject2 = ref2.id();
  }

  public Ruler(Plan plan, Vertex from, Vertex to) {
    super(plan.set().model());
    this.plan = plan;
    this.color = new ColorProperty(plan, this, ColorButton.lastGadget());
    this.from = new VertexProperty(plan, NAME_FROM, this, from);
    this.to = new VertexProperty(plan, NAME_TO, this, to);
    // A new ruler starts on the layer of scene 1, which global() reports as local.
    this.layer = new LayerProperty(plan, this, plan.layerByScene(1));
    this.elements = new ArrayList<>();
    this.refObject1 = this.refObject2 = -1;
    update();
  }

  /**
   * Copies a ruler by building each property from the source's, bound to this ruler. The reference
   * ids carry over, and the elements are rebuilt from the copied ends.
   */
  public Ruler(Model model, int scene, Ruler from) {
    super(model);
    this.plan = from.plan;
    this.from = new VertexProperty(from.from, this);
    this.to = new VertexProperty(from.to, this);
    this.color = new ColorProperty(from.color, this);
    this.layer = new LayerProperty(from.layer, this);
    this.elements = new ArrayList<>();
    this.refObject1 = from.refObject1;
    this.refObject2 = from.refObject2;
    update();
  }

  public Ruler(Plan plan, Atom atom) {
    super(plan.set().model());
    this.plan = plan;
    this.color = new ColorProperty(plan, this, atom,  ColorButton.lastGadget());
    this.from = new VertexProperty(plan, NAME_FROM, this, atom);
    this.to = new VertexProperty(plan, NAME_TO, this, atom);
    this.layer = new LayerProperty(plan, this, atom, 57);
    this.elements = new ArrayList<>();
    // Missing ids read as -1, which loads the ruler unattached.
    this.refObject1 = atom.integer(REFOBJ1, -1);
    this.refObject2 = atom.integer(REFOBJ2, -1);
    update();
  }

  /**
   * Must run after any change to from or to, because the bounds and elements come from them.
   * Element index 0 is from, 1 is to and 2 is the line, and the tools use these indexes to choose
   * which end moves.
   */
  public void update() {
    bounds = new Bounds(from.value());
    bounds.add(to.value());
    elements.clear();
    elements.add(new Element.Vertex(0, this, from.value(), Element.Vertex.Type.NONE));
    elements.add(new Element.Vertex(1, this, to.value(), Element.Vertex.Type.NONE));
    elements.add(new Element.Line(2, this, new Line(from.value(), to.value())) );
  }

  @Override
  public void rotate(double sin, double cos, boolean mirror) {
    from.rotate(sin, cos,  mirror);
    to.rotate(sin, cos, mirror);
    update();
  }

  @Override
  public String name() {
    return "ruler";
  }

  public void color(int color) {
    this.color.modify(color);
    invalidate();
  }

  public int color() {
    return this.color.value();
  }

  /**
   * Layer 57 counts as global. Switching to local always lands on the layer of scene 1, whatever
   * scene the ruler held before.
   */
  public void global(boolean global) {
    layer.modify(global? 57 : plan.layerByScene(1));
  }

  public boolean global() {
    if(layer.value() == 57) return true;
    return false;
  }

  @Override
  public Tool tool(Element element) {
    // Both tools are built lazily on the first call and kept. Inside them, element is the tool's
    // own, which the set gives anew each time it makes the tool active.
    if(mover == null) {
      selector = new Tool() {
        private int index = -1;
        @Override
        public boolean grab(Vertex origin, boolean touch) {
          // Grabs only when the snap lands on this ruler, and remembers which of its elements was
          // hit.
          Snap snap = model.snap(origin, draw, null, Ruler.this);
          if(snap.part() == Ruler.this) {
            index = snap.element().index();
            return true;
          }
          return false;
        }

        @Override
        public void drag(Vertex current) {
          if(index >= 0) {
            // current is treated as a pointer delta, turned into meters with y negated.
            Vertex move = new Vertex(set.view().meter(current.x), set.view().meter(-current.y));
            // Index 0 moves only from, 1 moves only to, and 2 (the line) moves both. For example,
            // with index 2 both ends shift by (meter(dx), meter(-dy)).
            if( index != 1 ) from.modify(new Vertex(from.value(), move));
            if( index > 0 ) to.modify(new Vertex(to.value(), move));
            Ruler.this.update();
            invalidate();
          }
        }

        @Override
        public void drop(Vertex current) {
          index = -1;
        }

        @Override
        public boolean click(Vertex current, boolean dbl, boolean right) {
          return false;
        }

        @Override
        public void zoom(Vertex center, double amount) {
          // A zoom gesture steps the plan-wide $arrow_size parameter. Only when the step reports a
          // change are the texts, the set and the plan refreshed.
          if(plan.step("$arrow_size", true)){
            plan.texts().update();
            plan.set().update();
            plan.invalidate();
          }
        }

        @Override
        public void draft(Draw draw) {
          Ruler.this.draft(draw);
        }
      };

      mover = new Tool() {
        private int index = -1;
        @Override
        public boolean grab(Vertex origin, boolean touch) {
          // Grab always accepts; the index comes from the element the tool was made active with.
          index = -1;
          return true;
        }
        @Override
        public void drag(Vertex current) {
          // The index comes from the element the tool was made active with. A negative index
          // leaves the drag with no effect.
          if(element.index() >= 0) {
            index = element.index();
            Vertex move = new Vertex(set.view().meter(current.x), set.view().meter(-current.y));
            if( index != 1 ) from.modify(new Vertex(from.value(), move));
            if( index > 0 ) to.modify(new Vertex(to.value(), move));
            Ruler.this.update();
            invalidate();
          }
        }

        @Override
        public void drop(Vertex current) {
          // Releasing clears the set's tool, so mover only lasts for one gesture.
          set.tool(null);
          index = -1;
        }

        @Override
        public boolean click(Vertex current, boolean dbl, boolean right) {
          ((Selector)set.selector()).select(element.part(), selector);
          return true;
        }

      };
    }
    return mover;
  }

  /**
   * Accepts the two sketches in either order. from always goes to refObject1's origin and to goes
   * to refObject2's. Returns false when the ruler is unattached or the ids do not match.
   */
  public boolean move(OriginedSketch ref1, OriginedSketch ref2, int scene) {
    if(refObject1 < 0 || refObject2 < 0) return false;
    if(ref1.id() == refObject1 && ref2.id() == refObject2){
      from.modify(new Vertex(ref1.origin(scene))); to.modify(new Vertex(ref2.origin(scene)));
      update();
      return true;
    }else if(ref2.id() == refObject1 && ref1.id() == refObject2){
      from.modify(new Vertex(ref2.origin(scene))); to.modify(new Vertex(ref1.origin(scene)));
      update();
      return true;
    }
    return false;
  }

  @Override
  public void move(Vertex move, boolean rotation){
    // Translates both ends by the same offset.
    from.modify(new Vertex(from.value(), move));
    to.modify(new Vertex(to.value(), move));
    update();
  }

  public void rotate(Vertex center, double angle){

  }

  @Override
  public List<Element> elements() {
    return elements;
  }

  @Override
  public boolean inner(Vertex origin) {
    return false;
  }

  @Override
  public void insertScene(int scene) {
    // When a scene is inserted below the ruler's own, the ruler moves up one layer so it stays
    // with its scene. For example, a ruler on scene 3 with a scene inserted at 1 goes to the layer
    // of scene 4.
    int panel = plan.sceneByLayer(layer.value());
    if (panel > scene) {
      layer.modify(plan.layerByScene(panel + 1, 1));
    }
  }

  public void deleteScene(int scene){
    int panel = plan.sceneByLayer(layer.value());
    // The mirror of insertScene. For example, a ruler on scene 3 with scene 1 deleted goes to the
    // layer of scene 2.
    if(panel > scene) layer.modify(plan.layerByScene(panel-1, 1));
  }

  public int activeScene() {
    return plan.sceneByLayer(layer.value());
  }

  @Override
  public void save(Atom atom) {
    from.save(atom); to.save(atom);
    color.save(atom);
    layer.save(atom);
    // The ids are written only as a pair. A ruler saved without them loads back with -1.
    if(refObject1 >= 0 && refObject2 >= 0) {
      atom.set(REFOBJ1, refObject1); atom.set(REFOBJ2, refObject2);
    }
  }

  @Override
  public Sketch copy(Model model, int scene) {
    return new Ruler(model, scene, this);
  }

  private void draw(Draw draw, boolean ghost, boolean select) {
    draw.color(ghost ? 0xE0E0E0 : color.value(select));
    String text = plan.texts().convert(from.value().distance(to.value()));
    Vertex center = Vertex.middle(from.value(), to.value());
    draw.font(plan.texts().font());

    // Angles pointing left are turned by π so the label reads upright, and negative angles then
    // get 2π added. For example, 200° becomes 20°.
    double angle = Vertex.angle(from.value(), to.value());
    if(angle > Math.PI/2 && angle < 3*Math.PI/2) angle -= Math.PI;
    if(angle < 0) angle += 2*Math.PI;

    double width = draw.width(text);
    double descent = draw.descent();
    double ascent = draw.ascent();
    double dx, dy;
    // For angles under π the label is shifted left by its width plus the descent, and otherwise
    // right by the descent. Between π/2 and 3π/2, y is also shifted by -ascent.
    if( angle < Math.PI/2 ) {
      dx = -width-descent; dy = 0;
    }else if(angle < Math.PI) {
      dx = -width-descent; dy = -ascent;
    }else if(angle < 3*Math.PI/2) {
      dx = descent; dy = -ascent;
    }else {
      dx = descent; dy = 0;
    }
    draw.color(ghost ? 0xE0E0E0 : 0x404040);
    draw.text(text, new Vertex(center.x + dx, center.y + dy));

    // Each end tick runs from end + n·size to end − n·size, where n is the normal of from − to and
    // size is a fifth of the text size.
    double size = plan.texts().size() / 5;

    Vertex normal = new Vertex(from.value(), to.value().negative()).normal();
    Vertex fromSize = new Vertex(normal, size);
    Vertex toSize = new Vertex(normal.negative(), size);
    // Ghost drawing takes two passes: a wide light stroke, then a 1-pixel dark red line on top.
    // Normal drawing runs only the first pass, in the ruler colour.
    for(int pass = 0; pass < (ghost ? 2 : 1); ++pass){
      if(pass == 0){
        draw.color(ghost ? 0xE0E0E0 : color.value(select));
        draw.stroke(plan.texts().size() * 0.05, Draw.Unit.METER, Canvas.Style.SQUARE, ghost ? 3 : 2);
      }else{
        draw.color(0xA00000);
        draw.stroke(1.0, Draw.Unit.PIXEL, Canvas.Style.SQUARE);
      }
      draw.line(new Vertex(from.value(), fromSize), new Vertex(from.value(), toSize));
      draw.line(new Vertex(to.value(), fromSize), new Vertex(to.value(), toSize));
      draw.line(from.value(), to.value());
    }
  }

  @Override
  public void draw(Draw draw, int scene, boolean select) {
    draw(draw, false, select);
  }

  @Override
  public void draft(Draw draw) {
    draw(draw, true, false);
  }

  public void build(Model3D buffer, int scene) {
    // The 3D version draws the line and ticks as draw does, on the floor at width 0.04.
    int color = this.color.value(buffer.blanco());
    double size = plan.texts().size() / 5;
    Vertex normal = new Vertex(from.value(), to.value().negative()).normal();
    Vertex fromSize = new Vertex(normal, size);
    Vertex toSize = new Vertex(normal.negative(), size);

    buffer.floor(new Model3D.Line(from.value(), to.value(), color, 0.04));
    buffer.floor(new Model3D.Line(new Vertex(from.value(), fromSize), new Vertex(from.value(), toSize), color, 0.04));
    buffer.floor(new Model3D.Line(new Vertex(to.value(), fromSize), new Vertex(to.value(), toSize), color, 0.04));

    Vertex textSpot = Vertex.middle(from.value(), to.value());
    textSpot.z = 0.1;
    // The label grows with the $arrow_size parameter. For example, a value of 1 gives 0.35 + 0.4 =
    // 0.75.
    double textSize = 0.35 + 0.4*plan.parameter("$arrow_size");
    buffer.floor(new Model3D.Text(textSpot, 0x202020, plan.texts().convert(from.value().distance(to.value())), textSize));

  }
}
