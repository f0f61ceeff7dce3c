package evlelix.coach.draw.gadgets;

import evlelix.coach.draw.Plan;
import evlelix.core.draw.Sketch;
import evlelix.core.geometry.Vertex;
import evlelix.core.widget.Group;

/**
 * Places a new Ball where the user clicks; every sport has a ball.
 */
public class BallCreator extends ClickCreator {

	public BallCreator(Plan plan, Group group) {
		// -1 has every bit of the sports mask set.
		super(-1, plan, group);
	}

	@Override
	protected Sketch create(Vertex at) {
		return new Ball(plan, at);
	}

}
