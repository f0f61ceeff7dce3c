package evlelix.coach.draw.gadgets;

import evlelix.coach.draw.ChoiceTool;
import evlelix.coach.draw.Plan;
import evlelix.core.draw.Draw;
import evlelix.core.draw.Snap;
import evlelix.core.geometry.Vertex;
import evlelix.core.widget.Group;

/**
 * Tool for dragging out a new laser gate from one post to the other; only starts inside the field
 * and only creates a gate wider than LIMIT.
 */
public class LaserGateCreator extends ChoiceTool {
	
	/**
	 * 0.5 metres; narrower drags count as accidental clicks and create nothing.
	 */
	private static double LIMIT=500/1000.00;
	private Plan plan;
	private Group group;
	private Vertex from;
	private Vertex to;
	
	public LaserGateCreator(Plan plan,Group group) {
		super(-1);
		this.plan=plan;
		this.group=group;
	}

	@Override
	public void cancel() {
		group.release();
		reset();
	}

	@Override
	public void reset() {
		to=null;
		from=null;
	}

	/**
	 * Needs from and to to be set; callers check first.
	 */
	private boolean valid() {
		return from.distance(to)>LIMIT;
	}

	@Override
	public boolean grab(Vertex point, boolean master) {
		Snap snap=model.snap(point, draw, null, null);
		if(plan.field().bounds().inner(snap.point())) {
			from=set.view().meter(point);
			// to starts as a copy of from, so drag can move it without changing the start.
			to=new Vertex(from);
		} else {
			to=null;
			from=null;
		}
		return true;
	}

	@Override
	public void drag(Vertex drag) {
		if(to!=null) {
			to.x+=set.view().meter(drag.x);
			// Subtracting the screen delta turns downward screen motion into negative plan y.
			to.y-=set.view().meter(drag.y);
			invalidate();
		}
	}

	@Override
	public void drop(Vertex drop) {
		if(from!=null) {
			Snap snap=model.snap(drop, draw, null, null);
			if(plan.field().bounds().inner(snap.point())&&valid()) {
				model.add(plan.last(new LaserGate(plan,from,to)));
				if(!plan.serie()) {
					plan.tool(null);
				}
			}
		}
		// State is cleared on every drop, including rejected ones, so the next grab starts clean.
		reset();
		model.invalidate();
	}

	@Override
	public void draft(Draw draw) {
		if(from!=null&&to!=null&&valid()) {
			draw.stroke(3,Draw.Unit.PIXEL);
			draw.color(0xE0E0E0);
			draw.line(from,to);
			draw.circle(from,LaserGate.POSTRADIUS);
			draw.circle(to,LaserGate.POSTRADIUS);
			draw.stroke(1,Draw.Unit.PIXEL);
			draw.color(0xA00000);
			draw.line(from,to);
			draw.circle(from,LaserGate.POSTRADIUS);
			draw.circle(to,LaserGate.POSTRADIUS);
		}
	}

}
