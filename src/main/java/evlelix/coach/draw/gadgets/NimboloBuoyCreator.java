/*
 * Placement tool for NimboloBuoy. Dragging pans the view, and a click with ctrl adds a buoy in the
 * last gadget colour. The buoy goes at the snapped point, or at the raw mouse position when the
 * snap lands on a Player, Ball or Buoy. When plan.increment() is on, the new buoy is titled with
 * the smallest number from 1 to 39 not already used by another NimboloBuoy. Unless plan.serie() is
 * on, the tool is cleared after one placement.
 */
package evlelix.coach.draw.gadgets;

import evlelix.coach.draw.ChoiceTool;
import evlelix.coach.draw.ColorButton;
import evlelix.coach.draw.Plan;
import evlelix.coach.draw.player.Player;
import evlelix.core.draw.Sketch;
import evlelix.core.draw.Snap;
import evlelix.core.geometry.Vertex;
import evlelix.core.widget.Group;

import java.util.List;

/**
 * Nimbolo creator tool. After the buoy is chosen, this creator :
 *  - lets the user pan in the field (dragging event),
 *  - create a new NimboloBuoy on click,
 *
 */
public class NimboloBuoyCreator extends ChoiceTool {
	private Plan plan;
	private Group group;

	public NimboloBuoyCreator(Plan plan, Group group) {
		super(-1);
		this.plan = plan;
		this.group = group;
	}

	// ---------------------------------------------------------------------
	// ----------------------------- Tool ------------------------------
	// ---------------------------------------------------------------------
	
	@Override
	public void cancel() {
		group.release();
	}
	
	@Override
	public void drag(Vertex point) {
		draw.view().pan(point);
		invalidate();
	}

	@Override
	public boolean click(Vertex anchor, boolean ctrl, boolean extra) {
		if (ctrl) {
			Snap snap = model.snap(anchor, draw, null, null);
			String title = "";
			if (plan.increment()) {
				List<Sketch> items = plan.set().model().items();
				// Bit 0 is preset so the search starts at 1. Each numeric title n between 1 and 39
				// sets bit n, and titles that don't parse are skipped by the catch. Titles 1, 2
				// and 4 give 3; if all 39 are taken the title stays empty.
				long bitfiled = 1L;
				for (Sketch item:items) {
					if ((item instanceof NimboloBuoy)) {
						NimboloBuoy bouee = (NimboloBuoy) item;
						try {
							int ref = Integer.parseInt(bouee.title());
							if (ref > 0 && ref < 40) {
								bitfiled |= (1L) << ref;
							}
						}
						catch (Exception Ex) {
							// don't care
						}
					}
				}
				for (int i = 1; i < 40; ++ i) {
					if ((bitfiled & ((1L) << i)) == 0) {
						title = Integer.toString(i);
						break;
					}
				}
			}
			// Snapping onto another gadget would stack the buoy on it, so the raw mouse position
			// is used instead.
			if (!(snap.part() instanceof Player) && !(snap.part() instanceof Ball) &&
					!(snap.part() instanceof Buoy)) {
				model.add(plan.last(new NimboloBuoy(
						plan, snap.point(), ColorButton.lastGadget(), title)));
			}
			else {
				model.add(plan.last(new NimboloBuoy(
						plan, snap.mouse(), ColorButton.lastGadget(), title)));
			}
			model.invalidate();
			if (!plan.serie()) {
				plan.tool(null);
			}
		}
		return true;
	}

}
