package evlelix.coach.draw.gadgets;

import evlelix.coach.draw.Plan;
import evlelix.core.draw.Sketch;
import evlelix.core.geometry.Vertex;
import evlelix.core.widget.Group;

/**
 * Places a new Offside line where the user clicks; soccer only (1 is the soccer bit of the
 * sport mask).
 */
public class OffsideCreator extends ClickCreator {

	public OffsideCreator(Plan plan, Group group) {
		// The choice 1 keeps this creator to soccer plans only.
		super(1, plan, group);
	}

	@Override
	protected Sketch create(Vertex at) {
		return new Offside(plan, at);
	}

}
