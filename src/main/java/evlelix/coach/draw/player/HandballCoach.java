/*
 * Draws a coach as a regular pentagon with a filled triangle at one vertex. factorize registers it
 * as "hbcoach". The icon steps 72° from angle 0, so vertex 0 points right. It then fills the
 * triangle formed by vertex 0 and its two neighbours, 1 and 4.
 */
package evlelix.coach.draw.player;

import evlelix.core.draw.Draw;
import evlelix.core.geometry.Vertex;
import evlelix.core.platform.Canvas;
import evlelix.core.widget.skin.Box;

public class HandballCoach extends AbstractShape {

	static void factorize() { 
		ShapeFactory.register(new ShapeFactory("hbcoach", 30, "drawer_bp_coach") {
			@Override AbstractShape create() { return new HandballCoach(); }
		});
	}

	//--

	HandballCoach() { 
		super(true, false, false);
		rotation = 0; //no rotation
	}

	//--

	@Override
	Box icon() {
		return new Box() {
			@Override public void draw(Canvas canvas, double left, double top, 
					                   double width, double height) {
				canvas.stroke(1.5);
				canvas.color(iconColor);

				double r = width < height ? width : height;
				r *= 0.27;
				// The pentagon radius is 1.2 times the usual 27%, which is 0.324 of the shorter
				// side. For example, a side of 50 gives 16.2.
				r *= 1.2;
				
				double x = left + width / 2;
				double y = top + height / 2;
				double A = 0;
				double S = Math.PI * 2 / 5;
				
				double[] X = new double[5];
				double[] Y = new double[5];

				for (int i = 0; i < 5; ++i) {
					X[i] = x + Math.cos(A) * r;
					Y[i] = y + Math.sin(A) * r;
					A += S;
				}

				canvas.polygon(X, Y);
				// X and Y are replaced with the tip triangle only after the full pentagon has been
				// outlined.
				X = new double[] { X[0], X[1], X[4] };
				Y = new double[] { Y[0], Y[1], Y[4] };
				canvas.solid(iconColor);
				canvas.polygon(X, Y);
			}
		};
	}

	//--

	@Override
	void draw(Draw draw, Vertex origin, double angle, double size, int line, 
			  int fill, int InnerLine, int text, int layerOfAngle, String number, boolean active) {

		double area = prepare(draw, origin, size, fill, layerOfAngle);
		double thicness = size * 0.05;

		// The pentagon has a circumradius of 1.23·area and is built at the player angle without
		// any extra offset.
		Vertex[] body = polygon(origin, area * 1.23, 5, angle);
		
		draw.polygon(body);
		draw.color(line);
		draw.stroke(thicness, Draw.Unit.METER, Canvas.Style.BUTT, 2);
		draw.polygon(body);
				
		// The tip triangle uses vertex 0 and two points that Vertex.middle computes with factor
		// 0.8 on the edges to its neighbours. The last element is vertex 0's other neighbour.
		body = new Vertex[] {
			body[0],
			Vertex.middle(body[0], body[1], 0.8),
			Vertex.middle(body[0], body[body.length - 1], 0.8)
		};
		
		draw.solid(line);
		draw.polygon(body); 

		text(draw, origin, area, text, number);
	}
}
