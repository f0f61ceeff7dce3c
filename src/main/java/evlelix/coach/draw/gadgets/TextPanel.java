/*
 * Popup editing panel for a selected Text label: a row of knobs above a title editor bar. The
 * knobs delete, step the plan-wide label size, pick the color, toggle the TEXT_BOX plan parameter,
 * and switch the label between global and scene-local layers. The title editor writes every change
 * to the active label. load copies the label's state back into the controls, and visible moves
 * keyboard focus to the title editor.
 */
package evlelix.coach.draw.gadgets;

import evlelix.coach.draw.ColorButton;
import evlelix.coach.draw.DrawZoomLabel;
import evlelix.coach.draw.Plan;
import evlelix.coach.draw.PlanPanel;
import evlelix.coach.draw.PopupPanelOld;
import evlelix.coach.draw.SwitchButton;
import evlelix.core.widget.Button;
import evlelix.core.widget.Notes;
import evlelix.core.widget.Sprite;
import evlelix.core.widget.skin.Box;

public class TextPanel extends PopupPanelOld {
	private Notes title;
	private ColorButton frameButton;
	protected Button labelCircleButton;
	protected int iconmargin;
	protected Box on, off;
	private SwitchButton global;

	public TextPanel(Sprite.Context context, PlanPanel planpanel, Plan plan) {
		super(context, planpanel, plan, 6);
	}
	
	@Override
	public void build(Plan plan) {
		iconmargin = inch(0.01);
		off = Box.icon("image/show_numbers_off.png", iconmargin, 0.32);
		// Both icons are built once so setLabelButton can swap between them without reloading
		// images.
		on = Box.icon("image/show_numbers_on.png", iconmargin, 0.32);
		
		new Button(new KnobContext(context, 0, 0), Box.icon("image/garbage.png", iconmargin, 0.32)) {
			@Override
			public void action() { plan.drop(); }
		};
		new Button(new KnobContext(context, 2, 0), Box.icon("image/add.png", iconmargin, 0.32)) {
			@Override
			public void action() { if (plan.labels().increase()) { plan.set().update(); plan.invalidate(); } }
		};
		new Button(new KnobContext(context, 1, 0), Box.icon("image/remove.png", iconmargin, 0.32)) {
			@Override
			public void action() { if (plan.labels().decrease()) { plan.set().update(); plan.invalidate(); } }
		};
		new DrawZoomLabel(new KnobContext(context, 1, 0, 2, 1), plan, TextProperties.LABEL_SIZE, 1.0, 4.0); 
		
		frameButton = new ColorButton(plan, new KnobContext(context, 3, 0), 
				ColorButton.frame, ColorButton.Type.PASSIVE) {
			@Override
			public void action(int frame) { ((Text) TextPanel.this.active).color(frame); }
		};
		
		labelCircleButton = new Button(new KnobContext(context, 4, 0), Box.empty()) {
			@Override
			public void action() { 
				// Toggles the plan parameter: 0 becomes 1, and any other value becomes 0.
				int bound = (int) plan.parameter(Text.TEXT_BOX) == 0 ? 1 : 0;
				plan.parameter(Text.TEXT_BOX, bound, false);
				TextPanel.this.setLabelButton(bound);
			}
		};
		
		global = new SwitchButton(new KnobContext(context, 5, 0), 
				SwitchButton.icons("128x128__global", "128x128_local")) {
			@Override
			public void set(int value) { 
				((Text) TextPanel.this.active).global(value == 0);
			}
		};
		
		title = new Notes(new BarContext(context, 1).domain("editor"), new Notes.Observer() {
			
			@Override
			public int changed(String text) {
				// Each edit is pushed to the label immediately. The active check guards against
				// edits while no label is selected.
				if (active != null) ((Text) active).title(title.value());
				return 0;
			}
		});
	}
	
	protected void setLabelButton(int value) {
		labelCircleButton.icon(value == 0 ? off : on);
	}
	
	public void text(String t) { 
	}
	
	@Override
	public boolean load() {
		title.load(((Text) active).title());
		frameButton.load(((Text) active).color());
		global.value(((Text) active).global() ? 0 : 1);
		// The box toggle reflects a plan-wide parameter, not a property of the active label.
		setLabelButton((int) plan.parameter(Text.TEXT_BOX));
		return true;
	}
	
	@Override
	public void visible(boolean show) {
		super.visible(show);
		// Focus moves to the title editor whenever visibility changes, after the superclass
		// updates visibility.
		context.window().focus(title);
	}
	
}
