/*
 * Tool that places one new Player, built from its ShapeFactory, on each primary click. It may give
 * the player the lowest free number among same-side players on active layers. The player is added
 * to the model, and the tool is dropped afterwards unless the plan is in series mode.
 */
package evlelix.coach.draw.player;

import evlelix.coach.draw.ChoiceIconTool;
import evlelix.coach.draw.ColorButton;
import evlelix.coach.draw.Plan;
import evlelix.coach.draw.gadgets.Ball;
import evlelix.coach.draw.gadgets.Buoy;
import evlelix.coach.utils.PreferencesPanel;
import evlelix.core.draw.Sketch;
import evlelix.core.draw.Snap;
import evlelix.core.geometry.Vertex;
import evlelix.core.widget.Group;
import evlelix.core.widget.skin.Box;

import java.util.List;

public class PlayerCreator extends ChoiceIconTool {

	private Plan plan;
	private Group group;
	private ShapeFactory factory;

	public PlayerCreator(Plan plan, Group group, ShapeFactory factory) {
		super(268435455);
		this.plan = plan;
		this.group = group;
		this.factory = factory;
	}

	public Box icon() {
		return factory.icon;
	}

	@Override
	public String name() {
		return factory.name;
	}

	public void cancel() {
		group.release();
	}

	public void drag(Vertex position) {
		draw.view().pan(position);
		invalidate();
	}

	public boolean selectionTask() {
		return plan.setAllPlayer(factory);
	}

	public boolean click(Vertex click, boolean primaryButton, boolean ctrlKey0) {
		if (primaryButton) {
			Snap loc = model.snap(click, draw, null, null);
			String key = "";
			AbstractShape element = factory.instance();	
			// Numbering applies only when the plan increments and the shape is neither neutral nor
			// keeper; otherwise the key stays empty.
			if (plan.increment() && !element.neutral && !element.keeper) {
				List list = plan.set().model().items();
				// bit set of the numbers already used by players on the same side
				long mask = PreferencesPanel.num_start == 1 ? 1 : 3;
				for (Sketch item : (List<Sketch>) list ) {
					if ( item instanceof Player && plan.layerActive(item.layer) ) {
						Player player = (Player) item;
						if (((AbstractShape) player.shape()).striker == element.striker) {
							try {
								// Only the text before the first space is parsed, so "7 x" sets
								// bit 7. Titles that fail to parse are skipped, and numbers
								// outside 1..39 are ignored.
								String title = player.title();
								int n0 = title.indexOf(0x20);
								if ( n0 > 0 ) {
									title = title.substring(0, n0);
								}
								int nb = Integer.parseInt(title);
								if ( nb > 0 && nb < 40 ) {
									mask = mask | (1L << nb);
								}
							} catch (Exception e) {
							}
						}
					}
				}
				// This picks the lowest clear bit from 1 to 39; with bits 0, 1, 2 and 4 set it
				// gives "3". If all are taken, the key stays empty.
				for (int i=1 ; i<40; i++) {
					if ( (mask & (1L << i)) == 0 ) {
						key = Integer.toString(i);
						break;
					}
				}
			}

			// When the snap lands on a Player, Ball or Buoy, the raw mouse position is used
			// instead of the snapped point.
			Vertex pos = loc.part() instanceof Player || loc.part() instanceof Ball || loc.part() instanceof Buoy ? loc.mouse() : loc.point();
			model.add(plan.last(new Player(plan, element, pos, ColorButton.lastSkin(), ColorButton.lastColor(), key)));
			model.invalidate();
			if (!plan.serie()) {
				plan.tool(null);
			}
		}
		// Returns true whether or not the primary button was pressed.
		return true;
	}
}
