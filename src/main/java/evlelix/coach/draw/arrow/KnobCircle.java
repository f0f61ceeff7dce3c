/*
 * Draws the ring end shape of an arrow: a circle of radius scale/6 whose centre lies one radius
 * from the end point toward the line, so its edge touches that point. It does this in 2D, in the
 * 3D model and as an icon, and offset lets the line start at the ring's far side.
 */
package evlelix.coach.draw.arrow;

import evlelix.coach.draw.Model3D;
import evlelix.core.draw.Draw;
import evlelix.core.geometry.Vertex;
import evlelix.core.platform.Canvas;

/**
 * A small ring touching the end point, with the line starting at its far side.
 */
public class KnobCircle extends KnobAbstraction {

	@Override
	public int code() {
		return CIRCLE;
	}

	/**
	 * For scale 1.2 the radius is 0.2, so offset gives 0.4.
	 */
	private static double radius(double scale) {
		return scale / 6;
	}

	/**
	 * The diameter, so the line begins where the ring ends.
	 */
	@Override
	public double offset(double scale) {
		return 2 * radius(scale);
	}

	@Override
	public boolean arrow() {
		return false;
	}

	@Override
	public void render(Draw r, double scale, Vertex tip, Vertex pos, int color, boolean trans) {
		Vertex dir = new Vertex(pos, tip.negative()).unit();
		r.circle(new Vertex(tip, new Vertex(dir, radius(scale))), radius(scale));
	}

	@Override
	public void build(Model3D m, Z zone, boolean fore, Vertex pos, Vertex tip, int color) {
		// Here pos is the end point and tip the other point, the reverse of render, so the centre
		// again steps r toward the line.
		Vertex dir = new Vertex(tip, pos.negative()).unit();
		double r = radius(zone.scale);
		Vertex c = zone.bottom(new Vertex(pos, new Vertex(dir, r)), fore);
		zone.place(m, new Model3D.Circle(c, r, color, Model3D.UNDEFINED_COLOR, thickness(zone.scale)));
	}

	@Override
	public double icon(Canvas p, double x, double y, double size) {
		// For size 100, r = 6 and d ≈ 4.24, so the ring sits on the diagonal behind (x, y) and
		// ≈8.49 is returned.
		double r = Math.abs(size) * 0.06, d = Math.signum(size) * r / 1.414;
		p.circle(x - d, y - d, r);
		return 2 * r / 1.414;
	}
}
