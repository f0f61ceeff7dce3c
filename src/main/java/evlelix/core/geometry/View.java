package evlelix.core.geometry;

/**
 * The mapping between model metres and screen pixels of a 2D drawing. Model y grows upward,
 * screen y downward. A model point (x, y) lands on pixel
 * (x * k + offset.x, -(y * k + offset.y)), where k = zoom * scale is pixels per metre, so
 * offset is in pixels and is counted from the bottom.
 */
public class View {

  /** One-dimensional conversions pick an axis. */
  public enum Axis { X, Y }

  /** Pixels per metre. */
  public double zoom = 20;
  /** Extra magnification on top of zoom (1 normally). */
  public double scale = 1;
  /** Pixel offset of the model origin (see the class comment). */
  public Vertex offset = new Vertex();
  /** Size of the edit knobs in pixels. */
  public double knob = 12;
  /** Pick tolerance in pixels. */
  public double latitude = 16;

  public View() {}

  private View(View v) {
    // offset is copied, so changing the copy never moves this view.
    zoom = v.zoom; scale = v.scale; offset = new Vertex(v.offset); knob = v.knob; latitude = v.latitude;
  }

  private double factor() { return zoom * scale; }

  /** Length in pixels of a model length. */
  public double pixel(double meter) { return meter * factor(); }

  /** Pixel coordinate of one model coordinate along the axis. */
  public double pixel(double value, Axis axis) {
    // For zoom 20, scale 1 and offset (100,-300), the model point (2,5) lands on (140, 200).
    return axis == Axis.X ? value * factor() + offset.x : -(value * factor() + offset.y);
  }

  public Vertex pixel(double x, double y) { return new Vertex(pixel(x, Axis.X), pixel(y, Axis.Y)); }

  public Vertex pixel(Vertex v) { return pixel(v.x, v.y); }

  /** Model length of a pixel length. */
  public double meter(double pixel) { return pixel / factor(); }

  /** Model point under a pixel. */
  public Vertex meter(double x, double y) { return new Vertex((x - offset.x) / factor(), (-y - offset.y) / factor()); }

  public Vertex meter(Vertex v) { return meter(v.x, v.y); }

  /** Pick tolerance in metres. */
  public double precision() { return latitude / factor(); }

  /** Moves the content by a pixel delta (screen directions). */
  public void pan(Vertex delta) {
    // y is subtracted because offset.y counts upward while the screen delta grows downward.
    offset = new Vertex(offset.x + delta.x, offset.y - delta.y);
  }

  /** A copy of this view zoomed by factor so that the model point under the focus pixel stays. */
  public View zooming(Vertex focus, double factor) {
    View v = new View(this);
    // The model point must be taken before the zoom changes; afterwards it would map to a
    // different pixel.
    Vertex m = meter(focus);
    v.zoom = zoom * factor;
    double k = v.factor();
    // Solves pixel(m) = focus for the new factor, so the point under the cursor stays put.
    v.offset = new Vertex(focus.x - m.x * k, -focus.y - m.y * k);
    return v;
  }

  public void fit(int width, int height, Bounds bounds) { fit(width, height, bounds, 0); }

  /**
   * Zooms and centres so that bounds fill a width x height area, leaving margin (a fraction of
   * the area, e.g. 0.05) free on every side.
   */
  public void fit(int width, int height, Bounds bounds, double margin) {
    // Undefined bounds or an empty area leave the view unchanged. margin must stay below 0.5, or w
    // and h drop to zero or below.
    if (bounds == null || !bounds.defined() || width <= 0 || height <= 0) return;
    Vertex wide = bounds.wide();
    double w = width * (1 - 2 * margin), h = height * (1 - 2 * margin);
    double k;
    // A single point keeps the current factor. A flat box fits by its one non-zero extent.
    if (wide.x < 1e-9 && wide.y < 1e-9) k = factor();
    else if (wide.x < 1e-9) k = h / wide.y;
    else if (wide.y < 1e-9) k = w / wide.x;
    else k = Math.min(w / wide.x, h / wide.y);
    // Dividing by scale makes zoom * scale equal k.
    zoom = k / scale;
    Vertex m = bounds.middle();
    // For 800 x 600, middle (10,5) and k 20, the offset is (200,-400), which puts the middle on
    // pixel (400,300).
    offset = new Vertex(width / 2.0 - m.x * k, -height / 2.0 - m.y * k);
  }
}
