package evlelix.coach.draw.gadgets;

import evlelix.coach.draw.Plan;
import evlelix.core.draw.Sketch;
import evlelix.core.geometry.Vertex;
import evlelix.core.widget.Group;

/**
 * Places a new KickPale (kicking pole) where the user clicks, with choice -1.
 */
public class KickPaleCreator extends ClickCreator {

	public KickPaleCreator(Plan plan, Group group) {
		// -1 has every bit of the sports mask set, as for balls and hurdles.
		super(-1, plan, group);
	}

	@Override
	protected Sketch create(Vertex at) {
		return new KickPale(plan, at);
	}

}
