package evlelix.coach.draw.field;

import evlelix.core.geometry.Vertex;

/**
 * A point of a field written relative to the field size; the templates build every marking from
 * these, so the markings follow the field when it is resized.
 */
abstract class VertexCalculator {

    abstract Vertex vertex(double width, double length);

    /**
     * A landscape field is the upright one turned a quarter clockwise: x then runs along the
     * length, and y runs back across the width (the arcs of Pear rely on this turn).
     */
    Vertex vertex(double width, double length, boolean landscape){
        // Example: on a field 60 wide, upright (10, 20) becomes landscape (20, 50); z is kept.
        Vertex v = vertex(width, length);
        return landscape? new Vertex(v.y, width - v.x, v.z): v;
    }
}
