package evlelix.coach.draw.arrow;

import evlelix.core.platform.Canvas;

/**
 * Draws the icon of a line style from (x0, y0) to (x1, y1) in an icon of the given width.
 */
public abstract class LineIcon {

	/**
	 * Implementations may ignore the width; the wave icons take their amplitude from it.
	 */
	public abstract void draw(Canvas canvas, double width, double x0, double y0, double x1, double y1);
}
