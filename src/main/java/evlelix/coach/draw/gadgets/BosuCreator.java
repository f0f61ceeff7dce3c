/*
 * Tool that places a new Bosu, up or down as fixed at creation, where the user clicks, and pans
 * the view on drag.
 */
package evlelix.coach.draw.gadgets;

import evlelix.coach.draw.ChoiceTool;
import evlelix.coach.draw.Plan;
import evlelix.core.draw.Snap;
import evlelix.core.geometry.Vertex;
import evlelix.core.widget.Group;

public class BosuCreator extends ChoiceTool {

	private Plan plan;
	private Group group;
	private boolean up;

	public BosuCreator(Plan plan, Group group, boolean up) {
		super(1048575);
		this.plan = plan;
		this.group = group;
		this.up = up;
	}

	public void cancel() {
		group.release();
	}

	public void drag(Vertex m) {
		draw.view().pan(m);
		invalidate();
	}

	public boolean click(Vertex m, boolean in, boolean retry) {
		if (in) {
			Snap snap = model.snap(m, draw, null, null);
			// Snaps the click point and adds the bosu via plan.last; unless plan.serie() is true
			// the tool is then cleared, so one click places one gadget.
			model.add(plan.last(new Bosu(plan, snap.mouse(), up)));
			model.invalidate();
			if (!plan.serie())
				plan.tool(null);
		}
		return true;
	}
}
