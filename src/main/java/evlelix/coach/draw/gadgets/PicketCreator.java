/*
 * A placing tool: a drag pans the view, and a touch click snaps the point, adds a new Picket
 * there, and records it with plan.last. Unless the plan is in serie mode, the tool then clears
 * itself after one placement; cancel releases the group it was given.
 */
package evlelix.coach.draw.gadgets;

import evlelix.coach.draw.ChoiceTool;
import evlelix.coach.draw.Plan;
import evlelix.core.draw.Snap;
import evlelix.core.geometry.Vertex;
import evlelix.core.widget.Group;

public class PicketCreator extends ChoiceTool {

    private Plan plan;
    private Group group;

    public PicketCreator(Plan plan, Group group) {
        super(6);
        this.plan = plan;
        this.group = group;
    }

    @Override
    public void cancel() {
        group.release();
    }

    @Override
    public void drag(Vertex mouse) {
        draw.view().pan(mouse);
        invalidate();
    }

    @Override
    public boolean click(Vertex mouse, boolean touch, boolean plural) {
        if (touch) {
            // Snapping runs with both extra arguments null, and the picket is placed at the
            // snapped point.
            Snap snap = model.snap(mouse, draw, null, null);
            model.add(plan.last(new Picket(plan, snap.mouse())));
            model.invalidate();
            // In serie mode the tool stays active, so each further touch adds another picket.
            if (!plan.serie()) {
                plan.tool(null);
            }
        }
        return true;
    }
}
