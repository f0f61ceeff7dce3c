package evlelix.coach.draw.player;

import evlelix.core.draw.Draw;
import evlelix.core.geometry.Vertex;
import evlelix.core.platform.Canvas;
import evlelix.core.widget.skin.Box;

/** Soccer defender shape. */
public class SoccerDefender extends AbstractShape {

	/** Factorize and register shape variants. */
	static void factorize() {
		// The old-style variant is reachable under two legacy aliases, and the current variant is
		// registered under its derived name soccer-D.
		ShapeFactory.register(factory(true), "striker0");
		ShapeFactory.register(factory(true), "striker");
		ShapeFactory.register(factory(false));
	}

	/** Create factory. */
	private static ShapeFactory factory(final boolean old) {
		return new ShapeFactory("soccer", 1, "drawer_bp_a_player") {
			AbstractShape create() { return new SoccerDefender(old); }
		};
	}

	/** Construct shape. */
	SoccerDefender(boolean old) {
		super(false, false, false);
		this.old = old;
	}

	/** Create shape icon. */
	@Override
	Box icon() {
		return new Box() {
			@Override
			public void draw(Canvas g, double x, double y, double w, double h) {
				g.stroke(1.5);
				g.color(iconColor);
				// The radius is rounded to whole pixels and the centre snapped so the thin lines
				// land crisply.
				int r = (int)Math.round(((w < h) ? w : h) * 0.27);
				double s = r * 0.39;
				double x0 = Math.round(x + w / 2), y0 = Math.round(y + h / 2);
				g.circle(x0, y0, r);
				// The tick crosses the bottom of the circle, spanning 39% of the radius either
				// side of the rim.
				g.line(x0, y0 + r - s, x0, y0 + r + s);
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
		double h = radius * 0.17;
		draw.circle(center, r);
		draw.color(color);
		draw.stroke(s, Draw.Unit.METER, Canvas.Style.BUTT, 2);
		draw.circle(center, r);
		// The tick crosses the rim along the facing angle, reaching 17% of the radius inside and
		// outside it.
		draw.line(polar(center, r - h, angle), polar(center, r + h, angle));
		text(draw, center, r, textColor, text);
	}

}
