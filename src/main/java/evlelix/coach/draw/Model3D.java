/*
 * Builds a layered 3D scene from drawable elements and paints it onto a Canvas through a
 * Perspective projection. Elements go into three lists: floor, item and top. Draw paints the floor
 * list in insertion order. It then optionally shades a location circle. Next it calls prepare on
 * every item so each stores a distance, sorts the items by that distance and paints them from the
 * largest value down. The top list is painted last, over everything else. The nested element types
 * turn vertices, circles, arcs, text and vector models into screen coordinates with
 * perspective.transformate, and size strokes and fonts with perspective.length measured at a
 * reference vertex.
 */
package evlelix.coach.draw;

import evlelix.core.geometry.Bounds;
import evlelix.core.geometry.Perspective;
import evlelix.core.geometry.Vertex;
import evlelix.core.platform.Canvas;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

// Simple 3d model
public class Model3D  {
  // elements of floor
  protected ArrayList<Element> floor;
  // 3d items
  protected ArrayList<Element> item;
  // items of top
  protected ArrayList<Element> top;
  // real bounds
  protected Bounds bounds;
  // focus of camera
  protected double focus;
  // distance for 0 expand
  protected double distance;
  // view type flag
  protected boolean blanco;
  // undefined color
  public final static int UNDEFINED_COLOR = -1;

  // drawable path
  public static class Path extends Element {
    protected int fill, frame;
    protected double thickness;
    protected boolean closed;
    protected Vertex vertices[];
    protected Vertex middle;
    protected Canvas.Style style;

    /**
     * Vertices from a list are taken through toArray, which makes a new array but keeps the
     * caller's Vertex objects. Frame-only constructors leave fill as UNDEFINED_COLOR, so nothing
     * is filled.
     */
    public Path(List<Vertex> vertices, int frame, double thickness, boolean closed, Canvas.Style style) {
      init(vertices,frame,thickness,UNDEFINED_COLOR,closed,style);
    }

    /**
     * Open paths built here are never filled, because draw fills only when closed is set.
     */
    public Path(List<Vertex> vertices, int frame, double thickness, boolean closed) {
      init(vertices,frame,thickness,UNDEFINED_COLOR,closed,Canvas.Style.ROUND);
    }

    public Path(List<Vertex> vertices, int frame, double thickness, int fill) {
      init(vertices,frame,thickness,fill,true, Canvas.Style.ROUND);
    }

    public Path(List<Vertex> vertices, int fill) {
      init(vertices,UNDEFINED_COLOR,0.0,fill,true, Canvas.Style.ROUND);
    }    

    public Path(Vertex vertices[], int fill) {
      this(vertices, UNDEFINED_COLOR, 0.0, fill, true, Canvas.Style.ROUND);
    }    

    public Path(Vertex vertices[], int frame, double thickness, int fill, boolean closed) {
      this(vertices,frame,thickness,fill,closed,Canvas.Style.ROUND);
    }
    
    public Path(Vertex vertices[], int frame, double thickness, int fill, boolean closed, Canvas.Style style) {
      // Unlike the list constructors, this one builds a new Vertex from each input vertex. The
      // loop runs from the last index down, which does not affect the result.
      this.vertices = new Vertex[vertices.length];
      for(int i=vertices.length-1; i>=0; i--) this.vertices[i] = new Vertex(vertices[i]);
      this.frame = frame;
      this.thickness = thickness;
      this.fill = fill;
      this.closed = closed;
      this.style = style;
      middle();
    }

    private void init(List<Vertex> vertices, int frame, double thickness, int fill, boolean closed, Canvas.Style style) {
      this.vertices = vertices.toArray(new Vertex[vertices.size()]);
      this.frame = frame;
      this.thickness = thickness;
      this.fill = fill;
      this.closed = closed;
      this.style = style;
      middle();
    }

    /**
     * Averages only x and y over all vertices; z is left as the new Vertex sets it. With an empty
     * vertex array the middle stays a default Vertex, and there is no division by zero.
     */
    private void middle() {
      middle = new Vertex();
      if(vertices.length > 0) {
        for(int i=0; i<vertices.length; i++) {
          middle.x += vertices[i].x;
          middle.y += vertices[i].y;
        }
        middle.x /= vertices.length;
        middle.y /= vertices.length;
      }
    }

    // prepare item
    protected void prepare(Perspective perspective) { distance = perspective.distance(middle); }

