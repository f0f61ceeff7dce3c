package evlelix.coach.draw.arrow;

import evlelix.coach.draw.Plan;
import evlelix.coach.draw.gadgets.DragCreator;
import evlelix.core.draw.Draw;
import evlelix.core.draw.Sketch;
import evlelix.core.geometry.Vertex;
import evlelix.core.widget.Group;

/**
 * Tool that drags out a new arrow of one type; like the ruler, both the press and the release
 * point must snap inside the field, and a drag shorter than the view's precision makes no arrow.
 */
public class ArrowCreatorEx extends DragCreator {

	private int type;

	public ArrowCreatorEx(Plan plan, Group group, int type) {
		super(0x0FFFFFFF, plan, group);
		this.type = type;
	}

	public int type() {
		return type;
	}

	@Override
	protected boolean valid() {
		// Strictly greater: a drag of exactly the precision makes no arrow either.
		return from.distance(to) > set.view().precision();
	}

	@Override
	protected Sketch create() {
		return new Arrow(plan, from, to, type);
	}

	/**
	 * The arrow being dragged: a light wide stroke under a thin dark one, with a head at its end.
	 */
	@Override
	public void draft(Draw draw) {
		// No draft before both points exist or while they coincide, where unit() has no direction.
		if (from != null && to != null && from.distance(to) > 0.001) {
			// The head has the size of a real one at the plan's arrow size.
			double scale = plan.parameter(Arrow.ARROW_PARAMETER);
			// back runs from the tip towards the start, half a scale long, and side a sixth
			// across: at scale 1 the head is 0.5 long and about 0.33 wide.
			Vertex back = new Vertex(new Vertex(from, to.negative()).unit(), scale / 2);
			Vertex side = new Vertex(back.normal(), scale / 6);
			Vertex base = new Vertex(to, back);
			// The wide light pass goes first, so the thin dark one stays on top of it.
			for (int pass = 0; pass < 2; pass++) {
				draw.stroke(pass == 0 ? 3.0 : 1.0, Draw.Unit.PIXEL);
				draw.color(pass == 0 ? 0xE0E0E0 : 0xA00000);
				draw.line(from, to);
				draw.line(to, new Vertex(base, side));
				draw.line(to, new Vertex(base, side.negative()));
			}
		}
	}
}
