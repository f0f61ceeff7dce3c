package evlelix.core.draw;

import evlelix.core.util.Atom;

/**
 * Builds the sketches of a Model from their saved atoms while the model is loaded.
 */
public abstract class Factory {

    /**
     * Returns a new sketch of the given type read from the atom, or null when the type is unknown.
     */
    public abstract Sketch instantiate(String type, Atom atom);
}
