/*
 * Draws a square handball player with a solid band along one edge, and its number moved off
 * centre. factorize picks the icon resource name from the current sport id, using the default for
 * id 2 and any id not listed. It then registers the "handball-A" factory. The icon matches the
 * field shape: an outlined square whose top strip is filled.
 */
package evlelix.coach.draw.player;

import evlelix.coach.utils.Sport;
import evlelix.core.draw.Draw;
import evlelix.core.geometry.Vertex;
import evlelix.core.platform.Canvas;
import evlelix.core.widget.skin.Box;

public class HandballAltStriker extends AbstractShape {

	static void factorize() { 
		String icon;
		switch (Sport.instance().id()) {
			case 4: icon = "drawer_bp_c_player"; break;
			case 8: icon = "drawer_bp_b_player"; break;
			case 16: icon = "drawer_bp_a_boy"; break;
			case 2:
			default: icon = "drawer_bp_player";
		}					


		ShapeFactory.register(new ShapeFactory("handball-A", 154, icon) {
			@Override AbstractShape create() { return new HandballAltStriker(); }
		});
	}

	HandballAltStriker() { super(false, true, false); }

	@Override
	 Box icon() {
		return new Box() {
			@Override public void draw(Canvas canvas, double left, double top, 
					                   double width, double height) {

				double r = width < height ? width : height;
				r = r * 0.27;

				// The box is moved to the top-left corner of a 2r square centred in the cell. The
				// filled strip is then 0.7r tall across the full width.
				left = left + width / 2 - r;
				top = top + height / 2 - r;
				double size = r * 2;

				canvas.solid(iconColor);
				canvas.box(left, top, size, r * 0.7);
				canvas.stroke(1.5);
				canvas.color(iconColor);
				canvas.box(left, top, size, size);
			}
		};
	}

	//--

	@Override
	void draw(Draw draw, Vertex origin, double angle, double size, int line, 
			  int fill, int InnerLine, int text, int layerOfAngle, String number, boolean active) {

		double area = prepare(draw, origin, size, fill, layerOfAngle);
		double thicness = size * 0.05;

		// A circumradius of area*1.41 (about √2·area) gives a square with a half-side of about
		// area. The extra π/4 turns its sides so they line up with the player angle.
		Vertex[] body = polygon(origin, area * 1.41, 4, angle + Math.PI/4);
		
		draw.polygon(body);
		draw.color(line);
		draw.stroke(thicness, Draw.Unit.METER, Canvas.Style.BUTT, 2);
		draw.polygon(body);

		// Overwriting corners 1 and 2 reuses the array as a narrower quad along the edge from
		// corner 0 to corner 3. That quad is then filled in the line color.
		body[1] = Vertex.middle(body[0], body[1], 0.3);
		body[2] = Vertex.middle(body[3], body[2], 0.3);
		draw.solid(line);
		draw.polygon(body);

		// The number is moved 20% of the radius opposite the player angle and is sized at 0.82 of
		// the radius.
		text(draw, polar(origin, area * 0.2, angle + Math.PI), area * 0.82, text, number);
	}
}