    // draw item
    protected void draw(Canvas canvas, Perspective perspective, double base) {
      // Projects every vertex to screen space first, so the same x/y arrays serve both the fill
      // and the frame.
      double x[] = new double[vertices.length];
      double y[] = new double[vertices.length];
      for(int i=0; i<vertices.length; i++) {
        Vertex v = perspective.transformate(vertices[i]);
        x[i] = v.x;
        y[i] = v.y;
      }
      // Fill is painted before the frame so the outline stays visible on top. An open path with a
      // fill colour still gets no fill.
      if(closed && fill != UNDEFINED_COLOR) {
        canvas.solid(fill);
        canvas.polygon(x,y);
      }
      if(frame != UNDEFINED_COLOR) {
        canvas.color(frame);
        // Stroke width is half the projected thickness measured at the first vertex. A framed path
        // therefore needs at least one vertex, and its width does not vary along the path.
        canvas.stroke(perspective.length(vertices[0], thickness) / 2, style);
        if(closed)  canvas.polygon(x,y);
        else canvas.line(x,y);
      }
    }

  }

  public static class Line extends Path {

    public Line(Vertex start, Vertex stop, int frame, double thickness) {
      // A line is an open, unfilled two-vertex path. Its sort distance is the xy midpoint of start
      // and stop.
      super(content(start,stop),frame,thickness,false,Canvas.Style.ROUND);
    }

    public Line(Vertex start, Vertex stop, int frame, double thickness, Canvas.Style style) {
      super(content(start,stop),frame,thickness,false,style);
    }

    private static List<Vertex> content(Vertex start, Vertex stop) {
      ArrayList<Vertex> vertices = new ArrayList<Vertex>(2);
      vertices.add(start);
      vertices.add(stop);
      return vertices;
    }
  }

  // triangle
  public static class Triangle extends Path {
    
    public Triangle(Vertex a, Vertex b, Vertex c, int color) {
      // A triangle is filled only and has no frame.
      super(content(a,b,c),color);
    }

    private static List<Vertex> content(Vertex a, Vertex b, Vertex c) {
      ArrayList<Vertex> vertices = new ArrayList<Vertex>(3);
      vertices.add(a);
      vertices.add(b);
      vertices.add(c);
      return vertices;
    }
  }

  // box as trapeze
  public static class Box extends Path {

    public Box(Vertex start, Vertex size, int frame, int fill, double thickness) {
      super(content(start,size),frame,thickness,fill);
    }

    /**
     * Corners run start, start shifted by size.x, the corner built from start and size, then start
     * shifted by size.y. This gives one continuous outline order for the closed polygon.
     */
    private static List<Vertex> content(Vertex start, Vertex size) {
      ArrayList<Vertex> vertices = new ArrayList<Vertex>(4);
      vertices.add(new Vertex(start));
      vertices.add(new Vertex(start.x + size.x, start.y));
      vertices.add(new Vertex(start,size));
      vertices.add(new Vertex(start.x, start.y + size.y));
      return vertices;
    }

  }

  // drawable circle
  public static class Circle extends Path {

    public Circle(Vertex center, double radius, int frame, int fill, double thickness) {
      super(content(center,radius),frame,thickness,fill);
    }

    /**
     * Steps backwards from just below 2π down to the first angle at or above zero. With step =
     * 2π/64, the angles are 2π − (0.99 + k)·step for k = 0..63, so exactly 64 points are made.
     * Angle 0 is not duplicated at 2π. Every point keeps the center's z.
     */
    private static List<Vertex> content(Vertex center, double radius) {
      ArrayList<Vertex> vertices = new ArrayList<Vertex>(64);
      double step = 2*Math.PI/64;
      double a = (2*Math.PI) - 0.99*step;
      while(a>=0) {
        vertices.add(new Vertex(center.x+Math.cos(a)*radius, center.y+Math.sin(a)*radius, center.z));
        a = a - step;
      }
      return vertices;
    }

  }

  // drawable arc
  public static class Arc extends Path {
    
    public Arc(Vertex center, double radius, double start, double length, int frame, double thickness) {
      super(content(center,radius,start,length),frame,thickness,false,Canvas.Style.ROUND);
    }

