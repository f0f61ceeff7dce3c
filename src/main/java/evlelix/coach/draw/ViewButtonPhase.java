package evlelix.coach.draw;

import evlelix.core.platform.Canvas;
import evlelix.core.widget.Panel;
import evlelix.core.widget.skin.Box;
import evlelix.core.widget.skin.Skin;

/**
 * Two-halved button that steps to the previous phase (left half) or the next one (right half),
 * showing the current phase and the phase count between the arrows.
 */
public abstract class ViewButtonPhase extends ViewButton {

	protected Box next;
	protected Panel owner;
	protected Plan plan;
	protected int pushed;

	public ViewButtonPhase(Panel owner, Plan plan) {
		// Four half heights, that is two bar heights wide; shown only in the editor state.
		super(4, ViewHostPanel.EDITOR, null, "drawer_bp_phase");
		this.owner = owner;
		this.plan = plan;
		icon = Box.symbol('\u25C0', 0xE0E0E0);
		next = Box.symbol('\u25B6', 0xE0E0E0);
		// 0 is no half, 1 the left half and 2 the right half.
		pushed = 0;
	}

	public abstract void backward();

	public abstract void forward();

	public void grab(int x) {
		// Left half is 1 and right half is 2; a press outside the button or while hidden clears it.
		if (visible && x >= 0 && x < width)
			pushed = x < width / 2 ? 1 : 2;
		else
			pushed = 0;
	}

	public void release() {
		pushed = 0;
	}

	public void highlight(Canvas canvas, int x, int y, int height) {
		canvas.solid(highlight);
		// A pushed of 0 shades the left half, the same as 1.
		canvas.box(x + (pushed < 2 ? 0 : width / 2), y, width / 2, height);
	}

	public void draw(Canvas canvas, int x, int y, int height) {
		Skin skin = owner.context().skin();
		// Each arrow takes 30% of the width and 60% of the height, leaving the middle 40% for the
		// count.
		int w = (int) (width * 0.3);
		int h = (int) (height * 0.6);
		int top = y + (height - h) / 2;
		icon.draw(canvas, x, top, w, h);
		next.draw(canvas, x + width - w, top, w, h);
		// Shown counting from 1: the third of five scenes reads 3/5.
		String phase = Integer.toString(plan.scene() + 1) + "/" + Integer.toString(plan.scenes());
		canvas.color(skin.foreground());
		canvas.font(skin.font().size() * 1.2);
		canvas.text(phase, x + (width - canvas.width(phase)) / 2, y + (height + canvas.ascent() - canvas.descent()) / 2);
	}

	public void action() {
		// Steps stop at the first and the last phase.
		if (pushed == 1 && plan.scene() > 0)
			backward();
		else if (pushed == 2 && plan.scene() < plan.scenes() - 1)
			forward();
		// The owner is repainted even when no step was taken.
		owner.invalidate();
	}
}
