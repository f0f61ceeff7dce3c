/*
 * Placement tool for Nimbolo, built like the NimboloBuoy creator. Dragging pans the view, and a
 * ctrl-click adds a Nimbolo at the snapped point, or at the mouse when the snap hits a Player,
 * Ball or Buoy. With plan.increment() on, the title is the smallest free number from 1 to 39 among
 * existing Nimbolo titles only, so NimboloBuoy numbers are counted separately. The tool is cleared
 * after one placement unless plan.serie() is on.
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
 *  - create a new Nimbolo on click,
 *
 */
public class NimboloCreator extends ChoiceTool {
	private Plan plan;
	private Group group;

	public NimboloCreator(Plan plan, Group group) {
		super(7);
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
				// Bit n marks title n as taken for 1 to 39, and bit 0 is preset. Titles 1 and 3
				// give 2; non-numeric titles are ignored, and with every number taken the title
				// stays empty.
				long bitfiled = 1L;
				for (Sketch item:items) {
					if ((item instanceof Nimbolo)) {
						Nimbolo nimbolo = (Nimbolo) item;
						try {
							int ref = Integer.parseInt(nimbolo.title());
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
			// Using the mouse position here keeps the new Nimbolo from snapping onto a player,
			// ball or buoy.
			if (!(snap.part() instanceof Player) && !(snap.part() instanceof Ball) &&
					!(snap.part() instanceof Buoy)) {
				model.add(plan.last(new Nimbolo(
						plan, snap.point(), ColorButton.lastGadget(), title)));
			}
			else {
				model.add(plan.last(new Nimbolo(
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
