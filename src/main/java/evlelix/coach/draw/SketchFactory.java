package evlelix.coach.draw;

import evlelix.core.draw.Sketch;
import evlelix.core.util.Atom;

/**
 * Builds a sketch of one type of the plan from its saved atom.
 */
@FunctionalInterface
public interface SketchFactory {

    Sketch instantiate(Plan plan, Atom object);
}
