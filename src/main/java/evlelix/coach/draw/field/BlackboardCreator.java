/*
 * Creation tool: a press adds a blackboard at the model's snapped point, a drag pans the view, and
 * cancel releases the widget group.
 */
package evlelix.coach.draw.field;

import evlelix.coach.draw.ChoiceTool;
import evlelix.coach.draw.Plan;
import evlelix.core.draw.Snap;
import evlelix.core.geometry.Vertex;

public class BlackboardCreator extends ChoiceTool {

	private Plan plan;
	private evlelix.core.widget.Group group;

	public BlackboardCreator(Plan plan, evlelix.core.widget.Group group) {
		super(4);
		this.plan = plan;
		this.group = group;
	}

	public void cancel() {
		group.release();
	}

	public void drag(Vertex distance) {
		draw.view().pan(distance);
    	invalidate();
	}

	public boolean click(Vertex at, boolean down, boolean shift) {
		if (down) {
	        Snap snap = model.snap(at, draw, null, null);
	        model.add(plan.last(new Blackboard(plan, snap.point())));
	        model.invalidate();
	        // Outside series mode the tool is cleared after one board.
	        if (!plan.serie())
	        	plan.tool(null);
		}
		return true;
	}
}
