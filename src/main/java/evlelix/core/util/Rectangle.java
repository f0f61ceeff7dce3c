package evlelix.core.util;

/**
 * A plain rectangle in double precision: corner x, y and size w, h.
 */
public class Rectangle {

  /**
   * Nothing keeps w and h non-negative.
   */
  public double x, y, w, h;

  public Rectangle(double x, double y, double w, double h) {
    this.x = x; this.y = y; this.w = w; this.h = h;
  }
}
