package evlelix.coach.draw.gadgets;

import evlelix.coach.draw.ChoiceTool;
import evlelix.coach.draw.Plan;
import evlelix.core.draw.Sketch;
import evlelix.core.draw.Snap;
import evlelix.core.geometry.Vertex;
import evlelix.core.widget.Group;

import java.util.function.Function;

/**
 * Base of the tools that place one new sketch where the user clicks: a hit adds the sketch made
 * by create() at the snapped mouse point, and unless series mode is on every click then closes
 * the tool; dragging pans the view.
 */
public abstract class ClickCreator extends ChoiceTool {

	protected final Plan plan;

	private final Group group;

	protected ClickCreator(int sports, Plan plan, Group group) {
		super(sports);
		this.plan = plan;
		this.group = group;
	}

	/**
	 * Makes the new sketch at the plan point at.
	 */
	protected abstract Sketch create(Vertex at);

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
	public boolean click(Vertex mouse, boolean hit, boolean opt2) {
		if(hit) {
			Snap snap = model.snap(mouse, draw, null, null);
			// snap.mouse() is used, not snap.point(), so placement does not jump to field points
			// as buoys do.
			model.add(plan.last(create(snap.mouse())));
			model.invalidate();
		}
		// This runs on misses too, so outside series mode any click ends the tool.
		if(!plan.serie())
			plan.tool(null);
		return true;
	}

	/**
	 * The smallest number from 1 to 39 that no sketch of the kind in the plan has as its title,
	 * or "" when all are taken; titles that are not numbers are ignored. Numbers feet and buoys.
	 */
	static <T> String freeNumber(Plan plan, Class<T> kind, Function<T, String> title) {
		// Bit 0 is preset so only 1 to 39 are searched; the mask must be a long, because an int
		// shift by 39 would wrap.
		long used = 1L;
		for(Sketch item : plan.set().model().items()) {
			if(kind.isInstance(item)) {
				try {
					// Empty, null or non-numeric titles throw and are skipped; numbers outside 1
					// to 39 are ignored and duplicates do no harm.
					int nr = Integer.parseInt(title.apply(kind.cast(item)));
					if(nr > 0 && nr < 40)
						used |= 1L << nr;
				} catch(Exception ex) {
					// not a number
				}
			}
		}
		// Example: with 1, 2 and 4 taken the result is "3".
		for(int i = 1; i < 40; i++)
			if((used & (1L << i)) == 0)
				return Integer.toString(i);
		return "";
	}

}
