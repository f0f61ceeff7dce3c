/*
 * Popup editing panel for the selected stick gadget. build creates its controls once, and each
 * control writes straight into the stick held in the inherited active field. load copies the
 * stick's color, length and title flag back into those controls, so build must run before load,
 * and active must hold a Stick whenever either runs.
 */
package evlelix.coach.draw.gadgets;

import evlelix.coach.draw.ColorButton;
import evlelix.coach.draw.LengthButton;
import evlelix.coach.draw.Plan;
import evlelix.coach.draw.PlanPanel;
import evlelix.coach.draw.PopupPanelOld;
import evlelix.core.widget.Button;
import evlelix.core.widget.Sprite;
import evlelix.core.widget.skin.Box;

public class StickPanel extends PopupPanelOld {
	
	private ColorButton frameButton;
	private LengthButton heightButton;
	private Button titleButton;

	public StickPanel(Sprite.Context context, PlanPanel planpanel, Plan plan) {
		super(context, planpanel, plan, 3);
	}
		
	@Override
	public void build(Plan plan) {
		// Shared icon margin passed to every Box.icon call below.
		final int inch = inch(0.01);
		
		// Delete button: it only calls plan.drop(), and no field keeps it because load has nothing
		// to refresh on it.
		new Button(new KnobContext(context, 0, 0), Box.icon("image/garbage.png", inch, 0.32)) {
			@Override
			public void action() { plan.drop(); }
		};
		
		frameButton = new ColorButton(plan, new KnobContext(context, 1, 0), 
				ColorButton.frame, ColorButton.Type.PASSIVE) {
			@Override
			public void action(int frame) { ((Stick) StickPanel.this.active).color(frame); }
		};
		
		titleButton = new Button(new KnobContext(context, 2, 0), Box.icon("image/measure.png", inch, 0.32)) {
			@Override
			public void action() {
				// Acts as a toggle: it flips its own active state first, then sends that new state
				// to the stick and invalidates the plan so the change is repainted.
				active(!active());
				((Stick) StickPanel.this.active).title(active());
				plan.invalidate();
			}
		};

		// Length editor for the stick; each value it reports goes straight to Stick.length.
		heightButton = new LengthButton(new KnobContext(context, 0, 1, 2, 1), plan, 500, LengthButton.stickLength, false, "") {
			@Override
			public void action(int value) {	((Stick) StickPanel.this.active).length(value); }
		};
	}
	
	@Override
	public boolean load() {
		// Each cast assumes the panel is opened only with a Stick as active.
		frameButton.load(((Stick) active).color());
		heightButton.set(((Stick) active).length());
		titleButton.active(((Stick) active).title());
		return true;
	}

}
