package evlelix.coach.draw;

import evlelix.coach.utils.PreferencesPanel;
import evlelix.coach.utils.Sport;
import evlelix.core.platform.Canvas;
import evlelix.core.widget.skin.Box;

import java.util.ArrayList;

/**
 * Two-halved zoom button of the view bar: the left half zooms out and the right half zooms in.
 * Zoom buttons show only with the extended tool set (preference "pref_tools" = 2).
 */
public abstract class ViewButtonZoom extends ViewButton {

	/**
	 * Every zoom button built is kept here so visible() can reach its bar; none is ever removed.
	 */
	private static final ArrayList<ViewButtonZoom> buttons = new ArrayList<ViewButtonZoom>();
	/**
	 * Null until the first button reads the preference; one flag for all zoom buttons.
	 */
	private static Boolean enabled;

	protected Box in;
	protected int pushed;

	public ViewButtonZoom() {
		super(4, ViewHostPanel.GLOBAL, null, "drawer_bp_zoom");
		icon = Box.symbol('\u2212', 0xE0E0E0);
		in = Box.symbol('+', 0xE0E0E0);
		pushed = 0;
		if (enabled == null)
			enabled = Sport.instance().preferences().integer(PreferencesPanel.KEY_TOOLS, 1) == 2;
		buttons.add(this);
	}

	/**
	 * Negative amounts zoom out, positive ones zoom in.
	 */
	public abstract void zoom(double amount);

	public static void visible(boolean visible) {
		enabled = visible;
		for (ViewButtonZoom button : buttons)
			if (button.bar != null)
				button.bar.refresh();
	}

	@Override
	protected boolean shown(int state) {
		// Never null here: the constructor or visible() has always set it before.
		return enabled && super.shown(state);
	}

	public void grab(int x) {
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
		canvas.box(x + (pushed < 2 ? 0 : width / 2), y, width / 2, height);
	}

	public void draw(Canvas canvas, int x, int y, int height) {
		// Each symbol takes 45% of the width and 80% of the height.
		int w = (int) (width * 0.45);
		int h = (int) (height * 0.8);
		int top = y + (height - h) / 2;
		icon.draw(canvas, x, top, w, h);
		in.draw(canvas, x + width - w, top, w, h);
	}

	public void action() {
		if (pushed > 0)
			zoom(pushed > 1 ? 1 : -1);
	}
}
