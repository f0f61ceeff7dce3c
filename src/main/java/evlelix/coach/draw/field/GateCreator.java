/*
 * Places gates on a plan. A press snaps the point through the model, builds a Gate with the
 * configured width and type, adds it through plan.last and redraws, while drags pan the view.
 * Soccer and HandballKid only fix the constructor values.
 */
package evlelix.coach.draw.field;

import evlelix.coach.draw.ChoiceTool;
import evlelix.coach.draw.Plan;
import evlelix.core.draw.Snap;
import evlelix.core.geometry.Vertex;

public class GateCreator extends ChoiceTool {

    private Plan plan;
    private evlelix.core.widget.Group group;

    private double width;
    private int type;

    public GateCreator(Plan plan, evlelix.core.widget.Group group, int choice, double width, int type) {
        super(choice);

        this.plan = plan;
        this.group = group;
        this.width = width;
        this.type = type;
    }

    public void cancel() {
        group.release();
    }

    public void drag(Vertex point) {
        draw.view().pan(point);
        invalidate();
    }

    public boolean click(Vertex point, boolean pressed, boolean drag) {
        if (pressed) {
            Snap snap = model.snap(point, draw, null, null);
            Gate gate = new Gate(plan, snap.point(), width, type);
            model.add(plan.last(gate));
            model.invalidate();
            // Unless plan.serie() holds, the tool is cleared, so each activation places a single
            // gate.
            if (!plan.serie()) {
                plan.tool(null);
            }
        }
        // Returns true for presses and releases alike.
        return true;
    }

    public static class Soccer extends GateCreator{

        public Soccer(Plan plan, evlelix.core.widget.Group group) {
            super(plan, group, 1, 7.315, 0);
        }
    }

    public static class HandballKid extends GateCreator{

        public HandballKid(Plan plan, evlelix.core.widget.Group group) {
            super(plan, group, 2, 2.5, 2);
        }
    }
}
