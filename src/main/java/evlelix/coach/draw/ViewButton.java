package evlelix.coach.draw;

import evlelix.coach.utils.Sport;
import evlelix.core.platform.Canvas;
import evlelix.core.widget.Caption;
import evlelix.core.widget.Environment;
import evlelix.core.widget.skin.Box;

/**
 * A button drawn inside the bottom bar of a view (ViewButtonPanel). It is not a sprite: the bar
 * lays it out, draws it and passes the presses on. The mask holds the ViewHostPanel bits of the
 * bar states it shows in; GLOBAL buttons show in every state.
 */
public abstract class ViewButton {

	protected Box icon;
	/**
	 * Width in half bar heights, as given to the constructor; width is the same in pixels, set by
	 * the bar at layout.
	 */
	protected int size;
	/**
	 * Pixel width and left edge, set by ViewButtonPanel.place before each draw and hit test; both
	 * are 0 until the first layout.
	 */
	protected int width;
	protected int x;
	protected int mask;
	protected boolean visible;
	protected int highlight;
	protected Caption help;
	protected ViewButtonPanel bar;

	/**
	 * width here is in half bar heights and is kept as size: 4 in a 40-pixel bar later gives 80
	 * pixels.
	 */
	public ViewButton(int width, int mask, String icon, String help) {
		this.size = width;
		this.mask = mask;
		this.icon = icon == null ? null : Box.icon(icon);
		// An empty help key gives no caption, so the bar shows no help text for this button.
		this.help = help == null || help.length() == 0 ? null : Environment.caption(help);
		this.visible = true;
		// Read once here, so a later change of this setting does not reach buttons already built.
		this.highlight = Sport.instance().integer("highlight_background");
	}

	/**
	 * Whether the button belongs to the bar state given as ViewHostPanel bits.
	 */
	protected boolean shown(int state) {
		// A GLOBAL bit in mask matches every state; a state of 0 shows only GLOBAL buttons.
		return (mask & (ViewHostPanel.GLOBAL | state)) != 0;
	}

	public void action() {
	}

	public void draw(Canvas canvas, int x, int y, int height) {
		if (icon != null)
			icon.draw(canvas, x, y, width, height);
	}

	/**
	 * Marks the pressed button; drawn before the button itself.
	 */
	public void highlight(Canvas canvas, int x, int y, int height) {
		canvas.solid(highlight);
		// Uses the pixel width, so it is right only after the bar has placed the button.
		canvas.box(x, y, width, height);
	}

	/**
	 * A press at x pixels from the button's left edge.
	 */
	public void grab(int x) {
	}

	public void release() {
	}
}
