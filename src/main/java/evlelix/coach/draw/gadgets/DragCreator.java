package evlelix.coach.draw.gadgets;

import evlelix.coach.draw.ChoiceTool;
import evlelix.coach.draw.Plan;
import evlelix.core.draw.Sketch;
import evlelix.core.draw.Snap;
import evlelix.core.geometry.Vertex;
import evlelix.core.widget.Group;

/**
 * Base of the tools that drag out a new sketch between two plan points: the press point must
 * snap inside the field and fixes from, the drag moves to, and the drop adds the sketch made by
 * create() when accept() allows it, closing the tool unless series mode is on. Subclasses draw
 * the draft from from and to.
 */
public abstract class DragCreator extends ChoiceTool {

	protected final Plan plan;

	private final Group group;

	/**
	 * The two ends of the gesture in plan metres; both null when no gesture is in progress.
	 */
	protected Vertex from;

	protected Vertex to;

	protected DragCreator(int sports, Plan plan, Group group) {
		super(sports);
		this.plan = plan;
		this.group = group;
	}

	/**
	 * Whether the gesture is big enough to be meant; from and to are set.
	 */
	protected abstract boolean valid();

	/**
	 * Makes the new sketch from from to to.
	 */
	protected abstract Sketch create();

	/**
	 * Whether a gesture dropped at the screen point drop makes a sketch: by default the drop
	 * point must snap inside the field too, and the gesture be valid.
	 */
	protected boolean accept(Vertex drop) {
		// drop is a screen point; it is snapped before the field test.
		Snap snap = model.snap(drop, draw, null, null);
		return plan.field().bounds().inner(snap.point()) && valid();
	}

	@Override
	public void cancel() {
		group.release();
		// Also clears any gesture in progress.
		reset();
	}

	@Override
	public void reset() {
		to = null;
		from = null;
	}

	@Override
	public boolean grab(Vertex point, boolean master) {
		Snap snap = model.snap(point, draw, null, null);
		// A press outside the field clears both ends, so drag and drop then do nothing.
		if(plan.field().bounds().inner(snap.point())) {
			// from takes the unsnapped mouse point in metres; the snap only decides whether the
			// press counts.
			from = set.view().meter(point);
			// to starts as a copy of from, so drag can move it without changing the start.
			to = new Vertex(from);
		} else {
			reset();
		}
		// The press is always consumed, even outside the field.
		return true;
	}

	@Override
	public void drag(Vertex drag) {
		if(to != null) {
			// drag carries screen deltas, converted to metres and added to the moving end.
			to.x += set.view().meter(drag.x);
			// Subtracting the screen delta turns downward screen motion into negative plan y.
			to.y -= set.view().meter(drag.y);
			invalidate();
		}
	}

	@Override
	public void drop(Vertex drop) {
		// from is null after a press outside the field, so such gestures never create a sketch.
		if(from != null && accept(drop)) {
			model.add(plan.last(create()));
			if(!plan.serie())
				plan.tool(null);
		}
		// State is cleared on every drop, including rejected ones, so the next grab starts clean.
		reset();
		model.invalidate();
	}

}
