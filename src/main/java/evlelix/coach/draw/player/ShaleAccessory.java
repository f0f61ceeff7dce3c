package evlelix.coach.draw.player;

import evlelix.core.draw.Draw;
import evlelix.core.geometry.Vertex;
import evlelix.core.platform.Canvas;

/** Shape accessory. */
public abstract class ShaleAccessory {

	/**
	 * Create shape icon.
	 * @param g - graphics
	 * @param x - x offset
	 * @param y - y offset
	 * @param w - width
	 * @param h - height
	 * @param accessorySize - size
	 */
	public abstract void icon(Canvas g, double x, double y, double w, double h, double accessorySize);

	/**
	 * Draw shape.
	 * @param draw - drawing
	 * @param center - center 
	 * @param angle - orientation angle
	 * @param accessorySize - accessory size
	 * @param radius - player radius
	 * @param color - line color
	 * @param shade - spot shade color (either positive or negative)
	 * @param style - token style
	 * @param textColor - text color (either positive or negative)
	 * @param textShade - text shade color (either positive or negative)
	 * @param text - text displayed at the center
	 * @param enhanced - enhance colors
	 */
	public abstract void draw(Draw draw, Vertex center, double angle, double accessorySize, double radius, int color, int shade, int style, int textColor, int textShade, String text, boolean enhanced);

}
