package evlelix.coach.draw;

import evlelix.core.platform.Canvas;
import evlelix.core.widget.Panel;
import evlelix.core.widget.Sprite;
import evlelix.core.widget.skin.Skin;

import java.util.ArrayList;

/**
 * The bottom button bar of a view. It centres one group of ViewButtons and right-aligns the
 * other, shows only the buttons of the current state, routes presses and clicks to them, and
 * shows the help caption of the hovered button at the left.
 */
public class ViewButtonPanel extends Panel {

	/**
	 * Kept in insertion order: the centre group runs left to right, and the last right button sits
	 * at the right edge.
	 */
	protected ArrayList<ViewButton> center;
	protected ArrayList<ViewButton> right;
	protected int state;
	protected ViewButton pressed;
	protected ViewButton hovered;

	public ViewButtonPanel(Sprite.Context context) {
		super(context);
		center = new ArrayList<ViewButton>();
		right = new ArrayList<ViewButton>();
		// Buttons added before any visibility() call are shown or hidden for the editor state.
		state = ViewHostPanel.EDITOR;
	}

	public void add(ViewButton button, boolean center) {
		(center ? this.center : right).add(button);
		button.bar = this;
		// Visibility is set on adding, so a button added after a state change still matches the
		// current state.
		button.visible = button.shown(state);
		invalidate();
	}

	public void visibility(int mask) {
		state = mask;
		refresh();
	}

	public void refresh() {
		for (ViewButton button : center)
			button.visible = button.shown(state);
		for (ViewButton button : right)
			button.visible = button.shown(state);
		// A hovered button that has just been hidden would otherwise keep its help caption on
		// screen.
		if (hovered != null && !hovered.visible)
			hovered = null;
		invalidate();
	}

	/**
	 * Sets the pixel width and left edge of every visible button: a button is size half-heights
	 * wide, the centre group is centred and the right group ends at the right edge.
	 */
	protected void place(int width, int height) {
		int total = 0;
		for (ViewButton button : center)
			if (button.visible)
				total += button.width = button.size * height / 2;
		// A centre group wider than the bar gives a negative x and spills over both sides.
		int x = (width - total) / 2;
		for (ViewButton button : center)
			if (button.visible) {
				button.x = x;
				x += button.width;
			}
		x = width;
		for (int i = right.size() - 1; i >= 0; --i) {
			ViewButton button = right.get(i);
			if (button.visible) {
				button.width = button.size * height / 2;
				x -= button.width;
				button.x = x;
			}
		}
	}

	protected ViewButton hit(int x) {
		// Layout is redone here because a press can come before any draw or after a resize.
		place(width(), height());
		for (ViewButton button : center)
			if (button.visible && x >= button.x && x < button.x + button.width)
				return button;
		// Where the right group overlaps the centre group, the centre button is hit first.
		for (ViewButton button : right)
			if (button.visible && x >= button.x && x < button.x + button.width)
				return button;
		return null;
	}

	@Override
	public void grab(Vector point) {
		pressed = hit((int) point.x);
		if (pressed != null) {
			// Each button gets the press relative to its own left edge.
			pressed.grab((int) point.x - pressed.x);
			invalidate();
		}
	}

	@Override
	public boolean click(Vector point, Click click) {
		ViewButton button = hit((int) point.x);
		if (button != null) {
			// A click on a button that was not grabbed gets its grab first, so the button knows
			// where it was hit before action() runs.
			if (button != pressed)
				button.grab((int) point.x - button.x);
			button.action();
		}
		// Released only after action(), so the press position is still set while the action reads
		// it.
		unpress();
		// The bar takes every click, even one that hits no button.
		return true;
	}

	@Override
	public void drop(Vector point) {
		unpress();
	}

	@Override
	public void release() {
		super.release();
		unpress();
	}

	@Override
	public void hover(Vector point) {
		// A null point clears the hover and with it the help caption.
		ViewButton button = point == null ? null : hit((int) point.x);
		if (button != hovered) {
			hovered = button;
			invalidate();
		}
	}

	private void unpress() {
		if (pressed != null) {
			pressed.release();
			pressed = null;
			invalidate();
		}
	}

	public void draw(Canvas canvas, int width, int height) {
		Skin skin = context.skin();
		place(width, height);
		canvas.color(skin.frame());
		// The top border of the bar.
		canvas.line(0, 0, width, 0);
		for (ViewButton button : center)
			draw(canvas, button, height);
		for (ViewButton button : right)
			draw(canvas, button, height);
		if (hovered != null && hovered.help != null) {
			canvas.font(skin.font());
			canvas.color(skin.foreground());
			// The help text starts a quarter height from the left and is centred vertically on the
			// font's ascent and descent.
			canvas.text(hovered.help.value(), height / 4, (height + canvas.ascent() - canvas.descent()) / 2);
		}
	}

	private void draw(Canvas canvas, ViewButton button, int height) {
		if (button.visible) {
			// The highlight goes first so the icon stays on top of it.
			if (button == pressed)
				button.highlight(canvas, button.x, 0, height);
			button.draw(canvas, button.x, 0, height);
		}
	}
}
