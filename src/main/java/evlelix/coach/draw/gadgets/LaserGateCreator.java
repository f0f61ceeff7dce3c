package evlelix.coach.draw.gadgets;

import evlelix.coach.draw.Plan;
import evlelix.core.draw.Draw;
import evlelix.core.draw.Sketch;
import evlelix.core.geometry.Vertex;
import evlelix.core.widget.Group;

/**
 * Tool for dragging out a new laser gate from one post to the other; only starts inside the field
 * and only creates a gate wider than LIMIT.
 */
public class LaserGateCreator extends DragCreator {
	
	/**
	 * 0.5 metres; narrower drags count as accidental clicks and create nothing.
	 */
	private static double LIMIT=500/1000.00;
	
	public LaserGateCreator(Plan plan,Group group) {
		// The choice -1 has every mask bit set, so the gate is offered for every sport.
		super(-1,plan,group);
	}

	@Override
	protected boolean valid() {
		// Straight distance in plan metres; exactly 0.5 still fails.
		return from.distance(to)>LIMIT;
	}

	@Override
	protected Sketch create() {
		return new LaserGate(plan,from,to);
	}

	@Override
	public void draft(Draw draw) {
		// from and to are null until the drag has both points; nothing is drawn until the gate
		// would be valid.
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
