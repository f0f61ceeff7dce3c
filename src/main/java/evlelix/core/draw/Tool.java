package evlelix.core.draw;

import evlelix.core.geometry.Vertex;

/**
 * An editing tool of a Set. The Set routes the mouse to the active tool: grab, drag (with the
 * screen delta), drop and click get screen positions; draft() paints the tool's overlay. Every
 * handler does nothing by default (grab takes the gesture).
 */
public class Tool {

    protected Set set;
    protected Model model;
    protected Draw draw;

    /**
     * The element the tool was activated with, or null.
     */
    protected Element element;

    /**
     * Binds the tool to a set; called by the set whenever the tool becomes the active one.
     */
    public void active(Set set, Element element) {
        this.set = set;
        // set must not be null. model and draw are read only here, so a set that swaps them later
        // is seen only at the next active().
        this.model = set.model;
        this.draw = set.draw;
        this.element = element;
    }

    public Element element() {
        return element;
    }

    /**
     * Returns true when the tool takes the gesture; false hands it to the selector. A tool takes
     * it by default, so a creator that works by click alone gets the click.
     */
    public boolean grab(Vertex position, boolean touch) {
        // Returning true by default means a tool that overrides nothing still takes every gesture
        // from the selector.
        return true;
    }

    public void drag(Vertex delta) {
    }

    public void drop(Vertex position) {
    }

    /**
     * Returns true when the tool handled the click.
     */
    public boolean click(Vertex position, boolean modifier, boolean button) {
        // False by default, so a tool handles no click unless it overrides this.
        return false;
    }

    public void zoom(Vertex center, double factor) {
    }

    public void draft(Draw draw) {
    }

    /**
     * Called when the tool is replaced by another one.
     */
    public void cancel() {
    }

    /**
     * Forgets any gesture in progress.
     */
    public void reset() {
    }

    public void invalidate() {
        // model stays null until the first active(), so this does nothing before then.
        if (model != null) {
            model.invalidate();
        }
    }
}
