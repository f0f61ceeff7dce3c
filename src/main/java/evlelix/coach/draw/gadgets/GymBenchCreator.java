/*
 * Tool that adds one GymBench at the snapped pointer position on each direct click, pans the view
 * on drag, and releases its button group on cancel.
 */
package evlelix.coach.draw.gadgets;

import evlelix.coach.draw.ChoiceTool;
import evlelix.coach.draw.Plan;
import evlelix.core.draw.Snap;
import evlelix.core.geometry.Vertex;
import evlelix.core.widget.Group;

public class GymBenchCreator extends ChoiceTool {
    private Plan plan;
    private Group group;

    public GymBenchCreator(Plan plan, Group group) {
        super(7);

        this.plan = plan;
        this.group = group;
    }

    @Override
    public void cancel() {
        group.release();
    }

    @Override
    public void drag(Vertex eye) {
        draw.view().pan(eye);
        invalidate();
    }

    @Override
    public boolean click(Vertex eye, boolean direct, boolean extra) {
        Snap snap = model.snap(eye, draw, null, null);
        if (direct) {
            model.add(plan.last(new GymBench(plan, snap.mouse())));
            model.invalidate();
        }

        // Runs on every click, direct or not, so outside serie mode a single click ends placement.
        if (!plan.serie()) plan.tool(null);

        return true;
    }
}
