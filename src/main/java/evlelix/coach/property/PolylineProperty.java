package evlelix.coach.property;

import evlelix.coach.draw.Plan;
import evlelix.core.draw.Sketch;
import evlelix.core.geometry.Vertex;
import evlelix.core.util.Atom;

import java.util.ArrayList;
import java.util.List;

/**
 * An undoable list of corners: the path of an arrow (open) or the outline of a polygon (closed).
 * Every change records the whole list before and after it. The checked edits (insert, move and
 * remove with the convex and closed flags) refuse a change that would make the outline cross
 * itself, fold onto itself or, when convex is asked for, turn both ways. Saved as one child atom
 * per corner, named after the property.
 */
public class PolylineProperty extends AbstractProperty
{
   /**
    * Corners closer than this, in metres, count as the same point.
    */
   private static final double EPSILON = 1e-6;

   /**
    * Never changed in place: every edit builds a new list and hands it to change(), because
    * history keeps the old list as the undo state.
    */
   protected List<Vertex> value;

   /**
    * A detached outline (no plan, no history) seeded with one corner, used as a draft while a
    * polygon is being drawn.
    */
   public PolylineProperty(Vertex seed)
   {
      super(null, null, null);
      value = new ArrayList<Vertex>();
      value.add(seed);
   }

   /**
    * Takes the corners of another outline (typically a draft) for the given sketch.
    */
   public PolylineProperty(PolylineProperty parent, Plan plan, String name, Sketch sketch)
   {
      super(plan, name, sketch);
      value = new ArrayList<Vertex>();
      // Each corner is a new Vertex, so moving corners of one outline does not move the other's.
      for (Vertex vertex : parent.value)
         value.add(new Vertex(vertex));
   }

   public PolylineProperty(Plan plan, String name, Sketch sketch, Atom atom)
   {
      super(plan, name, sketch);
      value = new ArrayList<Vertex>();
      // Only x and y are read back; save() stores no z, so a z kept by rotate() does not survive
      // saving.
      for (Atom corner : atom.items(name))
         value.add(new Vertex(corner.decimal("x"), corner.decimal("y")));
   }

   public PolylineProperty(Plan plan, String name, Sketch sketch, Vertex begin, Vertex end)
   {
      super(plan, name, sketch);
      value = new ArrayList<Vertex>();
      value.add(begin);
      value.add(end);
   }

   public PolylineProperty(Plan plan, String name, Sketch sketch, List<Vertex> vertices)
   {
      super(plan, name, sketch);
      // The list is new but holds the caller's own Vertex objects.
      value = new ArrayList<Vertex>(vertices);
   }

   public PolylineProperty(PolylineProperty property, Sketch sketch)
   {
      super(property, sketch);
      value = new ArrayList<Vertex>();
      for (Vertex vertex : property.value)
         value.add(new Vertex(vertex));
   }

   /**
    * The corners in order; the array is new, the corners are the live ones and must not be
    * changed.
    */
   public Vertex[] value()
   {
      // Changing a returned corner changes the outline behind the history's back.
      return value.toArray(new Vertex[value.size()]);
   }

   /**
    * Copies of the corners in order.
    */
   public Vertex[] vertices()
   {
      Vertex[] vertices = new Vertex[value.size()];
      for (int i = 0; i < vertices.length; i++)
         vertices[i] = new Vertex(value.get(i));
      return vertices;
   }

   public int size()
   {
      return value.size();
   }

   public Vertex get(int index)
   {
      return value.get(index);
   }

   public Vertex first()
   {
      return value.get(0);
   }

   public Vertex last()
   {
      return value.get(value.size() - 1);
   }

   /**
    * Replaces a corner, unchecked.
    */
   public void set(int index, Vertex vertex)
   {
      List<Vertex> next = new ArrayList<Vertex>(value);
      next.set(index, vertex);
      change(next);
   }

   /**
    * Inserts a corner before the given index (at the end for size()), unchecked.
    */
   public void insert(int index, Vertex vertex)
   {
      List<Vertex> next = new ArrayList<Vertex>(value);
      // index may equal size() to append; any index outside 0 to size() throws
      // IndexOutOfBoundsException.
      next.add(index, vertex);
      change(next);
   }

