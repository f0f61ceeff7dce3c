package evlelix.coach.draw.gadgets;

import evlelix.coach.draw.ChoiceTool;
import evlelix.coach.draw.ColorButton;
import evlelix.coach.draw.Plan;
import evlelix.coach.draw.player.Player;
import evlelix.core.draw.Snap;
import evlelix.core.geometry.Vertex;
import evlelix.core.widget.Group;

/**
 * Places a new Buoy of one BuoyType where the user clicks, numbered when the plan's increment
 * mode is on; the type's sport mask decides in which sports the tool is offered.
 */
public class BuoyCreator extends ChoiceTool {

	private Plan plan;

	private Group group;

	private int type;

	public BuoyCreator(Plan plan, Group group, int type) {
		// The tool's sport mask is the one of the chosen buoy type.
		super(BuoyType.type(type).sports());
		this.plan = plan;
		this.group = group;
		this.type = type;
	}

	@Override
	public void cancel() {
		group.release();
	}

	@Override
	public void drag(Vertex mouse) {
		// Dragging only pans the view; nothing is placed.
		draw.view().pan(mouse);
		invalidate();
	}

	@Override
	public boolean click(Vertex mouse, boolean opt1, boolean opt2) {
		// Only a hit places a buoy; unlike ClickCreator, a miss leaves the tool active even
		// outside series mode.
		if(opt1) {
			Snap snap = model.snap(mouse, draw, null, null);
			// With numbering on, the new buoy gets the smallest free number from 1 to 39; if all
			// are taken the title stays empty.
			String title = plan.increment() ? ClickCreator.freeNumber(plan, Buoy.class, Buoy::title) : "";
			// A buoy snaps to a field point, but not onto a player, ball or other buoy: there the
			// raw mouse point is used.
			Vertex at = snap.part() instanceof Player || snap.part() instanceof Ball || snap.part() instanceof Buoy
					? snap.mouse() : snap.point();
			model.add(plan.last(new Buoy(plan, at, type, ColorButton.lastGadget(), title)));
			model.invalidate();
			if(!plan.serie())
				plan.tool(null);
		}
		// The click is always reported as handled.
		return true;
	}

}
