package evlelix.core.draw;

import evlelix.core.geometry.Vertex;

/**
 * The result of Model.snap: the mouse position in model units, the point it snapped to and the
 * element that caught it (null when nothing did).
 */
public class Snap {

    private final Vertex mouse;
    private final Vertex point;
    private final Element element;

    /**
     * The vertices are kept by reference, not copied. Because Vertex is mutable, later changes to
     * them show through mouse() and point().
     */
    public Snap(Vertex mouse, Vertex point, Element element) {
        this.mouse = mouse;
        this.point = point;
        this.element = element;
    }

    public Vertex mouse() {
        return mouse;
    }

    public Vertex point() {
        return point;
    }

    public Element element() {
        return element;
    }

    /**
     * The part owning the snapped element, or null.
     */
    public Part part() {
        // When nothing caught the mouse, element is null and this returns null without calling
        // part().
        return element == null ? null : element.part();
    }
}
