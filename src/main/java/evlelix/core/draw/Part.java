package evlelix.core.draw;

import evlelix.core.geometry.Bounds;

/**
 * A drawable item of a Model: it knows its layer, its bounds and whether it is selected, draws
 * itself (draw for the plan, draft for the selection overlay) and hands out the Tool that edits it
 * when one of its snap elements is grabbed.
 */
public abstract class Part {

    /**
     * Extent in model units; subclasses rebuild it whenever their geometry changes.
     */
    protected Bounds bounds;

    /**
     * Drawing layer, an index into Model.mask.
     */
    public int layer;

    /**
     * May be null, for instance before the part is added to a model; invalidate() then does
     * nothing.
     */
    public Model model;

    public boolean selected;

    public Part(Model model) {
        this.model = model;
        // The box starts undefined, so bounds() is never null. defined() stays false until a
        // subclass adds points.
        this.bounds = new Bounds();
        this.layer = 0;
        this.selected = false;
    }

    /**
     * Type name, used as the node name when the model is saved and to find the part's popup.
     */
    public abstract String name();

    /**
     * Draws the part in the given layer pattern; print is passed through from Model.draw.
     */
    public abstract void draw(Draw draw, int pattern, boolean print);

    /**
     * Draws the selection overlay (handles, outline). Nothing by default.
     */
    public void draft(Draw draw) {
    }

    /**
     * Returns the tool that edits the part from the grabbed element, or null for none.
     */
    public Tool tool(Element element) {
        return null;
    }

    public Bounds bounds() {
        return bounds;
    }

    /**
     * Asks the owner control of the model to repaint.
     */
    public void invalidate() {
        // With no model there is no control to repaint, so the call is skipped.
        if (model != null) {
            model.invalidate();
        }
    }
}