    private static List<Vertex> content(Vertex center, double radius, double start, double length) {
      ArrayList<Vertex> vertices = new ArrayList<Vertex>(64);
      // A negative length is turned into the same sweep starting at start + length. For example,
      // start 1 and length −0.5 becomes start 0.5 and length 0.5.
      if(length < 0) {
        start += length;
        length = -length;
      }
      double stop = start + length;
      double len = length;
      while(len > 2*Math.PI/64) len /= 2;
      double step = len*0.99;
      double a = start;
      while(a<stop) {
        vertices.add(new Vertex(center.x+Math.cos(a)*radius, center.y+Math.sin(a)*radius, center.z));
        a = a + step;
      }
      // The exact endpoint is always appended, so a zero-length arc yields a single vertex and the
      // loop never runs.
      vertices.add(new Vertex(center.x+Math.cos(stop)*radius, center.y+Math.sin(stop)*radius, center.z));
      return vertices;
    }
  }
  
  // dash line
  public static class Dash extends Element {
    protected Vertex vertices[];
    protected int frame;
    protected double thickness;
    protected double dash;
    protected double offset;
    /**
     * A one-slot dash pattern array, rewritten on each draw with the projected dash length.
     */
    protected float fdash[];
    
    public Dash(List<Vertex> vertices, int frame, double thickness, double dash, double offset) {
      this.vertices = vertices.toArray(new Vertex[vertices.size()]);
      this.frame = frame;
      this.thickness = thickness;
      fdash = new float[1];
      this.dash = dash;
      this.offset = offset;
    }

    public Dash(Vertex vertices[], int frame, double thickness, double dash, double offset) {
      // Keeps the caller's array itself, so later changes to that array show up in the drawing.
      this.vertices = vertices;
      this.frame = frame;
      this.thickness = thickness;
      fdash = new float[1];
      this.dash = dash;
      this.offset = offset;
    }

    // prepare item
    protected void prepare(Perspective perspective) { distance = perspective.distance(Vertex.middle(vertices[0], vertices[vertices.length-1])); }
    
    protected void draw(Canvas canvas, Perspective perspective, double base) {
      canvas.color(frame);
      // Dash length, offset and thickness are all projected at the first vertex and halved,
      // matching how Path halves its stroke. BUTT caps keep the dash ends square.
      fdash[0] = (float) perspective.length(vertices[0], dash) / 2;
      double o = perspective.length(vertices[0], offset) / 2;
      canvas.stroke(perspective.length(vertices[0], thickness) / 2, Canvas.Style.BUTT, fdash, o);
      double x[] = new double[vertices.length];
      double y[] = new double[vertices.length];

      for(int i=0; i<vertices.length; i++) {
        Vertex v = perspective.transformate(vertices[i]);
        x[i] = v.x;
        y[i] = v.y;
      }

      canvas.line(x,y);
    }
  }
    
  // 3D item to draw
  public static abstract class Element implements Comparable<Element> {
    /**
     * Set by prepare and read by compareTo. Elements that do not override prepare keep 0.0.
     */
    protected double distance;

    // constructor
    protected Element() { distance = 0.0; }

    // prepare item
    protected void prepare(Perspective perspective) {}
      
    // draw item
    protected abstract void draw(Canvas canvas, Perspective perspective, double base);

    // compare items for sort by distance
    public int compareTo(Element node) {
      // Orders by ascending distance. Equal values return 0, and because Collections.sort is
      // stable, ties keep their insertion order.
      return distance == node.distance ? 0 : distance < node.distance ? -1 : 1;
    }

  }

  // element of model which always in perpencidular location to viewer
  public static abstract class Item extends Element {
    protected Vertex center;
    /**
     * Scale factor from base to font size. With base 20 and multiplier 1, text is sized from 8.4
     * world units projected at the anchor.
     */
    protected static final double MUL = 0.42;
    
    // constructor
    public Item(Vertex center) { this.center = center; }

    // prepare item
    protected void prepare(Perspective perspective) { distance = perspective.distance(center); }

    // draw text to model
    protected void text(Canvas canvas, double base, Perspective perspective, Vertex v, int color, String text) {
      text(canvas, perspective, base, v, color, text, 1.0);
    }

    // draw text to model
    protected void text(Canvas canvas, Perspective perspective, double base, Vertex v, int color, String text, double multiplayer) {
      // The projected font size is clamped to at least 5 so distant labels stay legible.
      double s = perspective.length(v, MUL*multiplayer*base);
      if(s < 5.0) s = 5.0;
      Vertex w = perspective.transformate(v);
      canvas.font(s);
      canvas.color(color);
      int width = canvas.width(text);
      // Text is centred horizontally on the projected anchor, and its baseline is raised by the
      // descent so the glyphs sit above the point.
      canvas.text(text, w.x - width/2, w.y - canvas.descent());
    }

