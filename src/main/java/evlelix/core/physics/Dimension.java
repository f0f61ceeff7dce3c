package evlelix.core.physics;

/**
 * A physical quantity as number editors see it: its unit and the number of decimals shown.
 */
public class Dimension {

  /** Plain whole numbers without a unit. */
  public static final Dimension integer = new Dimension(new Unit("", 1.0)).precision(0);

  /** Decimals shown. */
  public int precision = 2;

  protected Unit unit;

  public Dimension(Unit unit) { this.unit = unit; }

  public Unit unit() { return unit; }

  /** Sets the decimals shown and returns this. */
  public Dimension precision(int precision) {
    // No range check is made; the value is stored as given.
    this.precision = precision;
    // Returns this so a constant can be built in one expression, as integer is.
    return this;
  }
}
