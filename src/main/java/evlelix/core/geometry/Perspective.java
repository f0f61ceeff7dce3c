package evlelix.core.geometry;

/**
 * The camera of the 3D view. It looks at center from a point hyp = focus + distance away,
 * raised by tilt radians above the ground and turned around center by angle (at angle 0 the
 * camera stands on the -y side looking toward +y). A model point is projected to the screen
 * point (x, y) + focus * zoom * (side, up) / depth. Mirror makes screen y grow downward, as on
 * a canvas.
 */
public class Perspective {

  public double focus, distance;
  public double tilt, angle;
  /** Screen scale; focus * zoom pixels per unit of side/depth. */
  public double zoom = 1;
  public Vertex center = new Vertex();
  public boolean mirror;
  /** Screen position of the view centre. */
  public double x, y;

  public Perspective(double focus, double distance) {
    this.focus = focus;
    this.distance = distance;
  }

  /** Camera coordinates of v: side, up and depth (forward). */
  private double[] camera(Vertex v) {
    double hyp = focus + distance;
    double dx = v.x - center.x, dy = v.y - center.y;
    // Turning by -angle brings the camera back to its angle-0 place on the -y side.
    double c = Math.cos(-angle), s = Math.sin(-angle);
    double ct = Math.cos(tilt), st = Math.sin(tilt);
    double lx = dx * c - dy * s, ly = dx * s + dy * c;
    // The camera foot stands hyp * cos(tilt) behind center. ry is the horizontal distance ahead of
    // it, and rz is the height relative to the camera.
    double ry = ly + hyp * ct;
    double rz = v.z - hyp * st;
    // Tilting the axes makes depth point along the line of sight.
    double depth = ry * ct - rz * st;
    double up = ry * st + rz * ct;
    // Clamping keeps points at or behind the camera from dividing by zero or flipping over. Such
    // points land far out instead.
    return new double[] { lx, up, Math.max(depth, 1e-3) };
  }

  /** Screen point of a model point; z of the result is the depth. */
  public Vertex transformate(Vertex v) {
    double[] p = camera(v);
    // With focus 10, distance 90, tilt 0 and angle 0, center is 100 ahead. k is then 0.1 * zoom,
    // so a point 5 to the side lands 0.5 * zoom from x.
    double k = focus * zoom / p[2];
    // Mirror subtracts up so that higher points rise on a canvas whose y grows downward.
    return new Vertex(x + p[0] * k, mirror ? y - p[1] * k : y + p[1] * k, p[2]);
  }

  /** Screen length of a model length placed at v. */
  public double length(Vertex v, double size) { return focus * zoom * size / camera(v)[2]; }

  /** Distance of v from the camera (depth-sort key). */
  public double distance(Vertex v) {
    double hyp = focus + distance;
    // This eye position is the same one camera() places the camera at, so distances agree with the
    // projection.
    double ex = center.x + hyp * Math.cos(tilt) * Math.sin(angle);
    double ey = center.y - hyp * Math.cos(tilt) * Math.cos(angle);
    double ez = hyp * Math.sin(tilt);
    double dx = v.x - ex, dy = v.y - ey, dz = v.z - ez;
    return Math.sqrt(dx * dx + dy * dy + dz * dz);
  }
}
