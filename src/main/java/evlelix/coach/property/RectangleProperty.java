package evlelix.coach.property;

import evlelix.coach.draw.Plan;
import evlelix.core.draw.Sketch;
import evlelix.core.geometry.Vertex;
import evlelix.core.util.Atom;

/**
 * An undoable axis-aligned rectangle, kept as its lower-left and upper-right corners. corners()
 * lists them counter-clockwise from the lower left: 0 lower left, 1 upper left, 2 upper right,
 * 3 lower right, so corners 0 and 2 are opposite and edge i runs from corner i to corner i + 1.
 * Corner and edge drags work from the rectangle as it was at grab(), adding up the drag steps.
 * Saved as "x0", "y0", "x1", "y1".
 */
public class RectangleProperty extends AbstractProperty
{
   /**
    * Side of the square laid down by the (start, angle) constructor, in metres.
    */
   private static final double SIZE = 2.0;

   /**
    * Kept ordered, min.x <= max.x and min.y <= max.y, by span() and resize(). Both are replaced,
    * never changed in place, since history holds the old pair.
    */
   protected Vertex min, max;

   private Vertex grabMin, grabMax;    // The rectangle at the last grab()
   private double dx, dy;              // Drag steps added up since then

   /**
    * The rectangle spanned by two opposite corners.
    */
   public RectangleProperty(Plan plan, Sketch parent, Vertex axis, Vertex corner)
   {
      // The name is null because the rectangle is stored under the fixed keys x0, y0, x1, y1.
      super(plan, null, parent);
      span(axis, corner);
   }

   /**
    * A square of SIZE metres with a corner at start, lying in the quarter turned by angle from
    * the positive axes.
    */
   public RectangleProperty(Plan plan, Sketch parent, Vertex start, double angle)
   {
      super(plan, null, parent);
      double c = Math.cos(angle), s = Math.sin(angle);
      // Example: angle 0 spans start to start + (2, 2); angle π/2 spans start to start + (-2, 2).
      span(start, new Vertex(start.x + SIZE * (c - s), start.y + SIZE * (s + c)));
   }

   public RectangleProperty(Plan plan, Sketch parent, Atom atom)
   {
      super(plan, null, parent);
      // Corners stored in either order are re-sorted into min and max.
      span(new Vertex(atom.decimal("x0"), atom.decimal("y0")), new Vertex(atom.decimal("x1"), atom.decimal("y1")));
   }

   public RectangleProperty(RectangleProperty property, Sketch parent)
   {
      super(property, parent);
      min = new Vertex(property.min);
      max = new Vertex(property.max);
   }

   public Vertex[] corners()
   {
      return corners(min, max);
   }

   /**
    * The upper-left corner, where the side lengths are labelled.
    */
   public Vertex lefttop()
   {
      return new Vertex(min.x, max.y);
   }

   /**
    * Moves the rectangle by the step.
    */
   public void move(Vertex step)
   {
      change(new Vertex(min, step), new Vertex(max, step));
   }

   /**
    * Turns the rectangle a quarter, the same way as VertexProperty.rotate.
    */
   public void rotate(double width, double height, boolean clockwise)
   {
      // A quarter turn swaps which corner is the lower left. Example, width 10, clockwise: min
      // (1,2) and max (3,5) map to (2,9) and (5,7). resize() then re-sorts them to (2,7) and
      // (5,9).
      Vertex a = clockwise ? new Vertex(min.y, width - min.x) : new Vertex(width - min.y, min.x);
      Vertex b = clockwise ? new Vertex(max.y, width - max.x) : new Vertex(width - max.y, max.x);
      resize(a, b);
   }

   /**
    * Starts a corner or edge drag from the current rectangle.
    */
   public void grab()
   {
      grabMin = new Vertex(min);
      grabMax = new Vertex(max);
      // Steps add up from zero after each grab.
      dx = dy = 0;
   }

   /**
    * Drags corner index (0 to 3) by the step x, y; the opposite corner stays put, or with alt the
    * rectangle grows about its centre.
    */
   public void corner(double x, double y, int index, boolean alt)
   {
      // The new shape is worked out from the grabbed rectangle plus the summed steps, so dragging
      // past the opposite corner flips the rectangle instead of losing it.
      drag(x, y);
      Vertex[] grabbed = corners(grabMin, grabMax);
      Vertex moved = new Vertex(grabbed[index].x + dx, grabbed[index].y + dy);
      // index must be 0 to 3, or the array access throws. Example: grabbed (0,0)-(4,2), corner 2
      // dragged by (1,1), gives moved (5,3) and fixed (0,0); with alt, fixed is (-1,-1).
      Vertex fixed = alt ? mirror(moved) : grabbed[(index + 2) % 4];
      resize(moved, fixed);
   }

   /**
    * Drags edge index (from corner index to corner index + 1) across by the step x, y; the
    * opposite edge stays put, or with alt moves the opposite way.
    */
   public void edge(double x, double y, int index, boolean alt)
   {
      drag(x, y);
      Vertex a = new Vertex(grabMin), b = new Vertex(grabMax);
      // index & 3 wraps any int: 4 acts as 0 and -1 as 3.
      switch (index & 3)
      {
         // Each edge takes only the step across it: the left and right edges use dx, the top and
         // bottom use dy.
         case 0: a.x += dx; if (alt) b.x -= dx; break;    // left
         case 1: b.y += dy; if (alt) a.y -= dy; break;    // top
         case 2: b.x += dx; if (alt) a.x -= dx; break;    // right
         default: a.y += dy; if (alt) b.y -= dy; break;   // bottom
      }
      resize(a, b);
   }

   public void save(Atom atom)
   {
      atom.set("x0", min.x);
      atom.set("y0", min.y);
      atom.set("x1", max.x);
      atom.set("y1", max.y);
   }

   private void drag(double x, double y)
   {
      // A drag without grab() starts from the current rectangle. Later drags keep adding to the
      // last grab until grab() is called again.
      if (grabMin == null)
         grab();
      dx += x;
      dy += y;
   }

   /**
    * The corners of the rectangle from min to max, in the order of corners().
    */
   private static Vertex[] corners(Vertex min, Vertex max)
   {
      return new Vertex[] {
         new Vertex(min.x, min.y),
         new Vertex(min.x, max.y),
         new Vertex(max.x, max.y),
         new Vertex(max.x, min.y) };
   }

   /**
    * The point opposite to p through the centre of the grabbed rectangle.
    */
   private Vertex mirror(Vertex p)
   {
      // The centre is that of the grabbed rectangle, not the current one, so the alt drag stays
      // steady while the rectangle changes.
      return new Vertex(grabMin.x + grabMax.x - p.x, grabMin.y + grabMax.y - p.y);
   }

   /**
    * Sets the rectangle spanned by two opposite corners without recording history.
    */
   private void span(Vertex a, Vertex b)
   {
      min = new Vertex(Math.min(a.x, b.x), Math.min(a.y, b.y));
      max = new Vertex(Math.max(a.x, b.x), Math.max(a.y, b.y));
   }

   /**
    * Changes the rectangle to the one spanned by two opposite corners.
    */
   private void resize(Vertex a, Vertex b)
   {
      change(new Vertex(Math.min(a.x, b.x), Math.min(a.y, b.y)), new Vertex(Math.max(a.x, b.x), Math.max(a.y, b.y)));
   }

   private void change(Vertex a, Vertex b)
   {
      // Fresh Vertex objects are recorded, so undo gives back the exact previous pair.
      change(new Vertex[] { min, max }, new Vertex[] { a, b }, v -> { min = v[0]; max = v[1]; });
   }
}
