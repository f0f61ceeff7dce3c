package evlelix.coach.draw.player;

import evlelix.core.draw.Draw;
import evlelix.core.geometry.Vertex;
import evlelix.core.platform.Canvas;
import evlelix.core.widget.skin.Box;

/** Soccer striker shape. */
public class SoccerStriker extends AbstractShape {

	/** Factorize and register shape variants. */
	static void factorize() {
		// The current defender variant registers under the alias "defender", matching its striker
		// flag.
		ShapeFactory.register(factory(true), "defender0");
		ShapeFactory.register(factory(true), "defender");
		ShapeFactory.register(factory(false));
	}

	/** Create factory. */
	private static ShapeFactory factory(final boolean old) {
		return new ShapeFactory("soccer", 1, "drawer_bp_b_player") {
			AbstractShape create() { return new SoccerStriker(old); }
		};
	}

	/** Construct shape. */
	SoccerStriker(boolean old) {
		super(false, true, false);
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
				int r = (int)Math.round(((w < h) ? w : h) * 0.27);
				double x0 = Math.round(x + w / 2), y0 = Math.round(y + h / 2);
				double s = r * 0.39;
				g.box(x0 - r, y0 - r, 2 * r, 2 * r);
				// The tick crosses the top edge of the square, which differs from the defender
				// icon's bottom tick.
				g.line(x0, y0 - r + s, x0, y0 - r - s);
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
		// Same square geometry as Rectangle: corners at r*1.41 give a half-side of about r.
		Vertex[] v = polygon(center, r * 1.41, 4, angle + Math.PI / 4);
		draw.polygon(v);
		draw.color(color);
		draw.stroke(s, Draw.Unit.METER, Canvas.Style.BUTT, 2);
		draw.polygon(v);
		// The front tick spans 17% of the radius inside and outside the square's edge.
		draw.line(polar(center, r - h, angle), polar(center, r + h, angle));
		text(draw, center, r, textColor, text);
	}

}
