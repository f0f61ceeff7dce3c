/*
 * Draws a defender as a filled circle with a solid cap on the rim at the facing side, and its
 * number moved the opposite way. factorize chooses the icon name by whether the sport matches 2
 * and registers "handball". A is the cap's half-width in radians, and G scales the field curve's
 * control points past the rim. C places the single control point of the icon curve.
 */
package evlelix.coach.draw.player;

import evlelix.coach.utils.Sport;
import evlelix.core.draw.Draw;
import evlelix.core.geometry.Vertex;
import evlelix.core.platform.Canvas;
import evlelix.core.svg.Path;
import evlelix.core.widget.skin.Box;

public class HandballDefender extends AbstractShape {
	private final static double A = 1.2;
	private final static double G = 1.15;
	private final static double C = 1.7; 

	static void factorize() { 
		String icon = Sport.instance().match(2) ? 
										"drawer_bp_defender" : "drawer_bp_a_player";
		
		ShapeFactory.register(new ShapeFactory("handball", 134, icon) {
			@Override AbstractShape create() { return new HandballDefender(); }
		});
	}

	HandballDefender() {
		super(false, false, false);
	}
	
	@Override
	 Box icon() {
		return new Box() {
			@Override public void draw(Canvas canvas, double left, double top, 
					                   double width, double height) {
				canvas.stroke(1.5);
				canvas.color(iconColor);
				double r = width < height ? width : height;
				// The radius and centre are rounded to whole units, so the cap endpoints computed
				// below are rounded too.
				int R = (int)Math.round(r * 0.27);

				double x = Math.round(left + width / 2);
				double y = Math.round(top + height / 2);

				canvas.circle(x, y, R);
				
				
				// The endpoints are ±A from straight down: a1 = R·sin 1.2 ≈ 0.93R and b1 = R·cos
				// 1.2 ≈ 0.36R. The control point at (0, 1.7R) pulls the curve toward the bottom.
				double a1 = Math.round(R * Math.sin(A));
				double b1 = Math.round(R * Math.cos(A));
				Path shape = new Path(a1, b1);
				shape.curve(0, R * C, -a1, b1);
				shape.close();

				canvas.solid(iconColor);
				canvas.path(shape, x, y, 1);
			}
		};
	}

	//--

	@Override
	void draw(Draw draw, Vertex origin, double angle, double size, int line, 
			  int fill, int InnerLine, int text, int layerOfAngle, String number, boolean active) {

		double area = prepare(draw, origin, size, fill, layerOfAngle);
		double thicness = size * 0.05;

		draw.circle(origin, area);

		// The cap is built with the negated angle in local coordinates around c = (0,0), and
		// draw.path places it at origin. n negates the angle back because it is built directly in
		// origin space.
		angle = -angle;
		Vertex c = new Vertex();
		Vertex a1 = polar(c, area, angle - A);
		Vertex a2 = polar(c, area, angle + A);
		Vertex b = polar(c, area, angle);
		// The control points lie at 1.15·area, halfway in angle between each end and the tip, so
		// both curves bulge outside the rim.
		Vertex m1 = polar(c, area * G, angle - A/2);
		Vertex m2 = polar(c, area * G, angle + A/2);
		Vertex n = polar(origin, area * 0.20, -angle + Math.PI);

		Path shape = new Path(a1.x, a1.y);
		shape.curve(m1.x, m1.y, b.x, b.y);
		shape.curve(m2.x, m2.y, a2.x, a2.y);
		shape.close();

		draw.solid(line);
		draw.path(shape, origin, 1);


		// The outline is stroked after the cap, so it is drawn over the cap's edge.
		draw.color(line);
		draw.stroke(thicness, Draw.Unit.METER, Canvas.Style.BUTT, 2);
		draw.circle(origin, area);
				
		text(draw, n, area * 0.82, text, number);
	}
}
