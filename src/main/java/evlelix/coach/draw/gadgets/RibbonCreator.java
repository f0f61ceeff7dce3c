/*
 * Creates a Ribbon from a press, drag and release on the plan. grab starts a segment when the
 * snapped press point lies inside the field bounds. drag moves the end point by pixel deltas
 * converted to meters. drop adds a Ribbon only if the release also snaps inside the field and the
 * segment is longer than LIMIT. from, to and length are shared across these calls and are cleared
 * after every drop, and draft previews the segment with its length label.
 */
package evlelix.coach.draw.gadgets;

import evlelix.coach.draw.ChoiceTool;
import evlelix.coach.draw.Plan;
import evlelix.core.draw.Draw;
import evlelix.core.draw.Snap;
import evlelix.core.geometry.Vertex;
import evlelix.core.widget.Group;

public class RibbonCreator extends ChoiceTool {
	
	/**
	 * Minimum length in meters, 0.2; a drag of 0.15 m adds no ribbon and shows no preview.
	 */
	private static double LIMIT=200/1000.00;
	private Plan plan;
	private Group group;
	private Vertex from;
	private Vertex to;
	private double length;
	
	public RibbonCreator(Plan plan,Group group) {
		super(17);
		this.plan=plan;
		this.group=group;
		length=0;
	}

	@Override
	public void cancel() {
		// Releases the group before clearing the segment state.
		group.release();
		reset();
	}

	@Override
	public void reset() {
		to=null;
		from=null;
		length=0;
	}
	
	public void update() {
		// Needs both from and to set; the callers call it only after assigning both.
		length=from.distance(to);
	}

	@Override
	public boolean grab(Vertex point, boolean master) {
		Snap snap=model.snap(point, draw, null, null);
		if(plan.field().bounds().inner(snap.point())) {
			// The start uses the raw press point converted to meters; the snapped point serves
			// only for the bounds test.
			from=set.view().meter(point);
			// to begins as a separate copy, so drag can change it in place without moving from.
			to=new Vertex(from);
			update();
		} else {
			to=null;
			from=null;
		}
		return true;
	}

	@Override
	public void drag(Vertex drag) {
		if(to!=null) {
			// Deltas accumulate onto to; y is subtracted to flip the screen direction.
			to.x+=set.view().meter(drag.x);
			to.y-=set.view().meter(drag.y);
			update();
			invalidate();
		}
	}

	@Override
	public void drop(Vertex drop) {
		if(from!=null) {
			Snap snap=model.snap(drop, draw, null, null);
			if(plan.field().bounds().inner(snap.point())) {
				if(length>LIMIT) {
					update();
					model.add(plan.last(new Ribbon(plan,from,to)));
					// In series mode the tool stays active for the next ribbon; otherwise it is
					// cleared.
					if(!plan.serie()) {
						plan.tool(null);
					} 
				}
			} 
		} 
		// The state is cleared whether or not a ribbon was added.
		to=null;
		from=null;
		length=0;
		model.invalidate();
	}

	@Override
	public void draft(Draw draw) {
		// Same layout as a drafted Ribbon, except that the inner line is 0.15 m wide instead of
		// one pixel and the label is always light.
		if(from!=null&&to!=null&&length>LIMIT) {
			draw.stroke(Ribbon.THICKNESS,Draw.Unit.METER);
			draw.color(0xE0E0E0);
			draw.line(from,to);
			draw.stroke(0.15,Draw.Unit.METER);
			draw.color(0xA00000);
			draw.line(from,to);
			draw.stroke(1,Draw.Unit.PIXEL);
			draw.font(plan.texts().font());
			Vertex center=Vertex.middle(from,to);
			String text=plan.texts().convert(from.distance(to));
			double angle=Vertex.angle(from,to);
			if(angle>Math.PI/2&&angle<270*Math.PI/180) {
				angle-=Math.PI;
			} 
			if(angle<0) {
				angle+=2*Math.PI;
			}
			double x,y;
			double width=draw.width(text);
			double descent=draw.descent();
			double ascent=draw.ascent();
			if(angle<Math.PI/2) {
				x=-width-descent;
				y=0;
			} else if(angle<Math.PI) {
				x=-width-descent;
				y=-ascent;
			} else if(angle<270*Math.PI/180) {
				x=descent;
				y=-ascent;
			} else {
				x=descent;
				y=0;
			}
			draw.color(0xE0E0E0);
			draw.text(text, new Vertex(center.x+x,center.y+y));
		}	
	}

}
