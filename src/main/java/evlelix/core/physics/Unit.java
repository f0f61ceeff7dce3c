package evlelix.core.physics;

/**
 * A unit of measure: its symbol. The magnitude relative to the base unit is given by the callers
 * and not kept: nothing reads it.
 */
public class Unit {

  protected String symbol;

  public Unit(String symbol, double magnitude) {
    // magnitude is dropped, so units that differ only in magnitude cannot be told apart.
    this.symbol = symbol;
  }

  /** The symbol shown next to values. */
  public String label() { return symbol; }
}
