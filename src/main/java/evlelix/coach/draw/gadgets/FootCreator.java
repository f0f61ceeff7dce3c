package evlelix.coach.draw.gadgets;

import evlelix.coach.draw.ColorButton;
import evlelix.coach.draw.Plan;
import evlelix.core.draw.Sketch;
import evlelix.core.geometry.Vertex;
import evlelix.core.widget.Group;

/**
 * Places footprints where the user clicks: each new Foot is the other side of the last one in
 * the model, so a series of clicks lays out steps, numbered when increment mode is on.
 */
public class FootCreator extends ClickCreator {

	public FootCreator(Plan plan, Group group) {
		super(-1, plan, group);
	}

	@Override
	protected Sketch create(Vertex at) {
		// The newest foot decides the side: after a left foot comes a right one, and the first
		// foot is a left one.
		boolean right = false;
		// Only the last Foot in model order decides; with no feet yet right stays false.
		for(Sketch item : plan.set().model().items())
			if(item instanceof Foot)
				right = !((Foot)item).right();
		// Feet are numbered among feet only, buoys among buoys.
		String title = plan.increment() ? freeNumber(plan, Foot.class, Foot::title) : "";
		return new Foot(plan, at, ColorButton.lastGadget(), right, title);
	}

}
