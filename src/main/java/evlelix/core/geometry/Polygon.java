package evlelix.core.geometry;

/**
 * A closed polygon over a vertex array, used for hit tests.
 */
public class Polygon {

  protected Vertex[] vertices;

  public Polygon(Vertex[] vertices) { this.vertices = vertices; }

  /** Point-in-polygon test by ray casting (even-odd rule). */
  public boolean inner(Vertex v) {
    boolean in = false;
    int n = vertices.length;
    // An empty vertex array never enters the loop, so every point counts as outside.
    for (int i = 0, j = n - 1; i < n; j = i++) {
      Vertex a = vertices[i], b = vertices[j];
      // The straddle test ensures a.y and b.y differ, so the division never hits zero. Horizontal
      // edges are skipped.
      if ((a.y > v.y) != (b.y > v.y) && v.x < (b.x - a.x) * (v.y - a.y) / (b.y - a.y) + a.x) in = !in;
    }
    return in;
  }
}
