/*
 * Provides the popup panel shown for the selected buoy, with knobs laid out on a small grid. It
 * offers delete, size step up and down with a size label ranged 1.0 to 4.0, color and style
 * choice. Every action casts the panel's active sketch to Buoy, so the panel must only be opened
 * on a buoy. load copies the buoy's color and style icon into the controls.
 */
package evlelix.coach.draw.gadgets;

import evlelix.coach.draw.ColorButton;
import evlelix.coach.draw.DrawZoomLabel;
import evlelix.coach.draw.Plan;
import evlelix.coach.draw.PlanPanel;
import evlelix.coach.draw.PopupPanelOld;
import evlelix.core.widget.Button;
import evlelix.core.widget.Sprite;
import evlelix.core.widget.skin.Box;

public class BuoyPanel extends PopupPanelOld {
	protected ColorButton colorButton;
	protected Button typeButton;
	protected BuoyCreatorButton.BuoyChoice choice;

	
	public BuoyPanel(Sprite.Context context, PlanPanel panel, Plan plan) {
		super(context, panel, plan, 3);
	}

	
	@Override
	public void build(final Plan plan) {
		int border = inch(0.01);
		new Button(new PopupPanelOld.KnobContext(context, 0, 0), Box.icon("image/garbage.png", border, 0.32)) {
			@Override
			public void action() {
				plan.drop();
			}
		};
		new Button(new PopupPanelOld.KnobContext(context, 2, 0), Box.icon("image/add.png", border, 0.32)) {
			@Override
			public void action() {
				// Size changes are plan-wide through BUOYSIZE, so texts, the set and the plan are
				// all refreshed, not just this buoy.
				plan.step(Buoy.BUOYSIZE, true);
				plan.texts().update();
				plan.set().update();
				plan.invalidate();
			}
		};
		new Button(new PopupPanelOld.KnobContext(context, 1, 0), Box.icon("image/remove.png", border, 0.32)) {
			@Override
			public void action() {
				plan.step(Buoy.BUOYSIZE, false);
				plan.texts().update();
				plan.set().update();
				plan.invalidate();
			}
		};
		new DrawZoomLabel(new PopupPanelOld.KnobContext(context, 1, 0, 2, 1), plan, Buoy.BUOYSIZE, 1.0, 4.0);
		colorButton = new ColorButton(plan, new PopupPanelOld.KnobContext(context, 0, 1), ColorButton.frame, ColorButton.Type.PASSIVE) {
			@Override
			public void action(int color) {
				((Buoy)BuoyPanel.this.active).color(color);
			}
		};
		typeButton = new Button(new PopupPanelOld.KnobContext(context, 1, 1), Box.empty()) {
			@Override
			public void action() {
				choice.open();
			}
		};
		// Reuses the creator's style grid anchored on typeButton, but here a pick changes the
		// active buoy instead of a preference.
		choice = new BuoyCreatorButton.BuoyChoice(typeButton) {
			@Override
			public void set(int type) {
				((Buoy)BuoyPanel.this.active).type(type);
				typeButton.icon(BuoyType.icon(type));
			}
		};
	}

	
	@Override
	public boolean load() {
		// The controls exist only after build has run; before that, load just reports success.
		if (colorButton!=null) {
			colorButton.load(((Buoy)active).color());
			typeButton.icon(BuoyType.icon(((Buoy)active).type()));
		}
		return true;
	}
}
