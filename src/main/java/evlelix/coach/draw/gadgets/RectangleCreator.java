package evlelix.coach.draw.gadgets;

import evlelix.coach.draw.ChoiceTool;
import evlelix.coach.draw.Plan;
import evlelix.core.draw.Draw;
import evlelix.core.draw.Snap;
import evlelix.core.geometry.Vertex;
import evlelix.core.widget.Group;

/**
 * Tool for dragging out a new rectangle region between two opposite corners; only starts inside
 * the field and only creates a rectangle whose sides are both longer than LIMIT.
 */
public class RectangleCreator extends ChoiceTool {
	
	/**
	 * 0.2 metres; a thinner drag counts as an accidental click and creates nothing.
	 */
	private static double LIMIT=200/1000.00;
	private Plan plan;
	private Group group;
	private Vertex from;
	private Vertex to;
	
	public RectangleCreator(Plan plan,Group group) {
		super(0x0FFFFFFF);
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
	 * Both sides of the axis-aligned box must be longer than LIMIT; callers check from and to first.
	 */
	private boolean valid() {
		return Math.abs(to.x-from.x)>LIMIT&&Math.abs(to.y-from.y)>LIMIT;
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
				model.add(plan.last(new Rectangle(plan,from,to)));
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
			Vertex[] corners={from,new Vertex(to.x,from.y),to,new Vertex(from.x,to.y)};
			draw.solid(0x40FFFFFF);
			draw.polygon(corners);
			draw.stroke(3,Draw.Unit.PIXEL);
			draw.color(0xE0E0E0);
			draw.polygon(corners);
			draw.stroke(1,Draw.Unit.PIXEL);
			draw.color(0xA00000);
			draw.polygon(corners);
		}
	}

}
