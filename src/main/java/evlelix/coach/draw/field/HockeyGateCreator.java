/*
 * Adds a new hockey gate at the snapped point on a left click, passing it through plan.last into
 * the model; dragging pans the view and cancelling releases the widget group.
 */
package evlelix.coach.draw.field;

import evlelix.coach.draw.ChoiceTool;
import evlelix.coach.draw.Plan;
import evlelix.core.draw.Snap;
import evlelix.core.geometry.Vertex;

public class HockeyGateCreator extends ChoiceTool {
    private Plan plan;
    private evlelix.core.widget.Group group;
    public HockeyGateCreator(Plan plan, evlelix.core.widget.Group group) {
        super(32); this.plan = plan; this.group = group;
    }
    @Override public void cancel() { group.release(); }
    @Override public void drag(Vertex vt) {
        draw.view().pan(vt);
        invalidate();
    }
    @Override public boolean click(Vertex vt, boolean left, boolean right) {
        if(left) {
            Snap snap = model.snap(vt, draw, null, null);
            model.add(plan.last(new HockeyGate(plan, snap.point())));
            model.invalidate();
            // Outside series mode the tool clears itself after one gate.
            if(!plan.serie()) plan.tool(null);
        }
        return true;
    }
}
