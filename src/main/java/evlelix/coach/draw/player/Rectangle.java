package evlelix.coach.draw.player;

import evlelix.core.draw.Draw;
import evlelix.core.geometry.Vertex;
import evlelix.core.platform.Canvas;
import evlelix.core.widget.skin.Box;

/** A rectangular shape. */
public class Rectangle extends AbstractShape {

	/** Factorize and register shape variants. */
	static void factorize() {
	}

	/** Side of striker. */
	boolean striker;

	/** Construct shape. */
	Rectangle(boolean striker) {
		// The striker flag passes to the superclass; the field declared here is never assigned, so
		// it shadows rather than mirrors the inherited value.
		super(true, striker, false);
	}

	/** Create shape icon. */
	@Override
	Box icon() {
		return new Box() {
			@Override
			public void draw(Canvas g, double x, double y, double w, double h) {
				g.stroke(1.5);
				g.color(iconColor);
				// Half-side is 27% of the shorter icon edge, so a 20x30 icon draws a 10.8-wide
				// square centred in the box.
				double r = ((w < h) ? w : h) * 0.27;
				g.box(x + w / 2 - r, y + h / 2 - r, 2 * r, 2 * r);
			}
		};
	}

	/**
	 * Draw shape.
	 * @param draw - drawing
	 * @param center - center 
	 * @param angle - orientation angle
	 * @param radius - radius
	 * @param color - line color
	 * @param shade - spot shade color (either positive or negative)
	 * @param style - token style
	 * @param textColor - text color (either positive or negative)
	 * @param textShade - text shade color (either positive or negative)
	 * @param text - text displayed at the center
	 * @param enhanced - enhance colors
	 */
	@Override
	void draw(Draw draw, Vertex center, double angle, double radius, int color, int shade, int style, int textColor, int textShade, String text, boolean enhanced) {
		double r = prepare(draw, center, radius, shade, style);
		double s = radius * 0.05;
		// A square with corner distance r*1.41 (about r*sqrt 2) has half-side r, and the
		// quarter-turn offset keeps its edges aligned with the angle.
		Vertex[] v = polygon(center, r * 1.41, 4, angle + Math.PI / 4);
		// The first polygon call fills with the shade set by prepare; the outline is stroked
		// afterwards so it stays on top.
		draw.polygon(v);
		draw.color(color);
		draw.stroke(s, Draw.Unit.METER, Canvas.Style.BUTT, 2);
		draw.polygon(v);
		text(draw, center, r, textColor, text);
	}

}
