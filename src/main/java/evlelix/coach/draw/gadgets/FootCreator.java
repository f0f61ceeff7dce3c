package evlelix.coach.draw.gadgets;

import evlelix.coach.draw.ChoiceTool;
import evlelix.coach.draw.ColorButton;
import evlelix.coach.draw.Plan;
import evlelix.core.draw.Sketch;
import evlelix.core.draw.Snap;
import evlelix.core.geometry.Vertex;
import evlelix.core.widget.Group;

import java.util.List;

/**
 * Places footprints where the user clicks: each new Foot is the other side of the last one in
 * the model, so a series of clicks lays out steps, numbered when increment mode is on.
 */
public class FootCreator extends ChoiceTool {

	private Plan plan;

	private Group group;

	public FootCreator(Plan plan, Group group) {
		super(-1);
		this.plan = plan;
		this.group = group;
	}

	@Override
	public void cancel() {
		group.release();
	}

	@Override
	public void drag(Vertex mouse) {
		draw.view().pan(mouse);
		invalidate();
	}

	@Override
	public boolean click(Vertex mouse, boolean opt1, boolean opt2) {
		Snap snap = model.snap(mouse, draw, null, null);
		if(opt1) {
			List<Sketch> items = plan.set().model().items();
			// The newest foot decides the side: after a left foot comes a right one, and the
			// first foot is a left one.
			boolean right = false;
			long used = 1L;
			for(Sketch item : items) {
				if(item instanceof Foot) {
					Foot foot = (Foot)item;
					right = !foot.right();
					try {
						int nr = Integer.parseInt(foot.title());
						if(nr > 0 && nr < 40)
							used |= 1L << nr;
					} catch(Exception ex) {
						// titles that are not numbers are ignored
					}
				}
			}
			String title = "";
			if(plan.increment()) {
				for(int i = 1; i < 40; i++) {
					if((used & (1L << i)) == 0) {
						title = Integer.toString(i);
						break;
					}
				}
			}
			model.add(plan.last(new Foot(plan, snap.mouse(), ColorButton.lastGadget(), right, title)));
			model.invalidate();
		}
		if(!plan.serie())
			plan.tool(null);
		return true;
	}

}
