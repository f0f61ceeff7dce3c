package evlelix.coach.draw.player;

import evlelix.core.draw.Draw;
import evlelix.core.geometry.Vertex;
import evlelix.core.platform.Canvas;
import evlelix.core.svg.Path;
import evlelix.core.widget.skin.Box;

/** Soccer striker keeper shape. */
public class SoccerStrikerKeeper extends AbstractShape {

	/** Factorize and register shape variants. */
	static void factorize() {
		ShapeFactory.register(factory(true), "defender2");
		ShapeFactory.register(factory(false));
	}

	/** Create factory. */
	private static ShapeFactory factory(final boolean old) {
		return new ShapeFactory("soccer", 1, "drawer_bp_b_keeper") {
			AbstractShape create() { return new SoccerStrikerKeeper(old); }
		};
	}

	/** Construct shape. */
	SoccerStrikerKeeper(boolean old) {
		super(false, true, true);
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
				g.box(x0 - r, y0 - r, 2 * r, 2 * r);
				double x1 = 0.8 * r;
				double x2 = 1.3 * r;
				double y1 = 0.4 * r;
				// Whiskers slope upward here, whereas the defender keeper icon's slope downward.
				g.line(x0 - x1, y0, x0 - x2, y0 - y1);
				g.line(x0 + x1, y0, x0 + x2, y0 - y1);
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
		Vertex[] v = polygon(center, r * 1.41, 4, angle + Math.PI / 4);
		draw.polygon(v);
		draw.color(color);
		draw.stroke(s, Draw.Unit.METER, Canvas.Style.BUTT, 2);
		draw.polygon(v);
		// Path points are in screen units and need the zoom factor, while polygon vertices are in
		// world units.
		double z = draw.view().zoom;
		draw.color(color);
		// The arcs extend to r plus 34% of the radius, the same reach as the defender keeper.
		double b = (r + h * 2) * z;
		Path p = new Path(Math.cos(angle + 1.57) * r * z, -Math.sin(angle + 1.57) * r * z);
		p.curve(
				Math.cos(angle + 1.50) * b * 0.88, -Math.sin(angle + 1.50) * b * 0.88,
				Math.cos(angle + 1.10) * b, -Math.sin(angle + 1.10) * b);
		draw.path(p, center);
		Path q = new Path(Math.cos(angle - 1.57) * r * z, -Math.sin(angle - 1.57) * r * z);
		q.curve(
				Math.cos(angle - 1.50) * b * 0.88, -Math.sin(angle - 1.50) * b * 0.88,
				Math.cos(angle - 1.10) * b, -Math.sin(angle - 1.10) * b);
		draw.path(q, center);
		text(draw, center, r, textColor, text);
	}

}
