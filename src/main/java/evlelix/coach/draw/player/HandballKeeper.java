/*
 * Registers a goalkeeper-style player shape for the "handball" group and draws it in two forms.
 * The icon Box draws a circle crossed by two diagonals on a Canvas. draw renders the board
 * version: a filled and outlined circle with a solid wedge facing the rotation. It then adds
 * either rim ticks around the label or a full cross when there is no label.
 */
package evlelix.coach.draw.player;

import evlelix.core.draw.Draw;
import evlelix.core.geometry.Vertex;
import evlelix.core.platform.Canvas;
import evlelix.core.widget.skin.Box;

public class HandballKeeper extends AbstractShape {

	static void factorize() {
		ShapeFactory.register(new ShapeFactory("handball", 10, "drawer_bp_keeper") {

			@Override
			AbstractShape create() {
				return new HandballKeeper();
			}
		});

	}

	HandballKeeper() {
		super(false, false, true);
		numbered = false;
	}

	@Override
	Box icon() {
		return new Box() {

			@Override
			public void draw(Canvas canvas, double x, double y, double width, double height) {
				canvas.stroke(1.5);
				canvas.color(iconColor);
				// The radius is 27% of the smaller icon side, rounded to whole pixels; a 32x24 box
				// gives round(6.48) = 6.
				int radius = (int) Math.round((width < height ? width : height) * 0.27);
				double cx = Math.round(x + width / 2d);
				double cy = Math.round(y + height / 2d);
				// Dividing by 1.41 (about √2) puts (cx±cs, cy±cs) on the circle, so the two lines
				// are diameters; a radius of 6 gives cs = round(4.26) = 4.
				double cs = Math.round(radius / 1.41d);
				canvas.circle((double) cx, (double) cy, (double) radius);
				canvas.line(cx + cs, cy + cs, cx - cs, cy - cs);
				canvas.line(cx - cs, cy + cs, cx + cs, cy - cs);
			}
		};
	}

	@Override
	void draw(Draw draw, Vertex center, double rotation, double size, int text, int Style, int Style0, int textColour, int partColour, String label, boolean darkBackground) {
		// prepare supplies the body radius and runs before the first circle, whose paint state it
		// leaves; the outline is then stroked in the text colour at 5% of size.
		double r = prepare(draw, center, size, Style, Style0);
		double w = size * 0.05d;
		draw.circle(center, r);
		draw.color(text);
		draw.stroke(w, Draw.Unit.METER, Canvas.Style.BUTT, 2d);
		draw.circle(center, r);
		// The wedge has nine rim points from rotation−0.785 (−π/4) in 0.196 (π/16) steps up to
		// about rotation+0.783, with the centre as the tenth vertex. Filled, this forms a quarter
		// sector facing the rotation.
		Vertex[] vert = new Vertex[10];
		for (int i = 0; i < 9; i++) {
			double v = rotation - 0.785d + i * 0.196d;
			vert[i] = new Vertex(center.x + r * Math.cos(v), center.y + r * Math.sin(v));
		}
		vert[9] = center;
		draw.solid(text);
		draw.polygon(vert);

		// With a label, four ticks run from the rim to 60% of the radius at v = 0.785, 2.355,
		// 3.925 and 5.495; the next value, 7.065, stops the loop.
		if (label.length() != 0) {
			for (double v = 0.785d; v < 6d; v += 1.57d) {
				draw.line(polar(center, r, rotation + v), polar(center, r * 0.6d, rotation + v));
			}
			text(draw, center, r * 0.82d, textColour, label);
		} else {
			// Without a label, two full diameters at 45° and 135° to the rotation form an X.
			draw.line(polar(center, r, rotation + 0.785), polar(center, r, rotation + 3.925));
			draw.line(polar(center, r, rotation + 2.355), polar(center, r, rotation + 5.5));
		}
	}

}
