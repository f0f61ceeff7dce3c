/*
 * A placement tool that, on the first click, snaps the mouse position and adds a new MedicineBall
 * of the chosen type to the model, while dragging pans the view.
 */
package evlelix.coach.draw.gadgets;

import evlelix.coach.draw.ChoiceTool;
import evlelix.coach.draw.Plan;
import evlelix.core.draw.Snap;
import evlelix.core.geometry.Vertex;
import evlelix.core.widget.Group;

public class MedicineBallCreator extends ChoiceTool
{
	private Plan plan;
	private Group group;
	private int type;

	public MedicineBallCreator(Plan aplan, Group agroup, int atype)
	{ 
		// The superclass receives 7 for type 0 and 32 for any other type.
		super(atype == 0? 7 : 32); 
		plan = aplan;
		group = agroup;
		type = atype;
	}
	@Override public void cancel()
	{
		// Cancelling releases the widget group this tool was opened from.
		group.release();
	}
	@Override public void drag(Vertex mouse)
	{
		draw.view().pan(mouse);
		invalidate();
	}
	@Override public boolean click(Vertex mouse, boolean first, boolean second)
	{
		if(first)
		{
			// Only the first click places a ball, at the snapped mouse position.
			Snap snap = model.snap(mouse, draw, null, null);
			model.add(plan.last(new MedicineBall(plan, snap.mouse(), type)));
			model.invalidate();
			// Outside series mode the tool is cleared after a single placement.
			if (!plan.serie())	plan.tool(null);
		}
		return true;
	}
}
