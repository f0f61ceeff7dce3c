/*
 * Builds and fills the popup that edits the active Ladder. build() places a delete button, a
 * colour button, a label toggle and a step-length control, and load() copies the ladder's colour,
 * step and label state into them. Each control writes straight back to the ladder when it is used.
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
 * Popup for the active Ladder with delete, colour, title and step length controls; each action
 * casts active to Ladder.
 */
public class LadderPanel extends PopupPanelOld {
	
	private ColorButton frameButton;
	private LengthButton stepButton;
	private Button titleButton;

	public LadderPanel(Sprite.Context context, PlanPanel planpanel, Plan plan) {
		super(context, planpanel, plan, 3);
	}
		
	@Override
	public void build(Plan plan) {
		final int inch = inch(0.01);
		
		new Button(new KnobContext(context, 0, 0), Box.icon("image/garbage.png", inch, 0.32)) {
			@Override
			public void action() { plan.drop(); }
		};
		
		frameButton = new ColorButton(plan, new KnobContext(context, 1, 0), 
				ColorButton.frame, ColorButton.Type.PASSIVE) {
			@Override
			public void action(int frame) { ((Ladder) LadderPanel.this.active).color(frame); }
		};
		
		titleButton = new Button(new KnobContext(context, 2, 0), Box.icon("image/measure.png", inch, 0.32)) {
			@Override
			public void action() {
				// The button's own active state is flipped first and then copied to the ladder, so
				// the button and the label stay in step; invalidate redraws the plan with or
				// without the label.
				active(!active());
				((Ladder) LadderPanel.this.active).title(active());
				plan.invalidate();
			}
		};

		stepButton = new LengthButton(new KnobContext(context, 0, 1, 2, 1), plan, LengthButton.ladderStepBase, LengthButton.ladderStep, false, "") {
			@Override
			public void action(int value) {	((Ladder) LadderPanel.this.active).step(value); }
		};
	}
	
	@Override
	public boolean load() {
		// Needs build() to have run first, since these three fields are only set there.
		frameButton.load(((Ladder) active).color());
		stepButton.set(((Ladder) active).step());
		titleButton.active(((Ladder) active).title());
		return true;
	}

}
