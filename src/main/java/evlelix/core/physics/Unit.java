package evlelix.core.physics;

/**
 * A unit of measure: its symbol and its magnitude relative to the base unit.
 */
public class Unit {

  protected String symbol;
  protected double magnitude;

  public Unit(String symbol, double magnitude) {
    this.symbol = symbol;
    this.magnitude = magnitude;
  }

  /** The symbol shown next to values. */
  public String label() { return symbol; }
}
