/*
 * Models a drawn arrow on a plan as a polyline of corners with type, color, height, layer and
 * title properties, and keeps a renderer and a title placement derived from them. Every
 * constructor, and every edit to the corners or the type, ends in update(), which rebuilds the
 * renderer when the type code changed, recomputes the bounds and the rendered line, and places the
 * title. Later drawing, 3D building, length and elements all read that renderer. Interaction goes
 * through two lazily created tools that share the dragging and optimize helpers and edit the
 * corners in place. The layer ties the arrow to a scene, so scene insertion and deletion shift it,
 * and save writes the reference and rendering-method keys that the Atom constructor reads back.
 */
package evlelix.coach.draw.arrow;

import evlelix.coach.draw.ColorButton;
import evlelix.coach.draw.Model3D;
import evlelix.coach.draw.Plan;
import evlelix.coach.draw.ReferedObject;
import evlelix.coach.draw.Selector;
import evlelix.coach.draw.SingleSceneSketch;
import evlelix.coach.draw.TitleSketch;
import evlelix.coach.property.ColorProperty;
import evlelix.coach.property.IntegerProperty;
import evlelix.coach.property.LayerProperty;
import evlelix.coach.property.PolylineProperty;
import evlelix.coach.property.StringProperty;
import evlelix.coach.utils.Sport;
import evlelix.core.draw.Draw;
import evlelix.core.draw.Element;
import evlelix.core.draw.Model;
import evlelix.core.draw.Path;
import evlelix.core.draw.Set;
import evlelix.core.draw.Sketch;
import evlelix.core.draw.Snap;
import evlelix.core.draw.Tool;
import evlelix.core.geometry.Bounds;
import evlelix.core.geometry.Vertex;
import evlelix.core.util.Atom;

import java.util.List;

