package evlelix.core.geometry;

/**
 * A mutable point or vector in the plane, with an optional height z. It carries the vector
 * maths the drawing needs: sums, scaling, lengths, angles, unit and normal vectors, rotation.
 */
public class Vertex {

  /** Two values closer than this count as equal. */
  public static final double EPSILON = 1e-6;

  /**
   * The fields are mutable and vertices are passed by reference, so changing one affects every
   * holder of it.
   */
  public double x, y, z;

  public Vertex() {}

  public Vertex(double x, double y) { this.x = x; this.y = y; }

  public Vertex(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }

  /** Copy. */
  public Vertex(Vertex v) { this(v.x, v.y, v.z); }

  /** Sum a + b. */
  public Vertex(Vertex a, Vertex b) { this(a.x + b.x, a.y + b.y, a.z + b.z); }

  /** Vector v scaled by factor. */
  public Vertex(Vertex v, double factor) { this(v.x * factor, v.y * factor, v.z * factor); }

  /** Direction angle of the vector from a to b, in radians. */
  public static double angle(Vertex a, Vertex b) { return Math.atan2(b.y - a.y, b.x - a.x); }

  /**
   * Plane distance; z is ignored.
   */
  public static double distance(Vertex a, Vertex b) { return a.distance(b); }

  public static Vertex middle(Vertex a, Vertex b) { return middle(a, b, 0.5); }

  /** The point at rate t on the way from a to b (0 gives a, 1 gives b). */
  public static Vertex middle(Vertex a, Vertex b, double t) {
    // A rate outside 0..1 extrapolates beyond a or b.
    return new Vertex(a.x + (b.x - a.x) * t, a.y + (b.y - a.y) * t, a.z + (b.z - a.z) * t);
  }

  /**
   * The tolerance is absolute, whatever the scale of the values.
   */
  public static boolean near(double a, double b) { return Math.abs(a - b) < EPSILON; }

  /** Difference a - b. */
  public static Vertex substract(Vertex a, Vertex b) { return new Vertex(a.x - b.x, a.y - b.y, a.z - b.z); }

  /** Direction angle of this vector in the plane. */
  public double angle() { return Math.atan2(y, x); }

  /** Distance to v in the plane. */
  public double distance(Vertex v) { return Math.hypot(v.x - x, v.y - y); }

  /** Length of the vector in the plane. */
  public double length() { return Math.hypot(x, y); }

  /**
   * z is not compared.
   */
  public boolean near(Vertex v) { return near(x, v.x) && near(y, v.y); }

  public Vertex negative() { return new Vertex(-x, -y, -z); }

  /** Unit vector turned a quarter from this one: (-y, x) normalised; zero stays zero. */
  public Vertex normal() { return new Vertex(-y, x).unit(); }

  /** This point turned around center by angle radians (x toward y). */
  public Vertex rotate(Vertex center, double angle) {
    double c = Math.cos(angle), s = Math.sin(angle);
    double dx = x - center.x, dy = y - center.y;
    // z is kept. For example, (1,0) turned around the origin by pi/2 gives (0,1).
    return new Vertex(center.x + dx * c - dy * s, center.y + dx * s + dy * c, z);
  }

  /** Vector of length 1 in the same direction; a zero vector stays zero. */
  public Vertex unit() {
    double l = length();
    // length() ignores z. A non-zero result has z 0, while the zero case keeps z.
    return l < EPSILON ? new Vertex(0, 0, z) : new Vertex(x / l, y / l);
  }

  @Override
  public String toString() { return "(" + x + ", " + y + (z != 0 ? ", " + z : "") + ")"; }
}
