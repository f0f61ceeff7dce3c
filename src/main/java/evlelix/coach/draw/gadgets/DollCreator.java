package evlelix.coach.draw.gadgets;

import evlelix.coach.draw.Plan;
import evlelix.core.draw.Draw;
import evlelix.core.draw.Sketch;
import evlelix.core.geometry.Vertex;
import evlelix.core.widget.Group;

/**
 * Tool for dragging out a defensive wall (a Doll row) from its first to its last figure; only
 * starts inside the field and only creates a wall longer than LIMIT.
 */
public class DollCreator extends DragCreator {
	
	/**
	 * 0.2 metres; shorter drags count as accidental clicks and create nothing.
	 */
	private static double LIMIT=200/1000.00;
	
	public DollCreator(Plan plan,Group group) {
		super(7,plan,group);
	}

	@Override
	protected boolean valid() {
		return from.distance(to)>LIMIT;
	}

	@Override
	protected Sketch create() {
		return new Doll(plan,from,to);
	}

	@Override
	public void draft(Draw draw) {
		// Below LIMIT nothing is drawn, just as drop then creates nothing.
		if(from!=null&&to!=null&&valid()) {
			// One circle per figure, laid out as Doll.update() does: whole WIDTH slots, 1 to 10 of
			// them, each centred in its slot.
			int count=(int)Math.floor(from.distance(to)/Doll.WIDTH);
			// Example: a drag of 3.5 WIDTHs gives 3 figures, centred 0.5, 1.5 and 2.5 WIDTHs from
			// the start.
			if(count>10) count=10;
			if(count<1) count=1;
			// valid() guarantees a length above 0.2, so the unit direction is defined.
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
