/*
 * Registers a triangular player variant under "handball-G", with a drawer key that depends on
 * whether the sport matches 16. The outline comes from the arrow helper applied to the triangle,
 * while the tip is filled as in the plain triangle shape.
 */
package evlelix.coach.draw.player;

import evlelix.coach.utils.Sport;
import evlelix.core.draw.Draw;
import evlelix.core.geometry.Vertex;
import evlelix.core.platform.Canvas;
import evlelix.core.widget.skin.Box;

public class HandballStrikerG extends AbstractShape {

	static void factorize() {
		String drawer = Sport.instance().match(16) ? "drawer_bp_b_girl" : "drawer_bp_a_player";
		ShapeFactory.register(new ShapeFactory("handball-G", 24, drawer) {

			@Override
			AbstractShape create() {
				return new HandballStrikerG();
			}
		});
	}

	HandballStrikerG() {
		super(false, true, false);
	}

	@Override
	Box icon() {
		return new Box() {

			@Override
			public void draw(Canvas canvas, double x, double y, double width, double height) {
				double r = (width < height ? width : height) * 0.27 * 1.0;
				Vertex center = new Vertex(x + width / 2d, y + height / 2d);
				// −π/2 points the triangle upward on a canvas whose y axis grows downward. X and Y
				// split the vertices into the coordinate arrays canvas.polygon takes.
				Vertex[] v = polygon(center, r * 1.25, 3, -Math.PI / 2);
				Vertex[] outline = arrow(v, center, r * 0.1, -Math.PI / 2, 2);
				canvas.stroke(1.5);
				canvas.color(iconColor);
				canvas.polygon(X(outline), Y(outline));
				// The outline was built from v before v[1] and v[2] are overwritten here, so it
				// uses the full triangle's corners.
				v[1] = Vertex.middle(v[0], v[1], 0.4);
				v[2] = Vertex.middle(v[0], v[2], 0.4);
				canvas.solid(iconColor);
				canvas.polygon(X(v), Y(v));
			}
		};
	}

	@Override
	void draw(Draw g, Vertex center, double rotation, double size, int Way, int Style, int Style0, int textColour, int partColour, String label, boolean darkBackground) {
		double r = prepare(g, center, size, Style, Style0);
		double w = size * 0.05d;
		Vertex[] v = polygon(center, r * 1.4, 3, rotation);
		// This passes 0.4r to arrow, where the icon passes 0.1r; everything else follows the
		// icon's steps.
		Vertex[] outline = arrow(v, center, r * 0.4, rotation, 2);
		g.polygon(outline);
		g.color(Way);
		g.stroke(w, Draw.Unit.METER, Canvas.Style.BUTT, 2D);
		g.polygon(outline);
		v[1] = Vertex.middle(v[0], v[1], 0.4);
		v[2] = Vertex.middle(v[0], v[2], 0.4);
		g.solid(Way);
		g.polygon(v);
		text(g, polar(center, r * 0.07, rotation + Math.PI), r * 0.7, textColour, label);
	}

}
