package evlelix.coach.draw.gadgets;

import evlelix.coach.draw.ChoiceTool;
import evlelix.coach.draw.Plan;
import evlelix.coach.property.PolylineProperty;
import evlelix.core.draw.Draw;
import evlelix.core.draw.Snap;
import evlelix.core.geometry.Vertex;
import evlelix.core.widget.Group;

/**
 * Places a polygon region corner by corner: each click inside the field adds a corner to a draft
 * Polygon, and a click back on the first corner closes it and adds the real Polygon to the model.
 * Dragging pans the view.
 */
public class PolygonCreator extends ChoiceTool {

    /**
     * Pixel distance from the first corner within which a click closes the outline.
     */
    private static final double CLOSE = 10.0;

    private Plan plan;
    private Group group;
    private Polygon draft; // the outline being built, null before the first click

    public PolygonCreator(Plan plan, Group group) {
        super(0x0FFFFFFF);
        this.plan = plan;
        this.group = group;
    }

    @Override
    public void cancel() {
        // Releases the group and drops the unfinished outline; nothing is added to the model.
        group.release();
        reset();
    }

    @Override
    public void reset() {
        draft = null;
    }

    @Override
    public void drag(Vertex screen) {
        // Dragging never adds a corner; it only pans the view.
        draw.view().pan(screen);
        invalidate();
    }

    @Override
    public boolean click(Vertex screen, boolean in, boolean retry) {
        if (!in)
            return true;
        // The raw mouse position becomes the corner, while the snapped point decides whether it
        // lies inside the field.
        Snap snap = model.snap(screen, draw, null, null);
        Vertex point = snap.mouse();
        if (draft == null) {
            // Corners outside the field are refused, as in the other creators.
            if (!plan.field().bounds().inner(snap.point()))
                return true;
            draft = new Polygon(plan);
            PolylineProperty corners = draft.polygon();
            // A fresh draft outline may already hold its seed vertex; that one becomes the first
            // corner.
            if (corners.size() > 0)
                corners.set(0, point);
            else
                corners.insert(0, point, Polygon.CONVEX, false);
        } else {
            PolylineProperty corners = draft.polygon();
            // Closing needs at least three corners and a click within CLOSE pixels of the first
            // corner, converted to metres at the current zoom.
            if (corners.size() >= 3 && corners.get(0).distance(point) < set.view().meter(CLOSE)) {
                // Closing click: the draft outline is copied into a polygon owned by the plan.
                model.add(plan.last(new Polygon(plan, corners, plan.scene())));
                // The next click starts a new outline. In series mode the tool stays active;
                // otherwise it is cleared.
                draft = null;
                if (!plan.serie()) plan.tool(null);
            } else if (plan.field().bounds().inner(snap.point())) {
                // A corner that would make the outline cross itself is refused by insert.
                corners.insert(corners.size(), point, Polygon.CONVEX, false);
            }
        }
        // The model and the tool are both redrawn after every click, even a refused one.
        model.invalidate();
        invalidate();
        return true;
    }

    /**
     * Draw for cursor: the open outline placed so far, with a spot on every corner.
     */
    @Override
    public void draft(Draw draw) {
        if (draft == null)
            return;
        // The corners are joined as an open line, so the closing edge appears only once the
        // polygon is made.
        Vertex[] corners = draft.polygon().value();
        for (int pass = 0; pass < 2; pass++) {
            if (pass == 0) {
                draw.stroke(3.0, Draw.Unit.PIXEL);
                draw.color(0xE0E0E0);
            } else {
                draw.stroke(1.0, Draw.Unit.PIXEL);
                draw.color(0xA00000);
            }
            draw.line(corners);
            for (Vertex corner : corners)
                draw.spot(corner);
        }
    }
}