public class Arrow extends TitleSketch implements SingleSceneSketch, ReferedObject
  {
  private static final String NAME_TYPE= "type";
  private static final String NAME_CORNER= "corner";
  private static final String NAME_METHOD= "renderingmethod";

  public static final String ARROW_PARAMETER= "$arrow_size";
  public static final String ARROW_BOX= "arrow_boxed";
  public static final String ARROW_MEASUREMENT= "arrow_measure";

  private Plan plan;
  /**
   * Holds the reference id times 100, or -1 when there is none; for example, id 5 is stored as
   * 500.
   */
  private int refObjectScene;
  /**
   * Bit flags read with masks: 0x100 turns off the 3D height in enabled3D and build, and 0x1000
   * changes how dragging treats end corners and segments.
   */
  private int renderingMethod;

  private IntegerProperty type;
  private ArrowHeightProperty height;
  private ColorProperty color;
  private PolylineProperty corners;
  private ArrowRenderer renderer;
  private Tool mover;
  private Tool selector;
  private StringProperty.Title title;
  /**
   * Holds the draw printing mode seen last, so draw() rebuilds only when that mode flips.
   */
  private boolean printing;
  /**
   * Kept in the range 0 to 2π by update(); drawTitle picks the text offset from its quadrant.
   */
  private double titleAngle;
  private Vertex titlePosition;
  private LayerProperty layer;

  public Arrow(Plan plan, Vertex begin, Vertex end, int entry)
    {
    this(plan, begin, end, entry, ColorButton.lastFrame());
    }

  public Arrow(Plan plan, Vertex begin, Vertex end, int entry, int color)
    {
    super(plan.set().model());
    this.color= new ColorProperty(plan, this, color);
    this.plan= plan;
    type= new IntegerProperty(plan, NAME_TYPE, this, entry);
    corners= new PolylineProperty(plan, NAME_CORNER, this, begin, end);
    layer= new LayerProperty(plan, this, plan.layerByScene(2));
    title= new StringProperty.Title(plan, this, "");
    refObjectScene= -1;
    renderingMethod= 0;
    printing= false;
    // The height is set after the type so that initHeights can use the same entry; update() then
    // runs with every property in place.
    height= new ArrowHeightProperty(plan, this, initHeights(entry));
    update();
    }

  public Arrow(Plan plan, List<Vertex> points, int entry, int color)
    {
    super(plan.set().model());
    this.color= new ColorProperty(plan, this, color);
    this.plan= plan;
    type= new IntegerProperty(plan, NAME_TYPE, this, entry);
    corners= new PolylineProperty(plan, NAME_CORNER, this, points);
    layer= new LayerProperty(plan, this, plan.layerByScene(2));
    title= new StringProperty.Title(plan, this, "");
    refObjectScene= -1;
    // A two-point list gets method 0. Any longer polyline gets 4353, which has both the 0x100 and
    // 0x1000 bits set, so it is drawn flat and its end corners are not rescaled when dragged.
    renderingMethod= points.size() == 2 ? 0 : 4353;
    printing= false;
    height= new ArrowHeightProperty(plan, this, initHeights(entry));
    update();
    }

  public Arrow(Model model, int scene, Arrow source)
    {
    super(model);
    plan= source.plan;
    color= new ColorProperty(source.color, this);
    // A negative scene keeps the source layer as it is; otherwise the copy is placed on layer 2 of
    // the given scene.
    if (scene < 0)
      layer= new LayerProperty(plan, this, source.layer.value());
    else
      layer= new LayerProperty(plan, this, plan.layerByScene(scene, 2));
    height= new ArrowHeightProperty(source.height, this);
    type= new IntegerProperty(source.type, this);
    title= new StringProperty.Title(source.title, this);
    refObjectScene= source.refObjectScene;
    renderingMethod= source.renderingMethod;
    corners= new PolylineProperty(source.corners, this);
    update();
    }

  public Arrow(Plan plan, Atom atom)
    {
    super(plan.set().model());
    this.plan= plan;
    type= new IntegerProperty(plan, NAME_TYPE, this, atom, 0);
    color= new ColorProperty(plan, this, atom, ColorButton.firstFrame());
    height= new ArrowHeightProperty(plan, this, atom);
    layer= new LayerProperty(plan, this, atom, 108);
    // Any stored layer below 8 is replaced with the default 108.
    if (layer.value() < 8)
      layer.set(108);
    title= new StringProperty.Title(plan, this, atom, "");
    refObjectScene= atom.integer("referenceobjectscene", -1);
    if (refObjectScene >= 0)
      refObjectScene= refObjectScene/100*100;
    corners= new PolylineProperty(plan, NAME_CORNER, this, atom);
    renderingMethod= atom.integer(NAME_METHOD, -1);
    // A missing method key (-1) falls back on the corner count: more than three corners gives
    // 4353, and otherwise 0.
    if (renderingMethod < 0)
      renderingMethod= corners.size() > 3 ? 4353 : 0;
    update();
    }

  /**
   * Arrows whose entry matches the ball or shot preference start raised, with both height values
   * equal to the sport's arrow_height_ball divided by 1000 (a stored 500 gives 0.5). Every other
   * entry gets ArrowHeight.base.
   */
  private ArrowHeight initHeights(int entry)
    {
    int ball= Sport.instance().preferences().integer("pref_arrow_ball");
    int shoot= Sport.instance().preferences().integer("pref_arrow_shot");
    if (entry == ball || entry == shoot)
      {
      double value= Sport.instance().real("arrow_height_ball")/1000.0;
      return new ArrowHeight(value, value, 0);
      }
    else
      return ArrowHeight.base;
    }

  /**
   * Only arrows in a later scene move, one scene forward; for example, an arrow in scene 3 moves
   * to scene 4 when a scene is inserted at 1. A flat height selects layer slot 2, and any other
   * height selects slot 4.
   */
  @Override public void insertScene(int scene)
    {
    int objectScene= plan.sceneByLayer(layer.value());

    if (objectScene > scene)
      layer.modify(plan.layerByScene(objectScene+1, height.value.flat() ? 2 : 4));
    }

  /**
   * Mirrors insertScene: arrows after the deleted scene move back one scene, and an arrow in the
   * deleted scene itself stays put.
   */
  @Override public void deleteScene(int scene)
    {
    int objectScene= plan.sceneByLayer(layer.value());

    if (objectScene > scene)
      layer.modify(plan.layerByScene(objectScene-1, height.value.flat() ? 2 : 4));
    }

  @Override public int activeScene()
    {
    return plan.sceneByLayer(layer.value());
    }

  @Override public void rotate(double angle, double incr, boolean flip)
    {
    corners.rotate(angle, incr, flip);
    update();
    }

  public int scene()
    {
    return plan.sceneByLayer(layer.value());
    }

  @Override public void color(int entry)
    {
    color.modify(entry);
    invalidate();
    }

  @Override public int color()
    {
    return color.value();
    }

  public Vertex begin()
    {
    return corners.first();
    }

  public Vertex end()
    {
    return corners.last();
    }

  public boolean enabled3D()
    {
    return (renderingMethod & 0x100) == 0;
    }

  public Path path(Vertex t2d)
    {
    return renderer.path(t2d);
    }

  public double length()
    {
    return renderer.line.length();
    }

  /**
   * Changing the height also moves the arrow between layer slot 2 and slot 4 of the current plan
   * scene, because updateLayer reads the new flat state.
   */
  public void height(ArrowHeight newvalue)
    {
    height.modify(newvalue);
    updateLayer();
    invalidate();
    }

  protected void updateLayer()
    {
    layer.set(plan.layerByScene(height.value.flat() ? 2 : 4));
    }

  /**
   * Returns a new ArrowHeight built from the stored value rather than the property's own object.
   */
  public ArrowHeight height()
    {
    return new ArrowHeight(height.value);
    }
  
  public void type(int value)
    {
    type.modify(value);
    update();
    invalidate();
    }
  
  /**
   * Same as type(int) but without invalidate, so a caller changing many arrows can repaint once
   * afterwards.
   */
  public void typeBulk(int value)
    {
    type.modify(value);
    update();
    }

  public int type()
    {
    return type.value();
    }

  public void style(int paramcolor, int paramtype)
    {
    color.modify(paramcolor);
    type.modify(paramtype);
    update();
    invalidate();
    }

  @Override public void title(String newtext)
    {
    title.modify(newtext);
    invalidate();
    }

  public String title()
    {
    return title.value();
    }

  @Override public int getReferenceObjectId()
    {
    // Reverses setReferenceId: 500 returns 5, and any negative value returns -1.
    return refObjectScene < 0 ? -1 : refObjectScene/100;
    }

  @Override public int getReferenceObjectParameter()
    {
    return plan.sceneByLayer(layer.value());
    }

  @Override public void setReferenceId(int newValue)
    {
    refObjectScene= newValue*100;
    }

  @Override public void setReferenceParameter(int entry)
    {
    }

  @Override public void update()
    {
    // The renderer is rebuilt only when the type code changed; otherwise the existing one is
    // rebuilt in place by build().
    if (renderer == null || renderer.code() != type.value())
      renderer= new ArrowRenderer(type.value());
    bounds= new Bounds(corners.value());
    renderer.build(this, corners, renderingMethod, plan.parameter(ARROW_PARAMETER), plan.texts());
    if (corners.size() > 2) // title of section
      {
      // For a polyline, the title is anchored at the second corner, and its angle starts at the
      // mean of the directions from that corner to its two neighbours, turned by a quarter turn.
      titleAngle= (Vertex.angle(corners.get(1), corners.get(0)) +
                   Vertex.angle(corners.get(1), corners.get(2)))/2 + Math.PI/2;
      // flip the title to the side away from the middle of the outer corners
      double spt= Math.abs(Vertex.angle(corners.get(1), Vertex.middle(corners.get(0),
                                                                      corners.get(2))) - titleAngle - Math.PI/2);
      if (spt < Math.PI/2 || spt > 3*Math.PI/2)
        titleAngle+= Math.PI;
      titlePosition= corners.get(1);
      }
    else // title of line
      {
      // For a straight arrow, angles strictly between π/2 and 3π/2 are turned back by half a turn.
      // For example, 3π/4 becomes -π/4, and the wrap below then makes it 7π/4.
      titleAngle= Vertex.angle(corners.get(0), corners.get(1));
      if (titleAngle > Math.PI/2 && titleAngle < 3*Math.PI/2)
        titleAngle-= Math.PI;
      titlePosition= Vertex.middle(corners.get(0), corners.get(1));
      }
    if (titleAngle < 0)
      titleAngle+= 2*Math.PI;
    if (titleAngle > 2*Math.PI)
      titleAngle-= 2*Math.PI;
    }

  @Override public String name()
    {
    return "arrow";
    }

  /**
   * Returns false for a neighbour index outside the corner list, so optimize can test index-1 and
   * index+1 at either end without range checks.
   */
  private boolean near(Set set, int index, int cmp)
    {
    if (cmp < 0 || cmp >= corners.size())
      return false;
    if (corners.get(index).distance(corners.get(cmp)) < set.view().precision())
      return true;
    else
      return false;
    }

  /**
   * Runs after a drop. When the dropped corner lies within view precision of a neighbour, a
   * two-corner arrow is removed, and a longer one loses a corner. An end index is moved inward
   * first, so the end points stay; for example, with three corners, dropping corner 0 onto corner
   * 1 removes corner 1. A corner left outside the field bounds also removes the arrow.
   */
  private void optimize(Set set, int index)
    {
    if (near(set, index, index + 1) || near(set, index, index - 1))
      {
      if (corners.size() < 3)
        model.drop(this);
      else
        {
        if (index == 0)
          index= 1;
        if (index == corners.size()-1)
          index= corners.size()-2;
        if (corners.remove(index))
          update();
        }
      }
    if (!plan.field().bounds().inner(corners.get(index)))
      {
      model.drop(this);
      set.tool(null);
      set.tool().reset();
      }
    invalidate();
    }

  /**
   * Moves the interior corners so that they keep their position relative to the first-to-last
   * chord as it is rotated and scaled. For example, with ends (0,0) and (2,0) and the last end
   * dragged to (4,0), the chord doubles, so an interior corner at (1,1) moves to (2,2).
   */
  private void resize(Vertex changed, boolean fromStart)
    {
    int last= corners.size()-1;
    Vertex ref= corners.get(0);
    Vertex pt= corners.get(last);
    Vertex basis0= fromStart ? changed : ref;
    Vertex basis1= fromStart ? pt : changed;
    double d0= ref.distance(pt);
    double d1= basis0.distance(basis1);
    // Both chord lengths must exceed 1e-5, since d0 is a divisor and the angles of zero-length
    // chords carry no direction.
    if (d0 > 0.00001 && d1 > 0.00001)
      {
      double ag0= Vertex.angle(ref, pt);
      double ag1= Vertex.angle(basis0, basis1);
      for (int i= 1; i < last; i++)
        {
        Vertex cnr= corners.get(i);
        double agc= ag1 + Vertex.angle(ref, cnr) - ag0;
        double dc= d1*ref.distance(cnr)/d0;
        corners.set(i, new Vertex(basis0.x + Math.cos(agc)*dc, basis0.y + Math.sin(agc)*dc));
        }
      }
    }

  /**
   * The returned flag must be passed back on the next call. Once a segment drag has inserted a
   * corner, each later call adds one to the index, so the drag keeps moving the new corner instead
   * of splitting again.
   */
  private boolean dragging(Set set, Vertex last2D, Vertex start2D, Element element, int index, boolean inserted)
    {
    if (inserted)
      index++;
    // Converts the 2D pointer to meters with y negated, so corner values stay in plan coordinates.
    Vertex last= new Vertex(set.view().meter(last2D.x), set.view().meter(-last2D.y));
    int size= corners.size();
    // vertex
    if ((inserted || element instanceof Element.Vertex) && index >= 0) // grab or insertion
      {
      if (index >= 0 && index < size)
        {
        Vertex rubber= new Vertex(corners.get(index), last);
        // Dragging an end corner of an arrow with more than two corners rescales the interior
        // first, unless the 0x1000 bit is set or the corner was just inserted.
        if (!inserted && (index == 0 || index == size-1) && size > 2 &&
            (renderingMethod & 0x1000) == 0)
          resize(rubber, index == 0);
        corners.set(index, rubber);
        }
      else if (index < 0 && size == 2)
        corners.set(1, new Vertex(corners.get(index), last));
      update();
      invalidate();
      }
    // line
    if (!inserted && index >= 0 && index < size-1 && element instanceof Element.Line)
      {
      // Grabbing a segment inserts a corner at the grab start only for a two-point arrow or when
      // bit 0x1000 is set; otherwise the drag leaves the corners as they are.
      if (size == 2 || (renderingMethod & 0x1000) != 0) // insert a corner on the grabbed segment
        {
        corners.insert(index+1, new Vertex(set.view().meter(start2D)));
        inserted= true;
        }
      update();
      invalidate();
      }
    return inserted;
    }

  /**
   * Builds both tools once and always returns the mover; the floor argument is not used. The
   * selector tool finds its element through a model snap, while the mover works on the element
   * already held by the tool.
   */
  @Override public Tool tool(Element floor)
    {
    if (mover == null)
      {
      selector= new Tool()
        {
        private int index= -1;
        private Vertex through;
        private boolean inserted= false;

        @Override public boolean grab(Vertex down, boolean bulk)
          {
          index= -1;
          Snap snap= model.snap(down, draw, null, Arrow.this);
          element= null;
          inserted= false;
          // The grab is taken only when the snap lands on this arrow, and the snapped element's
          // index selects which corner or segment drag edits.
          if (snap.part() == Arrow.this)
            {
            element= snap.element();
            index= snap.element().index();
            through= down;
            return true;
            }
          else
            return false;
          }

        @Override public void drag(Vertex last2D)
          {
          inserted= dragging(set, last2D, through, element, index, inserted);
          }

        @Override public void drop(Vertex vertex)
          {
          if (index >= 0)
            optimize(set, index); // delete if one or no corner
          index= -1;
          }

        @Override public boolean click(Vertex vertex, boolean select, boolean bulk)
          {
          return false;
          }

        @Override public void zoom(Vertex mid, double zoom)
          {
          // plan.step changes the shared arrow-size parameter, so the texts, the whole set and
          // this arrow are refreshed only when the step actually changed it.
          if (plan.step(ARROW_PARAMETER, zoom > 1))
            {
            plan.texts().update();
            set.update();
            invalidate();
            }
          }

        @Override public void draft(Draw draw)
          {
          Arrow.this.draft(draw);
          }
        };
      mover= new Tool()
        {
        private Vertex through;
        private int index= -1;
        private boolean inserted= false;

        @Override public boolean grab(Vertex down, boolean bulk)
          {
          through= down;
          index= element.index();
          inserted= false;
          return true;
          }

        @Override public void drag(Vertex last)
          {
          inserted= dragging(set, last, through, element, index, inserted);
          }

        // After editing the corners, the mover clears the set's active tool and resets its own
        // grab state.
        @Override public void drop(Vertex vertex)
          {
          if (index >= 0)
            optimize(set, index); // delete if one or no corner
          set.tool(null);
          through= null;
          index= -1;
          }

        @Override public boolean click(Vertex vertex, boolean select, boolean bulk)
          {
          ((Selector)set.selector()).select(element.part(), Arrow.this.selector);
          return true;
          }
        };
      }
    return mover;
    }

  /**
   * Shifts every corner by the same vertex and rebuilds; the direction flag is not used.
   */
  @Override public void move(Vertex by, boolean direction)
    {
    for (int i= 0; i < corners.size(); i++)
      corners.set(i, new Vertex(corners.get(i), by));
    update();
    }

  public void rotate(Vertex center, double angle)
    {
    }
  
  @Override public List<Element> elements()
    {
    return renderer.line.elements();
    }
  
  @Override public boolean inner(Vertex pos)
    {
    return false;
    }

  @Override public void save(Atom atom)
    {
    type.save(atom);
    color.save(atom);
    layer.save(atom);
    title.save(atom);
    // Writes the reference key only when one is set, matching the -1 default used when reading.
    if (refObjectScene >= 0)
      atom.set("referenceobjectscene", refObjectScene);
    height.save(atom);
    corners.save(atom);
    atom.set(NAME_METHOD, renderingMethod);
    }

  @Override public Sketch copy(Model newModel, int scene)
    {
    return new Arrow(newModel, scene, this);
    }

  @Override public void draw(Draw draw, int frametype, boolean select)
    {
    int color= this.color.value(select);

    // Frame type 1 draws as a ghost and, below, uses the fixed ghost text color instead of the
    // selection-based colors.
    if (frametype == 1)
      plan.ghostPast2D();
    // The renderer is rebuilt only when the printing mode differs from the last draw, since
    // update() runs the full build.
    if (printing != draw.printing())
      {
      printing= draw.printing();
      update();
      }
    renderer.render(draw, color, false);
    draw.color(frametype == 1 ? 4210752 :
               (select ? 1073741824 : -1056964609));
    drawTitle(draw);
    }

  /**
   * Draws the line twice, with the flag off and then on, and marks every corner with a spot of
   * half the knob size in two colors, so the editable points show.
   */
  @Override public void draft(Draw draw)
    {
    int large= (int)draw.view().knob/2;
    renderer.render(draw, 14737632, false);
    renderer.render(draw, 10485760, true);
    for (int i= corners.size()-1; i >= 0; i--)
      {
      draw.solid(14737632);
      draw.spot(corners.get(i), large);
      draw.color(10485760);
      draw.spot(corners.get(i), large);
      }
    draw.solid(14737632);
    drawTitle(draw);
    }

  @Override public void animate(Draw draw, int step, double ratio, Path center)
    {
    draw(draw, 1, false);
    }

  private void drawTitle(Draw draw)
    {
    String out= title.value();
    // A measurement parameter above 0.5 appends the renderer's length text, or uses it alone when
    // the title is empty.
    if (plan.parameter(ARROW_MEASUREMENT) > 0.5)
      out= out.length() == 0 ? renderer.length : out + " - " + renderer.length;
    if (out.length() > 0)
      {
      draw.font(plan.texts().font());
      double width= draw.width(out);
      double descent= draw.descent();
      double height= draw.ascent();
      // A thin line places the text at a gap of the descent only, and a thick line adds the ascent
      // as well.
      double ofshBase= renderer.line.thin() ? descent : descent + height;

      double ofshWidth, ofshHeight;
      // Quadrant choice: for example, a titleAngle of π/3 puts the text left of the anchor by its
      // width plus the gap, with no vertical shift, while angles from π to 2π put it to the right.
      if (titleAngle < Math.PI/2)
        {
        ofshWidth= - width - ofshBase;
        ofshHeight= 0;
        }
      else if (titleAngle < Math.PI)
        {
        ofshWidth= - width - ofshBase;
        ofshHeight= - height;
        }
      else if (titleAngle < 3*Math.PI/2)
        {
        ofshWidth= ofshBase;
        ofshHeight= - height;
        }
      else
        {
        ofshWidth= ofshBase;
        ofshHeight= 0;
        }
      draw.text(out, new Vertex(titlePosition.x + ofshWidth, titlePosition.y + ofshHeight));
      }
    }

  @Override public void build(Model3D group, int frametype)
    {
    int drawColor= color.value();
    int withColor= color.value(group.blanco());

    if (frametype == 1)
      plan.ghostPast3D();
    // When bit 0x100 is set, the base height is used in place of the stored one, so the arrow is
    // built flat.
    ArrowGeometry geometry= new ArrowGeometry(enabled3D() ? height.value : ArrowHeight.base(), renderer);
    renderer.model(group, geometry, renderingMethod, withColor);
    // The text size grows with the arrow-size parameter; for example, a parameter of 1 gives 0.35
    // + 0.4 = 0.75.
    double size= 0.35 + 0.4*plan.parameter(ARROW_PARAMETER);
    String out= title.value();
    if (plan.parameter(ARROW_MEASUREMENT) > 0.5)
      out= out.length() == 0 ? renderer.length : out + " - " + renderer.length;
    if (out.length() > 0)
      if (plan.parameter(ARROW_BOX) > 0.5)
        {
        // light background behind dark colors, dark background otherwise
        boolean dark= (drawColor & 0xff)*0.072 + (drawColor >> 8 & 0xff)*0.715 + (drawColor >> 16 & 0xff)*0.212 < 120.0;
        int background= dark ? 16316664 : 4210752;
        group.item(new Model3D.Text(geometry.top(titlePosition, 0.15), 2105376, background, withColor, out, size));
        }
      else
        group.item(new Model3D.Text(geometry.top(titlePosition, 0.15), 2105376, out, size));
    }
  }