    // draw text with frame
    protected void text(Canvas canvas, Perspective perspective, double base, Vertex v, int frame, int color, int shade, String text, double multiplayer) {
      double s = perspective.length(v, MUL*multiplayer*base);
      if(s < 5.0) s = 5.0;
      final double frm = canvas.ascent() * 0.15;
      Vertex w = perspective.transformate(v);
      canvas.font(s);
      int width = canvas.width(text);
      final double dx = frm;
      final double dy = frm;
      double x = w.x - width/2;
      double y = w.y - canvas.descent() - dy;
      int back = frame;
      double d = 0;
      // A negative shade means no box. This covers UNDEFINED_COLOR and any colour value with its
      // top bit set.
      if(shade >= 0) {
        // The box is padded by 2·frm on each side horizontally and by frm above the ascent and
        // below the descent. Its fill and outline get alpha 0x60 and 0xb0 ORed into the top byte
        // of shade.
        double wd = width + 4*dx; 
        double hn = canvas.ascent() + dy; 
        double hd = canvas.descent() + dy;
        canvas.stroke(1.0);
        canvas.solid(shade | 0x60000000);
        canvas.box(x - 2*dx, y - hn, wd, hn + hd);
        canvas.color(shade | 0xb0000000);
        canvas.box(x - 2*dx, y - hn, wd, hn + hd);
        // With a box drawn, the text uses color; without one it uses the frame colour.
        back = color;
      }
      canvas.color(back);
      canvas.text(text, x, y - d);
    }
    
  }

  // amorphous body useful for path
  public static class Block extends Element {
    /**
     * Child elements, prepared and drawn in insertion order. They are not sorted among themselves.
     */
    ArrayList<Element> parts;

    protected Vertex center;
    
    // constructor
    public Block(Vertex center) {
      this.center = center;
      parts = new ArrayList<Element>();
    }
    
    // add element
    public void item(Element element) { parts.add(element); }

    // add elements
    public void items(List<Element> items) { parts.addAll(items); }

    // draw element
    protected void draw(Canvas canvas, Perspective perspective, double base) {  
      for(Element drawable : parts) drawable.draw(canvas, perspective, base);
    }

    // prepare element
    protected void prepare(Perspective perspective) {
      // The block's own sort distance comes from its center, not from its parts. Its parts are
      // still prepared so their own distances are set.
      distance = perspective.distance(center);
      for(Element drawable : parts) drawable.prepare(perspective);
    }

  }
    
  // element with front and back side
  public static class DoubleFace extends Element {
    Block front, back;
    double normal;

    // full
    public DoubleFace(Block front, Block back, double normal) { 
      this.front = front;
      this.back = back;
      this.normal = normal;
    }

    // check is side facing to viewer
    boolean frontal(Perspective perspective) {
      // Normalises the viewing angle relative to the face normal into (−π, π]. The face counts as
      // frontal when it lies strictly within ±π/2. For example, perspective.angle = normal + π/2
      // gives 0, which is front, while normal + 3π/2 gives π, which is back.
      double angle = perspective.angle - normal - Math.PI/2;
      while(angle > Math.PI) angle -= 2*Math.PI;
      while(angle < -Math.PI) angle += 2*Math.PI;
      if(angle > -Math.PI/2 && angle < Math.PI/2) return true;
      return false;
    }

    // draw
    protected void draw(Canvas canvas, Perspective perspective, double base) {
      (frontal(perspective) ? front : back).draw(canvas, perspective, base);
    }

    // prepare element
    protected void prepare(Perspective perspective) {
      // The side chosen here must match the one chosen in draw. The perspective angle therefore
      // has to stay the same between prepare and draw.
      Block billboard = frontal(perspective) ? front : back;
      distance = perspective.distance(billboard.center);
      billboard.prepare(perspective);
    }

  }
  
  // curtain
  public static class Curtain extends Item {
    protected Vertex polygon[];
    protected int color;

    // full
    public Curtain(Vertex a, Vertex b, Vertex c, Vertex d, int fill) { 
      // By default the center, and so the sort distance, is the middle of a and b.
      this(a, b, c, d, Vertex.middle(a, b), fill);
    }

