package evlelix.coach.draw.gadgets;

import evlelix.coach.draw.Plan;
import evlelix.core.draw.Sketch;
import evlelix.core.geometry.Vertex;
import evlelix.core.widget.Group;

/**
 * Places a new Sign of one symbol ("exclamation", "yes" or "no") where the user clicks.
 */
public class SignCreator extends ClickCreator {

	private String sign;

	public SignCreator(Plan plan, Group group, String sign) {
		super(-1, plan, group);
		// Kept exactly as given and handed to every Sign this creator makes.
		this.sign = sign;
	}

	@Override
	protected Sketch create(Vertex at) {
		return new Sign(plan, at, sign);
	}

}
