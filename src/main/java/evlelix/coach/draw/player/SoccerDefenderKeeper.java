package evlelix.coach.draw.player;

import evlelix.core.draw.Draw;
import evlelix.core.geometry.Vertex;
import evlelix.core.platform.Canvas;
import evlelix.core.svg.Path;
import evlelix.core.widget.skin.Box;

/** Soccer defender keeper shape. */
public class SoccerDefenderKeeper extends AbstractShape {

	/** Factorize and register shape variants. */
	static void factorize() {
		// Only the old-style variant gets the legacy alias.
		ShapeFactory.register(factory(true), "striker2");
		ShapeFactory.register(factory(false));
	}

	/** Create factory. */
	private static ShapeFactory factory(final boolean old) {
		return new ShapeFactory("soccer", 1, "drawer_bp_a_keeper") {
			AbstractShape create() { return new SoccerDefenderKeeper(old); }
		};
	}

	/** Construct shape. */
	SoccerDefenderKeeper(boolean old) {
		super(false, false, true);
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
				g.circle(x0, y0, r);
				// Whisker offsets are in rounded pixels: r=8 gives x1=6, x2=10, y1=3.
				double x1 = Math.round(r * 0.80);
				double x2 = Math.round(r * 1.30);
				double y1 = Math.round(r * 0.40);
				g.line(x0 - x1, y0, x0 - x2, y0 + y1);
				g.line(x0 + x1, y0, x0 + x2, y0 + y1);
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
		// Path coordinates are multiplied by the view zoom, unlike circle and line, which take
		// world units.
		double z = draw.view().zoom;
		double s = radius * 0.05;
		double a = radius * 0.17;
		double l = 2 * a;
		draw.circle(center, r);
		// The label is moved 20% of r backwards and drawn smaller (0.82 r) to leave room for the
		// arcs at the front.
		Vertex c = polar(center, r * 0.2, angle + Math.PI);
		draw.color(color);
		draw.stroke(s, Draw.Unit.METER, Canvas.Style.BUTT, 2);
		draw.circle(center, r);
		draw.color(color);
		double b = (r + l) * z;
		// 1.57 is roughly pi/2: each arc starts at the side of the circle and curves outward
		// toward the front, reaching r plus 34% of the radius.
		Path p = new Path(Math.cos(angle + 1.57) * r * z, -Math.sin(angle + 1.57) * r * z);
		p.curve(
				Math.cos(angle + 1.50) * b * 0.88, -Math.sin(angle + 1.50) * b * 0.88,
				Math.cos(angle + 1.10) * b, -Math.sin(angle + 1.10) * b);
		draw.path(p, center);
		Path q = new Path(Math.cos(angle - 1.57) * r * z, -Math.sin(angle - 1.57) * r * z);
		// A mirror of the arc above on the opposite side, using negated angle offsets.
		q.curve(
				Math.cos(angle - 1.50) * b * 0.88, -Math.sin(angle - 1.50) * b * 0.88,
				Math.cos(angle - 1.10) * b, -Math.sin(angle - 1.10) * b);
		draw.path(q, center);
		text(draw, c, r * 0.82, textColor, text);
	}

}