    // full
    public Curtain(Vertex a, Vertex b, Vertex c, Vertex d, Vertex center, int fill) { 
      super(center);
      color = fill;
      polygon = new Vertex[4];
      // Corners are stored as a, c, d, b so the four points form one outline in drawing order.
      polygon[0] = new Vertex(a);
      polygon[1] = new Vertex(c);
      polygon[2] = new Vertex(d);
      polygon[3] = new Vertex(b);
    }

    // draw
    protected void draw(Canvas canvas, Perspective perspective, double base) {
      double x[] = new double[4];
      double y[] = new double[4];
      canvas.solid(color);
      for(int i=0; i<4; i++) {
        Vertex v = perspective.transformate(polygon[i]);
        x[i] = v.x;
        y[i] = v.y;
      }
      canvas.polygon(x,y);
    }

  }
    
  // spot element
  public static class Spot extends Element {
    protected Vertex center;
    protected double radius;
    protected int frame, fill;
    protected double thickness;

    // full
    public Spot(Vertex center, double radius, int frame, int fill, double thickness) { 
      this.center = center;
      this.radius = radius;
      this.frame = frame;
      this.fill = fill;
      this.thickness = thickness;
    }

    // draw
    protected void draw(Canvas canvas, Perspective perspective, double base) {
      Vertex point = perspective.transformate(center);
      // The radius is projected at the center. The fill circle is drawn before the frame circle so
      // the outline stays on top.
      double r = perspective.length(center, radius);
      if(fill != UNDEFINED_COLOR) {
        canvas.solid(fill);
        canvas.circle(point.x,point.y,r);
      }
      if(frame != UNDEFINED_COLOR) {
        canvas.color(frame);
        canvas.stroke(perspective.length(center, thickness) / 2);
        canvas.circle(point.x,point.y,r);
      }
    }

    // prepare item
    protected void prepare(Perspective perspective) { distance = perspective.distance(center); }

  }

  // bound item on plane
  public static class Edge extends Item {
    protected Vertex from, to;
    protected int color;
    protected double thickness;

    // full
    public Edge(Vertex from, Vertex to, int color, double thickness) {
      super(Vertex.middle(from, to));
      // The sort anchor is flattened to z = 0, so an edge sorts as if it lay on the ground plane
      // whatever the z of its ends.
      center.z = 0;
      this.from = from;
      this.to = to;
      this.color = color;
      this.thickness = thickness;
    }

    // draw
    protected void draw(Canvas canvas, Perspective perspective, double base) {
      canvas.color(color);
      Vertex f = perspective.transformate(from);
      Vertex t = perspective.transformate(to);
      canvas.stroke(perspective.length(from, thickness) / 2);
      canvas.line(f.x, f.y, t.x, t.y);
    }

  }

  // line model
  public static class SVGObject extends Item {
    private int color, mask;
    private double elevation, zoom2d, zoom3d;
    private ObjectModel model;
    private String text;

    // full
    public SVGObject(Vertex center, int color, ObjectModel model) {
      this(center, color, model, 0.0, null, 1.0, 1.0);
    }

    // full
    public SVGObject(Vertex center, int color, ObjectModel model, double zoom3d) {
      this(center, color, model, 0.0, null, 1.0, zoom3d);
    }

    // full
    public SVGObject(Vertex center, int color, ObjectModel model, double elevation, String text, double zoom2d, double zoom3d) {
      super(center);
      this.color = color;
      this.model = model;
      // Elevation is stored already multiplied by zoom3d, so a label raises with the model's 3D
      // scale.
      this.elevation = elevation * zoom3d;
      this.text = text;
      this.zoom2d = zoom2d;
      this.zoom3d = zoom3d;
      // Default mask passed to model.draw unless it is replaced through mask().
      mask = 0x0FFFFFFF;
    }

    // set custom mask
    public void mask(int mask) { this.mask = mask; }
    
    // draw
    protected void draw(Canvas canvas, Perspective perspective, double base) {
      Vertex v = perspective.transformate(center);
      // Projected size of one world unit at the center, scaled by zoom3d/100, gives the scale
      // handed to the model.
      double size = perspective.length(center, 1);
      model.draw(canvas,color,v.x,v.y,size * zoom3d / 100, mask);
      if(text != null && text.length() > 0) {
        Vertex p = new Vertex(center.x, center.y, center.z + elevation);
        // The label uses a fixed dark colour and sits above the center by the scaled elevation.
        text(canvas,perspective,base,p,0x202020,text,zoom2d);
      }
    }

  }
  
