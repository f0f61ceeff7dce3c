/*
 * Builds the hurdle popup's controls and refreshes them from the active hurdle. build creates four
 * buttons and keeps three of them in fields, and load copies the hurdle's colour, height and title
 * flag into those three. load reads the fields that build sets, so build must run first. Each
 * button action writes straight back to whichever hurdle is active when it fires.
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

/**
 * Popup for the active Hurdle with delete, colour, title and height controls; each action casts
 * active to Hurdle.
 */
public class HurdlePanel extends PopupPanelOld {

	private ColorButton frameButton;
	private LengthButton heightButton;
	private Button titleButton;

	public HurdlePanel(Sprite.Context context, PlanPanel panel, Plan plan) {
		super(context, panel, plan, 3);
	}

	@Override
	public void build(final Plan plan) {
		int size = inch(0.01);
		// The delete button keeps no field, since load has nothing to show on it; it calls
		// plan.drop() rather than acting on active.
		new Button(new KnobContext(context, 0, 0), Box.icon("image/garbage.png", size, 0.32)) {
			@Override
			public void action() {
				plan.drop();
			}
		};
		frameButton = new ColorButton(plan, new KnobContext(context, 1, 0), ColorButton.frame, ColorButton.Type.PASSIVE) {
			@Override
			public void action(int color) {
				((Hurdle)HurdlePanel.this.active).color(color);
			}
		};
		titleButton = new Button(new KnobContext(context, 2, 0), Box.icon("image/measure.png", size, 0.32)) {
			@Override
			public void action() {
				// The button's own state is flipped first, then copied into the hurdle's title flag.
				active(!active());
				((Hurdle)HurdlePanel.this.active).title(active());
				plan.invalidate();
			}
		};
		// The height button uses the same hurdleHeightBase that Hurdle passes to its height
		// property, so the values it shows and sets are on the hurdle's own scale.
		heightButton = new LengthButton(new KnobContext(context, 0, 1, 2, 1), plan, LengthButton.hurdleHeightBase,
				LengthButton.hurdleHeight, false, "") {
			@Override
			public void action(int height) {
				((Hurdle)HurdlePanel.this.active).height(height);
			}
		};
	}

	@Override
	public boolean load() {
		// Like the actions, load casts active, so active must be a Hurdle whenever the popup is
		// loaded.
		frameButton.load(((Hurdle)active).color());
		heightButton.set(((Hurdle)active).height());
		titleButton.active(((Hurdle)active).title());
		return true;
	}

}
