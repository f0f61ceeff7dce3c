/*
 * Popup panel that edits the plan's active sketch, which it casts to `Ball`. `build` lays out the
 * height control, a delete button, size step buttons with a size label bounded 1.0 to 4.0, and a
 * type button that opens a `BallChooser`. `load` copies the ball's current height into the control
 * and shows the type button only when more than one type exists; it relies on the fields `build`
 * sets.
 */
package evlelix.coach.draw.gadgets;

import evlelix.coach.draw.DrawZoomLabel;
import evlelix.coach.draw.Plan;
import evlelix.coach.draw.PlanPanel;
import evlelix.coach.draw.PopupPanelOld;
import evlelix.core.platform.Canvas;
import evlelix.core.widget.Button;
import evlelix.core.widget.Sprite;
import evlelix.core.widget.skin.Box;

public class BallPanel extends PopupPanelOld {

	protected Ball3DControl elevation;
	protected Plan plan;
	protected Button typeButton;
	protected BallChooser chooser;

	public BallPanel(Sprite.Context context, PlanPanel parent, Plan plan) {
		super(context, parent, plan, 4);
		this.plan = plan;
	}

	@Override
	public void build(final Plan plan) {
		int inch = inch(0.01);
		// A height chosen here is written to the current scene of the active ball.
		elevation = new Ball3DControl(new KnobContext(context, 0, 1, 3, 3), plan) {
			@Override
			public void save(double elevation) {
				((Ball)BallPanel.this.active).elevation(elevation);
			}
		};
		new Button(new KnobContext(context, 0, 0), Box.icon("image/garbage.png", inch, 0.32)) {
			@Override
			public void action() {
				plan.drop();
			}
		};
		new Button(new KnobContext(context, 2, 0), Box.icon("image/add.png", inch, 0.32)) {
			@Override
			public void action() {
				// The ball's bounds depend on BALLSIZE, so the set is updated after each size
				// step.
				plan.step(Ball.BALLSIZE, true);
				plan.texts().update();
				plan.set().update(); // active sketch is part of
																				// the set
				plan.invalidate();
			}
		};
		new Button(new KnobContext(context, 1, 0), Box.icon("image/remove.png", inch, 0.32)) {
			@Override
			public void action() {
				plan.step(Ball.BALLSIZE, false);
				plan.texts().update();
				plan.set().update(); // active sketch is part of
																				// the set
				plan.invalidate();
			}
		};
		new DrawZoomLabel(new KnobContext(context, 1, 0, 2, 1), plan, Ball.BALLSIZE, 1.0, 4.0);
		typeButton = new Button(new KnobContext(context, 3, 0), new BallBox(plan, 0.1)) {

			@Override
			public void action() {
				BallPanel.this.chooser.open();
			}
		};
		chooser = new BallChooser(plan, typeButton) {

			@Override
			public void set(BallType type) {
				// The chosen type is stored as a plan parameter by index; `Ball.update` reads it
				// back through `BallType.type(plan)`.
				plan.parameter("ball_type", type.index, false);
				invalidate(); // update chooser
				plan.invalidate(); // update background
			}
		};
	}

	@Override
	public boolean load() {
		elevation.set(((Ball)active).elevation());
		this.typeButton.visible(chooser.count() > 1);
		return true;
	}

	/**
	 * Button face that draws the plan's current ball type icon, inset by `space` on each side.
	 */
	public static class BallBox extends Box {

		protected Plan plan;
		protected double space;

		public BallBox(Plan plan, double space) {
			this.plan = plan;
			this.space = 0.0;
		}

		@Override
		public void draw(Canvas canvas, double x, double y, double w, double h) {
			BallType.type(plan).icon(canvas, x + space, y + space, w - 2 * space, h - 2 * space);
		}
	}

}
