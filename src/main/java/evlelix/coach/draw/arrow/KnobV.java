/*
 * Draws an open V head: two strokes from the end point to wings half a scale back along the line
 * and a sixth of a scale to each side, in 2D, in 3D and as an icon; arrow() reports true for it.
 */
package evlelix.coach.draw.arrow;

import evlelix.coach.draw.Model3D;
import evlelix.core.draw.Draw;
import evlelix.core.geometry.Vertex;
import evlelix.core.platform.Canvas;

/**
 * An open arrow head: two strokes back from the end point, the same size as KnobArrowStick's
 * triangle, with the line running to the tip.
 */
public class KnobV extends KnobAbstraction {

	@Override
	public int code() {
		return V;
	}

	@Override
	public double offset(double scale) {
		return 0.005;
	}

	@Override
	public boolean arrow() {
		return true;
	}

	@Override
	public void render(Draw r, double scale, Vertex tip, Vertex pos, int color, boolean trans) {
		Vertex dir = new Vertex(pos, tip.negative()).unit();
		Vertex norm = dir.normal();
		// For scale 1.2 the wings sit 0.6 back and 0.2 to each side.
		Vertex c = new Vertex(tip, new Vertex(dir, scale / 2));
		r.line(tip, new Vertex(c, new Vertex(norm, scale / 6)));
		r.line(tip, new Vertex(c, new Vertex(norm, -scale / 6)));
	}

	@Override
	public void build(Model3D m, Z zone, boolean fore, Vertex pos, Vertex tip, int color) {
		Vertex dir = new Vertex(tip, pos.negative()).unit();
		Vertex norm = dir.normal();
		Vertex c = new Vertex(pos, new Vertex(dir, zone.scale / 2));
		Vertex bottom = zone.bottom(pos, fore);
		for (int side = -1; side <= 1; side += 2) {
			Vertex wing = new Vertex(c, new Vertex(norm, side * zone.scale / 6));
			// A flat arrow keeps both ends of each stroke as computed; otherwise the stroke starts
			// at zone.bottom of the end point and the wing is placed by zone.arrow.
			zone.place(m, new Model3D.Line(zone.height.flat() ? pos : bottom,
					zone.height.flat() ? wing : zone.arrow(wing, fore), color, thickness(zone.scale)));
		}
	}

	@Override
	public double icon(Canvas p, double x, double y, double size) {
		double l = -0.11 * size, r = -0.12 * size;
		p.line(x, y, x + r + l, y + r);
		p.line(x, y, x + r, y + r + l);
		return 0;
	}
}
