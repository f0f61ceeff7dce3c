/*
 * Registers a triangular attacking player shape for the "handball" group, with a drawer key chosen
 * from the current sport id. The icon draws an outlined triangle with a filled tip. draw renders
 * the same figure at board scale and places the label just behind the centre.
 */
package evlelix.coach.draw.player;

import evlelix.coach.utils.Sport;
import evlelix.core.draw.Draw;
import evlelix.core.geometry.Vertex;
import evlelix.core.platform.Canvas;
import evlelix.core.widget.skin.Box;

public class HandballStriker extends AbstractShape {

	static void factorize() {
		String drawer;
		// Ids 2, 4, 8 and 16 each select a key; any other id falls back to the same key as id 2.
		switch (Sport.instance().id()) {
		case 2:
			drawer = "drawer_bp_striker";
			break;
		case 4:
			drawer = "drawer_bp_b_player";
			break;
		case 8:
			drawer = "drawer_bp_a_player";
			break;
		case 16:
			drawer = "drawer_bp_b_boy";
			break;
		default:
			drawer = "drawer_bp_striker";
		}
		ShapeFactory.register(new ShapeFactory("handball", 30, drawer) {

			@Override
			AbstractShape create() {
				return new HandballStriker();
			}
		});

	}

	HandballStriker() {
		super(false, true, false);
	}

	@Override
	Box icon() {
		return new Box() {

			@Override
			public void draw(Canvas canvas, double x, double y, double width, double height) {
				// r is 1.2×0.27 of the smaller side, and the centre moves down by 0.1r. dx =
				// sin60°·r and dy = cos60°·r = r/2 give the lower corners of an equilateral
				// triangle inscribed in radius r.
				double r = (width < height ? width : height) * 0.27 * 1.2;
				double cx = Math.round(x + width / 2d);
				double cy = Math.round(y + height / 2d + r * 0.1);
				double dx = Math.round(Math.sin(Math.PI / 3d) * r);
				double dy = Math.round(Math.cos(Math.PI / 3d) * r);
				double v = 0.9d;
				double[] xc = new double[3];
				double[] yc = new double[3];
				xc[0] = cx;
				yc[0] = cy - r;
				xc[1] = cx + dx;
				yc[1] = cy + dy;
				xc[2] = cx - dx;
				yc[2] = cy + dy;
				canvas.stroke(1.5);
				canvas.color(iconColor);
				canvas.polygon(xc, yc);
				// The arrays are reused for the tip. Its corners sit ±0.9·dy across and 0.9·dx
				// below the apex, the same slope as the outline edges, so the tip shares those
				// edges. With r = 10 it is about 7.8 deep out of a total height of 15.
				xc[1] = xc[0] + dy * v;
				xc[2] = xc[0] - dy * v;
				yc[1] = yc[2] = yc[0] + dx * v;
				canvas.solid(iconColor);
				canvas.polygon(xc, yc);
			}
		};
	}

	@Override
	void draw(Draw g, Vertex center, double rotation, double size, int Way, int Style, int Style0, int textColour, int partColour, String label, boolean darkBackground) {
		double r = prepare(g, center, size, Style, Style0);
		double w = size * 0.05d;
		// v[0] acts as the apex. v[1] and v[2] are replaced by Vertex.middle points with v[0] at
		// 0.4, so the filled part is a smaller triangle sharing that corner.
		Vertex[] v = polygon(center, r * 1.4, 3, rotation);
		g.polygon(v);
		g.color(Way);
		g.stroke(w, Draw.Unit.METER, Canvas.Style.BUTT, 2D);
		g.polygon(v);
		v[1] = Vertex.middle(v[0], v[1], 0.4);
		v[2] = Vertex.middle(v[0], v[2], 0.4);
		g.solid(Way);
		g.polygon(v);
		// The label is placed 0.07r behind the centre (rotation+π) at 0.7r.
		text(g, polar(center, r * 0.07, rotation + Math.PI), r * 0.7, textColour, label);
	}

}
