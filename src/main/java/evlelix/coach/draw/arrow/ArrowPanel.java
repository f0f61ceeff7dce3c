/*
 * Popup panel for editing the active arrow, laid out as a grid of knobs placed through KnobContext
 * column and row positions. Row 0 holds delete, arrow size step and zoom label, color, type, label
 * box toggle and measurement toggle. Below it, a 3D height editor spans 7 by 5 cells. Each control
 * writes either to the active object cast to Arrow or to plan parameters. load() fills the
 * controls only when the active object is an Arrow.
 */
package evlelix.coach.draw.arrow;

import evlelix.coach.draw.ColorButton;
import evlelix.coach.draw.DrawZoomLabel;
import evlelix.coach.draw.Plan;
import evlelix.coach.draw.PlanPanel;
import evlelix.coach.draw.PopupPanelOld;
import evlelix.core.widget.Button;
import evlelix.core.widget.skin.Box;

public class ArrowPanel extends PopupPanelOld {

	private ColorButton frameButton;
	private ArrowButton arrowButton;
	private Arrow3DProperties arrow3D;
	private Button labelCircleButton;
	private Button showMeasurementButton;

	private int iconmargin;

	protected Box lcoff;
	protected Box lcon;
	protected Box smoff;
	protected Box smon;

	public ArrowPanel(Context context, PlanPanel globals, Plan plan) {
		super(context, globals, plan, 7);
	}

	@Override
	public void build(Plan plan) {
		iconmargin = inch(0.01);

		lcoff = Box.icon("image/show_numbers_off.png", iconmargin, 0.32);
		lcon = Box.icon("image/show_numbers_on.png", iconmargin, 0.32);
		smoff = Box.icon("image/show_numbers_off.png", iconmargin, 0.32);
		smon = Box.icon("image/show_numbers_on.png", iconmargin, 0.32);

		new Button(new KnobContext(context, 0, 0), Box.icon("image/garbage.png", iconmargin, 0.32)) {
			@Override
			public void action() {
				plan.drop();
			}
		};

		new Button(new KnobContext(context, 1, 0), Box.icon("image/add.png", iconmargin, 0.32)) {
			@Override
			public void action() {
				// The step and the refresh of texts and set run only when step() reports that a
				// change happened.
				if (plan.step("$arrow_size", true)) {
					plan.texts().update();
					plan.set().update();
					plan.invalidate();
				}
			}
		};

		new Button(new KnobContext(context, 2, 0), Box.icon("image/remove.png", iconmargin, 0.32)) {
			@Override
			public void action() {
				if (plan.step("$arrow_size", false)) {
					plan.texts().update();
					plan.set().update();
					plan.invalidate();
				}
			}
		};

		// This spans columns 1 and 2, the same cells as the size step buttons.
		new DrawZoomLabel(new KnobContext(context, 1, 0, 2, 1), plan, "$arrow_size", 0.2, 5.0);

		frameButton = new ColorButton(plan, new KnobContext(context, 3, 0), ColorButton.frame, ColorButton.Type.PASSIVE) {
			@Override
			public void action(int color) {
				((Arrow) ArrowPanel.this.active).color(color);
			}
		};

		arrowButton = new ArrowButton(new KnobContext(context, 4, 0), null) {
			@Override
			public void action(int type) {
				((Arrow) ArrowPanel.this.active).type(type);
			}
		};

		labelCircleButton = new Button(new KnobContext(context, 5, 0), Box.empty()) {
			@Override
			public void action() {
				int prev = (int)plan.parameter("arrow_boxed");
				// Any nonzero stored value counts as boxed, so the next value is 0.
				int next = (prev == 0) ? 1 : 0;
				plan.parameter("arrow_boxed", next, false);
				ArrowPanel.this.setLabelButton(next);
			}
		};

		showMeasurementButton = new Button(new KnobContext(context, 6, 0), Box.icon("image/measure.png", iconmargin, 0.32)) {
			@Override
			public void action() {
				// Values below 0.5 count as off, so the click stores 1, and otherwise it stores 0.
				boolean state = ((int)plan.parameter("arrow_measure") < 0.5);
				plan.parameter("arrow_measure", state ? 1 : 0, false);
				active(state);
				plan.invalidate();
			}
		};

		arrow3D = new Arrow3DProperties(new KnobContext(context, 0, 1, 7, 5), plan) {
			@Override
			public void save(ArrowHeight height) {
				((Arrow) ArrowPanel.this.active).height(height);
			}
		};
	}

	@Override
	public boolean load() {
		if (active instanceof Arrow) {
			Arrow tmp = (Arrow)active;
			frameButton.load(tmp.color());
			arrowButton.load(tmp.type());
			if (tmp.enabled3D()) {
				// Without 3D the editor is disabled and zeroed, so its clicks and drags are
				// ignored.
				arrow3D.set(tmp.height());
			} else {
				arrow3D.disable();
			}
			setLabelButton((int)plan.parameter("arrow_boxed"));
			showMeasurementButton.active(plan.parameter("arrow_measure") > 0.5);
		}
		// This returns true whether or not the active object is an Arrow.
		return true;
	}

	protected void setLabelButton(int state) {
		labelCircleButton.icon((state == 0) ? lcoff : lcon);
	}
}
