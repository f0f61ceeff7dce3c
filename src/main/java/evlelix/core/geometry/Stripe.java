package evlelix.core.geometry;

import java.util.ArrayList;
import java.util.List;

/**
 * A polyline; offset(d) gives the parallel polyline at distance d (positive to the left of the
 * direction of travel, along the normal), used for double and arc arrow lines.
 */
public class Stripe {

  protected List<Vertex> vertices;

  public Stripe(List<Vertex> vertices) { this.vertices = vertices; }

  public List<Vertex> vertices() { return vertices; }

  /** The parallel stripe at distance d; inner corners use the averaged (mitred) normal. */
  public Stripe offset(double d) {
    int n = vertices.size();
    ArrayList<Vertex> out = new ArrayList<Vertex>(n);
    for (int i = 0; i < n; i++) {
      Vertex p = vertices.get(i);
      Vertex n1 = i > 0 ? Vertex.substract(p, vertices.get(i - 1)).normal() : null;
      Vertex n2 = i < n - 1 ? Vertex.substract(vertices.get(i + 1), p).normal() : null;
      Vertex nv;
      // A single point has no direction and stays where it is.
      if (n1 == null && n2 == null) nv = new Vertex();
      else if (n1 == null) nv = n2;
      else if (n2 == null) nv = n1;
      else {
        Vertex m = new Vertex(n1, n2).unit();
        double cos = m.x * n1.x + m.y * n1.y;
        // Limits the mitre on sharp turns to four times the distance.
        nv = cos > 0.25 ? new Vertex(m, 1 / cos) : (m.length() > 0 ? new Vertex(m, 4) : n1);
      }
      // The offset is taken in the plane only; z is kept.
      out.add(new Vertex(p.x + nv.x * d, p.y + nv.y * d, p.z));
    }
    return new Stripe(out);
  }
}
