package evlelix.coach.draw.gadgets;

import evlelix.coach.draw.ChoiceTool;
import evlelix.coach.draw.Plan;
import evlelix.core.draw.Draw;
import evlelix.core.draw.Snap;
import evlelix.core.geometry.Vertex;
import evlelix.core.widget.Group;

/**
 * Tool for dragging out a defensive wall (a Doll row) from its first to its last figure; only
 * starts inside the field and only creates a wall longer than LIMIT.
 */
public class DollCreator extends ChoiceTool {
	
	/**
	 * 0.2 metres; shorter drags count as accidental clicks and create nothing.
	 */
	private static double LIMIT=200/1000.00;
	private Plan plan;
	private Group group;
	private Vertex from;
	private Vertex to;
	
	public DollCreator(Plan plan,Group group) {
		super(7);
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
				model.add(plan.last(new Doll(plan,from,to)));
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
			// One circle per figure, laid out as Doll.update() does: whole WIDTH slots, 1 to 10 of
			// them, each centred in its slot.
			int count=(int)Math.floor(from.distance(to)/Doll.WIDTH);
			if(count>10) count=10;
			if(count<1) count=1;
			Vertex d=new Vertex(to,from.negative()).unit();
			draw.stroke(3,Draw.Unit.PIXEL);
			draw.color(0xE0E0E0);
			draw.line(from,to);
			draw.stroke(1,Draw.Unit.PIXEL);
			draw.color(0xA00000);
			draw.line(from,to);
			for(int i=0;i<count;i++)
				draw.circle(new Vertex(from,new Vertex(d,Doll.WIDTH*(i+0.5))),Doll.WIDTH*0.5);
		}
	}

}
