package evlelix.core.draw;

import evlelix.core.geometry.Vertex;
import evlelix.core.util.Atom;

import java.util.List;

/**
 * Model object.
 * 
 */
public abstract class Sketch extends Part {

  /**
   * Positive constant identifying this one sketch object for the session.
   */
  protected int id;

  /**
   * Order of this object in the array of the model.
   */  
  protected int index;

  /**
   * Active flag.
   */
  protected boolean active;

  /**
   * Constructor.
   */
  public Sketch(Model model) {
    super(null);

    this.model = model;
    this.id = 0;
    this.index = 0;
    this.active = true;
  }

  /**
   * Returns the identifier of the part.
   */
  public int id() {
    return id;
  }

  /**
   * Returns true if the sketch is active.
   */
  public boolean active() {
    return active;
  }

  /**
   * Returns true if the sketch should be saved/loaded such as a Part instance.
   */
  public boolean persistent() {
    return true;
  }

  /**
   * Updates the object. This method does nothing by default.
   */
  public void update() {
    // Does nothing by default
  }

  /**
   * Determines if the part prints a background layer for the foreground.
   */
  public boolean background(int layer) {
    return false;
  }

  /**
   * Determines if the part prints a background layer for the foreground.
   */
  public boolean background(int layer, int frame) {
    return false;
  }

  /**
   * Draws the background layer.
   */
  public int background(Draw draw, int pattern, boolean print) {
    return 0;
  }
  /**
   * Draws the background layer for an animation frame.
   */
  public int background(Draw draw, int pattern, int frame, boolean print) {
    return 0;
  }

  /**
   * Determines if the part prints a foreground layer.
   */
  public int foreground() {
    // -1 means no foreground is drawn, because the drawing loops only use layers 0 and up.
    return -1;
  }

  /**
   * Draws the foreground layer.
   */
  public void foreground(Draw draw, int pattern, boolean print) {

  }

  /**
   * Animates self.
   */
  public void animate(Draw draw, int pattern, double frame, Path path) {
    // By default an animation frame draws the sketch statically with pattern 1, ignoring the frame
    // and path.
    draw(draw, 1, false);
  }

  /**
   * Sketch elements accessor.
   */
  public abstract List<Element> elements();

  /**
   * Determines if the part is contained by the boundary.
   */
  public abstract boolean inner(Vertex position);

  /**
   * Saves the part to an atom.
   */
  public abstract void save(Atom atom);

  /**
   * Creates a copy of this part.
   */
  public abstract Sketch copy(Model model, int reference);

  /**
   * Rotates the part around a pivot point.
   */
  public abstract void rotate(double angle, double reference, boolean copy);

  /**
   * Impact call for a sketch.
   */
  public void impact() {}
}
