package evlelix.core.geometry;

/**
 * A segment from one vertex to another, with intersection, distance and normal helpers.
 * Intersection works on the infinite lines; inner() tells whether a point of the line falls
 * within the segment.
 */
public class Line {

  public Vertex from, to;

  public Line(Vertex from, Vertex to) { this.from = from; this.to = to; }

  /** Unit direction from -> to. */
  public Vertex unit() { return Vertex.substract(to, from).unit(); }

  /** Unit normal of the direction. */
  public Vertex normal() { return Vertex.substract(to, from).normal(); }

  /** Crossing point of the two infinite lines, or null when they are parallel. */
  public Vertex intersection(Line l) {
    double dx1 = to.x - from.x, dy1 = to.y - from.y;
    double dx2 = l.to.x - l.from.x, dy2 = l.to.y - l.from.y;
    // d is the cross product of the two directions. Near zero means the lines are parallel or one
    // of them has zero length.
    double d = dx1 * dy2 - dy1 * dx2;
    if (Math.abs(d) < 1e-12) return null;
    // t is the position along this line. For example, (0,0)->(2,0) against (1,-1)->(1,1) gives d =
    // 4 and t = 0.5, so the result is (1,0). z of the result is 0.
    double t = ((l.from.x - from.x) * dy2 - (l.from.y - from.y) * dx2) / d;
    return new Vertex(from.x + dx1 * t, from.y + dy1 * t);
  }

  /** Whether a point on the line lies between the two ends (inclusive, with a small tolerance). */
  public boolean inner(Vertex v) {
    double dx = to.x - from.x, dy = to.y - from.y;
    double l2 = dx * dx + dy * dy;
    // A zero-length segment contains only its own point.
    if (l2 < 1e-12) return v.near(from);
    double t = ((v.x - from.x) * dx + (v.y - from.y) * dy) / l2;
    // Converts the absolute EPSILON into units of t. For a length of 10, e is 1e-7.
    double e = Vertex.EPSILON / Math.sqrt(l2);
    return t >= -e && t <= 1 + e;
  }

  /**
   * Distance of v from the line. With segment false it is the signed distance from the infinite
   * line (positive on the normal's side); with segment true it is the plain distance from the
   * segment, the nearer end counting when the foot falls outside.
   */
  public double distance(Vertex v, boolean segment) {
    double dx = to.x - from.x, dy = to.y - from.y;
    double l = Math.hypot(dx, dy);
    // For a zero-length line the result is the distance to from, unsigned even when segment is
    // false.
    if (l < 1e-12) return v.distance(from);
    if (segment) {
      double t = ((v.x - from.x) * dx + (v.y - from.y) * dy) / (l * l);
      if (t <= 0) return v.distance(from);
      if (t >= 1) return v.distance(to);
      return Math.abs((v.x - from.x) * dy - (v.y - from.y) * dx) / l;
    }
    // For the line (0,0)->(1,0), the point (0,1) gives +1. That is the side of normal() (0,1).
    return ((v.y - from.y) * dx - (v.x - from.x) * dy) / l;
  }

  /** Same ends, in either direction. */
  public boolean same(Line l) {
    return (from.near(l.from) && to.near(l.to)) || (from.near(l.to) && to.near(l.from));
  }
}
