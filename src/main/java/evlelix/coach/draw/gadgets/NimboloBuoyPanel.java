/*
 * Popup panel with a 3-column knob grid for editing the active NimboloBuoy. The first row holds
 * delete and buoy-size step buttons with a zoom label, and the second row holds colour, blink and
 * rod controls. build() creates the widgets and wires their actions to the buoy, while load()
 * copies the active buoy's colour, blink and rod into the widgets. Every action and load casts
 * active to NimboloBuoy, so the panel must only be shown for that gadget.
 */
package evlelix.coach.draw.gadgets;

import evlelix.coach.draw.ColorButton;
import evlelix.coach.draw.DrawZoomLabel;
import evlelix.coach.draw.Plan;
import evlelix.coach.draw.PlanPanel;
import evlelix.coach.draw.PopupPanelOld;
import evlelix.coach.draw.SwitchButton;
import evlelix.core.widget.Button;
import evlelix.core.widget.Sprite;
import evlelix.core.widget.skin.Box;

public class NimboloBuoyPanel extends PopupPanelOld {
	protected ColorButton colorButton;
	protected SwitchButton blinkButton;
	protected SwitchButton rodButton;

	public NimboloBuoyPanel(Sprite.Context context, PlanPanel parent, Plan plan) {
		super(context, parent, plan, 3);
	}

	@Override
	public void build(Plan plan) {
		int size = inch(0.01);
		new Button(new KnobContext(context, 0, 0), Box.icon("image/garbage.png", size, 0.32)) {
			@Override
			public void action() {
				plan.drop();
			}
		};
		new Button(new KnobContext(context, 2, 0), Box.icon("image/add.png", size, 0.32)) {
			@Override
			public void action() {
				// buoy_size is one plan parameter, so stepping it resizes every buoy; texts, the
				// set and the plan are then refreshed in that order.
				plan.step("buoy_size", true);
				plan.texts().update();
				plan.set().update();
				plan.invalidate();
			}
		};
		new Button(new KnobContext(context, 1, 0), Box.icon("image/remove.png", size, 0.32)) {
			@Override
			public void action() {
				plan.step("buoy_size", false);
				plan.texts().update();
				plan.set().update();
				plan.invalidate();
			}
		};
		new DrawZoomLabel(new KnobContext(context, 1, 0, 2, 1), plan, "buoy_size", 1.0, 4.0);
		colorButton = new ColorButton(plan, new KnobContext(context, 0, 1),
				ColorButton.frame, ColorButton.Type.PASSIVE) {
			@Override
			public void action(int color) {
				((NimboloBuoy) NimboloBuoyPanel.this.active).color(color);
			}
		};
		blinkButton = new SwitchButton(new KnobContext(context, 1, 1),
				SwitchButton.icons("favorites", "favorite_filled")) {
			@Override
			public void set(int value) {
				((NimboloBuoy) NimboloBuoyPanel.this.active).blink(value != 0);
			}
		};
		rodButton = new SwitchButton(new KnobContext(context, 2, 1),
				SwitchButton.icons("cone", "cone_with_rod")) {
			@Override
			public void set(int value) {
				((NimboloBuoy) NimboloBuoyPanel.this.active).rod(value != 0);
			}
		};
	}

	@Override
	public boolean load() {
		colorButton.load(((NimboloBuoy) active).color());
		// Switches use 1 for on and 0 for off, matching the value != 0 test in their set methods.
		blinkButton.value(((NimboloBuoy) active).blink() ? 1 : 0);
		rodButton.value(((NimboloBuoy) active).rod() ? 1 : 0);
		return true;
	}
}
