/*
 * Places step boxes. Each click snaps the mouse, adds a new box of the chosen type at the snapped
 * point when the first option is held, and ends the tool unless plan.serie() is true. Dragging
 * pans the view instead.
 */
package evlelix.coach.draw.gadgets;

import evlelix.coach.draw.ChoiceTool;
import evlelix.coach.draw.Plan;
import evlelix.core.draw.Snap;
import evlelix.core.geometry.Vertex;
import evlelix.core.widget.Group;

public class StepBoxCreator extends ChoiceTool {
	
	private Plan plan;
	
	private Group group;
	private int type;

	public StepBoxCreator(Plan plan, Group group, int type) {
		// The ChoiceTool constructor receives 7 for type 0 and -1 for any other type.
		super(type(type));
		this.plan = plan;
		this.group = group;
		this.type = type;
	}

	private static int type(int type) {
		if(type == 0)
			return 7;
	    return -1;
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
		if(opt1) {
			// plan.last wraps the new box before it is added to the model.
			model.add(plan.last(new StepBox(plan, snap.mouse(), type)));
			model.invalidate();
		}
		// The tool is cleared even after a click that placed nothing.
		if(!plan.serie())
			plan.tool(null);
		return true;
	}

}
