package evlelix.coach.draw.gadgets;

import evlelix.coach.draw.ChoiceTool;
import evlelix.coach.draw.Plan;
import evlelix.core.draw.Snap;
import evlelix.core.geometry.Vertex;
import evlelix.core.widget.Group;

/**
 * Places a new Hurdle where the user clicks, with choice -1.
 */
public class HurdleCreator extends ChoiceTool {
	
	private Plan plan;
	
	private Group group;

	public HurdleCreator(Plan plan, Group group) {
		super(-1);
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
	public boolean click(Vertex mouse, boolean opt1, boolean opt2) {
		Snap snap =  model.snap(mouse, draw, null, null);
		// The hurdle goes at the snapped point only when opt1 is set; unless serie is on, the
		// tool then closes.
		if(opt1) {
			model.add(plan.last(new Hurdle(plan, snap.mouse())));
			model.invalidate();
		}
		if(!plan.serie())
			plan.tool(null);
		return true;
	}

}
