package evlelix.coach.draw.player;

import evlelix.core.draw.Draw;
import evlelix.core.geometry.Vertex;
import evlelix.core.platform.Canvas;
import evlelix.core.svg.Path;
import evlelix.core.widget.skin.Box;

/** A top-view circle. */
public class TopCircleK extends TopView {

	/** Factorize and register shape variants. */
	static void factorize() {
		// Sport mask 0 means this factory never appears in factories(int) listings, so it is
		// reachable only by name lookup.
		ShapeFactory.register(new ShapeFactory("topcircle-K", 0, "drawer_bp_a_keeper") {
			AbstractShape create() { return new TopCircleK(); }
		});
	}

	/** Construct shape. */
	TopCircleK() {
		super(false, false, false);
	}

	/** Create shape icon. */
	@Override
	Box icon() {
		return new Box() {
			@Override
			public void draw(Canvas g, double x, double y, double w, double h) {
				g.stroke(1.5);
				g.color(iconColor);
				oval(g, x, y, w, h);
				g.solid(iconColor);
				g.circle(x + w / 2, y + h / 2, w * 0.22);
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
		// The base body is drawn first so the head circle sits on top.
		draw(draw, center, angle, radius, color, shade);
		double r = radius * 0.18;
		draw.solid(shade);
		draw.circle(center, r);
		draw.color(color);
		draw.circle(center, r);
		draw.solid(color);
		// a is 30 degrees; the cap spans from angle - 60 degrees to angle + 60 degrees around the
		// facing direction.
		double a = Math.PI / 6;
		double b = angle - 2 * a;
		double q = r * 1.3;
		double bv = b + a;
		double be = angle;
		double bg = b + 3 * a;
		double pr = r * 1.9;
		// The path y values are negated, since paths use a y axis flipped relative to the vertex
		// lines drawn below.
		Path p = new Path(r * Math.cos(b), -r * Math.sin(b));
		p.curve(q * Math.cos(b + a), -q * Math.sin(b + a), r * Math.cos(be), -r * Math.sin(be));
		p.curve(q * Math.cos(be + a), -q * Math.sin(be + a), r * Math.cos(be + a + a), -r * Math.sin(be + a + a));
		p.close();
		draw.path(p, center, 1);
		// Two straps run at -30 and +30 degrees out to 1.9 times the head radius.
		draw.line(new Vertex(center.x + r * Math.cos(bv), center.y + r * Math.sin(bv)),
				new Vertex(center.x + pr * Math.cos(bv), center.y + pr * Math.sin(bv)));
		draw.line(new Vertex(center.x + r * Math.cos(bg), center.y + r * Math.sin(bg)),
				new Vertex(center.x + pr * Math.cos(bg), center.y + pr * Math.sin(bg)));
	}

}
