/*
 * A square striker variant whose outline is the shape returned by arrow, built from the square's
 * corners and the player angle. It keeps the filled band and the offset number. factorize picks
 * one of two icon names, depending on whether the sport matches 16, and registers "handball-AG".
 */
package evlelix.coach.draw.player;

import evlelix.coach.utils.Sport;
import evlelix.core.draw.Draw;
import evlelix.core.geometry.Vertex;
import evlelix.core.platform.Canvas;
import evlelix.core.widget.skin.Box;

public class HandballAltStrikerG extends AbstractShape {

	static void factorize() { 
		String icon = Sport.instance().match(16) ? 
										"drawer_bp_a_girl" : "drawer_bp_b_player";
		
		ShapeFactory.register(new ShapeFactory("handball-AG", 24, icon) {
			@Override AbstractShape create() { return new HandballAltStrikerG(); }
		});
	}

	HandballAltStrikerG() { super(false, true, false); }

	//--


	@Override
	 Box icon() {
		return new Box() {
			@Override public void draw(Canvas canvas, double left, double top, 
					                   double width, double height) {

				double r = width < height ? width : height;
				r *= 0.27;

				Vertex origin = new Vertex(left + width / 2, top + height / 2);
				// In the icon, a circumradius of 1.3r with -π/4 gives an axis-aligned square. The
				// arrow is built with -π/2 in place of a player angle.
				Vertex[] body = polygon(origin, r * 1.3, 4, -Math.PI/4);
				Vertex[] arrow = arrow(body, origin, r * 0.5, -Math.PI/2, 2);

				canvas.stroke(1.5);
				canvas.color(iconColor);
				canvas.polygon(X(arrow), Y(arrow));

				canvas.solid(iconColor);
				// The filled band spans the full 2r width at the top, with a height of 0.7r.
				canvas.box(origin.x - r, origin.y - r, r * 2, r * 0.7);
			}

		};
	}


	//--

	@Override
	void draw(Draw draw, Vertex origin, double angle, double size, int line, 
			  int fill, int InnerLine, int text, int layerOfAngle, String number, boolean active) {

		double area = prepare(draw, origin, size, fill, layerOfAngle);
		double thicness = size * 0.05;

		Vertex[] body = polygon(origin, area * 1.41, 4, angle + Math.PI/4);
		// The arrow is derived from body before corners 1 and 2 are overwritten below. Reordering
		// these steps would build it from the narrowed quad.
		Vertex[] arrow = arrow(body, origin, area * 0.65, angle, 2);

		// The arrow, not the square, is filled and outlined. The square is used only for the band.
		draw.polygon(arrow);
		draw.color(line);
		draw.stroke(thicness, Draw.Unit.METER, Canvas.Style.BUTT, 2);
		draw.polygon(arrow);

		body[1] = Vertex.middle(body[0], body[1], 0.3);
		body[2] = Vertex.middle(body[3], body[2], 0.3);
		draw.solid(line);
		draw.polygon(body);

		text(draw, polar(origin, area * 0.2, angle + Math.PI), area * 0.82, text, number);
	}


}
