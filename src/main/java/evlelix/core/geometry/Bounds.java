package evlelix.core.geometry;

/**
 * An axis-aligned bounding box (min and max corners) that grows as points are added. It is
 * undefined until the first point arrives.
 */
public class Bounds {

  public Vertex min, max;

  public Bounds() {}

  public Bounds(Vertex v) { add(v); }

  public Bounds(Vertex[] vs) { add(vs); }

  public boolean defined() { return min != null; }

  public void add(Vertex v) {
    // Null points are ignored and leave the box as it was.
    if (v == null) return;
    if (min == null) {
      // The point is copied, so later changes to v do not move the box.
      min = new Vertex(v);
      max = new Vertex(v);
    } else {
      min.x = Math.min(min.x, v.x); min.y = Math.min(min.y, v.y); min.z = Math.min(min.z, v.z);
      max.x = Math.max(max.x, v.x); max.y = Math.max(max.y, v.y); max.z = Math.max(max.z, v.z);
    }
  }

  public void add(Vertex[] vs) { if (vs != null) for (Vertex v : vs) add(v); }

  public void add(Bounds b) {
    if (b != null && b.defined()) {
      // Adding both corners is enough, because the two corners together hold every extreme value
      // of b.
      add(b.min);
      add(b.max);
    }
  }

  /** Whether v lies inside (borders included). */
  public boolean inner(Vertex v) { return inner(v, 0); }

  /** Whether v lies inside the box grown by margin on every side. */
  public boolean inner(Vertex v, double margin) {
    // z is not tested. An undefined box contains nothing, and a negative margin shrinks the box.
    return defined() && v.x >= min.x - margin && v.x <= max.x + margin
        && v.y >= min.y - margin && v.y <= max.y + margin;
  }

  /**
   * An undefined box gives the zero vector here and in wide().
   */
  public Vertex middle() { return defined() ? Vertex.middle(min, max) : new Vertex(); }

  /** Width and height as a vector (max - min). */
  public Vertex wide() { return defined() ? Vertex.substract(max, min) : new Vertex(); }
}