  // text on plane of model
  public static class Text extends Item {
    protected int frame, color, color2;
    protected String text;
    protected double multiplier;
    
    // full
    public Text(Vertex center, int color, String text) { this(center, color, color, color, text, 1.0); }
    
    // full
    public Text(Vertex center, int color, String text, double multiplier) { this(center, color, color, UNDEFINED_COLOR, text, multiplier); }

    // full
    public Text(Vertex center, int frame, int color, int color2, String text) { this(center, frame, color, color2, text, 1.0); }

    // full
    public Text(Vertex center, int frame, int color, int color2, String text, double multiplier) {
      super(center);
      this.frame = frame;
      this.color = color;
      this.color2 = color2;
      this.text = text;
      this.multiplier = multiplier;
    }

    // draw
    protected void draw(Canvas canvas, Perspective perspective, double base) {
      // A negative color2 selects plain text; otherwise color2 is the box shade for framed text.
      if(color2 < 0) text(canvas, perspective, base, center, color, text, multiplier);
      else text(canvas, perspective, base, center, frame, color, color2, text, multiplier);
    }
  }

  // supplement model with full parameters
  public Model3D(boolean blanco, double focus, double distance) {
    floor = new ArrayList<Element>();
    item = new ArrayList<Element>();
    top = new ArrayList<Element>();
    this.blanco = blanco;
    this.focus = focus;
    this.distance = distance;
  }

  // get view type flag
  public boolean blanco() { return blanco; }
  
  // set bounds
  public void bounds(Bounds bounds) { this.bounds = bounds; }

  // check is point inner to bounds
  public boolean inner(Vertex v) { return bounds != null && bounds.defined() ? bounds.inner(v) : false; }

  // get center
  public Vertex center() { return bounds != null && bounds.defined() ? bounds.middle() : new Vertex(); }

  // get zoom
  public double zoom(int w, int h) {
    // Without usable bounds the zoom falls back to 1.0.
    if(bounds == null || !bounds.defined()) return 1.0;
    Vertex v = bounds.wide();
    // Four times the smaller screen side over the larger bounds extent. For an 800×600 screen and
    // extents (150, 300), that is 4·600/300 = 8. Division by a zero extent gives Infinity, not an
    // exception.
    return 4*(w<h ? w : h) / (v.x > v.y ? v.x : v.y);
  }

  // add element of floor bellow model
  public void floor(Element element) { floor.add(element); }

  // add item to model
  public void item(Element element) { item.add(element); }

  // add item to model
  public void top(Element element) { top.add(element); }

  // draw
  public void draw(Canvas canvas, Perspective perspective, boolean location, double base) {
    // Floor elements are neither prepared nor sorted, and they are always drawn first in insertion
    // order.
    for(int i=0; i<floor.size(); i++) floor.get(i).draw(canvas, perspective, base);
    if(location) {
      // circle around the perspective center
      final int count = 32;
      // Radius in world units is 100 divided by the perspective zoom.
      double h = 100 / perspective.zoom;
      double x[] = new double[count];
      double y[] = new double[count];
      for(int i=0; i<count; i++) {
        // t = π·i/16 for i = 0..31 gives 32 evenly spaced points round a full circle about
        // perspective.center.
        double t = Math.PI * i / (count / 2);
        Vertex v = perspective.transformate(new Vertex(perspective.center.x + Math.cos(t) * h, perspective.center.y + Math.sin(t) * h));
        x[i] = v.x;
        y[i] = v.y;
      }
      canvas.stroke(1.0);
      // Very faint black fill (alpha 0x10) with a slightly stronger outline (alpha 0x20) of width
      // 1.
      canvas.solid(0x10000000);
      canvas.polygon(x,y);
      canvas.color(0x20000000);
      canvas.polygon(x,y);
    }
    for(Element drawable : item) drawable.prepare(perspective);
    // Sorting reorders the item list itself, so later calls start from the last sorted order.
    Collections.sort(item);
    // Drawn from the largest distance down, so elements with smaller distance values are painted
    // later and cover the others.
    for(int i = item.size() - 1; i >= 0; i--) item.get(i).draw(canvas, perspective, base);
    // Top elements skip prepare and sorting and always overlay everything else.
    for(int i=0; i<top.size(); i++) top.get(i).draw(canvas, perspective, base);
  }

}