   /**
    * Removes a corner, keeping at least two; returns false when nothing was removed.
    */
   public boolean remove(int index)
   {
      // An index out of range is refused rather than thrown. The unchecked remove never goes below
      // two corners.
      if (index < 0 || index >= value.size() || value.size() <= 2)
         return false;
      List<Vertex> next = new ArrayList<Vertex>(value);
      next.remove(index);
      change(next);
      return true;
   }

   /**
    * Inserts a corner if the outline stays valid; returns false and changes nothing otherwise.
    */
   public boolean insert(int index, Vertex vertex, boolean convex, boolean closed)
   {
      // index == size() appends.
      if (index < 0 || index > value.size())
         return false;
      List<Vertex> next = new ArrayList<Vertex>(value);
      next.add(index, vertex);
      return change(next, convex, closed);
   }

   /**
    * Moves a corner to a new place if the outline stays valid.
    */
   public boolean move(int index, Vertex vertex, boolean convex, boolean closed)
   {
      if (index < 0 || index >= value.size())
         return false;
      List<Vertex> next = new ArrayList<Vertex>(value);
      next.set(index, vertex);
      return change(next, convex, closed);
   }

   /**
    * Removes a corner if the outline stays valid (a closed one keeps at least three).
    */
   public boolean remove(int index, boolean convex, boolean closed)
   {
      // For an open outline valid() accepts a single corner, so this can leave just one, unlike
      // remove(int).
      if (index < 0 || index >= value.size())
         return false;
      List<Vertex> next = new ArrayList<Vertex>(value);
      next.remove(index);
      return change(next, convex, closed);
   }

   /**
    * Moves every corner by the step.
    */
   public void move(Vertex step)
   {
      List<Vertex> next = new ArrayList<Vertex>();
      for (Vertex vertex : value)
         next.add(new Vertex(vertex, step));
      change(next);
   }

   /**
    * Turns every corner a quarter, the same way as VertexProperty.rotate: clockwise maps (x, y)
    * to (y, width - x), otherwise to (width - y, x).
    */
   public void rotate(double width, double height, boolean clockwise)
   {
      List<Vertex> next = new ArrayList<Vertex>();
      for (Vertex v : value)
         next.add(clockwise ? new Vertex(v.y, width - v.x, v.z) : new Vertex(width - v.y, v.x, v.z));
      change(next);
   }

   /**
    * True when the outline runs clockwise (negative signed area, y pointing up).
    */
   public boolean clockwise()
   {
      double area = 0;
      for (int i = 0, n = value.size(); i < n; i++)
      {
         Vertex a = value.get(i), b = value.get((i + 1) % n);
         // Shoelace sum, twice the signed area. Example: (0,0), (1,0), (1,1), (0,1) sums to +2, so
         // not clockwise. Fewer than three corners sum to 0, also not clockwise.
         area += a.x * b.y - b.x * a.y;
      }
      return area < 0;
   }

   /**
    * True when the outline is usable: a closed one has three corners or more, no edge has zero
    * length, no two edges cross or touch except neighbours at their shared corner, and, when
    * convex is asked for, every corner turns the same way.
    */
   public boolean valid(boolean convex, boolean closed)
   {
      return valid(value, convex, closed);
   }

   public void save(Atom atom)
   {
      for (Vertex vertex : value)
      {
         Atom corner = new Atom(atom, name);
         corner.set("x", vertex.x);
         corner.set("y", vertex.y);
      }
   }

   private boolean change(List<Vertex> next, boolean convex, boolean closed)
   {
      if (!valid(next, convex, closed))
         return false;
      change(next);
      return true;
   }

   private void change(List<Vertex> next)
   {
      // The history holds both lists, so undo and redo swap whole lists.
      change(value, next, v -> value = v);
   }

