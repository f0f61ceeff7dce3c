package evlelix.coach.draw.gadgets;

import evlelix.coach.draw.Plan;
import evlelix.core.draw.Draw;
import evlelix.core.draw.Sketch;
import evlelix.core.geometry.Vertex;
import evlelix.core.widget.Group;

/**
 * Tool for dragging out a new rectangle region between two opposite corners; only starts inside
 * the field and only creates a rectangle whose sides are both longer than LIMIT.
 */
public class RectangleCreator extends DragCreator {
	
	/**
	 * 0.2 metres; a thinner drag counts as an accidental click and creates nothing.
	 */
	private static double LIMIT=200/1000.00;
	
	public RectangleCreator(Plan plan,Group group) {
		super(0x0FFFFFFF,plan,group);
	}

	/**
	 * Both sides of the axis-aligned box must be longer than LIMIT.
	 */
	@Override
	protected boolean valid() {
		// Example: a drag of 1.0 by 0.15 metres is refused, because one side is not over 0.2.
		return Math.abs(to.x-from.x)>LIMIT&&Math.abs(to.y-from.y)>LIMIT;
	}

	@Override
	protected Sketch create() {
		return new Rectangle(plan,from,to);
	}

	@Override
	public void draft(Draw draw) {
		if(from!=null&&to!=null&&valid()) {
			// The corners go round the box from from to to, so the outline never crosses itself,
			// whichever way the drag ran.
			Vertex[] corners={from,new Vertex(to.x,from.y),to,new Vertex(from.x,to.y)};
			// A translucent fill is drawn under the two outline passes.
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
