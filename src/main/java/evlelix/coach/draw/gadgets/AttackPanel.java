/*
 * Provides the popup panel for editing a selected arrow, with three knobs in one row: delete,
 * frame colour and fill opacity. build() creates the buttons, whose actions act on the active
 * sketch cast to Attack. load() sets the buttons from that sketch's current colour and alpha.
 */
package evlelix.coach.draw.gadgets;

import evlelix.coach.draw.ColorButton;
import evlelix.coach.draw.Plan;
import evlelix.coach.draw.PlanPanel;
import evlelix.coach.draw.PopupPanelOld;
import evlelix.coach.draw.SwitchButton;
import evlelix.core.widget.Button;
import evlelix.core.widget.Sprite;
import evlelix.core.widget.skin.Box;

public class AttackPanel extends PopupPanelOld {

	private ColorButton frameButton;

	SwitchButton alpha;



	public AttackPanel(Sprite.Context context, PlanPanel planPanel, Plan plan)
	{ super(context, planPanel, plan, 3); }



	public void build(Plan plan) {
		int gap = inch(0.01);

		new Button(new KnobContext(context, 0, 0), Box.icon("image/garbage.png", gap, 0.32))
		{ public void action()
		{ plan.drop(); }};


		frameButton = new ColorButton(plan, new KnobContext(context, 1, 0), ColorButton.frame, ColorButton.Type.PASSIVE)
		{ public void action(int color) { ((Attack)active).color(color); }};


		// The four switch items set alpha to 0, 0x30, 0x80 and 0xFF, and the plan is invalidated
		// so the new fill is redrawn.
		alpha = new SwitchButton(new KnobContext(context, 2, 0), SwitchButton.icons("128x128__kitolto_1", "128x128__kitolto_2", "128x128__kitolto_3", "128x128__kitolto_4"))
		{ public void set(int item) {
			Attack attack = (Attack)active;

			switch (item) {
			case 0: attack.alpha(0); break;
			case 1: attack.alpha(0x30); break;
			case 2: attack.alpha(0x80); break;
			case 3: attack.alpha(0xFF); break;
			}

			plan.invalidate();
		}};

	}



	public boolean load() {
		if (active instanceof Attack) {
			Attack active = (Attack)this.active;

			frameButton.load(active.color());

			// Each threshold lies between two presets, so every preset maps back to its own item:
			// 0x30 gives 1 and 0x80 gives 2, while an in-between value such as 0x40 also gives 1.
			int val = 1;
			int a = active.alpha();

			if (a < 0x20) val = 0;
			else if (a < 0x50) val = 1;
			else if (a < 0xA0) val = 2;
			else val = 3;

			alpha.value(val);
		}

		return true;
	}
}