   private static boolean valid(List<Vertex> vs, boolean convex, boolean closed)
   {
      int n = vs.size();
      // An empty outline is always invalid; an open one with a single corner has no edges and
      // passes.
      if (n == 0 || (closed && n < 3))
         return false;
      // A closed outline also checks its closing edge, from the last corner to the first.
      int edges = closed ? n : n - 1;

      for (int i = 0; i < edges; i++)
      {
         if (vs.get(i).distance(vs.get((i + 1) % n)) < EPSILON)
            return false;
      }

      for (int i = 0; i < edges; i++)
      {
         Vertex a = vs.get(i), b = vs.get((i + 1) % n);
         // j starts after i, so each pair of edges is tested once.
         for (int j = i + 1; j < edges; j++)
         {
            Vertex c = vs.get(j), d = vs.get((j + 1) % n);
            boolean next = j == i + 1;
            // In a closed outline the first and closing edges also meet, at corner 0. With three
            // corners every pair is a neighbour pair, so only folds are tested.
            boolean wrap = closed && i == 0 && j == n - 1;
            if (next || wrap)
            {
               // Neighbours share one corner; they must not fold back onto each other.
               Vertex shared = next ? b : a;
               // p and q are the far ends of the two edges. Example: for (0,0), (1,0), (0.5,0),
               // the shared corner is (1,0). The cross is 0 and the dot is 0.5, so the path turns
               // back on itself and is refused. With (2,0) as the last corner the dot is -1, a
               // straight run, which passes.
               Vertex p = next ? a : b;
               Vertex q = next ? d : c;
               if (Math.abs(cross(shared, p, q)) < EPSILON && dot(shared, p, q) > 0)
                  return false;
            }
            else if (intersect(a, b, c, d))
               return false;
         }
      }

      if (convex && n >= 3)
      {
         int sign = 0;
         // A closed outline checks the turn at every corner; an open one only at its n - 2 inner
         // corners.
         int corners = closed ? n : n - 2;
         for (int i = 0; i < corners; i++)
         {
            // The turn is measured at the middle corner, i + 1; its sign gives the direction.
            double turn = cross(vs.get((i + 1) % n), vs.get(i), vs.get((i + 2) % n));
            // A straight corner does not set the direction, so collinear corners do not break
            // convexity.
            if (Math.abs(turn) < EPSILON)
               continue;
            int s = turn > 0 ? 1 : -1;
            if (sign != 0 && s != sign)
               return false;
            sign = s;
         }
      }
      return true;
   }

   /**
    * Cross product of (a - o) and (b - o).
    */
   private static double cross(Vertex o, Vertex a, Vertex b)
   {
      return (a.x - o.x) * (b.y - o.y) - (a.y - o.y) * (b.x - o.x);
   }

   private static double dot(Vertex o, Vertex a, Vertex b)
   {
      return (a.x - o.x) * (b.x - o.x) + (a.y - o.y) * (b.y - o.y);
   }

   /**
    * True when segments ab and cd cross or touch.
    */
   private static boolean intersect(Vertex a, Vertex b, Vertex c, Vertex d)
   {
      double d1 = cross(c, d, a), d2 = cross(c, d, b);
      double d3 = cross(a, b, c), d4 = cross(a, b, d);
      // A proper crossing needs each segment's ends strictly on opposite sides of the other,
      // beyond EPSILON.
      if (((d1 > EPSILON && d2 < -EPSILON) || (d1 < -EPSILON && d2 > EPSILON))
         && ((d3 > EPSILON && d4 < -EPSILON) || (d3 < -EPSILON && d4 > EPSILON)))
         return true;
      // Otherwise they touch only when an end lies, within EPSILON, on the other segment's line
      // and inside its span.
      return (Math.abs(d1) <= EPSILON && on(c, d, a)) || (Math.abs(d2) <= EPSILON && on(c, d, b))
         || (Math.abs(d3) <= EPSILON && on(a, b, c)) || (Math.abs(d4) <= EPSILON && on(a, b, d));
   }

   /**
    * True when p, known to be on the line through a and b, lies within the segment.
    */
   private static boolean on(Vertex a, Vertex b, Vertex p)
   {
      // Only the bounding box is tested; the caller has already checked collinearity.
      return Math.min(a.x, b.x) - EPSILON <= p.x && p.x <= Math.max(a.x, b.x) + EPSILON
         && Math.min(a.y, b.y) - EPSILON <= p.y && p.y <= Math.max(a.y, b.y) + EPSILON;
   }
}
