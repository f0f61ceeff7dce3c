package evlelix.coach.draw.gadgets;

import evlelix.coach.draw.Plan;
import evlelix.core.draw.Sketch;
import evlelix.core.geometry.Vertex;
import evlelix.core.widget.Group;

/**
 * Places a new, empty Text where the user clicks; its popup then edits the words.
 */
public class TextCreator extends ClickCreator {

	public TextCreator(Plan plan, Group group) {
		// The choice -1 has every mask bit set, so text is offered for every sport.
		super(-1, plan, group);
	}

	@Override
	protected Sketch create(Vertex at) {
		return new Text(plan, at);
	}

}
