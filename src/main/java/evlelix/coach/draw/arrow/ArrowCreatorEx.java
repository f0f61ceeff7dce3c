package evlelix.coach.draw.arrow;

import evlelix.coach.draw.ChoiceTool;
import evlelix.coach.draw.Plan;
import evlelix.core.draw.Draw;
import evlelix.core.draw.Snap;
import evlelix.core.geometry.Vertex;
import evlelix.core.widget.Group;

/**
 * Tool that drags out a new arrow of one type; like the ruler, both the press and the release
 * point must snap inside the field, and a drag shorter than the view's precision makes no arrow.
 */
public class ArrowCreatorEx extends ChoiceTool {

	private Plan plan;
	private Group group;
	private int type;
	private Vertex from;
	private Vertex to;

	public ArrowCreatorEx(Plan plan, Group group, int type) {
		super(0x0FFFFFFF);
		this.plan = plan;
		this.group = group;
		this.type = type;
	}

	public int type() {
		return type;
	}

	@Override
	public void cancel() {
		if (group != null)
			group.release();
	}

	@Override
	public boolean grab(Vertex origin, boolean touch) {
		Snap snap = model.snap(origin, draw, null, null);
		if (plan.field().bounds().inner(snap.point())) {
			from = set.view().meter(origin);
			to = new Vertex(from);
		} else
			from = to = null;
		return true;
	}

	@Override
	public void drag(Vertex current) {
		if (to != null) {
			// The drag is a screen delta; screen y points down.
			to.x += set.view().meter(current.x);
			to.y -= set.view().meter(current.y);
			invalidate();
		}
	}

	@Override
	public void drop(Vertex current) {
		if (from != null && from.distance(to) > set.view().precision()) {
			Snap snap = model.snap(current, draw, null, null);
			if (plan.field().bounds().inner(snap.point())) {
				model.add(plan.last(new Arrow(plan, from, to, type)));
				if (!plan.serie())
					plan.tool(null);
			}
		}
		from = to = null;
		model.invalidate();
	}

	/**
	 * The arrow being dragged: a light wide stroke under a thin dark one, with a head at its end.
	 */
	@Override
	public void draft(Draw draw) {
		if (from != null && to != null && from.distance(to) > 0.001) {
			// The head has the size of a real one at the plan's arrow size.
			double scale = plan.parameter(Arrow.ARROW_PARAMETER);
			Vertex back = new Vertex(new Vertex(from, to.negative()).unit(), scale / 2);
			Vertex side = new Vertex(back.normal(), scale / 6);
			Vertex base = new Vertex(to, back);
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
